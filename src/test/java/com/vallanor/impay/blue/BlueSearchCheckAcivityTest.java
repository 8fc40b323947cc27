/*
 * Drives one card payment through the Bluetooth reader screen from start to finish. A simulated
 * reader advertises itself to the screen, and the test picks it from the found-devices list and
 * swipes a card on it. It then checks that the backend order named in the handed PayInfo is marked
 * paid with that card, and that the screen closes with result 129. The signed-in user and the
 * stored swiper_mode are set before the screen starts, since the screen reads them when it opens.
 */
package com.vallanor.impay.blue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.vallanor.impay.ReaderTest;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.xinfutong.R;

import devices.Card;
import devices.M360;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Order;

/** A card payment on the Bluetooth reader: found, connected, the amount confirmed, the card swiped, the order paid. */
public class BlueSearchCheckAcivityTest extends ReaderTest {

	@Test
	public void theCardSwipedOnTheBluetoothReaderPaysTheOrder() throws Exception {
		signIn();
		// Both Bluetooth permissions are granted up front so that the screen's scan and connect
		// calls are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		M360 m360 = new M360("00:11:22:33:44:66");
		BaseActivity.mSettings.edit().putInt("swiper_mode", 3006).commit();
		Order order = server.newOrder(PHONE, "0001000003", "0000030002", 19900, PHONE);
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("RequestOrder");
		payInfo.setOrderId(order.id);
		payInfo.setTransactAmount("￥199.00");
		payInfo.setMerchantId(order.merchantId);
		payInfo.setProductId(order.productId);
		BlueSearchCheckAcivity screen = start(BlueSearchCheckAcivity.class, new Intent().putExtra("payInfo", payInfo));
		m360.inRange(screen);
		ListView devices = screen.findViewById(R.id.lv_buletooth);
		// The device list fills asynchronously, and waiting for exactly one row confirms the
		// advertised reader was found once before its row is tapped.
		waitUntil(() -> devices.getAdapter().getCount() == 1);
		shadowOf(devices).performItemClick(0);
		m360.reader.swipe(new Card("6222020200112233445", "2812", "101", "ZHANG SAN", false));
		// Payment completes asynchronously. The test waits until the backend order's status reads
		// "1" and the screen has stopped running before it reads the stored card number.
		waitUntil(() -> "1".equals(order.status) && !screen.isRunning);
		assertEquals("6222020200112233445", order.cardNo);
		confirm();
		assertEquals(129, shadowOf(screen).getResultCode());
	}
}
