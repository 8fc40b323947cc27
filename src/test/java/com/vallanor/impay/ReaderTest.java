package com.vallanor.impay;

import android.content.Intent;

import com.itron.android.data.ReaderDevice;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.swiper.MyMposEmvswipeLister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import server.User;

/** Support for the card-reader tests: a signed-in user, a reader plugged into the jack, screens to drive. */
public abstract class ReaderTest extends AppTest {

	/** The user whose readers and cards the backend's data file (readers.txt) holds. */
	protected static final String PHONE = "13900000001";

	/** Signs the user in as the app does after its login screen: UserLogin through the app's client. */
	protected void signIn() throws Exception {
		// Registers the user with the same password the login below sends, so UserLogin finds a
		// matching account.
		server.users.put(PHONE, new User(PHONE, "abc123"));
		PayInfo login = new PayInfo();
		login.setDoAction("UserLogin");
		login.setPhoneNum(PHONE);
		login.setIMEI("");
		login.setIPAddress("");
		login.setPwd("abc123");
		// The server reads the login fields as a list of key/value maps, the shape param builds:
		// mobileNo and password.
		login.setParam(new ArrayList<HashMap<String, Object>>(Arrays.asList(param("mobileNo", PHONE), param("password", login.getPwd()))));
		HttpsUtils.getInstance().HttpsPost(true, "UserLogin", login);
		// Marks the session as signed in the way screens read it from the settings, since the HTTP
		// login alone leaves those flags unset.
		BaseActivity.mSettings.edit().putString("BINDPHONENUM", PHONE).putBoolean("isLogin", true).commit();
	}

	private static HashMap<String, Object> param(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		return map;
	}

	/** The headset broadcast (sticky, as the system's) that plugging a reader, which has a microphone line, in (1) or out (0) sends. */
	public static void plug(int state) {
		// Sticky, so a receiver registered after the send still gets the last plug state.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", state));
	}

	/** Plugs the reader in with the reader type chosen before, and waits for the app to find it. */
	protected static void plugIn(int swiperMode) {
		// Stored before plug(1), so the mode is already in place when the plug broadcast is
		// handled.
		BaseActivity.mSettings.edit().putInt("swiper_mode", swiperMode).commit();
		plug(1);
		waitUntil(() -> "设备连接成功".equals(lastToast()));
	}

	/**
	 * Reader state is held in statics that outlive a test, so each test leaves the jack empty and
	 * the reader forgotten.
	 */
	@After
	public void unplugReader() {
		ReaderDevice.unplug();
		MyMposEmvswipeLister.wisePadController = null;
		MyMposEmvswipeLister.isConntectBule = false;
		// Unplugged only after the statics are cleared; the wait lets the device check end before
		// the next test starts.
		plug(0);
		waitUntil(() -> !HeadsetPlugReceiver.isCheckDevice);
	}
}
