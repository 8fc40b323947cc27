/*
 * Before each test, connects a controller to the M360 reader by scanning for its name and then
 * starting a link to the device the scan lists. The tests then drive a card swipe, a chip payment
 * and a failed Bluetooth LE connection. Every listener call is recorded by Callbacks, and each
 * step awaits the callback that asks for it before answering, so the calls follow the order the
 * controller requests them.
 */
package com.bbpos.wisepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.bbpos.audio.Callbacks;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;

import devices.Card;
import devices.M360;

import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Bluetooth reader as the app drives it: scanned for "M360", connected, then a card swiped or a chip card paid with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WisePadControllerTest {

	private final Callbacks callbacks = new Callbacks();
	private M360 m360;
	private WisePadController controller;

	@Before
	public void connect() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// The scan and connect calls need these permissions, so they are granted up front.
		shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		m360 = new M360("00:11:22:33:44:55");
		controller = new WisePadController(application, callbacks.listener(WisePadControllerListener.class));
		// Scans by the listed name; the device comes into range only after the scan has started,
		// and it has to be the first device listed.
		controller.scanBTv2(new String[] {"M360"}, 120);
		m360.inRange(application);
		assertEquals(m360.device, ((List<?>) callbacks.await("onBTv2DeviceListRefresh")[0]).get(0));
		controller.startBTv2(m360.device);
		assertEquals(m360.device, callbacks.await("onBTv2Connected")[0]);
	}

	@Test
	public void swipedCard() {
		// Values can be enums as well as strings, which is why params takes Object arguments.
		controller.checkCard(params("checkCardMode", CheckCardMode.SWIPE_OR_INSERT, "checkCardTimeout", "40", "orderID", "3132",
				"randomNumber", "A1B2C3"));
		callbacks.await("onWaitingForCard");
		m360.reader.swipe(new Card("6222020200112233", "2812", "101", "ZHANG SAN", false));
		Object[] result = callbacks.await("onReturnCheckCardResult");
		// The swiped card reports MCR.
		assertEquals(CheckCardResult.MCR, result[0]);
		Hashtable<?, ?> data = (Hashtable<?, ?>) result[1];
		// 6222020200112233 keeps 622202 and 2233, with six stars between them.
		assertEquals("622202******2233", data.get("maskedPAN"));
		assertTrue(((String) data.get("finalMessage")).contains("5A086222020200112233"));
	}

	@Test
	public void chipCardPayment() {
		// The amount is set and confirmed once before the card check, and given again when
		// startEmv asks for it.
		controller.setAmount("12.50", "", "156", TransactionType.GOODS, new CurrencyCharacter[] {CurrencyCharacter.YEN});
		assertEquals(true, callbacks.await("onReturnAmountConfirmResult")[0]);
		m360.reader.insert(new Card("6217000010001234", "2912", "220", "LI SI", true));
		// The PIN is set on the reader side; this flow awaits no PIN callback, unlike the
		// audio-jack controller's.
		m360.pin = "123456";
		controller.checkCard(params("checkCardMode", CheckCardMode.SWIPE_OR_INSERT, "checkCardTimeout", "40"));
		assertEquals(CheckCardResult.ICC, callbacks.await("onReturnCheckCardResult")[0]);
		controller.startEmv(params("emvOption", EmvOption.START, "terminalTime", "250101120000", "orderID", "3132",
				"randomNumber", "A1B2C3"));
		callbacks.await("onRequestSetAmount");
		controller.setAmount("12.50", "", "156", TransactionType.GOODS, new CurrencyCharacter[] {CurrencyCharacter.YEN});
		callbacks.await("onRequestSelectApplication");
		controller.selectApplication(0);
		callbacks.await("onRequestFinalConfirm");
		controller.sendFinalConfirmResult(true);
		Hashtable<String, String> online = WisePadController.decodeTlv((String) callbacks.await("onRequestOnlineProcess")[0]);
		// The hidden digits are F's: 621700 and 1234 are kept, with six F's between them.
		assertEquals("621700FFFFFF1234", online.get("maskedPAN"));
		// The amount 12.50 appears as 1250 at the end of this item.
		assertTrue(online.get("finalMessage").contains("9F0206000000001250"));
		assertTrue(online.get("finalMessage").contains("990806124456FEFFFEDC"));
		controller.sendOnlineProcessResult("8A023030");
		// The transaction has to end APPROVED after the online reply is sent.
		assertEquals(TransactionResult.APPROVED, callbacks.await("onReturnTransactionResult")[0]);
	}

	@Test
	public void failedBTv4ConnectionIsReported() {
		// A separate device and a controller with its own Callbacks, so its calls don't mix with
		// those of the controller connected in setup.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		Callbacks ble = new Callbacks();
		new WisePadController(RuntimeEnvironment.getApplication(), ble.listener(WisePadControllerListener.class)).connectBTv4(device);
		// Reports a GATT connection that failed and ended disconnected.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals(Error.FAIL_TO_START_BTV4, ble.await("onError")[0]);
		// The controller has to close the first GATT opened on this device after the failure.
		assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
	}

	/**
	 * Alternating key and value pairs. A key that is not a String throws ClassCastException, and
	 * an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Hashtable<String, Object> params(Object... pairs) {
		Hashtable<String, Object> params = new Hashtable<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1]);
		}
		return params;
	}

}
