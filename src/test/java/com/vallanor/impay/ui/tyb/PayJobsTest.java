package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Order;
import server.User;
import server.WalletServer;

/** Paying (issue 5): the order and payment chain from the home grid, records and order queries. */
public class PayJobsTest extends AppTest {

	static final String PASSWORD = "abc123";

	/** A registered user with a real name and a balance (fen), logged in on the login screen; the home grid. */
	static HomeActivity login(WalletServer server, String phone, long balance) {
		User user = new User(phone, PASSWORD);
		user.info.put("realName", "张三");
		user.info.put("authFlag", "3");
		user.balance = balance;
		user.cash = balance;
		server.users.put(phone, user);
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_phonenum, phone);
		type(login, R.id.et_pwd, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		return start(HomeActivity.class, new Intent());
	}

	/** Taps the home grid's cell of that name and starts the screen it opens. */
	static <T extends Activity> T tap(Activity home, String name, Class<T> expected) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1);
			if (title.getText().toString().equals(name)) {
				grid.performItemClick(null, i, 0);
			}
		}
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return follow(home, expected);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result the child screen finished with to the screen that started it. */
	static void handBack(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** From the payment-method screen: pays the order with the account balance, the SMS code and the password. */
	static CommonPayConfirmActivity payFromBalance(WalletServer server, CommonPayMethodActivity method) {
		click(method, R.id.RelativeLayout02);
		click(method, R.id.btn_pay);
		awaitReply(method);
		CommonPayConfirmActivity confirm = follow(method, CommonPayConfirmActivity.class);
		awaitReply(confirm);
		click(confirm, R.id.btn_get_validate_code);
		awaitReply(confirm);
		confirm();
		type(confirm, R.id.et_validate_code, server.smsCodes.get(method.payInfo.getPhoneNum()));
		type(confirm, R.id.et_pay_pwd, PASSWORD);
		click(confirm, R.id.btn_ok);
		awaitReply(confirm);
		return confirm;
	}

	@Test
	public void mobileRechargeFromTheHomeGridIsPaidFromTheBalanceAndRecorded() {
		HomeActivity home = login(server, "13600000001", 10000);
		MobileRechargeActivity recharge = tap(home, "手机充值", MobileRechargeActivity.class);
		type(recharge, R.id.et_recv_phoneNumber, "13611112222");
		type(recharge, R.id.et_recv_phoneNumber_confirm, "13611112223");
		type(recharge, R.id.et_pay_amount, "30");
		click(recharge, R.id.btn_next);
		assertEquals("两次输入的账号不一致", lastToast());

		type(recharge, R.id.et_recv_phoneNumber_confirm, "13611112222");
		click(recharge, R.id.btn_next);
		CommonPayMethodActivity method = follow(recharge, CommonPayMethodActivity.class);
		assertEquals("13611112222手机充值", ((TextView) method.findViewById(R.id.tv_product)).getText().toString());
		CommonPayConfirmActivity confirm = payFromBalance(server, method);
		confirm();
		assertEquals(129, shadowOf(confirm).getResultCode());
		handBack(method, confirm);
		assertEquals(128, shadowOf(method).getResultCode());
		handBack(recharge, method);
		assertTrue(recharge.isFinishing());

		Order order = server.orders.get(server.orders.size() - 1);
		assertEquals("1", order.status);
		assertEquals(3000, order.amount);
		assertEquals(7000, server.user("13600000001").balance);

		// the records show it, newest first, and its detail
		TransactionRecordActivity records = start(TransactionRecordActivity.class, new Intent());
		awaitReply(records);
		ListView list = (ListView) records.findViewById(R.id.lv_passenger);
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.performItemClick(null, 0, 0);
		TransactionRecordDetail detail = follow(records, TransactionRecordDetail.class);
		assertEquals("手机充值", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("￥30.00", ((TextView) detail.findViewById(R.id.tv_total_amount)).getText().toString());
		assertEquals("账户余额", ((TextView) detail.findViewById(R.id.tv_payMethod)).getText().toString());
	}

	@Test
	public void anAmountAboveTheBalanceIsRefused() {
		HomeActivity home = login(server, "13600000002", 1000);
		MobileRechargeActivity recharge = tap(home, "手机充值", MobileRechargeActivity.class);
		type(recharge, R.id.et_recv_phoneNumber, "13611112222");
		type(recharge, R.id.et_recv_phoneNumber_confirm, "13611112222");
		type(recharge, R.id.et_pay_amount, "50");
		click(recharge, R.id.btn_next);
		payFromBalance(server, follow(recharge, CommonPayMethodActivity.class));
		assertEquals("余额不足", lastToast());
		assertEquals(1000, server.user("13600000002").balance);
	}
}
