/*
 * Exercises several of the app's service screens against the in-test backend, each test signing in
 * its own phone number, walking from screen to screen and asserting both what the UI shows and
 * what the backend stored. The flows cover the credit-card assistant's SMS query, giving and
 * opening a gift bag, finding and paying traffic fines, the transaction list, the real-name status
 * in the safe centre, ordering a terminal activation and the server-hosted feedback page. The
 * terminal test changes the static SelfCheckSwiperActivity.device_ksn and puts it back to null
 * when done.
 */
package com.vallanor.impay.laterpay;

import static com.vallanor.impay.ui.tyb.LifeJobsTest.handedToPay;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.cardassistant.CardAssistantMainActivity;
import com.vallanor.impay.cardassistant.CardAssistantQueryActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.giftbag.GiftBagGiveAcivity;
import com.vallanor.impay.giftbag.GiftBagHomeAcivity;
import com.vallanor.impay.giftbag.GiftBagMyGiveAcivity;
import com.vallanor.impay.giftbag.GiftBagMyReceivedListAcivity;
import com.vallanor.impay.giftbag.GiftBagReceiveDetailAcivity;
import com.vallanor.impay.ui.tyb.AccountManageActivity;
import com.vallanor.impay.ui.tyb.CommonPayConfirmActivity;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.tyb.FillUserInfoActivity;
import com.vallanor.impay.ui.tyb.MoreActivity;
import com.vallanor.impay.ui.tyb.SelfCheckSwiperActivity;
import com.vallanor.impay.ui.tyb.ZHomeActivity;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.Order;
import server.User;

/** Card assistant, gift bags, traffic fines, transactions, feedback and the safe centre. */
public class ServiceJobsTest extends AppTest {

	/**
	 * Clicks a row the way a touch would, passing the row view built by the list's own adapter
	 * rather than null, so click listeners that read from the clicked view find its children.
	 */
	static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void cardAssistantWritesTheBankQuerySms() {
		CardAssistantMainActivity assistant = tap(signIn(server, "13577002008", 0), "信用卡助手", CardAssistantMainActivity.class);
		// Row 9 of the assistant's list opens a popup window, and tapping that popup's first entry
		// leads to the query screen.
		tap((ListView) assistant.findViewById(R.id.lv_passenger), 9);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap((ListView) popup.getContentView().findViewById(R.id.listView2), 0);
		CardAssistantQueryActivity query = follow(assistant, CardAssistantQueryActivity.class);
		// A three-digit entry is refused with the ID-length toast. Four digits pass, and the
		// screen starts an SMS compose intent whose body wraps those digits, so 1234 becomes
		// CCZD#1234#.
		type(query, R.id.et_cardid, "123");
		query.findViewById(R.id.btn_add_passenger).performClick();
		assertEquals(query.getString(R.string.msg_error_id_length), lastToast());
		type(query, R.id.et_cardid, "1234");
		query.findViewById(R.id.btn_add_passenger).performClick();
		Intent sms = shadowOf(query).getNextStartedActivity();
		assertEquals("smsto:95533", sms.getDataString());
		assertEquals("CCZD#1234#", sms.getStringExtra("sms_body"));
	}

