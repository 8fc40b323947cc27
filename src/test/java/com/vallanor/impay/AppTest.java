package com.vallanor.impay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.tyb.CommonPayConfirmActivity;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.tyb.LoginActivity;
import com.vallanor.impay.ui.tyb.MainActivityGroup;
import com.vallanor.impay.ui.tyb.ZHomeActivity;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.User;
import server.WalletServer;

/** Test support: the app talks to the wallet backend stand-in, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected WalletServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		// The one server lives across all tests, so each test signs in with a phone number of its
		// own.
		server = WalletServer.shared();
		// These are static, so they keep whatever the last test set unless set again here.
		Constants.BASE_RELEASE_URL = server.url() + "/jfpay";
		Constants.URL = server.url();
		Constants.HOTEL_BASE_URL = server.url() + "/hotel/";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.RECORD_AUDIO);
		// a connected Wi-Fi network, named as a device names it
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Without this name, getTypeName would not give "WIFI"; the feedback page reports that
		// value as netWorkState.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// screens an ActivityGroup or TabActivity embeds: SDK 35 would ask whether each belongs to the SDK
		// sandbox, which Robolectric's package manager can't answer; the flag that makes it ask is off
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds (background requests post their replies to it). */
	public static void waitUntil(BooleanSupplier condition) {
		// This wait gives up after 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.interrupted(); // the app's handlers interrupt the main thread, which here is the test's
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// the app's reply handlers interrupt the thread they run on, which is this one under Robolectric
			Thread.interrupted();
			try {
				// The pause lets background requests finish and post their replies before the
				// looper runs again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen's running request to be answered and handled. */
	public static void awaitReply(BaseActivity activity) {
		// isRunning stays set on the screen while its request is unanswered.
		waitUntil(() -> !activity.isRunning);
	}

	/**
	 * Every screen built by start is listed here, whether or not follow started it; the list is
	 * emptied after each test.
	 */
	private static final List<Activity> screens = new ArrayList<Activity>();

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		screens.add(screen);
		return screen;
	}

	/**
	 * Takes the test's screens off the window manager: the app's SMS-code countdowns tick on from their own
	 * threads, and a tick that relaid out a screen still shown would run in the next test's start.
	 */
	@After
	public void closeScreens() {
		for (Activity screen : screens) {
			// Only attached decor views are removed; the window manager throws on a view it does
			// not hold.
			if (screen.getWindow().getDecorView().isAttachedToWindow()) {
				screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
			}
		}
		screens.clear();
	}

	/** Starts the screen that this one asked for last, with its intent, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so one start can be followed only
		// once. The waits use peek so that the intent stays queued.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return start(expected, next);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static final String PASSWORD = "abc123";

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and runs what the tap posted. */
	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	public static void click(View view, int id) {
		view.findViewById(id).performClick();
		// Running the main looper carries out what the click posted before the next step reads the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the positive button of the dialog on screen. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the login screen, as the app's start leads there, and returns the main menu it opens. */
	public static MainActivityGroup login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_phonenum, phone);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_login);
		// The login screen finishes only once the server has accepted the login.
		waitUntil(login::isFinishing);
		MainActivityGroup menu = follow(login, MainActivityGroup.class);
		// the menu fetches the service instructions as it opens (their version replaces "0.0.0"); the next
		// request waits for that one, as requests share the app's one client
		waitUntil(() -> !"0.0.0".equals(BaseActivity.mSettings.getString("introduce_code", "0.0.0")));
		return menu;
	}

	/** A registered user with a real name and a balance (fen), logged in; the main menu's home grid. */
	public static ZHomeActivity signIn(WalletServer server, String phone, long balance) {
		User user = new User(phone, PASSWORD);
		user.info.put("realName", "张三");
		// authFlag "3" shows as 实名审核通过 in the safe centre, and "0" shows as 未认证.
		user.info.put("authFlag", "3");
		user.balance = balance;
		user.cash = balance;
		server.users.put(phone, user);
		// The home grid is the main menu's current embedded screen; if another screen is current,
		// the cast fails.
		return (ZHomeActivity) login(phone, PASSWORD).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the home grid's cell of that name and starts the screen it opens. */
	public static <T extends Activity> T tap(Activity home, String name, Class<T> expected) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		// Every cell with that title is tapped. If none has it, the wait below fails after its
		// timeout.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1);
			if (title.getText().toString().equals(name)) {
				grid.performItemClick(null, i, 0);
			}
		}
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return follow(home, expected);
	}

	/** From the payment-method screen: pays the order with the account balance, the SMS code and the password. */
	public static CommonPayConfirmActivity payFromBalance(WalletServer server, CommonPayMethodActivity method) {
		return payFromBalance(server, method, null);
	}

	/** The same with the SMS code given (null: the one the server sent). */
	public static CommonPayConfirmActivity payFromBalance(WalletServer server, CommonPayMethodActivity method, String code) {
		awaitReply(method);
		click(method, R.id.RelativeLayout02);
		click(method, R.id.btn_pay);
		awaitReply(method);
		return payWithCode(server, follow(method, CommonPayConfirmActivity.class), code);
	}

	/** On the confirm screen: asks for the SMS code, types it (null: the one the server sent) and the password, and pays. */
	public static CommonPayConfirmActivity payWithCode(WalletServer server, CommonPayConfirmActivity confirm, String code) {
		awaitReply(confirm);
		click(confirm, R.id.btn_get_validate_code);
		awaitReply(confirm);
		// The dialog shown after asking for the code is dismissed with its positive button.
		confirm();
		// The server keeps the sent codes by phone number.
		type(confirm, R.id.et_validate_code, code != null ? code : server.smsCodes.get(confirm.payInfo.getPhoneNum()));
		type(confirm, R.id.et_pay_pwd, PASSWORD);
		click(confirm, R.id.btn_ok);
		awaitReply(confirm);
		return confirm;
	}
}
