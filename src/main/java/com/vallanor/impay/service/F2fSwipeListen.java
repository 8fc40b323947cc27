/*
 * Receives state callbacks from the itron CSwiper reader SDK and ignores all of them. Every
 * callback body is empty, from device plug and unplug through swipe detection, decoding results,
 * errors, timeouts and interruptions. Registering this listener therefore leaves the SDK's events
 * with no effect on the app.
 */
package com.vallanor.impay.service;

import com.itron.cswiper4.CSwiper;

public class F2fSwipeListen implements CSwiper.CSwiperStateChangedListener {

	@Override
	public void onWaitingForDevice() {

	}

	@Override
	public void onDeviceUnplugged() {

	}

	@Override
	public void onDevicePlugged() {

	}

	@Override
	public void onCardSwipeDetected() {

	}

	@Override
	public void onError(int errorCode, String errorMessage) {

	}

	@Override
	public void onDecodingStart() {

	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC) {

	}

	@Override
	public void onDecodeError(CSwiper.DecodeResult decodeResult) {

	}

	@Override
	public void onWaitingForCardSwipe() {

	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onNoDeviceDetected() {

	}

	@Override
	public void onInterrupted() {

	}

}
