/*
 * Adapts the reader engine's session callbacks to the controller's own notify and request methods,
 * so callers see the same events whichever protocol the reader speaks. Each callback forwards at
 * once on the thread that delivers it, doing no work of its own beyond mapping types. Engine enums
 * become controller enums by name through valueOf, which throws IllegalArgumentException when a
 * name has no match; the few names known to differ are special-cased first. The only state is the
 * done flag, which onSessionReady sets for whoever waits on the connection.
 */
package com.bbpos.emvswipe;

import com.bbpos.audio2.DeviceSession;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Listens to the reader engine's session for the controller once connectRemote has switched to
 * it, and passes each event on as the controller's own. done is set when the session is up.
 */
final class ConnectWaiter implements DeviceSession.DeviceSessionListener {

	/**
	 * Volatile because the session's callback thread writes it while another thread reads it
	 * without a lock. Nothing here resets it, so it stays true after the first ready session.
	 */
	volatile boolean done = false;
	private EmvSwipeController controller;

	ConnectWaiter(EmvSwipeController controller) {
		this.controller = controller;
	}

	public void onSessionReady() {
		done = true;
	}

	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
		controller.notifyDeviceInfo(deviceInfoData);
	}

	public void onDeviceHere(boolean isHere) {
		controller.notifyDeviceHere(isHere);
	}

	public void onWaitingForCard() {
		controller.notifyWaitingForCard();
	}

	public void onReturnCheckCardResult(DeviceSession.CardSource cardSource, Hashtable<String, String> decodeData) {
		// NO_CARD is the one source whose name differs; every other CardSource must have a
		// CheckCardResult of the same name, or valueOf throws.
		EmvSwipeController.CheckCardResult result = (cardSource == DeviceSession.CardSource.NO_CARD)
				? EmvSwipeController.CheckCardResult.NONE : EmvSwipeController.CheckCardResult.valueOf(cardSource.name());
		controller.notifyCheckCardResultWithData(result, decodeData);
	}

	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		controller.notifyCancelCheckCardResult(isSuccess);
	}

	public void onReturnKsn(Hashtable<String, String> ksnTable) {
		controller.notifyKsn(ksnTable);
	}

	public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
		controller.notifyEmvCardDataResult(isSuccess, tlv);
	}

	public void onReturnEmvCardNumber(String cardNumber) {
		controller.notifyEmvCardNumber(cardNumber);
	}

	public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
		controller.notifyPowerOnIccResult(isSuccess, ksn, atr, atrLength);
	}

	public void onReturnPowerOffIccResult(boolean isSuccess) {
		controller.notifyPowerOffIccResult(isSuccess);
	}

	public void onReturnViposExchangeApduResult(String result) {
		controller.notifyViposExchangeApduResult(result);
	}

	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {
		controller.notifyViposBatchExchangeApduResult(results);
	}

	public void onRequestSetAmount() {
		controller.requestSetAmount();
	}

	public void onRequestSelectApplication(ArrayList<String> applications) {
		controller.notifyRequestSelectApplication(applications);
	}

	public void onRequestTerminalTime() {
		controller.requestTerminalTime();
	}

	public void onRequestPinEntry() {
		controller.requestPinEntry();
	}

	public void onRequestFinalConfirm() {
		controller.requestFinalConfirm();
	}

	public void onRequestOnlineProcess(String tlv) {
		controller.requestOnlineProcess(tlv);
	}

	public void onRequestDisplayText(DeviceSession.DisplayMessage displayMessage) {
		// Relies on each DisplayMessage having a DisplayText constant of the same name.
		controller.requestDisplayText(EmvSwipeController.DisplayText.valueOf(displayMessage.name()));
	}

	public void onRequestClearDisplay() {
		controller.requestClearDisplay();
	}

	/**
	 * NOT_ACCEPTED, which the controller lacks, is reported as CARD_NOT_SUPPORTED.
	 */
	public void onReturnTransactionResult(DeviceSession.EmvResult emvResult) {
		// The check must come before valueOf, which would throw on NOT_ACCEPTED.
		EmvSwipeController.TransactionResult result = (emvResult == DeviceSession.EmvResult.NOT_ACCEPTED)
				? EmvSwipeController.TransactionResult.CARD_NOT_SUPPORTED : EmvSwipeController.TransactionResult.valueOf(emvResult.name());
		// The engine gives the result without data, so an empty table stands in, where
		// CommandQueue's 0x16 path passes the decoded TLV instead.
		controller.notifyTransactionResult(result, new Hashtable<String, String>());
	}

	public void onReturnBatchData(String tlv) {
		controller.notifyBatchData(tlv);
	}

	public void onReturnReversalData(String tlv) {
		controller.notifyReversalData(tlv);
	}

	public void onAutoConfigProgressUpdate(double percentage) {
		controller.notifyAutoConfigProgress(percentage);
	}

	public void onAutoConfigCompleted(boolean isDefaultConfig, String config) {
		controller.notifyAutoConfigCompleted(isDefaultConfig, config);
	}

	public void onAutoConfigError(DeviceSession.Status status) {
		// Each Status reported here must share its name with an AutoConfigError constant.
		controller.notifyAutoConfigError(EmvSwipeController.AutoConfigError.valueOf(status.name()));
	}

	public void onNoDeviceDetected() {
		controller.notifyNoDeviceDetected();
	}

	/**
	 * The engine's warnings the controller has no name for become the nearest of its errors.
	 */
	public void onError(DeviceSession.WarningCode warningCode) {
		switch (warningCode) {
			case CMD_NOT_SUPPORT:
			case INVALID_FUNCTION_IN_CURRENT_MODE:
				controller.notifyError(EmvSwipeController.Error.CMD_NOT_AVAILABLE);
				break;
			case COMM_LINK_UNINITIALIZED:
				controller.notifyError(EmvSwipeController.Error.COMM_ERROR);
				break;
			default:
				// Warnings without a matching Error name throw IllegalArgumentException here
				// instead of reaching the controller.
				controller.notifyError(EmvSwipeController.Error.valueOf(warningCode.name()));
		}
	}

	public void onBatteryLow(DeviceSession.BatteryLevel batteryLevel) {
		// Maps battery levels by name, as the enums above do.
		controller.notifyBatteryLow(EmvSwipeController.BatteryStatus.valueOf(batteryLevel.name()));
	}

}
