/*
 * Implements the listener but keeps only the KSN delivered by onGetKsnCompleted, in a public field
 * that ksn() also returns. Plug and unplug events print a line to standard output, and every other
 * callback is ignored.
 */
package com.vallanor.impay.cswiper;

public class CSwiperStateListenerCbpos implements CSwiperStateListener {
	
	/**
	 * Stays null until onGetKsnCompleted runs.
	 */
	public String ksn;
	@Override
	public void onWaitingForDevice() {
	}
	@Override
	public void onDevicePlugged() {
		System.out.println("有没有发现设备");
	}
	@Override
	public void onDeviceUnplugged() {
		System.out.println("没有发现设备");
	}

	@Override
	public void onError(int code, String message) {
	
	}

	@Override
	public void onNoDeviceDetected() {
		
	}

	@Override
	public void onTimeout() {
		
	}

	@Override
	public void onWaitingForCardSwipe() {
		
	}

	@Override
	public void onCardSwipeDetected() {
		
	}

	@Override
	public void onInterrupted() {
		
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC) {
		
	}

	@Override
	public void onDecodeError() {
		
	}

	@Override
	public void onDecodingStart() {
		
	}

	@Override
	public void onGetKsnCompleted(String ksn) {
		// The parameter has the same name as the field, so "this." is needed to write the field.
		this.ksn = ksn;
		} 
	public String ksn(){
		return this.ksn;
	}

}
