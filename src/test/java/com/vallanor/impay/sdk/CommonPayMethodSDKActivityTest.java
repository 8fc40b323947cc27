/*
 * Drives the SDK cashier that another app reaches through a jfsdk link. The link must resolve to
 * the cashier, which loads the merchant order, takes a card swipe on a plugged-in reader and hands
 * the payment to a confirm screen. The outcome then goes back to the caller both as an activity
 * result and as a Pay_result broadcast. A second test opens the cashier without a link, checks the
 * reader purchase form, and shows how the back key ends the checkout with a reported status.
 */
package com.vallanor.impay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.itron.android.data.ReaderDevice;
import com.vallanor.impay.ReaderTest;
import com.vallanor.impay.ui.tyb.PurchaseSwapperActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Order;

/** A merchant's checkout through the SDK cashier: order enquiry, merchant, order, card payment, result to the merchant. */
public class CommonPayMethodSDKActivityTest extends ReaderTest {

	/**
	 * The link's total_fee of 25.00 is stored by the backend as an order amount of 2500, and its
	 * out_trade_no becomes the order's description.
	 */
	private static final String URL = "jfsdk://pay?partner_id=2088000000000001&out_trade_no=T20240101&total_fee=25.00&phone=" + PHONE;

	@Test
	public void checkoutPaysTheMerchantOrderByCardOnceAndReportsTheResult() throws Exception {
		signIn();
		// The simulated reader is created first, so a device is present when plugIn broadcasts the
		// jack event and waits for the connection toast.
		ReaderDevice reader = ReaderDevice.plug("00000000001234567890", null);
		plugIn(3001);
		// an outside app's link to the checkout
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving the browsable view intent checks that the manifest routes this link to the SDK
		// cashier rather than to another activity.
		ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(CommonPayMethodSDKActivity.class.getName(), resolved.activityInfo.name);
		CommonPayMethodSDKActivity cashier = start(CommonPayMethodSDKActivity.class, view);
		waitUntil(() -> "示例商城".equals(text(cashier, R.id.tv_product)));
		assertEquals(View.GONE, cashier.findViewById(R.id.rlPrepayCard).getVisibility());
		cashier.findViewById(R.id.btn_pay).performClick();
		awaitReply(cashier);
		reader.swipe("6222020200112233445=28121010000", "", "");
		CommonPayConfirmSDKActivity confirm = follow(cashier, CommonPayConfirmSDKActivity.class);
		waitUntil(() -> confirm.findViewById(R.id.rel_pass).getVisibility() == View.VISIBLE);
		confirm.findViewById(R.id.btn_confirm).performClick();
		awaitReply(confirm);
		confirm();
		assertEquals(129, shadowOf(confirm).getResultCode());
		Order order = server.orders.get(server.orders.size() - 1);
		assertEquals("T20240101", order.desc);
		assertEquals(2500, order.amount);
		assertEquals("1", order.status);

		// Feeding the confirm screen's result code 129 back to the cashier makes the cashier
		// finish with code 128 and a "success" result for the calling app.
		shadowOf(cashier).receiveResult(confirm.getIntent(), 129, null);
		assertEquals(128, shadowOf(cashier).getResultCode());
		assertEquals("success", shadowOf(cashier).getResultIntent().getStringExtra("result"));

		// Opening the same link again, through the requestUrl extra, after its order is paid makes
		// the cashier finish at once. It broadcasts a Pay_result carrying result_status=8805
		// instead of taking a second payment.
		CommonPayMethodSDKActivity again = start(CommonPayMethodSDKActivity.class, new Intent().putExtra("requestUrl", URL));
		waitUntil(again::isFinishing);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent result = sent.get(sent.size() - 1);
		assertEquals("Pay_result", result.getAction());
		assertTrue(result.getStringExtra("result").contains("result_status=8805"));
	}

	@Test
	public void buyingAReaderFillsTheOrderForThePaymentChain() throws Exception {
		signIn();
		CommonPayMethodSDKActivity cashier = start(CommonPayMethodSDKActivity.class, new Intent());
		cashier.findViewById(R.id.btn_buy_swiper).performClick();
		PurchaseSwapperActivity buy = follow(cashier, PurchaseSwapperActivity.class);
		type(buy, R.id.et_contactName, "张三");
		type(buy, R.id.et_contactAddress, "北京市朝阳区");
		type(buy, R.id.et_contactPostal, "100020");
		// A seven-digit phone number is rejected with the eleven-digit toast. The full number
		// moves on to the general payment screen with a ￥398.00 order for the reader.
		type(buy, R.id.et_contactTel, "1390000");
		buy.findViewById(R.id.btn_next).performClick();
		assertEquals("手机号码应为11位", lastToast());
		type(buy, R.id.et_contactTel, PHONE);
		buy.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(buy).getNextStartedActivity();
		assertEquals("com.vallanor.impay.ui.tyb.CommonPayMethodActivity", next.getComponent().getClassName());
		com.vallanor.impay.data.PayInfo payInfo = (com.vallanor.impay.data.PayInfo) next.getSerializableExtra("payInfo");
		assertEquals("￥398.00", payInfo.getTransactAmount());
		assertEquals("0001000003", payInfo.getMerchantId());

		// back on the cashier that no merchant link opened: a volume key keeps it, back cancels and reports
		cashier.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(cashier.isFinishing());
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cashier.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The cancel is reported through the same broadcast result string, here carrying
		// result_status=8801.
		assertTrue(sent.get(sent.size() - 1).getStringExtra("result").contains("result_status=8801"));
	}
}
