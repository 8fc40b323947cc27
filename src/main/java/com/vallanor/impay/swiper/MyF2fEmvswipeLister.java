/*
 * Relays events from one shared CSwiper, obtained through CSwiper.GetInstance with this object as
 * its listener, to whichever CF2fSwiperStateListener was last passed to getInstallF2fswiper. Later
 * calls keep the same CSwiper, swap the listener and report the device as plugged at once.
 * Callbacks are renamed with an F2f prefix, while swipe detection, decoding start and interruption
 * are dropped.
 */
package com.vallanor.impay.swiper;

import android.content.Context;

import com.itron.cswiper4.CSwiper;

public class MyF2fEmvswipeLister implements CSwiper.CSwiperStateChangedListener {
	private CF2fSwiperStateListener   cf2fSwiperStateListener;
	/**
	 * Public and static, shared by all callers, and set only while null.
	 */
	public static CSwiper cSwiperController;
	public static MyF2fEmvswipeLister myF2fEmvswipeLister;

	public static MyF2fEmvswipeLister getInstall() {
		if (myF2fEmvswipeLister == null) {
			myF2fEmvswipeLister = new MyF2fEmvswipeLister();
		}
		return myF2fEmvswipeLister;
	}

	public CSwiper getInstallF2fswiper(Context act, CF2fSwiperStateListener   cf2fSwiperStateListener) {

		// Assigned before GetInstance, so callbacks raised from then on reach this caller.
		this.cf2fSwiperStateListener = cf2fSwiperStateListener;
		try {
				if (cSwiperController == null) {
					System.out.println("创建对象开始");
				cSwiperController = CSwiper.GetInstance(act, this);
			} else {
					cf2fSwiperStateListener.onF2fDevicePlugged();
			}

		} catch (Exception e) {
		}
		// Exceptions above are swallowed; a failed GetInstance leaves the field null, so the next
		// call retries.
		return cSwiperController;

	}

	private void closeAllSwiper() {

	}

	@Override
	public void onCardSwipeDetected() {

	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn, String encTracks,
			int track1Length, int track2Length, int track3Length,
			String randomNumber, String maskedPAN, String expiryDate,
			String cardHolderName, String encPAN) {
		// encPAN is passed into the listener's cardMAC parameter.
		cf2fSwiperStateListener.onF2fDecodeCompleted( formatID,ksn, encTracks, track1Length,
         track2Length, track3Length,
        randomNumber,maskedPAN,expiryDate,cardHolderName,encPAN);
	}

	@Override
	public void onDecodeError(CSwiper.DecodeResult decodeResult) {
		// The CSwiper decode result is passed through as is.
		cf2fSwiperStateListener.onF2fDecodeError(decodeResult);
	}

	@Override
	public void onDecodingStart() {
	}

	@Override
	public void onDevicePlugged() {
		cf2fSwiperStateListener.onF2fDevicePlugged();
	}

	@Override
	public void onDeviceUnplugged() {
		cf2fSwiperStateListener.onF2fDeviceUnplugged();
	}

	@Override
	public void onError(int errorCode,String errorMessage) {
		cf2fSwiperStateListener.onF2fError(errorCode, errorMessage);
	}

	@Override
	public void onInterrupted() {
	}

	@Override
	public void onNoDeviceDetected() {
		cf2fSwiperStateListener.onF2fNoDeviceDetected();
	}

	@Override
	public void onTimeout() {
		cf2fSwiperStateListener.onF2fTimeout();
	}

	@Override
	public void onWaitingForCardSwipe() {
		cf2fSwiperStateListener.onF2fWaitingForCardSwipe();
	}

	@Override
	public void onWaitingForDevice() {
		cf2fSwiperStateListener.onF2fWaitingForDevice();
	}
}
