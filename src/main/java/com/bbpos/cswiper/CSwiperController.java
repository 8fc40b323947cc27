package com.bbpos.cswiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bbpos.audio.AudioDevice;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The audio-jack card swiper on the com.bbpos.audio engine. It follows the reader on the headset
 * jack, starts a magnetic-stripe card check with the caller's random number and data, and reports
 * the swiped card as a decode table. Callbacks arrive on the main thread.
 */
public class CSwiperController extends AudioDevice {
	public enum CSwiperControllerState {
		STATE_IDLE, STATE_WAITING_FOR_CARD_SWIPE
	}

	public enum DecodeResult {
		BAD_SWIPE, MAG_HEAD_FAIL
	}

	/**
	 * Keys of a PIN pad, which this reader does not have.
	 */
	public enum PINKey {
	}

	public interface CSwiperStateChangedListener {
		void onCardSwipeDetected();

		void onDecodeCompleted(HashMap<String, String> decodeData);

		void onDecodeError(DecodeResult decodeResult);

		void onWaitingForCardSwipe();

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onError(int errorCode, String errorMessage);

		void onInterrupted();

		void onNoDeviceDetected();

		void onTimeout();

		void onPinEntryDetected(PINKey pinKey);

		void onWaitingForDevice();

		void onGetKsnCompleted(String ksn);

		void onEPBDetected();

		void onWaitingForPinEntry();
	}

	private CSwiperStateChangedListener listener;
	private CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
	private boolean detectDeviceChange = false;
	private boolean devicePresent = false;
	/**
	 * The track KSN the reader last reported; null until it has answered.
	 */
	private String ksn;

	/**
	 * Instances come only through createInstance.
	 */
	private CSwiperController(Context context, CSwiperStateChangedListener listener) {
		super(context);
		this.listener = listener;
	}

	public static CSwiperController createInstance(Context context, CSwiperStateChangedListener listener) {
		return new CSwiperController(context, listener);
	}

	/**
	 * While on, plugging a headset with a microphone opens the audio link and unplugging closes it.
	 */
	public void setDetectDeviceChange(boolean detectDeviceChange) {
		// Registers only on off to on and unregisters only on on to off, so a repeated call
		// neither registers twice nor unregisters a receiver that was never registered, which
		// Android rejects.
		if (detectDeviceChange && !this.detectDeviceChange) {
			getContext().registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		} else if (!detectDeviceChange && this.detectDeviceChange) {
			getContext().unregisterReceiver(plugReceiver);
		}
		this.detectDeviceChange = detectDeviceChange;
	}

	private BroadcastReceiver plugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_HEADSET_PLUG sends state 1 when plugged and microphone 1 when the headset has
			// one; a headset without a microphone counts as no reader.
			if (intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1) {
				devicePresent = true;
				startAudio();
				listener.onDevicePlugged();
			} else if (devicePresent) {
				devicePresent = false;
				closeLink();
				state = CSwiperControllerState.STATE_IDLE;
				listener.onDeviceUnplugged();
			}
		}
	};

	public boolean isDevicePresent() {
		return devicePresent;
	}

	public boolean isDeviceHere() {
		// Stays true after unplugging, as only onDeviceInfo sets ksn.
		return ksn != null;
	}

	public CSwiperControllerState getCSwiperState() {
		return state;
	}

	public void startCSwiper(String randomNumber, String appendData) {
		if (!devicePresent) {
			listener.onNoDeviceDetected();
			return;
		}
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("checkCardMode", InterfaceType.MSR);
		data.put("randomNumber", randomNumber);
		// appendData goes to the reader as the order id.
		data.put("orderID", appendData);
		state = CSwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE;
		startCheckCard(data);
	}

	public void stopCSwiper() {
		// State returns to idle in onCheckCardCancelled.
		sendCardStatus();
	}

	public void deleteCSwiper() {
		// Stops following the jack first, so a plug event cannot reopen the link just closed.
		setDetectDeviceChange(false);
		closeLink();
		state = CSwiperControllerState.STATE_IDLE;
	}

	/**
	 * The answer comes through onGetKsnCompleted.
	 */
	public void getCSwiperKsn() {
		requestDeviceInfo();
	}

	/**
	 * Returns at once with the KSN the reader last reported, or null.
	 */
	public String getCSwiperKsnInBlockMode() {
		return ksn;
	}

	@Override
	protected void onDeviceInfo(Hashtable<String, String> deviceInfo) {
		// A reply without trackKsn sets ksn back to null, and isDeviceHere turns false.
		ksn = deviceInfo.get("trackKsn");
		listener.onGetKsnCompleted(ksn);
	}

	@Override
	protected void onInterfaceType(InterfaceType interfaceType) {
		listener.onWaitingForCardSwipe();
	}

	@Override
	protected void onCheckCardResult(CardStatus cardStatus, Hashtable<String, String> decodeData) {
		// Idle is set before the callbacks, so a listener may start the next swipe from inside
		// them.
		state = CSwiperControllerState.STATE_IDLE;
		if (cardStatus == CardStatus.MCR) {
			listener.onCardSwipeDetected();
			listener.onDecodeCompleted(new HashMap<String, String>(decodeData));
		} else if (cardStatus == CardStatus.NO_CARD) {
			listener.onTimeout();
		} else {
			// Every status other than MCR, NO_CARD and MAG_HEAD_FAIL is reported as a bad swipe.
			listener.onDecodeError(cardStatus == CardStatus.MAG_HEAD_FAIL ? DecodeResult.MAG_HEAD_FAIL : DecodeResult.BAD_SWIPE);
		}
	}

	@Override
	protected void onCheckCardCancelled(boolean isSuccess) {
		state = CSwiperControllerState.STATE_IDLE;
		listener.onInterrupted();
	}

	@Override
	protected void onDeviceWarning(DeviceWarning warning) {
		// The error code is the warning's ordinal, so reordering DeviceWarning changes the codes
		// listeners see.
		listener.onError(warning.ordinal(), warning.name());
	}
}
