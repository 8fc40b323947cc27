/*
 * Starts the pull service directly under Robolectric, then checks that it posts exactly one
 * notification. That notification must carry the message text as its ticker and open ImPayActivity
 * through its content intent.
 */
package com.vallanor.impay.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.tyb.ImPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The pull service: the backend's new messages become one notification that opens the app. */
public class ServicePullDataTest extends AppTest {

	@Test
	public void aPulledMessageIsNotifiedAndOpensTheApp() {
		// The flag is static and shared by every test in the run, so it is set explicitly before
		// the service is created.
		Constants.IS_APP_OUT = false;
		Robolectric.buildService(ServicePullData.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification in the background, so the test polls the shadow
		// manager until it holds one before reading it.
		waitUntil(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新的消息来了啊", notification.tickerText);
		assertEquals(ImPayActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
