/*
 * Starts the splash activity and checks the one activity it starts next. A fresh install gets the
 * first-run guide. Once the first-launch flag is set it gets the login screen. When the server
 * offers a newer version, an UpdateInfo extra is added, which the login screen shows in a dialog.
 * The guide test pages to the end and presses its start button to reach login.
 */
package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.initiation.AndyViewPagerActivity;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: update check, then the first-run guide or the login screen. */
public class ImPayActivityTest extends AppTest {

	@After
	public void noUpdate() {
		// The update fields live on the shared server object, so they are reset after each test;
		// otherwise an offer made by one test would reach the next.
		server.updateUrl = "";
		server.version = "1.0";
	}

	private Intent startApp() {
		ImPayActivity splash = start(ImPayActivity.class, new Intent());
		// The splash hands on only after its checks, so the test polls until a started activity is
		// queued, then takes it.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideThenLogin() {
		Intent next = startApp();
		assertEquals(AndyViewPagerActivity.class.getName(), next.getComponent().getClassName());

		AndyViewPagerActivity guide = start(AndyViewPagerActivity.class, next);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps to the last page without animation. The pager also keeps neighbouring pages as
		// children, so the loop clicks the start button only where it is visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			Button button = (Button) pager.getChildAt(i).findViewById(R.id.btn_start);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartGoesToLogin() {
		// Setting the first-launch flag to 1 in SETTINGINFOS makes the splash skip the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE).edit()
				.putInt(Constants.IS_FIRST_LAUNCH, 1).commit();
		assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
	}

	@Test
	public void offeredUpdateIsShownOnLogin() {
		// Version 2.0 against the 1.0 restored after each test makes the server offer an update,
		// with an APK URL on the same server.
		server.version = "2.0";
		server.updateUrl = server.url() + "/impay.apk";
		server.updateContent = "新增功能";
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE).edit()
				.putInt(Constants.IS_FIRST_LAUNCH, 1).commit();
		Intent next = startApp();
		UpdateInfo info = (UpdateInfo) next.getSerializableExtra("updateInfo");
		assertNotNull(info);
		assertEquals(server.updateUrl, info.getUpdateUrl());

		// Login reads the UpdateInfo from its intent and shows the update content in an alert.
		start(LoginActivity.class, next);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增功能"));
	}
}
