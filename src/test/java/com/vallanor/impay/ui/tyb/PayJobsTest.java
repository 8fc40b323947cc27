/*
 * Robolectric tests that drive the payment screens end to end against the in-process WalletServer.
 * Each test signs in with a balance, fills a form, goes through the shared pay-method and confirm
 * screens, then checks the server's last order and the balances. Balances and order amounts are in
 * cents: a 30 yuan recharge is stored as 3000. Robolectric does not pass a finished screen's
 * result back to its parent, so handBack does it by hand.
 */
package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import android.widget.LinearLayout;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Order;
import server.WalletServer;

/** Paying: the order and payment chain from the home grid, records and order queries. */
public class PayJobsTest extends AppTest {

	/** Hands the result the child screen finished with to the screen that started it. */
	static void handBack(Activity parent, Activity child) {
		// The child's own intent is the key used to find the parent's started-for-result request,
		// so the child must be one this parent started.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void mobileRechargeFromTheHomeGridIsPaidFromTheBalanceAndRecorded() {
		// A balance of 10000 cents is 100.00 yuan.
		ZHomeActivity home = signIn(server, "13600000001", 10000);
		MobileRechargeActivity recharge = tap(home, "手机充值", MobileRechargeActivity.class);
		type(recharge, R.id.et_recv_phoneNumber, "13611112222");
		// The confirmation differs from the number in its last digit, so the first press of next
		// is refused with a toast and no pay-method screen opens.
		type(recharge, R.id.et_recv_phoneNumber_confirm, "13611112223");
		type(recharge, R.id.et_pay_amount, "30");
		click(recharge, R.id.btn_next);
		assertEquals("两次输入的账号不一致", lastToast());

		type(recharge, R.id.et_recv_phoneNumber_confirm, "13611112222");
		click(recharge, R.id.btn_next);
		CommonPayMethodActivity method = follow(recharge, CommonPayMethodActivity.class);
		// The product label is the receiving number followed by the product name.
		assertEquals("13611112222手机充值", ((TextView) method.findViewById(R.id.tv_product)).getText().toString());
		CommonPayConfirmActivity confirm = payFromBalance(server, method);
		confirm();
		// Result codes pass up the chain: the confirm screen ends with 129, and the pay-method
		// screen, on receiving it, ends with 128, which closes the recharge form.
		assertEquals(129, shadowOf(confirm).getResultCode());
		handBack(method, confirm);
		assertEquals(128, shadowOf(method).getResultCode());
		handBack(recharge, method);
		assertTrue(recharge.isFinishing());

		Order order = lastOrder(server);
		assertEquals("1", order.status);
		// The typed "30" becomes 3000 cents, and 10000 − 3000 leaves 7000.
		assertEquals(3000, order.amount);
		assertEquals(7000, server.user("13600000001").balance);

		// the records show it, newest first, and its detail
		TransactionRecordActivity records = start(TransactionRecordActivity.class, new Intent());
		awaitReply(records);
		ListView list = (ListView) records.findViewById(R.id.lv_passenger);
		// The adapter count includes footer rows such as a next-page row, so those are subtracted
		// to count records.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.performItemClick(null, 0, 0);
		TransactionRecordDetail detail = follow(records, TransactionRecordDetail.class);
		assertEquals("手机充值", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		// The stored 3000 cents is shown with the yuan sign and two decimals.
		assertEquals("￥30.00", ((TextView) detail.findViewById(R.id.tv_total_amount)).getText().toString());
		assertEquals("账户余额", ((TextView) detail.findViewById(R.id.tv_payMethod)).getText().toString());
	}

	@Test
	public void anAmountAboveTheBalanceOrAWrongCodeIsRefused() {
		// 1000 cents is 10.00 yuan, so the 50 yuan asked for below exceeds the balance and nothing
		// is taken.
		ZHomeActivity home = signIn(server, "13600000002", 1000);
		MobileRechargeActivity recharge = tap(home, "手机充值", MobileRechargeActivity.class);
		type(recharge, R.id.et_recv_phoneNumber, "13611112222");
		type(recharge, R.id.et_recv_phoneNumber_confirm, "13611112222");
		type(recharge, R.id.et_pay_amount, "50");
		click(recharge, R.id.btn_next);
		CommonPayMethodActivity method = follow(recharge, CommonPayMethodActivity.class);
		payFromBalance(server, method);
		assertEquals("余额不足", lastToast());
		assertEquals(1000, server.user("13600000002").balance);

		// The recharge form is still open beneath the pay-method screen, so it is filled again. 5
		// yuan is 500 cents, which the balance covers, but the code "000000" is refused.
		type(recharge, R.id.et_pay_amount, "5");
		click(recharge, R.id.btn_next);
		payFromBalance(server, follow(recharge, CommonPayMethodActivity.class), "000000");
		assertEquals("操作失败：验证码错误", lastToast());
		// The order exists before the code is checked, so a refused code leaves it at status "0".
		assertEquals("0", lastOrder(server).status);
	}

	static Order lastOrder(WalletServer server) {
		// Needs at least one order; the newest is the one appended last.
		return server.orders.get(server.orders.size() - 1);
	}

	@Test
	public void alipayRechargeLeftUnpaidIsFoundByItsNumberAndPaid() {
		ZHomeActivity home = signIn(server, "13600000003", 10000);
		AlipayRechargeActivity recharge = tap(home, "支付宝充值", AlipayRechargeActivity.class);
		type(recharge, R.id.et_pay_amount, "15");
		click(recharge, R.id.btn_next);
		// An empty account stops the form before any order is made.
		assertEquals("支付宝账号不能为空", lastToast());
		type(recharge, R.id.et_recv_phoneNumber, "pay@example.com");
		type(recharge, R.id.et_recv_phoneNumber_confirm, "pay@example.com");
		click(recharge, R.id.btn_next);
		CommonPayMethodActivity method = follow(recharge, CommonPayMethodActivity.class);
		click(method, R.id.btn_pay); // by bank card, then left at the card reader
		// The order is created when pay is pressed, even though the card is never read, so it
		// waits unpaid.
		awaitReply(method);
		Order order = lastOrder(server);
		// For an Alipay recharge the order's desc holds the Alipay account.
		assertEquals("pay@example.com", order.desc);

		AlipayQueryOrderActivity query = tap(home, "支付宝订单", AlipayQueryOrderActivity.class);
		// An unknown number is refused with the server's error text.
		type(query, R.id.et_code, "9999");
		click(query, R.id.btn_query);
		awaitReply(query);
		assertEquals("操作失败：订单不存在", lastToast());
		type(query, R.id.et_code, order.id);
		click(query, R.id.btn_query);
		awaitReply(query);
		// A found order reopens the pay-method screen with its amount and product restored from
		// the server.
		method = follow(query, CommonPayMethodActivity.class);
		assertEquals("￥15.00", text(method, R.id.tv_amount));
		assertEquals("支付宝充值", text(method, R.id.tv_product));
		payFromBalance(server, method);
		// order is the same object held in server.orders, so the payment's status change shows
		// here. The balance goes from 10000 − 1500 to 8500.
		assertEquals("1", order.status);
		assertEquals(8500, server.user("13600000003").balance);
	}

	@Test
	public void payToAMobileAccountIsCreditedAndListedInTheHistory() {
		// The receiving account starts at zero, and its realName is what the name lookup returns.
		signIn(server, "13600000004", 0).finish();
		server.user("13600000004").info.put("realName", "李四");
		signIn(server, "13600000005", 10000);
		ImToPayMobileActivity pay = start(ImToPayMobileActivity.class, new Intent());
		type(pay, R.id.et_recv_phoneNumber, "13600000004");
		// The mismatch is reported while typing, without pressing any button.
		type(pay, R.id.et_recv_phoneNumber_confirm, "13600000044");
		assertEquals("两次输入的手机号不一致", lastToast());
		type(pay, R.id.et_recv_phoneNumber_confirm, "13600000004");
		// A matching confirmation starts the name lookup; the reply fills tv_recv_name.
		awaitReply(pay);
		assertEquals("李四", text(pay, R.id.tv_recv_name));
		type(pay, R.id.et_pay_amount, "25");
		click(pay, R.id.btn_next);
		confirm();
		payFromBalance(server, follow(pay, CommonPayMethodActivity.class));
		assertEquals(7500, server.user("13600000005").balance);
		// 25 yuan is 2500 cents: taken from the payer's 10000 and credited to the receiver's 0.
		assertEquals(2500, server.user("13600000004").balance);

		// btn_to_pay switches to the history, which is loaded from the server.
		click(pay, R.id.btn_to_pay);
		awaitReply(pay);
		LinearLayout history = (LinearLayout) pay.findViewById(R.id.LinearLayout03);
		assertEquals(1, history.getChildCount());
		// History rows show the amount with two decimals and no yuan sign.
		assertEquals("25.00", ((TextView) history.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
		click(pay, R.id.btn_pay); // back to the form, then the history again
		click(pay, R.id.btn_to_pay);
		awaitReply(pay);
		assertEquals(View.VISIBLE, history.getVisibility());
		// Reloading the history after going back to the form replaces its rows instead of adding
		// to them, so there is still one.
		assertEquals(1, history.getChildCount());
	}

	@Test
	public void accountRechargeSendsBalanceToAnotherAccount() {
		signIn(server, "13600000006", 0).finish();
		ZHomeActivity home = signIn(server, "13600000007", 3000);
		JfpalAccountRechargeActivity recharge = tap(home, "账户充值", JfpalAccountRechargeActivity.class);
		// Ten digits are refused before any order is made.
		type(recharge, R.id.et_recv_phoneNumber, "1360000000");
		type(recharge, R.id.et_recv_phoneNumber_confirm, "1360000000");
		type(recharge, R.id.et_pay_amount, "10");
		click(recharge, R.id.btn_next);
		assertEquals("手机号码应为11位", lastToast());
		type(recharge, R.id.et_recv_phoneNumber, "13600000006");
		type(recharge, R.id.et_recv_phoneNumber_confirm, "13600000006");
		click(recharge, R.id.btn_next);
		payFromBalance(server, follow(recharge, CommonPayMethodActivity.class));
		// 10 yuan arrives as 1000 cents on the receiving account.
		assertEquals(1000, server.user("13600000006").balance);
	}

	@Test
	public void faceToFaceAndReceivingPaymentsAreCardOrdersForTheirAccount() {
		ZHomeActivity home = signIn(server, "13600000008", 0);
		ImToPayActivity pay = tap(home, "个人付款", ImToPayActivity.class);
		click(pay, R.id.btnmr_self);
		// The target picked with btnmr_self is looked up first, and its reply must arrive before
		// the amount is typed.
		awaitReply(pay);
		type(pay, R.id.et_pay_amount, "30");
		click(pay, R.id.btn_next);
		// An amount alone is not enough; a purpose must be chosen.
		assertEquals("付款用途不能为空", lastToast());
		click(pay, R.id.btn_method);
		// Picks the second entry of the purpose dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(pay, R.id.btn_next);
		confirm();
		CommonPayMethodActivity method = follow(pay, CommonPayMethodActivity.class);
		// The RelativeLayout02 row is hidden here, so btn_pay is the way to pay.
		assertEquals(View.GONE, method.findViewById(R.id.RelativeLayout02).getVisibility());
		click(method, R.id.btn_pay);
		awaitReply(method);
		// The productId tells payment kinds apart: "0000000002" for face-to-face and "0000000003"
		// for receiving.
		assertEquals("0000000002", lastOrder(server).productId);

		ImReceivePayActivity receive = tap(home, "账户收款", ImReceivePayActivity.class);
		type(receive, R.id.et_pay_amount, "6000");
		click(receive, R.id.btn_reason);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(receive, R.id.et_pay_reason, "餐费");
		click(receive, R.id.btn_next);
		// The two-character reason is refused; the four-character one below is accepted.
		assertEquals("事由须多于三个字", lastToast());
		type(receive, R.id.et_pay_reason, "支付餐费");
		click(receive, R.id.btn_next);
		method = follow(receive, CommonPayMethodActivity.class);
		click(method, R.id.btn_pay);
		awaitReply(method);
		// A receiving order's desc is the signed-in user's own number.
		assertEquals("13600000008", lastOrder(server).desc);
		assertEquals("0000000003", lastOrder(server).productId);
	}

	@Test
	public void movieTicketPaymentShowsItsReceiptOnTheMovieScreen() {
		signIn(server, "13600000009", 5000);
		// The PayInfo is built by hand, the way a product screen would hand it over. The amount is
		// a formatted string, "￥40.00".
		PayInfo payInfo = new PayInfo();
		payInfo.setProductType("电影票");
		payInfo.setTransactAmount("￥40.00");
		payInfo.setMerchantId("0005000001");
		payInfo.setProductId("0000000001");
		payInfo.setOrderDesc("星光影城");
		CommonPayConfirmActivity confirm = payFromBalance(server,
				start(CommonPayMethodActivity.class, new Intent().putExtra("payInfo", payInfo)));
		confirm();
		// The receipt starts with the product type, the server's order id and the amount in yuan.
		assertTrue(lastToast().startsWith("电影票 订单号:" + lastOrder(server).id + " 金额:40.00元"));
	}

	@Test
	public void prepaidCardChosenFromTheCardListPaysFromItsBalance() {
		// With a zero balance, the only way to pay is the bound prepaid card.
		ZHomeActivity home = signIn(server, "13600000012", 0);
		CardBindActivity bind = start(CardBindActivity.class, new Intent());
		type(bind, R.id.et_cardid, "8860000000000001");
		type(bind, R.id.et_cardpwd, "123456");
		click(bind, R.id.btn_ok);
		awaitReply(bind);
		MobileRechargeActivity recharge = tap(home, "手机充值", MobileRechargeActivity.class);
		type(recharge, R.id.et_recv_phoneNumber, "13611112222");
		type(recharge, R.id.et_recv_phoneNumber_confirm, "13611112222");
		type(recharge, R.id.et_pay_amount, "20");
		click(recharge, R.id.btn_next);
		CommonPayMethodActivity method = follow(recharge, CommonPayMethodActivity.class);
		// RelativeLayout03 selects the card option, so btn_pay opens the card list instead of
		// paying.
		click(method, R.id.RelativeLayout03);
		click(method, R.id.btn_pay);
		CommonPayCardListActivity cards = follow(method, CommonPayCardListActivity.class);
		awaitReply(cards);
		((ListView) cards.findViewById(R.id.lv_passenger)).performItemClick(null, 0, 0);
		// The chosen card comes back to the pay-method screen by hand, and its request then
		// records the pay tool.
		handBack(method, cards);
		awaitReply(method);
		// payTool "04" is set on the order once the card is chosen, before any code is entered.
		assertEquals("04", lastOrder(server).payTool);
		CommonPayConfirmActivity confirm = payWithCode(server, follow(method, CommonPayConfirmActivity.class), null);
		confirm();
		assertEquals(129, shadowOf(confirm).getResultCode());
		assertEquals("1", lastOrder(server).status);
		CardInfoListActivity list = start(CardInfoListActivity.class, new Intent()); // the card paid 20 of its 50
		awaitReply(list);
		// The first card row's btn_action01 asks the server for that card's balance.
		click(((LinearLayout) list.findViewById(R.id.rlframe)).getChildAt(0), R.id.btn_action01);
		awaitReply(list);
		// 50 − 20 leaves 30.00.
		assertEquals("￥30.00", text(follow(list, CardBalanceActivity.class), R.id.tvcb_param03_content));
	}

	@Test
	public void recordsComeNewestFirstTenAPage() {
		signIn(server, "13600000013", 0);
		for (int i = 1; i <= 11; i++) {
			// Orders of 100 to 1100 cents (1.00 to 11.00 yuan) are made paid directly on the
			// server, so the eleventh, 11.00, is the newest.
			server.newOrder("13600000013", "0001000001", "0000010001", i * 100, "13611112222").status = "1";
		}
		TransactionRecordActivity records = start(TransactionRecordActivity.class, new Intent());
		awaitReply(records);
		ListView list = (ListView) records.findViewById(R.id.lv_passenger);
		// The first page holds 10 records plus one next-page row.
		assertEquals(10 + 1, list.getAdapter().getCount());
		// Row 10 is the next-page row; its button loads the second page.
		list.getAdapter().getView(10, null, list).findViewById(R.id.next_page).performClick();
		awaitReply(records);
		// The count is 11 again, now as 11 records with no next-page row, since position 10 opens
		// the oldest record below.
		assertEquals(11, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Position 0 is the newest (1100 cents, ￥11.00); position 10 is the oldest (100 cents,
		// ￥1.00).
		assertEquals("￥11.00", text(follow(records, TransactionRecordDetail.class), R.id.tv_total_amount));
		list.performItemClick(null, 10, 0);
		assertEquals("￥1.00", text(follow(records, TransactionRecordDetail.class), R.id.tv_total_amount));
	}
}
