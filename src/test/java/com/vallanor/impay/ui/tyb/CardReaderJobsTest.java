/*
 * Checks the reader tasks of the payment confirm screen with a plugged reader: balance, card
 * payment on a keypad reader, bank-card recharge with a signature, and card-number read. Each test
 * plugs a reader with `ReaderDevice.plug` and `plugIn`, swipes a card before or after the screen
 * asks, then waits on screen views, the server's `Order` or the reader's printed output. The
 * screen is started with a `PayInfo` whose action decides which task it runs.
 */
package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.itron.android.data.ReaderDevice;
import com.vallanor.impay.ReaderTest;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Before;
import org.junit.Test;

import server.Order;

/** The reader jobs of the payment confirm screen: balance, card payment (signed for, to a wallet account) and card number, each on a plugged reader. */
public class CardReaderJobsTest extends ReaderTest {

	@Before
	public void signedIn() throws Exception {
		signIn();
	}

	private static Intent confirm(PayInfo payInfo) {
		// The confirm screen reads its task from the "payInfo" extra.
		return new Intent().putExtra("payInfo", payInfo);
	}

	@Test
	public void balanceQueryReadsTheSwipedCardAndShowsItsBalance() {
		ReaderDevice reader = ReaderDevice.plug("00000000001234567890", null);
		plugIn(3001);
		// The card is swiped before the screen starts, and the screen picks up the read once it is
		// up.
		reader.swipe("6225880011223344=29011010000", "", "");
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("BankCardBalance");
		payInfo.setOrderId("0000000000000000");
		CommonPayConfirmActivity screen = start(CommonPayConfirmActivity.class, confirm(payInfo));
		waitUntil(() -> screen.findViewById(R.id.rel_pass).getVisibility() == View.VISIBLE);
		// The card number is shown with its first six and last four digits kept: 6225880011223344
		// becomes 622588******3344.
		assertEquals("622588******3344", text(screen, R.id.tv_bankcard_id));
		// Five digits fail the check on the screen that a card password has six.
		type(screen, R.id.etppw_pwd, "12345");
		screen.findViewById(R.id.btn_confirm).performClick();
		assertEquals("银行卡密码应为6位", lastToast());
		type(screen, R.id.etppw_pwd, "123456");
		screen.findViewById(R.id.btn_confirm).performClick();
		awaitReply(screen);
		assertEquals("￥1,000.00", text(screen, R.id.tv_bankcard_balance));
	}

	@Test
	public void cardPaymentOnTheKeypadReaderPaysTheOrderAndPrintsTheSlip() {
		ReaderDevice reader = ReaderDevice.plug("8800000000000001", "0102030400");
		plugIn(3002);
		// The amount is in cents: 19900 is shown as ￥199.00.
		Order order = server.newOrder(PHONE, "0001000003", "0000030002", 19900, PHONE);
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("RequestOrder");
		payInfo.setPayTool("01");
		payInfo.setOrderId(order.id);
		payInfo.setRealAmt("19900");
		payInfo.setTransactAmount("￥199.00");
		payInfo.setMerchantId(order.merchantId);
		payInfo.setProductId(order.productId);
		CommonPayConfirmActivity screen = start(CommonPayConfirmActivity.class, confirm(payInfo));
		// the card is swiped once the screen asks for it, as a cardholder does
		waitUntil(() -> screen.findViewById(R.id.rel_swiper).getVisibility() == View.VISIBLE);
		reader.swipe("6228480012345678901=30121010000", "", "123456");
		// Status "1" means the server has marked the order paid. The screen then stops running and
		// the reader prints the slip.
		waitUntil(() -> "1".equals(order.status));
		waitUntil(() -> !screen.isRunning && !reader.printed.isEmpty());
		assertEquals("6228480012345678901", order.cardNo);
		confirm();
		// A completed payment finishes the screen with result 129.
		assertEquals(129, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bankCardRechargeIsSignedForThenPaidAndShowsTheSlip() {
		ZHomeActivity home = signIn(server, PHONE, 0);
		ReaderDevice reader = ReaderDevice.plug("00000000001234567890", null);
		plugIn(3001);
		AccountRechargeActivity recharge = tap(home, "银行卡充值", AccountRechargeActivity.class);
		// Recharging 50 yuan credits 5000 cents to the account, as checked at the end.
		type(recharge, R.id.et_pay_amount, "50");
		click(recharge, R.id.btn_next);
		CommonPayMethodActivity method = follow(recharge, CommonPayMethodActivity.class);
		click(method, R.id.btn_pay);
		awaitReply(method);
		// The card is swiped after the pay-method reply, while the confirm screen is starting.
		reader.swipe("6228480012345678901=30121010000", "", "");
		CommonPayConfirmActivity screen = follow(method, CommonPayConfirmActivity.class);
		waitUntil(() -> screen.findViewById(R.id.rel_pass).getVisibility() == View.VISIBLE);
		type(screen, R.id.etppw_pwd, "123456");
		click(screen, R.id.btn_confirm);
		HandSignActivity sign = follow(screen, HandSignActivity.class);
		click(sign, R.id.btn_ok);
		assertEquals("请先签名", lastToast());
		View pad = ((FrameLayout) sign.findViewById(R.id.fl_sign)).getChildAt(0);
		// A down event followed by a move draws a stroke. Without one, the earlier tap drew the
		// "sign first" toast.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		click(sign, R.id.btn_ok);
		awaitReply(sign);
		assertEquals(128, shadowOf(sign).getResultCode());
		Order order = PayJobsTest.lastOrder(server);
		assertEquals("1", order.status);
		ShowSalesSlipActivity slip = follow(sign, ShowSalesSlipActivity.class);
		assertEquals("622848******8901", text(slip, R.id.tv_pay_account));
		assertEquals("0000001234567890", text(slip, R.id.branchId));
		// The slip's system id is the order id without its first four characters.
		assertEquals(order.id.substring(4), text(slip, R.id.systemId));
		assertEquals("消费", text(slip, R.id.tv_name));
		assertEquals("￥50.00", text(slip, R.id.tv_amount));
		assertTrue(text(slip, R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		awaitReply(start(TransactionRecordActivity.class, new Intent())); // the account is credited as it settles
		assertEquals(5000, server.user(PHONE).balance);
	}

	@Test
	public void cardNumberReadReturnsTheSwipedNumberToTheCaller() {
		ReaderDevice reader = ReaderDevice.plug("00000000001234567890", null);
		plugIn(3001);
		reader.swipe("6225880011223344=29011010000", "", "");
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("BankCardNum");
		payInfo.setOrderId("0000000000000000");
		CommonPayConfirmActivity screen = start(CommonPayConfirmActivity.class, confirm(payInfo));
		// Reading a card number needs no password, so the screen finishes on its own.
		waitUntil(screen::isFinishing);
		assertEquals(129, shadowOf(screen).getResultCode());
		assertEquals("622588******3344", shadowOf(screen).getResultIntent().getStringExtra("result"));
	}
}
