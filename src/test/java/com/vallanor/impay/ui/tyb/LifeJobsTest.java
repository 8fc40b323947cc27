/*
 * Runs the life-service screens from the home grid and checks the PayInfo each one hands to
 * CommonPayMethodActivity. The screens cover utility bills, game cards, Q coins, fee barcodes, a
 * card purchase with its history, and exchange rates. Screens built on Cordova pages are driven
 * through exec, which calls the page's native bridge as the page's own script would and returns
 * the callback script the host loads in answer. Server amounts are in fen and come back formatted,
 * so 4580 reaches payment as ￥45.80.
 */
package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.PublicFeeItemDetailbean;
import com.vallanor.impay.game.GamePayActivity;
import com.vallanor.impay.giftbag.GiftBagHomeAcivity;
import com.vallanor.impay.laterpay.TrafficTicketActivity;
import com.vallanor.impay.malepay.MalePayActivity;
import com.vallanor.impay.qb.QbPayActivity;
import com.vallanor.impay.rate.QueryExchangeRateActivity;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.net.URLDecoder;

import org.apache.cordova.DroidGap;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The life-service jobs, each from the screen the home grid opens, against the backend stand-in. */
public class LifeJobsTest extends AppTest {

	/** Picks an item of the list dialog on screen. */
	public static void choose(int item) {
		// Clicks by index in the most recent alert dialog, which must be a list dialog already
		// showing.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The order the screen handed to the payment screen. */
	public static PayInfo handedToPay(Activity activity) {
		// Consumes the next started intent, so a second call needs another click that starts
		// payment again. It fails unless that intent targets CommonPayMethodActivity.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonPayMethodActivity.class.getName(), next.getComponent().getClassName());
		return (PayInfo) next.getSerializableExtra("payInfo");
	}

	@Test
	public void shenyangWaterBillIsQueriedThenPaid() {
		ZHomeActivity home = signIn(server, "13577000001", 0);
		PublicUtilityCityActivity city = tap(home, "公用事业缴费", PublicUtilityCityActivity.class);
		ListView list = city.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		PublicUtilityPayActivity pay = follow(city, PublicUtilityPayActivity.class);
		pay.findViewById(R.id.llsub01).performClick();
		Intent pick = shadowOf(pay).getNextStartedActivity();
		// The item picker is started by hand from the intent the pay screen sent. Its result is
		// fed back with receiveResult as if the picker had returned.
		PublicUtilityItemActivity item = start(PublicUtilityItemActivity.class, pick);
		item.findViewById(R.id.btn_city).performClick();
		// City item 1, then the first type and the first unit, select the Shenyang water company
		// shown below.
		choose(1);
		item.findViewById(R.id.btn_type).performClick();
		choose(0);
		item.findViewById(R.id.btn_unit).performClick();
		choose(0);
		item.findViewById(R.id.btn_add).performClick();
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(item).getResultIntent());
		assertEquals("沈阳自来水", text(pay, R.id.tv_param03_content));

		pay.findViewById(R.id.btn_next).performClick();
		assertEquals("户号不能为空", lastToast());
		type(pay, R.id.et_code, "100001");
		pay.findViewById(R.id.btn_next).performClick();
		awaitReply(pay);
		PayInfo order = handedToPay(pay);
		// The bill reaches payment as ￥45.80, with the account number as the order description.
		assertEquals("￥45.80", order.getTransactAmount());
		assertEquals("0000040007", order.getProductId());
		assertEquals("100001", order.getOrderDesc());

		// A paid order for this account number is added on the server, and querying again now ends
		// in the no-need-to-pay dialog instead of payment.
		server.newOrder("13577000001", "0001000004", "0000040007", 4580, "100001").status = "1";
		pay.findViewById(R.id.btn_next).performClick();
		awaitReply(pay);
		assertEquals(pay.getString(R.string.msg_success_not_need_to_pay), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void feeAccountBillShowsItsDetailThenPays() {
		signIn(server, "13577000002", 0);
		PublicFeeItemDetailbean fee = new PublicFeeItemDetailbean();
		fee.setCity("沈阳");
		fee.setItemName("水费");
		fee.setCorporation("沈阳自来水");
		fee.setInputType("1");
		fee.setCompanyId("SYWATER");
		// The fee item is built in the test and passed as the detailbean extra, so no city or item
		// picking is needed.
		PublicUtilityPayInfoActivity info = start(PublicUtilityPayInfoActivity.class, new Intent().putExtra("detailbean", fee));
		info.findViewById(R.id.btn_next).performClick();
		assertEquals("户号不能为空", lastToast());
		type(info, R.id.et_code, "100002");
		info.findViewById(R.id.btn_next).performClick();
		awaitReply(info);
		// The server's bill first opens a detail screen with the customer's name, and payment
		// starts from there.
		PublicUtilityPayDetailActivity detail = follow(info, PublicUtilityPayDetailActivity.class);
		assertEquals("张三", text(detail, R.id.tv_customer_name));
		detail.findViewById(R.id.btn_next).performClick();
		PayInfo order = handedToPay(detail);
		assertEquals("￥45.80", order.getTransactAmount());
		assertEquals("0001000004", order.getMerchantId());
	}

	static WebView page(DroidGap activity) {
		// The host's root layout is the first child of the content view, and the WebView is the
		// root's last child.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) root.getChildAt(root.getChildCount() - 1);
	}

	/** What the page's cordova.exec does; returns the script the host ran in the page in answer. */
	static String exec(DroidGap activity, String service, String action, String args) {
		WebView page = page(activity);
		((DroidGap.Bridge) shadowOf(page).getJavascriptInterface("_cordovaNative")).exec(service, action, "c1", args);
		waitUntil(() -> !((com.vallanor.impay.base.DroidBaseActivity) activity).isRunning);
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void lotteryPageShowsThePeriodThenBetsAndPays() throws Exception {
		LotteryTicketActivity lottery = tap(signIn(server, "13577000003", 0), "彩票", LotteryTicketActivity.class);
		assertTrue(shadowOf(page(lottery)).getLastLoadedUrl().endsWith("lottery/www/demo/index-alipay-native.html"));
		String period = exec(lottery, "ConnectionPlugin", "safeAjax", "['',{application:'GetLotteryCurrentPeriod'}]");
		// A successful reply is a callbackFromNative call for c1 with true and the JSON result,
		// here holding the current period.
		assertTrue(period, period.startsWith("javascript:cordova.callbackFromNative(\"c1\",true,") && period.contains("\"periodId\":\"2024015\""));

		String bet = "['',{application:'SaveLotteryBetOrder',realName:'张三',certType:'01',certPid:'11010119900307663X',periodId:'2024015',"
				+ "lotteryId:'001',bookPeriods:'2',totalAmt:'400',betData:'%s'}]";
		// Six numbers are refused by the server with a toast, while seven are saved.
		exec(lottery, "ConnectionPlugin", "safeAjax", String.format(bet, "01 02 03 04 05 06"));
		assertEquals("操作失败：投注号码或期数不正确", lastToast());
		String saved = exec(lottery, "ConnectionPlugin", "safeAjax", String.format(bet, "01 02 03 04 05 06 07"));
		// The order id is cut from the JSON in the callback script with a regex and passed to
		// doPay as orderDesc.
		String orderId = saved.replaceAll(".*\"orderId\":\"(\\d+)\".*", "$1");
		exec(lottery, "SafePayClass", "doPay", "[{merchantName:'双色球',orderAmt:'400',merchantId:'0006000001',productId:'0000000000',"
				+ "orderDesc:'" + orderId + "',orderRemark:'001'}]");
		PayInfo order = handedToPay(lottery);
		// orderAmt 400 is in fen, so payment shows ￥4.00.
		assertEquals("￥4.00", order.getTransactAmount());
		assertEquals(orderId, order.getOrderDesc());
	}

	@Test
	public void html5PageSetsTheTitleAndCallsTheSafePayService() {
		Html5DemoActivity demo = tap(signIn(server, "13577000007", 0), "HTML5", Html5DemoActivity.class);
		exec(demo, "NavigationBar", "setTitle", "['HTML5']");
		assertEquals("HTML5", text(demo, R.id.tv_title));
		// An empty argument gets a failure callback. A non-empty one is echoed back with success.
		assertTrue(exec(demo, "SafePayClass", "callSafepayService", "['']").contains(",false,"));
		assertTrue(exec(demo, "SafePayClass", "callSafepayService", "['你好']").endsWith(",true,\"你好\");"));
	}

	@Test
	public void gameCardsLoadThenTheRechargeIsPaid() {
		GamePayActivity game = tap(signIn(server, "13577000004", 0), "游戏充值", GamePayActivity.class);
		awaitReply(game);
		assertEquals("网易一卡通10元", text(game, R.id.et_pay_reason));
		game.findViewById(R.id.btn_pay_num).performClick();
		choose(3); // "10-50": a count typed in, here none
		// The neutral button closes the count dialog with nothing entered. Idling the main looper
		// runs what it queued before the count button is clicked again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		game.findViewById(R.id.btn_pay_num).performClick();
		choose(2);
		type(game, R.id.et_pay_account, "gamer01");
		type(game, R.id.et_pay_comfire_account, "gamer02");
		game.findViewById(R.id.btn_next).performClick();
		assertEquals("输入游戏账号不一致请重新输入", lastToast());
		type(game, R.id.et_pay_comfire_account, "gamer01");
		game.findViewById(R.id.btn_next).performClick();
		PayInfo order = handedToPay(game);
		// Item 2 sets a count of 5 of the 10-yuan card, so the order is ￥50.00 for card 010101.
		assertEquals("￥50.00", order.getTransactAmount());
		assertEquals("010101", order.getCardId());
		assertEquals("5", order.getCardNum());
	}

	@Test
	public void qCoinAmountIsLimitedThenPaid() {
		QbPayActivity qb = tap(signIn(server, "13577000008", 0), "Q币充值", QbPayActivity.class);
		// 200 is over the limit and refused. 50 passes, with the account typed twice and passed on
		// as the order description.
		type(qb, R.id.et_pay_amount, "200");
		qb.findViewById(R.id.btn_next).performClick();
		assertEquals(qb.getString(R.string.pay_amount_limit_over), lastToast());
		type(qb, R.id.et_pay_amount, "50");
		type(qb, R.id.et_pay_reason, "123456");
		type(qb, R.id.et_pay_comfire_reason, "123456");
		qb.findViewById(R.id.btn_next).performClick();
		PayInfo order = handedToPay(qb);
		assertEquals("￥50.00", order.getTransactAmount());
		assertEquals("123456", order.getOrderDesc());
	}

	@Test
	public void publicFeeBarcodeGivesAmountAndMonthThenPays() throws Exception {
		MalePayActivity fee = tap(signIn(server, "13577000005", 0), "生活缴费", MalePayActivity.class);
		awaitReply(fee);
		assertEquals("深圳供电局", text(fee, R.id.tv_male_code));
		fee.findViewById(R.id.btn_next).performClick();
		assertEquals("请扫描条形码", lastToast());
		fee.findViewById(R.id.btn_order_num).performClick();
		Intent scanning = shadowOf(fee).getNextStartedActivity();
		// The scan screen takes a barcode typed by hand, and its result is fed back to the fee
		// screen as a returned activity would.
		ScanActivity scan = start(ScanActivity.class, scanning);
		type(scan, R.id.et_barcode, "012345678924010000012345");
		scan.findViewById(R.id.btn_ok).performClick();
		shadowOf(fee).receiveResult(scanning, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		// The barcode alone fills in the month and, further on, the ￥123.45 amount.
		assertEquals("2024年01月", text(fee, R.id.tv_male_date));
		fee.findViewById(R.id.btn_next).performClick();
		PayInfo order = handedToPay(fee);
		assertEquals("￥123.45", order.getTransactAmount());
		// The remark is URL-encoded. Decoded, its fields are joined by | and include the barcode
		// and the month as yyyyMM.
		assertEquals("04|3|SZDL|012345678924010000012345|202401|", URLDecoder.decode(order.getOrderRemark(), "UTF-8"));

		fee.findViewById(R.id.btn_male_date).performClick(); // the month picked instead
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2023, 8, 1);
		// DatePickerDialog months count from zero, so month 8 of 2023 is September and the
		// remark's month becomes 202309.
		confirm();
		fee.findViewById(R.id.btn_next).performClick();
		assertEquals("04|3|SZDL|012345678924010000012345|202309|", URLDecoder.decode(handedToPay(fee).getOrderRemark(), "UTF-8"));
	}

	@Test
	public void gridCellsHandTheirNamesOnAsTheScreensTitles() {
		ZHomeActivity home = signIn(server, "13577000010", 0);
		// Each cell's name and the screen it must open. After each screen's reply, its title bar
		// must show that same name.
		Object[][] cells = { { "Q币充值", QbPayActivity.class }, { "生活缴费", MalePayActivity.class },
				{ "违章罚单", TrafficTicketActivity.class }, { "送礼包", GiftBagHomeAcivity.class }, { "携程", QuqiTaobaoPayActivity.class } };
		for (Object[] cell : cells) {
			BaseActivity screen = tap(home, (String) cell[0], (Class<? extends BaseActivity>) cell[1]);
			awaitReply(screen);
			assertEquals(cell[0], text(screen, R.id.tv_title));
		}
	}

	@Test
	public void quqiCardIsBoughtThenListedWithItsPassword() {
		String phone = "13577000006";
		QuqiTaobaoPayActivity quqi = tap(signIn(server, phone, 0), "天猫", QuqiTaobaoPayActivity.class);
		awaitReply(quqi);
		quqi.findViewById(R.id.btn_next).performClick();
		PayInfo order = handedToPay(quqi);
		// The one card offered is bought as TC0050 for 50 yuan.
		assertEquals("TC0050", order.getOrderDesc());
		assertEquals("天猫充值", order.getProductType());
		assertEquals("￥50.00", order.getTransactAmount());

		// A paid order for that card is added on the server so the history has a row to list.
		server.newOrder(phone, "0007000001", "0000000000", 5000, "TC0050").status = "1";
		quqi.findViewById(R.id.btn_order).performClick();
		QuqiHistoryPayActivity history = follow(quqi, QuqiHistoryPayActivity.class);
		type(history, R.id.editText1, "2999-01-01");
		history.findViewById(R.id.btn_add).performClick();
		// The far-future start date is refused with a toast, and 2000-01-01 is then accepted.
		assertEquals("开始日期不能早于今天", lastToast());
		type(history, R.id.editText1, "2000-01-01");
		history.findViewById(R.id.btn_add).performClick();
		awaitReply(history);
		ListView list = (ListView) history.findViewById(R.id.lv_orderlist);
		assertEquals(1, list.getAdapter().getCount());
		// Each history row is a map, and its password entry has 8 characters.
		assertEquals(8, ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("password").toString().length());
	}

	@Test
	public void exchangeRatesSwitchBetweenBanks() {
		QueryExchangeRateActivity rates = tap(signIn(server, "13577000009", 0), "汇率查询", QueryExchangeRateActivity.class);
		awaitReply(rates);
		ListView list = (ListView) rates.findViewById(R.id.list_rate);
		// The first bank's rates come back as four rows.
		assertEquals(4, list.getAdapter().getCount());
		rates.findViewById(R.id.btn_tonghui).performClick();
		// The tonghui button starts no request, so isRunning is already false right after the
		// click.
		assertTrue(!rates.isRunning);
		rates.findViewById(R.id.btn_boc).performClick();
		awaitReply(rates);
		// The boc button reloads the same list, and its third row is HKD.
		assertEquals("HKD", ((com.vallanor.impay.data.RateInfo) list.getAdapter().getItem(2)).getCode());
	}
}
