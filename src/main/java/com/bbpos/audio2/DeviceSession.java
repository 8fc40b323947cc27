/*
 * Holds one CommandProcessor that the constructor creates with this session. The public API
 * methods forward to it, often under other names. Answers and reader events come back through the
 * package-private notify methods, which translate them into DeviceSessionListener calls. Several
 * engine event names map onto listener calls with unrelated names, and the last group of notify
 * methods drops what it receives. parseTlvTable is a static helper that turns a TLV body into a
 * tag-to-value table.
 */
package com.bbpos.audio2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The public face of the framed-TLV reader engine. Calls go to CommandProcessor over a link in
 * audio mode; what comes back reaches the listener, on the thread that received it.
 */
public class DeviceSession {

	/**
	 * An implementer must supply every method; the session calls exactly one of them per notify
	 * method that forwards.
	 */
	public interface DeviceSessionListener {
		void onSessionReady();
		void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
		void onDeviceHere(boolean isHere);
		void onWaitingForCard();
		void onReturnCheckCardResult(CardSource cardSource, Hashtable<String, String> decodeData);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		void onReturnKsn(Hashtable<String, String> ksnTable);
		void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
		void onReturnEmvCardNumber(String cardNumber);
		/**
		 * atrLength comes from text that notifyAtr parses as a decimal number.
		 */
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnViposExchangeApduResult(String result);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results);
		void onRequestSetAmount();
		void onRequestSelectApplication(ArrayList<String> applications);
		void onRequestTerminalTime();
		void onRequestPinEntry();
		void onRequestFinalConfirm();
		void onRequestOnlineProcess(String tlv);
		void onRequestDisplayText(DisplayMessage displayMessage);
		void onRequestClearDisplay();
		void onReturnTransactionResult(EmvResult emvResult);
		void onReturnBatchData(String tlv);
		void onReturnReversalData(String tlv);
		void onAutoConfigProgressUpdate(double percentage);
		void onAutoConfigCompleted(boolean isDefaultConfig, String config);
		void onAutoConfigError(Status status);
		void onNoDeviceDetected();
		void onError(WarningCode warningCode);
		void onBatteryLow(BatteryLevel batteryLevel);
	}

	public enum BatteryLevel {
		LOW, CRITICALLY_LOW
	}

	public enum CardSource {
		NO_CARD, ICC, MCR, NOT_ICC, BAD_SWIPE, MAG_HEAD_FAIL
	}

	public enum CheckCardMode {
		MSR, ICC, NFC, MSR_ICC, MSR_NFC, ICC_NFC, MSR_ICC_NFC
	}

	/**
	 * NONE means no link is open; isDeviceReady compares against it.
	 */
	enum DeviceMode {
		NONE, AUDIO
	}

	public enum DisplayMessage {
		AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_PIN,
		INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER,
		USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE,
		ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY
	}

	public enum EmvResult {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED,
		MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED,
		NOT_ACCEPTED, ICC_CARD_REMOVED
	}

	enum NumericInputResult {
		ENTERED, BYPASS, CANCEL, TIMEOUT, WRONG_LENGTH
	}

	/**
	 * Within this class PinResult, NumericInputResult and TagStatus appear only in hooks that do
	 * nothing.
	 */
	enum PinResult {
		ENTERED, BYPASS, CANCEL, TIMEOUT, WRONG_PIN_LENGTH, INCORRECT_PIN, KEY_ERROR
	}

	enum TagStatus {
		SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, TAG_INCORRECT, BOOTLOADER_NOT_SUPPORT
	}

	/**
	 * Both notifyWarning and reportWarning deliver these through onError, so the listener cannot
	 * tell the two paths apart.
	 */
	public enum WarningCode {
		VOLUME_WARNING_NOT_ACCEPTED, INVALID_FUNCTION_IN_CURRENT_MODE, CMD_NOT_SUPPORT, CMD_NOT_AVAILABLE,
		INPUT_INVALID, DEVICE_BUSY, CRC_ERROR, COMM_ERROR, COMM_LINK_UNINITIALIZED
	}

	public enum Status {
		INTERRUPTED, PHONE_NOT_SUPPORTED
	}

	public enum EmvOptionCode {
		START, START_WITH_FORCE_ONLINE
	}

	/**
	 * The characters a DF32 amount display may use; none is defined yet.
	 */
	public enum TagId {
	}

	public enum TransactionType {
		GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND
	}

	private Context context;
	private DeviceSessionListener listener;
	/**
	 * Created with this session so the engine can call the notify methods back.
	 */
	private CommandProcessor processor;

	public DeviceSession(Context context, DeviceSessionListener listener) {
		this.context = context;
		this.listener = listener;
		// context and listener are assigned first, so a callback made while the processor is being
		// built already finds a listener.
		this.processor = new CommandProcessor(this);
	}

	/**
	 * Tag to hex value; a body that is not TLV gives an empty table.
	 */
	static Hashtable<String, String> parseTlvTable(String tlv) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// A null list, meaning the body was not TLV, leaves the table empty. A repeated tag keeps
		// its last value, because put replaces the earlier one.
		List<TlvEntry> list = TlvParser.parse(tlv);
		if (list != null) {
			for (TlvEntry entry : list) {
				table.put(entry.tag, entry.value);
			}
		}
		return table;
	}

	// API

	public void startAudio() {
		processor.connect(DeviceMode.AUDIO, null, null, null, null, false);
		// Fires as soon as connect returns; nothing here waits for a reply from the reader.
		listener.onSessionReady();
	}

	public void stopAudio() {
		processor.stopAudio();
		// Always closes the AUDIO link, whatever mode is current.
		processor.closeLink(DeviceMode.AUDIO);
	}

	public void setConfig(String config) {
		processor.startAudio(config);
	}

	public void resetConfig() {
		processor.activateAudio();
	}

	public void startAutoConfig() {
		processor.startAudioDetection();
	}

	public void cancelAutoConfig() {
		// Only the first step of stopAudio, so the link stays open after an auto-config is
		// cancelled.
		processor.stopAudio();
	}

	public boolean isDevicePresent() {
		// Reports only whether a link mode is set; no request goes to the reader.
		return isDeviceReady();
	}

	public void isDeviceHere() {
		// Returns nothing; the yes or no arrives later as onDeviceHere through notifyCompleted.
		processor.verifyDeviceInfo();
	}

	public void getDeviceInfo() {
		processor.getDeviceInfo();
	}

	public void getKsn() {
		processor.getKsn();
	}

	public void checkCard(Hashtable<String, Object> params) {
		processor.checkCard(params);
	}

	public void cancelCheckCard() {
		processor.cancelCheckCard();
	}

	public void startEmv(Hashtable<String, Object> params) {
		processor.startEmv(params);
	}

	public boolean setAmount(Hashtable<String, Object> params) {
		// Passes back the processor's boolean unchanged.
		return processor.setAmount(params);
	}

	public void cancelSetAmount() {
		processor.cancelSetAmount();
	}

	public void selectApplication(int index) {
		processor.selectItem(index);
	}

	public void cancelSelectApplication() {
		processor.cancelSelection();
	}

	public void sendPinEntryResult(String pin) {
		processor.sendPin(pin);
	}

	public void bypassPinEntry() {
		processor.bypassPin();
	}

	public void cancelPinEntry() {
		processor.cancelPinEntry();
	}

	public void sendTerminalTime(String terminalTime) {
		processor.setTerminalTime(terminalTime);
	}

	public void sendVerifyIDResult(boolean isSuccess) {
		processor.sendConfirmation(isSuccess);
	}

	public void sendFinalConfirmResult(boolean isConfirmed) {
		processor.sendFinalConfirmation(isConfirmed);
	}

	public void sendOnlineProcessResult(String tlv) {
		processor.sendData(tlv);
	}

	public void getEmvCardData() {
		processor.requestOnlineData();
	}

	public void getEmvCardNumber() {
		processor.requestCardNumber();
	}

	public void powerOnIcc() {
		processor.requestAtr();
	}

	public void powerOffIcc() {
		processor.requestAction();
	}

	public void viposExchangeApdu(String apdu) {
		// The reply reaches the listener through notifyTagValue as
		// onReturnViposExchangeApduResult.
		processor.readTagValue(apdu);
	}

	public void viposBatchExchangeApdu(Hashtable<Integer, String[]> apduCommands) {
		// Each key's answer comes back under the same Integer key in notifyTagValues.
		processor.readTagValues(apduCommands);
	}

	// ENGINE

	Context getContext() {
		return context;
	}

	boolean isDebugLogEnabled() {
		// Always false, so any logging the engine guards with this check stays off.
		return false;
	}

	boolean isDeviceReady() {
		return processor.getCurrentMode() != DeviceMode.NONE;
	}

	void notifyDeviceNotReady() {
		listener.onNoDeviceDetected();
	}

	void notifyWarning(WarningCode warningCode) {
		listener.onError(warningCode);
	}

	void reportWarning(WarningCode warningCode) {
		listener.onError(warningCode);
	}

	void notifyBattery(BatteryLevel batteryLevel) {
		listener.onBatteryLow(batteryLevel);
	}

	void reportProgress(double percentage) {
		listener.onAutoConfigProgressUpdate(percentage);
	}

	void reportStatus(Status status) {
		listener.onAutoConfigError(status);
	}

	void finish(boolean isDefaultConfig, String config) {
		listener.onAutoConfigCompleted(isDefaultConfig, config);
	}

	void notifyDeviceInfo(Hashtable<String, String> deviceInfoData) {
		listener.onReturnDeviceInfo(deviceInfoData);
	}

	void notifyCompleted(boolean isHere) {
		listener.onDeviceHere(isHere);
	}

	/**
	 * The reader waits for a card in the reported mode.
	 */
	void notifyCardInterface(CheckCardMode mode) {
		// The mode is dropped, so the listener only learns that a card is awaited.
		listener.onWaitingForCard();
	}

	void notifyCardRead(CardSource cardSource, Hashtable<String, String> decodeData) {
		listener.onReturnCheckCardResult(cardSource, decodeData);
	}

	/**
	 * A read for the card number only: the PAN of a swiped card, "" for any other source.
	 */
	void notifyCardRead(CardSource cardSource, String cardNumber) {
		// cardSource is dropped, and the listener call is the same one notifyTlvText makes. The
		// overload is chosen by the second argument's type, a String here and a Hashtable above.
		listener.onReturnEmvCardNumber(cardNumber);
	}

	/**
	 * A card check ended: true when it was cancelled.
	 */
	void notifyFlag(boolean isSuccess) {
		listener.onReturnCancelCheckCardResult(isSuccess);
	}

	void notifyKeyMap(Hashtable<String, String> ksnTable) {
		listener.onReturnKsn(ksnTable);
	}

	void notifyOnlineData(boolean isSuccess, String tlv) {
		listener.onReturnEmvCardDataResult(isSuccess, tlv);
	}

	void notifyTlvText(String cardNumber) {
		listener.onReturnEmvCardNumber(cardNumber);
	}

	void notifyAtr(boolean isSuccess, Hashtable<String, String> atrData) {
		// Integer.parseInt reads base ten, so an atrLength of "13" gives 13, not 19. A missing
		// atrLength makes parseInt throw NumberFormatException, while a missing ksn or atr is
		// passed on as null.
		listener.onReturnPowerOnIccResult(isSuccess, atrData.get("ksn"), atrData.get("atr"),
				Integer.parseInt(atrData.get("atrLength")));
	}

	void notifyStatusChanged(boolean isSuccess) {
		listener.onReturnPowerOffIccResult(isSuccess);
	}

	void notifyTagValue(String value) {
		listener.onReturnViposExchangeApduResult(value);
	}

	void notifyTagValues(Hashtable<Integer, String> values) {
		listener.onReturnViposBatchExchangeApduResult(values);
	}

	void notifyAmountRequest() {
		listener.onRequestSetAmount();
	}

	void notifyAids(List<String> aids, boolean isAllAid) {
		// The list is copied because the listener takes an ArrayList; isAllAid is dropped.
		listener.onRequestSelectApplication(new ArrayList<String>(aids));
	}

	/**
	 * READY_EVENT: the reader asks for the terminal time, which SET_TERMINAL_TIME answers.
	 */
	void notifyReady() {
		listener.onRequestTerminalTime();
	}

	/**
	 * RESET_EVENT: the reader asks for the PIN, which SEND_PIN answers.
	 */
	void notifyReset() {
		listener.onRequestPinEntry();
	}

	/**
	 * DONE_EVENT: the reader asks for the final confirmation.
	 */
	void notifyDone() {
		listener.onRequestFinalConfirm();
	}

	/**
	 * SESSION_END: the reader's display is done with.
	 */
	void notifyFinished() {
		listener.onRequestClearDisplay();
	}

	void notifyDisplay(DisplayMessage displayMessage) {
		listener.onRequestDisplayText(displayMessage);
	}

	/**
	 * The online-process request carries the TLV that sendOnlineProcessResult answers.
	 */
	void notifyDataOne(String tlv) {
		listener.onRequestOnlineProcess(tlv);
	}

	void notifyDataTwo(String tlv) {
		// Batch data and reversal data (below) each pass their TLV through unchanged.
		listener.onReturnBatchData(tlv);
	}

	void notifyDataThree(String tlv) {
		listener.onReturnReversalData(tlv);
	}

	void notifyEmvResult(EmvResult emvResult) {
		listener.onReturnTransactionResult(emvResult);
	}

	// Replies to requests this class never sends, and reader events the listener has no call for.

	void notifyPinResult(PinResult pinResult, Hashtable<String, String> data) {
	}

	void notifyEncrypted(boolean isSuccess, Hashtable<String, String> data) {
	}

	void notifyEpb(Hashtable<String, String> data) {
	}

	void notifyApdu(boolean isSuccess, Hashtable<String, String> data) {
	}

	void notifyTagRead(TagStatus tagStatus, String tlv) {
	}

	void notifyTagStatus(TagStatus tagStatus) {
	}

	void notifyRemote(boolean isSuccess) {
	}

	void notifyActionStatus(boolean isSuccess) {
	}

	void notifyCancelStatus(boolean isSuccess) {
	}

	void notifyAmountConfirm(Hashtable<String, String> data) {
	}

	void notifyNumericInput(NumericInputResult result, String input) {
	}

	void notifyHex(String data) {
	}

	/**
	 * An unexpected response is dropped without telling the listener.
	 */
	void notifyUnexpectedResponse() {
	}

}
