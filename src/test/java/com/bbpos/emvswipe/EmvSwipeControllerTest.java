/*
 * Runs each controller job against the reader on a plugged-in AudioJack and checks the listener
 * calls that come back. Before each test a fresh jack and controller are made and audio is
 * started; after each test audio stops. Callbacks records every listener call through a proxy, so
 * each step awaits the callback that asks for it before the test answers with the matching
 * controller call.
 */
package com.bbpos.emvswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bbpos.audio.Callbacks;
import com.bbpos.audio2.AudioJack;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.EmvSwipeControllerListener;

import devices.Card;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reader's jobs through the controller, set up as MyBaseEmvswipeLister does, with the stand-in reader plugged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmvSwipeControllerTest {

	/**
	 * The stripe card is swiped and the chip card is inserted by the tests below.
	 */
	private final Card stripe = new Card("6222020200112233", "2812", "101", "ZHANG SAN", false);
	private final Card chip = new Card("6217000010001234", "2912", "220", "LI SI", true);
	/**
	 * Shared by all the steps of one test; await removes each call it returns, so awaiting a
	 * repeated callback name waits for a new call.
	 */
	private final Callbacks callbacks = new Callbacks();
	private AudioJack jack;
	private EmvSwipeController controller;

	@Before
	public void plugIn() {
		Context context = RuntimeEnvironment.getApplication();
		jack = new AudioJack();
		AudioJack.plug(context, true);
		controller = new EmvSwipeController(context, callbacks.listener(EmvSwipeControllerListener.class));
		controller.startAudio();
		// Runs what startAudio posted to the main looper before a test starts its job.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unplug() {
		// Stops audio even when a test fails, so the next test starts from a new controller.
		controller.stopAudio();
	}

	@Test
	public void deviceInfo() {
		controller.getDeviceInfo();
		Hashtable<?, ?> info = (Hashtable<?, ?>) callbacks.await("onReturnDeviceInfo")[0];
		// Values the reader reports; the KSN has to equal the reader's own.
		assertEquals("2.1.0", info.get("firmwareVersion"));
		assertEquals("42", info.get("batteryPercentage"));
		assertEquals(jack.reader.ksn, info.get("emvKsn"));
	}

	@Test
	public void ksn() {
		controller.getKsn();
		assertEquals(jack.reader.ksn, ((Hashtable<?, ?>) callbacks.await("onReturnKsn")[0]).get("pinKsn"));
	}

	@Test
	public void swipedCard() {
		// Keys and values alternate; the random number comes back in the result data.
		controller.checkCard(params("checkCardTimeout", "40", "orderID", "3132", "randomNumber", "A1B2C3"));
		callbacks.await("onWaitingForCard");
		jack.reader.swipe(stripe);
		Object[] result = callbacks.await("onReturnCheckCardResult");
		// A swiped card reports MCR, and an inserted one reports ICC.
		assertEquals(CheckCardResult.MCR, result[0]);
		Hashtable<?, ?> data = (Hashtable<?, ?>) result[1];
		// 6222020200112233 keeps 622202 and 2233, with six stars between them.
		assertEquals("622202******2233", data.get("maskedPAN"));
		assertEquals("101", data.get("serviceCode"));
		assertEquals("A1B2C3", data.get("randomNumber"));
		assertTrue(((String) data.get("finalMessage")).contains("5A086222020200112233"));
	}

	@Test
	public void chipCardTransaction() {
		// The card is inserted before checkCard, so the check returns ICC straight away and no
		// onWaitingForCard is awaited.
		jack.reader.insert(chip);
		controller.checkCard(params("checkCardTimeout", "40"));
		assertEquals(CheckCardResult.ICC, callbacks.await("onReturnCheckCardResult")[0]);
		// Each later step first awaits the request callback for it, then answers: amount,
		// application, PIN, final confirmation and the online reply.
		controller.startEmv(params("terminalTime", "250101120000", "checkCardTimeout", "40", "setAmountTimeout", "30",
				"selectApplicationTimeout", "30", "finalConfirmTimeout", "30", "onlineProcessTimeout", "30", "orderID", "3132",
				"randomNumber", "A1B2C3"));
		callbacks.await("onRequestSetAmount");
		// The amount 12.50 shows up as the digits 1250 at the end of the 9F02 item asserted below.
		controller.setAmount("12.50", "", "156", EmvSwipeController.TransactionType.GOODS);
		assertEquals(Arrays.asList("PBOC DEBIT"), callbacks.await("onRequestSelectApplication")[0]);
		controller.selectApplication(0);
		callbacks.await("onRequestPinEntry");
		controller.sendPinEntryResult("123456");
		callbacks.await("onRequestFinalConfirm");
		controller.sendFinalConfirmResult(true);
		// The online-process argument is a TLV string; decodeTlv turns it into named fields.
		Hashtable<String, String> online = EmvSwipeController.decodeTlv((String) callbacks.await("onRequestOnlineProcess")[0]);
		// For the chip card the hidden digits are F's: 6217000010001234 keeps 621700 and 1234,
		// with six F's between them.
		assertEquals("621700FFFFFF1234", online.get("maskedPAN"));
		assertTrue(online.get("finalMessage").contains("9F0206000000001250"));
		assertTrue(online.get("finalMessage").contains("990806124456FEFFFEDC"));
		// The online reply sent back, after which the transaction has to end APPROVED.
		controller.sendOnlineProcessResult("8A023030");
		assertEquals(EmvSwipeController.TransactionResult.APPROVED, callbacks.await("onReturnTransactionResult")[0]);
	}

	@Test
	public void cardNumber() {
		jack.reader.insert(chip);
		controller.getEmvCardNumber();
		// Unlike the swipe and EMV results, the card number comes back unmasked.
		assertEquals(chip.pan, callbacks.await("onReturnEmvCardNumber")[0]);
	}

	@Test
	public void autoConfig() {
		controller.startAutoConfig();
		assertEquals(true, callbacks.await("onAutoConfigCompleted")[0]);
	}

	@Test
	public void cancelledCheck() {
		controller.checkCard(params("checkCardTimeout", "40"));
		callbacks.await("onWaitingForCard");
		// Cancels while the reader is still waiting for a card.
		controller.cancelCheckCard();
		assertEquals(true, callbacks.await("onReturnCancelCheckCardResult")[0]);
	}

	/**
	 * Builds a Hashtable from alternating key and value arguments. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a null key or value throws
	 * NullPointerException, as Hashtable.put does.
	 */
	private static Hashtable<String, String> params(String... pairs) {
		Hashtable<String, String> params = new Hashtable<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

}
