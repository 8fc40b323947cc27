/*
 * Stand-in for the Itron card-reader SDK (com.itron), a vendor SDK for a device: the FSK keypad reader's
 * commands. Each call blocks until the reader on the jack (ReaderDevice) answers, as the SDK's calls do; null
 * when no reader answers or no card comes in time.
 */
package com.itron.protol.android;

import android.content.Context;

import com.itron.android.data.ReaderDevice;
import com.itron.android.ftf.Util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class CommandController {

	private final CommandStateChangedListener listener;

	public CommandController(Context context, CommandStateChangedListener listener) {
		this.listener = listener;
	}

	public CommandStateChangedListener getlistener() {
		return listener;
	}

	/** Opens the link with the reader's check key (null or 8 zero bytes). */
	public void Init(byte[] checkKey) {
	}

	public CommandReturn Get_PsamNo() {
		ReaderDevice device = device();
		if (device == null) {
			return null;
		}
		CommandReturn ret = new CommandReturn();
		ret.Return_PSAMNo = Util.HexToBin(device.ksn);
		ret.Return_TerSerialNo = Util.HexToBin(device.serialNo);
		return ret;
	}

	public CommandReturn Get_CardNo(int timeout) {
		String[] card = card(timeout);
		if (card == null) {
			return null;
		}
		CommandReturn ret = new CommandReturn();
		ret.Return_CardNo = ReaderDevice.pan(card[0]).getBytes();
		return ret;
	}

	public CommandReturn Get_CardTrack(int timeout) {
		String[] card = card(timeout);
		if (card == null) {
			return null;
		}
		CommandReturn ret = new CommandReturn();
		ret.Return_Track2 = card[0].getBytes();
		ret.Return_Track3 = card[1].length() == 0 ? null : card[1].getBytes();
		return ret;
	}

	public CommandReturn Get_EncTrack(int mode, int tracks, byte[] random, int timeout) {
		String[] card = card(timeout);
		if (card == null) {
			return null;
		}
		CommandReturn ret = new CommandReturn();
		ret.Return_PSAMTrack = (card[0] + "|" + card[1]).getBytes();
		return ret;
	}

	public CommandReturn Get_PIN(byte mode, byte keyIndex, byte[] amount, byte[] hash, byte[] pan, int timeout) {
		String[] card = card(timeout);
		if (card == null) {
			return null;
		}
		listener.OnWaitingPin();
		CommandReturn ret = new CommandReturn();
		ret.Return_PSAMTrack = ReaderDevice.pinBlock(card[2], ReaderDevice.pan(card[0]));
		return ret;
	}

	/**
	 * Swipe and PIN on the reader in one operation: the data for the backend is the tracks, the amount shown
	 * on the reader, the PIN block and the random.
	 */
	public CommandReturn Get_ExtCtrlConOperator(int a, int b, int c, int d, byte fields, byte[] random, byte[] amount,
			byte[] appendData, int timeout) {
		String[] card = card(timeout);
		if (card == null) {
			return null;
		}
		listener.OnWaitingPin();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] text = (card[0] + "|" + card[1] + "|" + new String(amount) + "|").getBytes();
		out.write(text, 0, text.length);
		byte[] pin = ReaderDevice.pinBlock(card[2], ReaderDevice.pan(card[0]));
		out.write(pin, 0, pin.length);
		out.write(random, 0, random.length);
		CommandReturn ret = new CommandReturn();
		ret.Return_RecvData = out.toByteArray();
		return ret;
	}

	/** Prints the lines on a reader with a printer. */
	public void Set_PtrData(int mode, String[] lines, int timeout) {
		ReaderDevice device = device();
		if (device != null) {
			listener.OnPrinting();
			device.printed.addAll(Arrays.asList(lines));
		}
	}

	/** Stops the running command. */
	public void Get_CommExit() {
		ReaderDevice device = ReaderDevice.plugged(true);
		if (device != null) {
			device.cancel();
		}
	}

	public void ReleaseDevice() {
		Get_CommExit();
	}

	private ReaderDevice device() {
		ReaderDevice device = ReaderDevice.plugged(true);
		if (device == null) {
			listener.OnDeviceUnPresent();
		}
		return device;
	}

	private String[] card(int timeout) {
		ReaderDevice device = device();
		if (device == null) {
			return null;
		}
		listener.OnWaitingcard();
		String[] card = device.take(timeout);
		if (card == null) {
			listener.OnTimeout();
		}
		return card;
	}
}
