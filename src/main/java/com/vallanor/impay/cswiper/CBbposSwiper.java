/*
 * Wraps a CSwiperController from the bbpos library behind the CSwiperAdapter API. Start, stop,
 * release, change detection, KSN and presence queries go to that controller, and the first four
 * then call the matching base-class method. A nested listener receives the controller's callbacks
 * and relays them to the CSwiperStateListener passed to the constructor. The decode callback turns
 * the controller's key/value map into the eleven positional arguments that listener expects. The
 * controller is created once in the constructor, and releaseCSwiper deletes it.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.bbpos.cswiper.CSwiperController;

import java.util.HashMap;
import java.util.Map;

public class CBbposSwiper extends CSwiperAdapter{
	private CSwiperController cSwiper;
	private CSwiperStateListener listener;
	public CBbposSwiper(Context activity,CSwiperStateListener mclisten) {
		// The listener is stored before the controller is created, so a callback raised during
		// createInstance already has a target.
		this.listener = mclisten;

		this.cSwiper = CSwiperController.createInstance(activity,new CSwiperListener());
	}
	@Override
	public void startCSwiper(String rand,String appenddata) { 
		this.cSwiper.startCSwiper(rand, appenddata);
		// The base implementation shown is empty, so this call runs only after the device has been
		// started.
		super.startCSwiper(rand, appenddata);
	}
	@Override
	public void stopCSwiper() {
		if(cSwiper!=null){
			// stopCSwiper is sent only when the controller reports a state other than idle.
			if(this.cSwiper.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE){
				this.cSwiper.stopCSwiper();
			}
		}  
		super.stopCSwiper();
	}
	
	@Override
	public void releaseCSwiper() {
		if(cSwiper!=null){
			this.cSwiper.deleteCSwiper();
		}
		super.releaseCSwiper();
	}

	@Override
	public boolean isDevicePresent() {
		return this.cSwiper.isDevicePresent();
	}

	@Override   
	public String getKsn() {
		// Returns the KSN directly from the block-mode call, unlike getKSN below.
		return this.cSwiper.getCSwiperKsnInBlockMode();
	}
	
	@Override  
	public void getKSN() {
		// Only requests the KSN; the value arrives later through onGetKsnCompleted, which passes
		// it to the listener.
		this.cSwiper.getCSwiperKsn();
		
	}

	@Override   
	public void setDetectDeviceChange(boolean detectDeviceChange) {
		this.cSwiper.setDetectDeviceChange(detectDeviceChange);
		super.setDetectDeviceChange(detectDeviceChange);
	}

	@Override
	public boolean getDeviceHere() {
		return this.cSwiper.isDeviceHere();
	}
	
	
	class CSwiperListener implements CSwiperController.CSwiperStateChangedListener{
		@Override
		public void onCardSwipeDetected() {
			listener.onCardSwipeDetected();
			
		}
		
		@Override 
		public void onDecodeCompleted(HashMap<String, String> decodeData) {
		
			// Each value starts as "" or 0, so a key missing from the map reaches the listener as
			// that default.
			String id_enc="";
			String  keyid="";
			int track1Length=0;
			int track2Length=0;
			int track3Length=0;
			String randomNumber="";
			String mac="";
			String maskedPAN="";
			String expiryDate="";
			String holderName="";
			String Str="";
			// Each entry is checked against every known key, and keys not listed are ignored.
			// Because map keys are unique, the order of entries does not change the result.
			for (Map.Entry<String, String> entry : decodeData.entrySet() ) { 
				if(entry.getKey().equals("encTracks")) 
				{
					id_enc = entry.getValue();
				}
				if(entry.getKey().equals("ksn"))  
				{
					keyid =  entry.getValue();
				}   
				
				if(entry.getKey().equals("track1Length"))  
				{
					// An empty value leaves the length at 0. "24" becomes 24, while any other
					// non-numeric text makes Integer.parseInt throw out of this callback.
					if(!entry.getValue().equals(""))
					{
						track1Length = Integer.parseInt(entry.getValue());
					}
				}
					
				if(entry.getKey().equals("track2Length"))  
				{
					if(!entry.getValue().equals(""))
					{
						track2Length = Integer.parseInt(entry.getValue());
					}
				}
				
				if(entry.getKey().equals("track3Length"))  
				{
					if(!entry.getValue().equals(""))
					{
						track3Length = Integer.parseInt(entry.getValue());
					}
				}
				
				if(entry.getKey().equals("randomNumber"))  
				{
					randomNumber = entry.getValue();
				}
				
				if(entry.getKey().equals("mac"))  
				{
					mac = entry.getValue(); 
				}
				
				if(entry.getKey().equals("maskedPAN")) 
				{
					maskedPAN = entry.getValue();
				}
				
				if(entry.getKey().equals("expiryDate")) 
				{
					expiryDate = entry.getValue();
				}
				
				if(entry.getKey().equals("cardholderName")) 
				{
					holderName = entry.getValue();
				}
				
				if(entry.getKey().equals("finalMessage")) 
				{
					Str = entry.getValue();
				}
				
			}
			// The finalMessage value is passed as formatID and the ksn value as ksn. The remaining
			// values keep the order of the listener's parameters, ending with mac as cardMAC.
			listener.onDecodeCompleted(Str, keyid, id_enc, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate, holderName, mac);
		}   
		
		@Override
		public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
			// The DecodeResult is dropped; the listener only learns that decoding failed.
			listener.onDecodeError();
			
		}
		@Override
		public void onWaitingForCardSwipe() {
			listener.onWaitingForCardSwipe();  
			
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
  
		/**
		 * PIN-key, EPB, PIN-entry and encrypt-data callbacks have empty bodies, so the listener
		 * never hears of these events.
		 */
		@Override
		public void onPinEntryDetected(CSwiperController.PINKey pinKey) {
			
		}
 
		@Override 
		public void onWaitingForDevice() {
			listener.onWaitingForDevice();
			
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			listener.onGetKsnCompleted(ksn);
		}

		@Override
		public void onEPBDetected() {
			
		}

		@Override  
		public void onWaitingForPinEntry() {
		}

		public void onEncryptDataCompleted(HashMap<String, String> data) {	
		}
	}

	
}
