/*
 * Events a client receives from a card reader: plug state, waiting states, timeout, interruption,
 * errors, the KSN and decoded swipe data.
 */
package com.vallanor.impay.swiper;

public  interface CBbposSwiperStateListener {
	public abstract void onBbposDeviceUnplugged();

	void onError(int errorCode, String errorMessage);

	void onBbposDecodeError();

	void onBbposDevicePlugged();

	void onBbposWaitingForDevice();

	void onBbposWaitingForCardSwipe();

	void onBbposNoDeviceDetected();

	void onBbposInterrupted();

	void onBbposTimeout();

	void onGetKsnCompleted(String ksn);

	/**
	 * MyBbposEmvswipeLister fills cardMAC with its encPAN argument.
	 */
	void onBbposDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
								int track2Length, int track3Length, String randomNumber, String maskedPAN,
								String expiryDate, String cardHolderName, String cardMAC);
}
