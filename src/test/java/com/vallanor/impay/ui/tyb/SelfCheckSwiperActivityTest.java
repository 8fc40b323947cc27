package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.bbpos.audio.AudioPlug;
import com.bbpos.audio2.AudioJack;
import com.itron.android.data.ReaderDevice;
import com.vallanor.impay.ReaderTest;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.laterpay.TerminalRegisterActivity;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.ui.xinfutong.R;

import devices.AudcomLine;
import devices.M360;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Self-check: each reader type is found on its row (or the Bluetooth tab) and remembered; a new terminal goes to registration. */
public class SelfCheckSwiperActivityTest extends ReaderTest {

	private SelfCheckSwiperActivity screen;

	@Before
	public void signedIn() throws Exception {
		signIn();
	}

	/**
	 * The user plugs the reader in (the app, knowing no type, tries the A-S reader), opens self-check, taps the row of
	 * the reader's type and unplugs it again; gives the type the app found.
	 */
	private int found(int row) {
		// The mode is cleared so that plugging in starts with no known type.
		BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
		ShadowToast.reset();
		plug(1);
		// The volume prompt comes first; wait for the toast that follows it.
		waitUntil(() -> lastToast() != null && !lastToast().equals("请将音量调到最大"));
		// Detection at plug-in may already have stored a type. It is cleared again so the wait
		// below sees only what the self-check stores.
		BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
		screen = start(SelfCheckSwiperActivity.class, new Intent().putExtra("type", 1));
		shadowOf((ListView) screen.findViewById(R.id.lv_check)).performItemClick(row);
		// Wait both for a stored type and for the check to stop running; either alone can leave
		// the screen mid-check.
		waitUntil(() -> BaseActivity.mSettings.getInt("swiper_mode", 0) != 0 && !screen.isRunning);
		plug(0);
		// Wait for the unplug to finish checking, so the next call starts with no detection
		// running.
		waitUntil(() -> !HeadsetPlugReceiver.isCheckDevice);
		return BaseActivity.mSettings.getInt("swiper_mode", 0);
	}

	@Test
	public void eachAudioReaderIsFoundOnItsRow() throws Exception {
		ReaderDevice.plug("8800000000000001", "0102030400");
		assertEquals(3002, found(5));
		// A reader with this PSAM is new to the backend, so self-check goes on to terminal
		// registration with its id.
		Intent register = shadowOf(screen).getNextStartedActivity();
		assertEquals(TerminalRegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("8800000000000001", register.getStringExtra("psamid"));
		ReaderDevice.plug("00000000001234567890", null);
		assertEquals(3001, found(3));
		// This reader is removed so that only the next reader answers.
		ReaderDevice.unplug();
		// Building the jack makes it the audio record source and track listener, so the next check
		// hears this reader.
		new AudioJack();
		assertEquals(3005, found(0));
		AudioPlug.jack();
		assertEquals(3003, found(1));
		new AudcomLine();
		assertEquals(3004, found(4));
	}

	@Test
	public void theBluetoothReaderIsFoundOnItsTab() throws Exception {
		ShadowToast.reset();
		screen = start(SelfCheckSwiperActivity.class, new Intent().putExtra("type", 1));
		// Without these permissions the Bluetooth scan cannot start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		M360 m360 = new M360("00:11:22:33:44:55");
		screen.findViewById(R.id.rb_bule).performClick();
		screen.findViewById(R.id.buletooth_mpos_line).performClick();
		// The reader comes into range only after the scan has started from the tab.
		m360.inRange(screen);
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.discoveredDeviceList);
		waitUntil(() -> found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		waitUntil(() -> "已连接".equals(text(screen, R.id.tv_360_state)));
		assertEquals(3006, BaseActivity.mSettings.getInt("swiper_mode", 0));
		// the reader's KSN then goes to the backend's terminal check; its answer ends the chain
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || lastToast() != null);
	}
}
