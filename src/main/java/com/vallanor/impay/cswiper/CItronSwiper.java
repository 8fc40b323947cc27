/*
 * Wraps the itron CSwiper behind the CSwiperAdapter API, in the same way as the bbpos wrapper. It
 * starts a read through the byte-array overload, which takes a control mode and a timer. The
 * library's decode callback already supplies positional fields, so the nested listener passes them
 * through unchanged. It also relays onDecodingStart. getKSN does nothing and getDeviceHere always
 * returns false, so the KSN can only be read through getKsn.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.itron.cswiper4.CSwiper;

public class CItronSwiper extends CSwiperAdapter {
	private CSwiper cSwiper;
	private CSwiperStateListener listener;
	public CItronSwiper(Context activity,CSwiperStateListener mclisten) {
		this.listener = mclisten;
		// The instance comes from the library's GetInstance with a fresh inner listener, so every
		// callback reaches this object's listener.
		this.cSwiper=CSwiper.GetInstance(activity, new CSwiperListener());
	}
	@Override
	public void startCSwiper(int ctrlmode, byte[] rand,
			byte[] appenddata, int timer) { 
		cSwiper.startCSwiper(ctrlmode, rand, appenddata, timer);
		super.startCSwiper(ctrlmode, rand, appenddata, timer);
	}
	@Override
	public void stopCSwiper() {
		if(cSwiper!=null){
			// Unlike the bbpos wrapper, stop is sent whenever the device object exists, whatever
			// its current state.
			cSwiper.stopCSwiper();
		}
		super.stopCSwiper();
	}
	
	@Override
	public void releaseCSwiper() {
		if(cSwiper!=null){
			cSwiper.deleteCSwiper();
		}
		super.releaseCSwiper();  
	}
	
	class CSwiperListener implements CSwiper.CSwiperStateChangedListener {

		@Override
		public void onCardSwipeDetected() {
			listener.onCardSwipeDetected(); 
			
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardMAC) {
			listener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName, cardMAC);
		} 

		@Override 
		public void onDecodeError(CSwiper.DecodeResult decodeResult) {
			listener.onDecodeError();
		}
 

		@Override
		public void onDecodingStart() {
			listener.onDecodingStart(); 
			
		}

		@Override 
		public void onDevicePlugged() {
			listener.onDevicePlugged();
			
		}

		@Override
		public void onDeviceUnplugged() {
			listener.onDeviceUnplugged(); 
			
		}

		@Override
		public void onError(int code, String message) {
			listener.onError(code, message);
			
		}
 
		@Override
		public void onInterrupted() {
			listener.onInterrupted();
			
		}

		@Override
		public void onNoDeviceDetected() {
			listener.onNoDeviceDetected();
			
		}

		@Override
		public void onTimeout() {
			listener.onTimeout();
			
		}

		@Override
		public void onWaitingForCardSwipe() {
			listener.onWaitingForCardSwipe(); 
			
		} 

		@Override
		public void onWaitingForDevice() {
			listener.onWaitingForDevice();
			
		}

		

	}

	@Override
	public String getKsn() {
		// Prints a marker to standard output before the KSN read.
		System.out.println("=========getKSN=============");
		return cSwiper.getKSN();
	} 

	@Override
	public boolean isDevicePresent() {
		return  this.cSwiper.isDevicePresent();  
	}

	@Override
	public void getKSN() {
		
		
	}
	@Override
	public boolean getDeviceHere() {
		// Always false; device presence is available only through isDevicePresent.
		return false;
	} 

}
