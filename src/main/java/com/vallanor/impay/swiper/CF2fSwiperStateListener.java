/*
 * Events a client receives from a CSwiper reader through MyF2fEmvswipeLister, each named with an
 * F2f prefix.
 */
package com.vallanor.impay.swiper;

import com.itron.cswiper4.CSwiper;

public abstract interface CF2fSwiperStateListener {
	void onF2fDeviceUnplugged();

	void onF2fError(int errorCode, String errorMessage);

	/**
	 * Receives the CSwiper decode result unchanged.
	 */
	void onF2fDecodeError(CSwiper.DecodeResult decodeResult);

	void onF2fDevicePlugged();

	void onF2fWaitingForDevice();

	void onF2fWaitingForCardSwipe();

	void onF2fNoDeviceDetected();

	void onF2fTimeout();

	/**
	 * MyF2fEmvswipeLister passes its encPAN value in as cardMAC.
	 */
	void onF2fDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
							  int track2Length, int track3Length, String randomNumber, String maskedPAN,
							  String expiryDate, String cardHolderName, String cardMAC);
}
