/*
 * Stand-in for the Itron card-reader SDK (com.itron), a vendor SDK for a device: the audio-jack swiper ("F2F").
 * It reads the reader on the jack (ReaderDevice) and reports to its listener on the main thread, as the SDK does.
 */
package com.itron.cswiper4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.itron.android.data.ReaderDevice;
import com.itron.android.ftf.Util;

import java.security.MessageDigest;

public class CSwiper {

	public enum DecodeResult {
		DECODE_SWIPE_FAIL
	}

	public interface CSwiperStateChangedListener {
		void onWaitingForDevice();

		void onDeviceUnplugged();

		void onDevicePlugged();

		void onCardSwipeDetected();

		void onError(int errorCode, String errorMessage);

		void onDecodingStart();

		void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
				String cardMAC);

		void onDecodeError(DecodeResult decodeResult);

		void onWaitingForCardSwipe();

		void onTimeout();

		void onNoDeviceDetected();

		void onInterrupted();
	}

	private static CSwiper instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile CSwiperStateChangedListener listener;

	private CSwiper() {
	}

	/** The one swiper; the listener given last gets its events. */
	public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		if (instance == null) {
			instance = new CSwiper();
		}
		instance.listener = listener;
		return instance;
	}

	/** The reader's KSN, or "" when no reader answers. */
	public String getKSN() {
		ReaderDevice device = ReaderDevice.plugged(false);
		return device == null ? "" : device.ksn;
	}

	public boolean isDevicePresent() {
		return ReaderDevice.plugged(false) != null;
	}

	/** Waits up to timeout seconds for a swipe and reports the card with the random and the data to append. */
	public void startCSwiper(int ctrlMode, final byte[] random, final byte[] appendData, final int timeout) {
		final ReaderDevice device = ReaderDevice.plugged(false);
		final CSwiperStateChangedListener to = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (device == null) {
					post(to, -1, null);
					return;
				}
				post(to, 0, null);
				String[] card = device.take(timeout);
				if (card == null) {
					post(to, Thread.interrupted() ? 2 : 1, null);
				} else if (card[0].indexOf('=') < 13) {
					post(to, 3, null);
				} else {
					post(to, 4, decode(device, card, random, appendData));
				}
			}
		}).start();
	}

	public void stopCSwiper() {
		ReaderDevice device = ReaderDevice.plugged(false);
		if (device != null) {
			device.cancel();
		}
	}

	public void resetCSwiper() {
		stopCSwiper();
	}

	public void deleteCSwiper() {
		stopCSwiper();
		synchronized (CSwiper.class) {
			instance = null;
		}
	}

	private Object[] decode(ReaderDevice device, String[] card, byte[] random, byte[] appendData) {
		String track2 = card[0];
		String track3 = card[1];
		String pan = ReaderDevice.pan(track2);
		String tracks = Util.BinToHex((track2 + track3).getBytes(), 0, track2.length() + track3.length());
		String rnd = Util.BinToHex(random, 0, random.length);
		String mac;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update((track2 + track3).getBytes());
			md5.update(random);
			md5.update(appendData);
			mac = Util.BinToHex(md5.digest(), 0, 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new Object[] { "", device.ksn, tracks, 0, track2.length(), track3.length(), rnd, ReaderDevice.masked(pan),
				track2.substring(pan.length() + 1, pan.length() + 5), "", mac };
	}

	/** Reports on the main thread: -1 no reader, 0 waiting, 1 timeout, 2 stopped, 3 bad swipe, 4 decoded. */
	private void post(final CSwiperStateChangedListener to, final int event, final Object[] d) {
		main.post(new Runnable() {
			@Override
			public void run() {
				switch (event) {
				case -1:
					to.onNoDeviceDetected();
					break;
				case 0:
					to.onWaitingForCardSwipe();
					break;
				case 1:
					to.onTimeout();
					break;
				case 2:
					to.onInterrupted();
					break;
				case 3:
					to.onCardSwipeDetected();
					to.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
					break;
				default:
					to.onCardSwipeDetected();
					to.onDecodingStart();
					to.onDecodeCompleted((String) d[0], (String) d[1], (String) d[2], (Integer) d[3], (Integer) d[4],
							(Integer) d[5], (String) d[6], (String) d[7], (String) d[8], (String) d[9], (String) d[10]);
				}
			}
		});
	}
}
