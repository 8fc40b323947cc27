/*
 * Robolectric tests of the card-reader settings screen and of the list of the signed-in user's
 * readers and cards. Settings are checked in BaseActivity.mSettings after the screen is destroyed.
 */
package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.ReaderTest;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reader settings and the user's readers and cards. */
public class ReaderScreensTest extends ReaderTest {

	@Test
	public void settingsKeepTheChosenReaderTypeAndTheAutoDetectChoice() {
		// setup() takes the screen through create, start and resume.
		ActivityController<SwiperSettingActivity> controller = Robolectric.buildActivity(SwiperSettingActivity.class).setup();
		SwiperSettingActivity screen = controller.get();
		// The checkbox click turns auto-detect off; the default passed below is true, so false
		// must have been written.
		screen.findViewById(R.id.checkBox1).performClick();
		screen.findViewById(R.id.tv_device_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("键盘刷卡器", text(screen, R.id.tv_device_type));
		// The settings are read only after destroy, so the screen must have saved them by then.
		controller.destroy();
		// Choosing row 1, 键盘刷卡器, stores 0x2002.
		assertEquals(0x2002, BaseActivity.mSettings.getInt("device_type", 0));
		assertFalse(BaseActivity.mSettings.getBoolean("auto_detect", true));
	}

	@Test
	public void myReadersListsEachBoundReaderWithItsCards() throws Exception {
		signIn();
		MyswiperListActivity screen = start(MyswiperListActivity.class, new Intent());
		awaitReply(screen);
		ListView list = screen.findViewById(R.id.lvfi);
		// populateItems lays out the rows so getChildAt can reach them.
		shadowOf(list).populateItems();
		// Readers and their cards share one list: row 0 is a reader, row 1 its card, and row 3 the
		// second reader.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("刷卡器  0000001234567890", ((TextView) list.getChildAt(0).findViewById(R.id.tv_swiper)).getText());
		assertEquals("622202******3445", ((TextView) list.getChildAt(1).findViewById(R.id.tv_card)).getText());
		assertEquals("刷卡器  8800000000000001", ((TextView) list.getChildAt(3).findViewById(R.id.tv_swiper)).getText());
	}
}
