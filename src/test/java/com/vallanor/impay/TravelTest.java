package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.train.TrainAddPassengerActivity;
import com.vallanor.impay.train.TrainPassengerListActivity;
import com.vallanor.impay.ui.tyb.CommonPayConfirmActivity;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.tyb.HomeActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.User;

/** Support for the travel jobs: a signed-in user, the home grid, lists and results between screens. */
public abstract class TravelTest extends AppTest {

	/** A user the backend knows with the app's current session token, signed in on the phone. */
	protected User signIn(String phone) throws Exception {
		Field token = HttpsUtils.class.getDeclaredField("token");
		token.setAccessible(true);
		User user = new User(phone, "111111");
		user.token = (String) token.get(HttpsUtils.getInstance());
		user.balance = 10000000;
		server.users.put(phone, user);
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE).edit()
				.putString("BINDPHONENUM", phone).putBoolean("isLogin", true).commit();
		return user;
	}

	/** Taps a tile of the home grid and returns the screen it opens. */
	protected <T extends Activity> T fromHome(int position, Class<T> screen) {
		HomeActivity home = start(HomeActivity.class, new Intent());
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		grid.performItemClick(null, position, 0);
		return follow(home, screen);
	}

	/** Taps a row of a list. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(null, position, 0);
	}

	/** Starts the screen that `from` asked for, and hands `from` the result that screen finishes with. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen, Consumer<T> use) {
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		T child = start(screen, next);
		use.accept(child);
		shadowOf(from).receiveResult(next, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return child;
	}

	/** Adds a passenger to the passenger book that the order screen opens, picks it and hands it back. */
	protected static void addPassenger(Activity order, String name, String id, String mobile) {
		click(order, R.id.rlft1_sub04);
		Intent toPassengers = shadowOf(order).getNextStartedActivityForResult().intent;
		ActivityController<TrainPassengerListActivity> passengers = Robolectric.buildActivity(TrainPassengerListActivity.class, toPassengers).setup();
		awaitReply(passengers.get());
		click(passengers.get(), R.id.btn_add_passenger);
		TrainAddPassengerActivity add = follow(passengers.get(), TrainAddPassengerActivity.class);
		((EditText) add.findViewById(R.id.et_passenger_name)).setText(name);
		((EditText) add.findViewById(R.id.et_identity)).setText(id);
		((EditText) add.findViewById(R.id.et_passenger_mobileNo)).setText(mobile);
		click(add, R.id.btn_add_passenger);
		awaitReply(add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		passengers.pause().resume();
		awaitReply(passengers.get());
		tapRow((ListView) passengers.get().findViewById(R.id.lv_passenger), 0);
		click(passengers.get(), R.id.btn_add);
		shadowOf(order).receiveResult(toPassengers, shadowOf(passengers.get()).getResultCode(), shadowOf(passengers.get()).getResultIntent());
	}

	/**
	 * Books on the order screen with its submit button, pays from the balance, and checks the booking's order: its
	 * merchant, its amount in fen, the amount the payment screen got, and the balance that paid it.
	 */
	protected void bookAndPay(BaseActivity order, int submit, User user, String merchantId, long amount) {
		click(order, submit);
		awaitReply(order);
		long balance = user.balance;
		PayInfo pay = payFromBalance(order);
		assertEquals(merchantId, pay.getMerchantId());
		assertEquals(amount, server.order(pay.getOrderDesc()).amount);
		assertEquals(MoneyEncoder.decodeFormat(String.valueOf(amount)), pay.getTransactAmount());
		assertEquals(balance - amount, user.balance);
	}

	/** The text of a view in the first row of the order list, once the list has loaded. */
	protected static String firstOrder(BaseActivity orders, int view) {
		awaitReply(orders);
		ListView list = (ListView) orders.findViewById(R.id.lv_orderlist);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(view)).getText().toString();
	}

	/** Pays the order handed to the payment screen from the account balance, with the SMS code and the password; returns what was handed. */
	protected PayInfo payFromBalance(Activity from) {
		CommonPayMethodActivity method = follow(from, CommonPayMethodActivity.class);
		PayInfo handed = (PayInfo) method.getIntent().getSerializableExtra("payInfo");
		awaitReply(method);
		click(method, R.id.RelativeLayout02);
		click(method, R.id.btn_pay);
		awaitReply(method);
		CommonPayConfirmActivity confirm = follow(method, CommonPayConfirmActivity.class);
		awaitReply(confirm);
		click(confirm, R.id.btn_get_validate_code);
		awaitReply(confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) confirm.findViewById(R.id.et_validate_code)).setText(server.smsCodes.get(handed.getPhoneNum()));
		((EditText) confirm.findViewById(R.id.et_pay_pwd)).setText("111111");
		click(confirm, R.id.btn_ok);
		awaitReply(confirm);
		return handed;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
