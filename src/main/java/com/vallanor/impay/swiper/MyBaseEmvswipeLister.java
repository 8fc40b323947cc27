/*
 * Relays events from one shared EmvSwipeController to whichever CMySwiperStateListener was last
 * passed to getInstallEmvseipe. The first call builds the controller with this object as its
 * listener, starts audio and applies a settings file from external storage when one exists. Later
 * calls only swap the target listener and, unless it is a HeadsetPlugReceiver, report the device
 * as plugged at once. Each forwarding callback first checks that the controller exists; the
 * remaining controller callbacks have empty bodies, so those events go nowhere.
 */
package com.vallanor.impay.swiper;

import android.content.Context;
import android.os.Environment;

import com.bbpos.emvswipe.EmvSwipeController;
import com.vallanor.impay.service.HeadsetPlugReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class MyBaseEmvswipeLister implements EmvSwipeController.EmvSwipeControllerListener {
	/**
	 * Shared by every caller and created once in getInstallEmvseipe; nothing in this class sets it
	 * back to null.
	 */
	public static EmvSwipeController emvSwipeController;
	private static MyBaseEmvswipeLister myBaseEmvswipeLister;
	/**
	 * Overwritten on each getInstallEmvseipe call, so only the most recent caller receives relayed
	 * events.
	 */
	private CMySwiperStateListener cMySwiperStateListener;
	/**
	 * Returns the single adapter, creating it on the first call.
	 */
	public static MyBaseEmvswipeLister getInstall() {
		if (myBaseEmvswipeLister == null) {
			myBaseEmvswipeLister = new MyBaseEmvswipeLister();
		}
		return myBaseEmvswipeLister;
	}

	public EmvSwipeController getInstallEmvseipe(Context context, CMySwiperStateListener cMySwiperStateListener) {
		// Assigned before the controller is built, so by the time the controller exists this field
		// has been assigned at least once.
		this.cMySwiperStateListener = cMySwiperStateListener;
		try {
			if (emvSwipeController == null) {
				System.out.println("创建对象开始芯片");
				emvSwipeController = new EmvSwipeController(context, this);
				emvSwipeController.startAudio();
				// Runs after the controller exists, because setExistConfiigFile does nothing while
				// it is null.
				setExistConfiigFile();
			}else{
				// The controller already exists, so the caller hears of the device right away
				// instead of waiting for a plug callback; a HeadsetPlugReceiver caller is skipped.
				if (!(cMySwiperStateListener instanceof HeadsetPlugReceiver)){
					System.out.println("执行设备插入");
					cMySwiperStateListener.onDevicePlugged();
				}
			}
		}catch (Exception e){
			// Failures are only printed; if the constructor threw, the null controller is returned
			// and the next call tries again.
			e.printStackTrace();
		}
		return emvSwipeController;
	}

	@Override
	public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
	}

	@Override
	public void onDeviceHere(boolean isHere) {
	}

	@Override
	public void onDevicePlugged() {
		System.out.println("设备插入");

		if (emvSwipeController != null) {
			cMySwiperStateListener.onDevicePlugged();
		}
	}

	@Override
	public void onDeviceUnplugged() {
		System.out.println("请插入装置");
		if (emvSwipeController != null) {
			cMySwiperStateListener.onDeviceUnplugged();
		}
	}

	@Override
	public void onError(EmvSwipeController.Error errorState) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onError(errorState);
		}
	}

	@Override
	public void onPowerDown() {
	}

	@Override
	@Deprecated
	public void onRequestAdviceProcess(String data) {
	}

	@Override
	public void onRequestCheckServerConnectivity() {
	}

	@Override
	public void onRequestClearDisplay() {
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onRequestDisplayText(displayText);
		}
	}

	@Override
	public void onRequestFinalConfirm() {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onRequestFinalConfirm();
		}
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onRequestOnlineProcess(tlv);
		}
	}

	@Override
	public void onRequestPinEntry() {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onRequestPinEntry();
		}
	}

	@Override
	@Deprecated
	public void onRequestReferProcess(String data) {
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onRequestSelectApplication(appList);
		}
	}

	@Override
	public void onRequestSetAmount() {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onRequestSetAmount();
		}
	}

	@Override
	public void onRequestTerminalTime() {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onRequestTerminalTime();
		}
	}

	@Override
	public void onRequestVerifyID(String data) {
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu) {
	}

	@Override
	public void onReturnBatchData(String tlv) {
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onReturnCheckCardResult(checkCardResult, decodeData);
		}
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String data) {
	}

	@Override
	public void onReturnEmvCardNumber(String cardNumber) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onReturnEmvCardNumber(cardNumber);
		}
	}

	@Override
	public void onReturnEncryptDataResult(String encryptedData, String ksn) {
	}

	@Override
	public void onReturnEncryptPinResult(String encryptedPin, String ksn) {
	}

	@Override
	public void onReturnKsn(Hashtable<String, String> ksnTable) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onReturnKsn(ksnTable);
		}
	}

	@Override
	public void onReturnNfcDataResult(
			EmvSwipeController.NfcDataExchangeStatus status, String data, int dataLength) {
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
	}

	@Override
	public void onReturnPowerOffNfcResult(boolean isSuccess) {
	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr,
			int atrLength) {
	}

	@Override
	public void onReturnPowerOnNfcResult(boolean isSuccess, String data, int status) {
	}

	@Override
	public void onReturnReadTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus status, String value) {
	}

	@Override
	public void onReturnReversalData(String tlv) {
	}

	@Override
	@Deprecated
	public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult result, String ksn) {
	}

	@Override
	@Deprecated
	public void onReturnTransactionLog(String tlv) {
	}

	@Override
	@Deprecated
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult result) {

	}

	/**
	 * Only the result is passed on; the data table is dropped, and the one-argument overload above
	 * does nothing.
	 */
	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult result,
			Hashtable<String, String> data) {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onReturnTransactionResult(result);
		}
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus status) {
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(
			Hashtable<Integer, String> apduResults) {
	}

	@Override
	public void onReturnViposExchangeApduResult(String apdu) {
	}

	@Override
	public void onWaitingForCard() {
		if (emvSwipeController != null) {
			cMySwiperStateListener.onWaitingForCard();
		}
	}

	// 获取外置配置文件
	private void setExistConfiigFile() {
		if (emvSwipeController != null) {
			try {
				String filename = "settings.txt";
				// Reads settings.txt from Android/data/com.bbpos.emvswipe/ under external storage.
				String inputDirectory = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Android/data/com.bbpos.emvswipe/";
				File f = new File(inputDirectory, filename);
				// Without the file, setConfig is not called.
				if (f.exists()) {
					FileInputStream fis = new FileInputStream(inputDirectory
							+ filename);
					// Reads the file in a single call sized by available() and hands the whole
					// text, decoded with the default charset, to setConfig.
					byte[] temp = new byte[fis.available()];
					fis.read(temp);
					fis.close();
					emvSwipeController.setConfig(new String(temp));
				}
			} catch (Exception e) {
				// Any failure while reading or applying the file is printed and otherwise ignored.
				e.printStackTrace();
			}
		}
	}

	/**
	 * No-device events are not relayed.
	 */
	@Override
	public void onNoDeviceDetected() {

	}


	/**
	 * Forwarded as onReturnAutoConfigResult; errors reported through onAutoConfigError are not
	 * relayed.
	 */
	@Override
	public void onAutoConfigCompleted(boolean isDefaultSettings, String terminalSettings){
		if (emvSwipeController != null) {
			cMySwiperStateListener.onReturnAutoConfigResult(isDefaultSettings, terminalSettings);
		}
	}

	@Override
	public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError){

	}

	/**
	 * Passes the percentage through unchanged.
	 */
	@Override
	public void onAutoConfigProgressUpdate(double percentage){
		if (emvSwipeController != null) {
			cMySwiperStateListener.onReturnAutoConfigProgress(percentage);
		}
	}

}