	@Test
	public void giftBagGivenWithABlessingOpensOnceIntoTheReceiversBalance() {
		// The sender signs in with a balance of 1000. The receiver is registered directly on the
		// backend with a real name, so the give screen can look that name up and show it once both
		// phone fields match.
		ZHomeActivity grid = signIn(server, "13577002001", 1000);
		User receiver = new User("13577002002", "x");
		receiver.info.put("realName", "王五");
		server.users.put(receiver.phone, receiver);
		GiftBagHomeAcivity home = tap(grid, "送礼包", GiftBagHomeAcivity.class);
		home.findViewById(R.id.rela_give_gift).performClick();
		GiftBagGiveAcivity give = follow(home, GiftBagGiveAcivity.class);
		type(give, R.id.edit_give_phone, receiver.phone);
		type(give, R.id.edit_comfire_give_phone, receiver.phone);
		awaitReply(give);
		assertEquals("收礼人:王五", text(give, R.id.tv_name));
		// An amount of 60000 is over the give limit, and the screen stops with the limit toast
		// before any payment starts. An amount of 8.8 with the second gift picture then goes
		// through.
		type(give, R.id.edt_give_money, "60000");
		give.findViewById(R.id.btn_gift_give).performClick();
		assertEquals(give.getString(R.string.pay_amount_limit_over), lastToast());
		type(give, R.id.edt_give_money, "8.8");
		tap((AbsListView) give.findViewById(R.id.gift_grid), 1);
		give.findViewById(R.id.btn_gift_give).performClick();
		// Idling the main looper runs the work queued by the dialog's button, so the payment
		// screen has been requested before follow reads it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CommonPayMethodActivity method = follow(give, CommonPayMethodActivity.class);
		assertEquals("￥8.80", method.payInfo.getTransactAmount());
		payFromBalance(server, method);

		home = tap(signIn(server, receiver.phone, 0), "送礼包", GiftBagHomeAcivity.class);
		home.findViewById(R.id.rela_receive_gift).performClick();
		GiftBagMyGiveAcivity dates = follow(home, GiftBagMyGiveAcivity.class);
		// An end date of 2000-01-01 falls before the start date, so the lookup is refused. Today's
		// date, formatted as yyyy-MM-dd, is then accepted.
		type(dates, R.id.edit_end_date, "2000-01-01");
		dates.findViewById(R.id.btn_mygift_look).performClick();
		assertEquals("截至日期不能小于起始日期", lastToast());
		type(dates, R.id.edit_end_date, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		dates.findViewById(R.id.btn_mygift_look).performClick();
		GiftBagMyReceivedListAcivity list = follow(dates, GiftBagMyReceivedListAcivity.class);
		awaitReply(list);
		tap((AbsListView) list.findViewById(R.id.list_receive_gift), 0);
		Intent opening = shadowOf(list).getNextStartedActivity();
		GiftBagReceiveDetailAcivity detail = start(GiftBagReceiveDetailAcivity.class, opening);
		awaitReply(detail);
		assertEquals("开启成功", lastToast());
		assertEquals("送你一个小兔娃娃祝你天天快乐！", text(detail, R.id.tv_blessing));
		// The 8.8 entered by the sender, handed to payment as ￥8.80, arrives in the receiver's
		// balance as 880.
		assertEquals(880, server.user(receiver.phone).balance);
		// Starting the detail screen again with the same intent tries to open the same bag a
		// second time. The backend refuses it and the balance stays at 880, so a bag pays out only
		// once.
		awaitReply(start(GiftBagReceiveDetailAcivity.class, opening));
		assertEquals("操作失败：礼包已开启", lastToast());
		assertEquals(880, server.user(receiver.phone).balance);
	}

	@Test
	public void trafficFinesAreFoundForTheCarThenPaid() {
		TrafficTicketActivity ticket = tap(signIn(server, "13577002005", 0), "违章罚单", TrafficTicketActivity.class);
		awaitReply(ticket);
		ticket.findViewById(R.id.btn_query).performClick();
		// An empty query sets an error on the plate-number field instead of showing a toast.
		assertEquals("请输入车牌号", ((EditText) ticket.findViewById(R.id.etCarNum)).getError().toString());
		type(ticket, R.id.etCarNum, "京A12345");
		type(ticket, R.id.etCarCode, "LSVAB123");
		type(ticket, R.id.etDriveNum, "E1234567");
		type(ticket, R.id.etCarOwner, "赵六");
		ticket.findViewById(R.id.btn_query).performClick();
		MyFineActivity fines = follow(ticket, MyFineActivity.class);
		awaitReply(fines);
		ListView list = (ListView) fines.findViewById(R.id.lvFine);
		// The backend returns two fines for these car details. The first fine's reason and its
		// ￥200.00 payment order are checked, and the order is looked up on the backend by the
		// PayInfo's order description.
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 0);
		MyFineDetailsActivity detail = follow(fines, MyFineDetailsActivity.class);
		assertEquals("闯红灯", text(detail, R.id.tvReason));
		detail.findViewById(R.id.btnPay).performClick();
		awaitReply(detail);
		PayInfo order = handedToPay(detail);
		assertEquals("￥200.00", order.getTransactAmount());
		assertEquals("1101000001", server.order(order.getOrderDesc()).desc);
	}

	@Test
	public void transactionListShowsWhatWasPaid() {
		signIn(server, "13577002006", 0);
		User user = server.user("13577002006");
		// Two orders are created for the user, but only the first is marked paid with status "1".
		// The list showing a single row proves the unpaid order is left out, and the ￥50.00 in the
		// detail matches that order's amount of 5000.
		server.newOrder(user.phone, "0003000001", "0000000000", 5000, "123456").status = "1";
		server.newOrder(user.phone, "0003000001", "0000000000", 1000, "654321");
		AccountManageActivity account = start(AccountManageActivity.class, new Intent());
		awaitReply(account);
		account.findViewById(R.id.tv_transLog).performClick();
		TransRecordActivity records = follow(account, TransRecordActivity.class);
		awaitReply(records);
		ListView list = (ListView) records.findViewById(R.id.lv_passenger);
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		TransRecordDetail detail = follow(records, TransRecordDetail.class);
		assertEquals("Q币充值", text(detail, R.id.tv_name));
		assertEquals("￥50.00", text(detail, R.id.tv_amount));
	}

