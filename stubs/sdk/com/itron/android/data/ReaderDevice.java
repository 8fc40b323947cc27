/*
 * Stand-in for the Itron card reader itself (a device on the phone's audio jack), which the Itron SDK stand-in
 * (CSwiper, CommandController) talks to. A test or the start run plugs it and swipes cards on it; the reader
 * answers from those cards. Tracks go out in the clear (a real reader encrypts them).
 */
package com.itron.android.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReaderDevice {

	private static volatile ReaderDevice plugged;

	/** KSN of an audio reader, PSAM number of a keypad reader: digits. */
	public final String ksn;
	/** A keypad (FSK) reader's terminal serial, hex, characters 4-5 "11" marking one without printer; null for an audio (F2F) reader. */
	public final String serialNo;
	/** The lines the reader printed. */
	public final List<String> printed = new ArrayList<String>();
	private final LinkedBlockingQueue<String[]> cards = new LinkedBlockingQueue<String[]>();
	private volatile Thread waiting;

	private ReaderDevice(String ksn, String serialNo) {
		this.ksn = ksn;
		this.serialNo = serialNo;
	}

	public static ReaderDevice plug(String ksn, String serialNo) {
		plugged = new ReaderDevice(ksn, serialNo);
		return plugged;
	}

	public static void unplug() {
		plugged = null;
	}

	/** The reader on the jack when it is an audio reader (keypad false) or a keypad reader (keypad true), else null. */
	public static ReaderDevice plugged(boolean keypad) {
		ReaderDevice device = plugged;
		return device != null && (device.serialNo != null) == keypad ? device : null;
	}

	/** Swipes a card: track 2 ("PAN=YYMM..."), track 3 ("" when none) and the PIN typed on a keypad reader. */
	public void swipe(String track2, String track3, String pin) {
		cards.add(new String[] { track2, track3, pin });
	}

	/** Waits for the next card, up to the given seconds; null on timeout or cancel. */
	public String[] take(int seconds) {
		waiting = Thread.currentThread();
		try {
			return cards.poll(seconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			waiting = null;
		}
	}

	/** Stops a wait for a card. */
	public void cancel() {
		Thread thread = waiting;
		if (thread != null) {
			thread.interrupt();
		}
	}

	/** The card's number: track 2 up to the separator. */
	public static String pan(String track2) {
		return track2.substring(0, track2.indexOf('='));
	}

	/** The first six and last four digits of the card's number, the rest starred. */
	public static String masked(String pan) {
		return pan.substring(0, 6) + new String(new char[pan.length() - 10]).replace('\0', '*') + pan.substring(pan.length() - 4);
	}

	/** ISO 9564 format 0 PIN block of the PIN and the card number. */
	public static byte[] pinBlock(String pin, String pan) {
		String pinField = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF".substring(0, 14 - pin.length());
		String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			block[i] = (byte) (Integer.parseInt(pinField.substring(i * 2, i * 2 + 2), 16)
					^ Integer.parseInt(panField.substring(i * 2, i * 2 + 2), 16));
		}
		return block;
	}
}
