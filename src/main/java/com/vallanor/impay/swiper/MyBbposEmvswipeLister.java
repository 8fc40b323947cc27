/*
 * Relays events from one shared CBbposSwiper to whichever CBbposSwiperStateListener was last
 * passed to getInstallbBbposSwiper, renaming each to its Bbpos counterpart. The first call creates
 * the reader with this object as its listener and calls setDetectDeviceChange(true). Later calls
 * swap the listener and report the device as plugged at once. The forwarding callbacks call the
 * listener without a null check, so it must be set through getInstallbBbposSwiper before events
 * arrive.
 */
package com.vallanor.impay.swiper;

import android.content.Context;

import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.cswiper.CSwiperStateListener;

public class MyBbposEmvswipeLister implements CSwiperStateListener {
	private CBbposSwiperStateListener cBbposSwiperStateListener;
	/**
	 * Shared by all callers and created only while null, so later calls reuse it.
	 */
	public static CBbposSwiper adapter;
	private static MyBbposEmvswipeLister myBbposEmvswipeLister;


	public static MyBbposEmvswipeLister getInstall() {
		if (myBbposEmvswipeLister == null) {
			myBbposEmvswipeLister = new MyBbposEmvswipeLister();
		}
		return myBbposEmvswipeLister;
	}


	public CBbposSwiper getInstallbBbposSwiper(Context act,CBbposSwiperStateListener cBbposSwiperStateListener) {


		this.cBbposSwiperStateListener = cBbposSwiperStateListener;
		try {
			if (adapter == null) {
				adapter = new CBbposSwiper(act, this);
				adapter.setDetectDeviceChange(true);
			} else {
				// Existing reader: the new caller is told the device is plugged right away, with
				// no exception for any listener type.
				cBbposSwiperStateListener.onBbposDevicePlugged();
			}

		} catch (Exception e) {
		}
		// Exceptions above are swallowed without logging; if the constructor threw, null is
		// returned.
		return adapter;

	}


	@Override
	public void onCardSwipeDetected() {
	}

	@Override
	public void onDecodeError() {
			cBbposSwiperStateListener.onBbposDecodeError();

	}

	@Override
	public void onInterrupted() {

		cBbposSwiperStateListener.onBbposInterrupted();

	}

	@Override
	public void onNoDeviceDetected() {

		cBbposSwiperStateListener.onBbposNoDeviceDetected();

	}

	@Override
	public void onTimeout() {

		cBbposSwiperStateListener.onBbposTimeout();
	}

	/**
	 * Decoding start is only printed, not relayed, and card-swipe detection above is ignored.
	 */
	@Override
	public void onDecodingStart() {
			System.out.println("onDecodingStart");

	}

	@Override
	public void onWaitingForCardSwipe() {
		cBbposSwiperStateListener.onBbposWaitingForCardSwipe();

	}

	@Override
	public void onWaitingForDevice()
	{
		cBbposSwiperStateListener.onBbposWaitingForDevice();

	}

	@Override
	public void onDevicePlugged() {
		cBbposSwiperStateListener.onBbposDevicePlugged();
	}

	@Override
	public void onDeviceUnplugged() {
		cBbposSwiperStateListener.onBbposDeviceUnplugged();
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn, String encTracks,
								  int track1Length, int track2Length, int track3Length,
								  String randomNumber, String maskedPAN, String expiryDate,
								  String cardHolderName, String encPAN)
	{
		// encPAN is passed into the listener's cardMAC parameter.
		cBbposSwiperStateListener.onBbposDecodeCompleted( formatID,ksn, encTracks, track1Length,
				  track2Length, track3Length,
				 randomNumber,maskedPAN,expiryDate,cardHolderName,encPAN);

	}

	@Override
	public void onError(int errorCode,String errorMessage) {
		cBbposSwiperStateListener.onError(errorCode,errorMessage);
	}

	@Override
	public void onGetKsnCompleted(String ksn)
	{
		cBbposSwiperStateListener.onGetKsnCompleted(ksn);
	}
}