	@Test
	public void safeCentreRefreshesTheRealNameStatus() {
		signIn(server, "13577002007", 0);
		AccountManageActivity account = start(AccountManageActivity.class, new Intent());
		awaitReply(account);
		account.findViewById(R.id.layoutSafeCenter).performClick();
		GuideCommonFunctionsActivity centre = follow(account, GuideCommonFunctionsActivity.class);
		awaitReply(centre);
		assertEquals("实名审核通过", text(centre, R.id.tv_auth_status));
		// Changing authFlag on the backend after the first load shows that the centre fetches the
		// status again when the auth row is tapped. That tap also starts the fill-in screen, and
		// the higher verification step is then refused with a toast.
		server.user("13577002007").info.put("authFlag", "0");
		centre.findViewById(R.id.layoutAuth).performClick();
		awaitReply(centre);
		assertEquals("未认证", text(centre, R.id.tv_auth_status));
		Intent fill = shadowOf(centre).getNextStartedActivity();
		assertEquals(FillUserInfoActivity.class.getName(), fill.getComponent().getClassName());
		centre.findViewById(R.id.layoutHighAuth).performClick();
		assertEquals("请先完成实名验证", lastToast());
	}

	@Test
	public void terminalToActivateIsOrderedForPayment() {
		signIn(server, "13577002010", 0);
		AccountManageActivity account = start(AccountManageActivity.class, new Intent());
		awaitReply(account);
		// The static device_ksn changes what the account screen does. The finally block resets it
		// to null so that a failed assertion does not leave it set for later tests.
		try {
			SelfCheckSwiperActivity.device_ksn = "FFFF0000001234567890";
			account.findViewById(R.id.tvTerminalReg).performClick();
			awaitReply(account);
			assertEquals("终端已激活", lastToast());
			// The first value draws the already-activated toast, while this one leads to the
			// terminal registration screen, which is followed after the try block.
			SelfCheckSwiperActivity.device_ksn = "FFFF8800000000000001";
			account.findViewById(R.id.tvTerminalReg).performClick();
			awaitReply(account);
		} finally {
			SelfCheckSwiperActivity.device_ksn = null;
		}
		TerminalRegisterActivity terminal = follow(account, TerminalRegisterActivity.class);
		assertEquals("￥398.00", text(terminal, R.id.tv_amount));
		// Paying sends an order request and starts the confirm screen. That screen's PayInfo
		// amount and its backend order's merchant are then checked.
		terminal.findViewById(R.id.btn_pay).performClick();
		awaitReply(terminal);
		Intent confirm = shadowOf(terminal).getNextStartedActivity();
		assertEquals(CommonPayConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		PayInfo order = (PayInfo) confirm.getSerializableExtra("payInfo");
		assertEquals("￥398.00", order.getTransactAmount());
		assertEquals("0009000001", server.order(order.getOrderId()).merchantId);
	}

	@Test
	public void feedbackPageComesFromTheServerAndGetsTheUser() throws Exception {
		signIn(server, "13577002009", 0);
		MoreActivity more = start(MoreActivity.class, new Intent());
		more.findViewById(R.id.layoutFeedback).performClick();
		FeedbackActivity feedback = follow(more, FeedbackActivity.class);
		WebView page = (WebView) feedback.findViewById(R.id.webView1);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(server.url() + "/newsManagePlatform/addFeedbackInit", url);
		// The page's JavaScript bridge named yjpay is fetched and its getUserInfo is called by
		// reflection. setAccessible lets the call succeed even when the bridge's class is not
		// public.
		Object yjpay = shadowOf(page).getJavascriptInterface("yjpay");
		Method getUserInfo = yjpay.getClass().getMethod("getUserInfo");
		getUserInfo.setAccessible(true);
		getUserInfo.invoke(yjpay);
		// The user info comes back to the page as a loaded URL, so the wait ends once the latest
		// URL carries the network-state field.
		waitUntil(() -> shadowOf(page).getLastLoadedUrl().contains("\"netWorkState\":\"WIFI\""));
	}
}
