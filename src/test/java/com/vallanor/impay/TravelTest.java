package com.vallanor.impay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.train.TrainAddPassengerActivity;
import com.vallanor.impay.train.TrainPassengerListActivity;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.tyb.ZHomeActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.User;

/** Support for the travel jobs: a signed-in user, the home grid, lists and results between screens. */
public abstract class TravelTest extends AppTest {

	/** A registered user with a balance, logged in; the main menu's home grid. */
	protected ZHomeActivity home;

	protected User signIn(String phone) {
		// The balance is in fen, like the amounts bookAndPay checks: 10000000 is ¥100,000.00,
		// which covers any booking here.
		home = signIn(server, phone, 10000000);
		return server.user(phone);
	}

	/** Taps the home grid's cell of that name and returns the screen it opens. */
	protected <T extends Activity> T fromHome(String cell, Class<T> screen) {
		return tap(home, cell, screen);
	}

	/** Taps a row of a list. */
	protected static void tapRow(AdapterView<?> list, int position) {
		// No row view is passed, so this only suits lists whose item listeners use the position
		// alone.
		list.performItemClick(null, position, 0);
	}

	/** Starts the screen that `from` asked for, and hands `from` the result that screen finishes with. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen, Consumer<T> use) {
		// Each call takes the next pending start-for-result, so follows must run in the order the
		// screens were started.
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		T child = start(screen, next);
		use.accept(child);
		// The result goes back under the intent that was started, so the caller's onActivityResult
		// sees its own request code.
		shadowOf(from).receiveResult(next, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return child;
	}

	/** Adds a passenger to the passenger book that the order screen opens, picks it and hands it back. */
	protected static void addPassenger(Activity order, String name, String id, String mobile) {
		click(order, R.id.rlft1_sub04);
		Intent toPassengers = shadowOf(order).getNextStartedActivityForResult().intent;
		// Built through a controller rather than start so the list can be paused and resumed below
		// to reload it.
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
		// Resuming makes the list screen ask for the passengers again, now including the one just
		// saved.
		passengers.pause().resume();
		awaitReply(passengers.get());
		// The first row is picked, so the new passenger must be listed first for the order to
		// carry it.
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
		// Read before paying so the assertion below can check that exactly the order's amount was
		// taken.
		long balance = user.balance;
		PayInfo pay = payFromBalance(order);
		assertEquals(merchantId, pay.getMerchantId());
		assertEquals(amount, server.order(pay.getOrderDesc()).amount);
		// The payment screen gets the amount as text, which must equal the fen amount as
		// MoneyEncoder formats it.
		assertEquals(MoneyEncoder.decodeFormat(String.valueOf(amount)), pay.getTransactAmount());
		assertEquals(balance - amount, user.balance);
	}

	/** The text of a view in the first row of the order list, once the list has loaded. */
	protected static String firstOrder(BaseActivity orders, int view) {
		awaitReply(orders);
		ListView list = (ListView) orders.findViewById(R.id.lv_orderlist);
		// Row 0 is built straight from the adapter without a layout pass; an empty list fails
		// here.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(view)).getText().toString();
	}

	/** Pays the order handed to the payment screen from the account balance, with the SMS code and the password; returns what was handed. */
	protected PayInfo payFromBalance(Activity from) {
		CommonPayMethodActivity method = follow(from, CommonPayMethodActivity.class);
		// Taken before paying, as the payment screen may change its own copy.
		PayInfo handed = (PayInfo) method.getIntent().getSerializableExtra("payInfo");
		payFromBalance(server, method);
		return handed;
	}
}
