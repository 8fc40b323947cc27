/*
 * Builds one CommandHandler in the constructor and stores both it and the device in AudioConfig's
 * static fields, so code that reads AudioConfig reaches the most recently constructed device. The
 * start methods pick the link through its LinkState: AUDIO, BTV2 with a socket, or BTV4 with GATT.
 * A GATT link also gets a Transport, which receiveGatt fills with notified values. Requests are
 * final one-line forwards to the handler, and the on* methods are empty hooks for a subclass.
 * startGatt must run before receiveGatt.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.Hashtable;
import java.util.List;

/**
 * The engine's facade. A reader API (WisePadController, CSwiperController) extends it: it opens
 * the link over the audio jack, a Bluetooth socket or GATT, sends requests through CommandHandler
 * and overrides the on* callbacks, which CommandHandler calls on the main thread, one message at a
 * time.
 */
public abstract class AudioDevice extends DeviceController{
	private Context context;
	/**
	 * Created once per device; every link and request call goes through it, and it owns the
	 * current LinkState.
	 */
	private CommandHandler handler;
	/**
	 * Set only by startGatt, so it stays null for audio and socket links. Each startGatt replaces
	 * it with a fresh pipe.
	 */
	private Transport transport;

	/**
	 * AudioConfig's fields are static, so a second AudioDevice overwrites the first one's entries
	 * there.
	 */
	protected AudioDevice(Context context){
		this.context = context;
		handler = new CommandHandler(this);
		AudioConfig.device = this;
		AudioConfig.listener = handler;
	}

	/**
	 * Tags become keys, the card-data tags under their names (see TlvParser). Text that is not TLV
	 * gives an empty table.
	 */
	public static Hashtable<String, String> decodeTlv(String tlv){
		// The hex is turned into bytes and TlvParser reads it back as hex. For 5F2403251231 it
		// reads the two-byte tag 5F24: the first byte has its low five bits set and the second
		// lacks bit 8. The length is 3 and the value 251231. A parse failure sets hasError, and
		// the result is then an empty table, never null.
		TlvParser parser = new TlvParser(TlvUtil.hexToBytes(tlv));
		return parser.hasError ? new Hashtable<String, String>() : parser.decode();
	}

	protected final Context getContext(){
		return context;
	}

	protected final void startAudio(){
		// Only the state chooses the audio jack; the socket and GATT arguments stay null.
		handler.startLink(LinkState.AUDIO, null, null, null, null, false);
	}

	protected final void startBluetooth(BluetoothSocket socket){
		handler.startLink(LinkState.BTV2, socket, null, null, null, false);
	}

	protected final void startGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
		// The Transport is made before startLink so that it exists when the link is built with it.
		transport = new Transport();
		handler.startLink(LinkState.BTV4, null, gatt, characteristic, transport, false);
	}

	/**
	 * Hands a value the Bluetooth 4.0 reader notified to the link.
	 */
	protected final void receiveGatt(byte[] value){
		// Needs a prior startGatt, because transport is null until then.
		transport.write(value);
	}

	protected final void closeLink(){
		// Closes whatever state the handler reports, so the caller need not track which link is
		// open.
		handler.closeLink(handler.getLinkState());
	}

	protected final LinkState getLinkState(){
		return handler.getLinkState();
	}

	/**
	 * Requests, named as CommandHandler names them.
	 */
	protected final void requestDeviceInfo(){
		handler.requestDeviceInfo();
	}

	protected final void startCheckCard(Hashtable<String, Object> data){
		handler.startCheckCard(data);
	}

	protected final void startCardSwipe(){
		handler.startCardSwipe();
	}

	protected final void sendCardStatus(){
		handler.sendCardStatus();
	}

	protected final void startEmvTransaction(Hashtable<String, Object> data){
		handler.startEmvTransaction(data);
	}

	protected final boolean startTransaction(Hashtable<String, Object> data){
		// Passes back CommandHandler's boolean unchanged.
		return handler.startTransaction(data);
	}

	/**
	 * "030000" sends an amount at once; otherwise it waits until the device asks for it.
	 */
	protected final void setTransactionCode(String transactionCode){
		// Assigned straight into the handler's field with no check, so it affects the next request
		// that reads it.
		handler.transactionCode = transactionCode;
	}

	protected final void setTimeout(int timeoutSeconds){
		handler.setTimeout(timeoutSeconds);
	}

	protected final void setCardReaderEnabled(boolean enabled){
		handler.setCardReaderEnabled(enabled);
	}

	protected final void sendDisplayMessage(String hexMessage){
		handler.sendDisplayMessage(hexMessage);
	}

	protected final void setTerminalTime(String terminalTime){
		handler.setTerminalTime(terminalTime);
	}

	protected boolean isDeviceReady(){
		// Not final, unlike the other helpers, so a reader API may override it. By default any
		// state but NONE counts as ready.
		return handler.getLinkState()!=LinkState.NONE;
	}

	protected final void reportWarning(DeviceWarning warning){
		// Calls the hook synchronously on the caller's thread, not through CommandHandler.
		onDeviceWarning(warning);
	}

	/**
	 * Callbacks. Each does nothing unless the reader API overrides it.
	 */
	protected void onWake(){
	}

	protected void onDeviceNotReady(){
	}

	protected void onDeviceWarning(DeviceWarning warning){
	}

	protected void onBatteryLow(BatteryLevel batteryLevel){
	}

	protected void onDeviceInfo(Hashtable<String, String> deviceInfo){
	}

	protected void onCommand03Received(){
	}

	protected void onPrompt(PromptCode promptCode){
	}

	protected void onCheckCardCancelled(boolean isSuccess){
	}

	protected void onInterfaceType(InterfaceType interfaceType){
	}

	protected void onSwipeResult(CardStatus cardStatus, String pan){
	}

	protected void onCheckCardResult(CardStatus cardStatus, Hashtable<String, String> decodeData){
	}

	protected void onPinResult(PinResult pinResult, Hashtable<String, String> data){
	}

	protected void onEncryptedDataResult(boolean isSuccess, Hashtable<String, String> data){
	}

	protected void onPinBlockResult(Hashtable<String, String> data){
	}

	protected void onCommand20Received(){
	}

	protected void onRequestSetAmount(){
	}

	protected void onRequestSelectApplication(List<String> appList, boolean isForce){
	}

	protected void onCommand40Received(){
	}

	protected void onTagDF3B(String tlv){
	}

	protected void onTagDF3C(String tlv){
	}

	protected void onTagDF3D(String tlv){
	}

	protected void onEmvResult(EmvResult emvResult){
	}

	protected void onCommand48Received(){
	}

	protected void onPanRead(String pan){
	}

	protected void onCardDataResult(boolean isSuccess, String tlv){
	}

	protected void onRawData(String hex){
	}

	protected void onKsnInfo(Hashtable<String, String> ksn){
	}

	protected void onAtrResult(boolean isSuccess, Hashtable<String, String> data){
	}

	protected void onCommand79Result(boolean isSuccess){
	}

	protected void onApduResult(boolean isSuccess, Hashtable<String, String> data){
	}

	protected void onReadTagsResult(TagStatus tagStatus, String data){
	}

	protected void onWriteTagsResult(TagStatus tagStatus){
	}

	protected void onCommand34Result(boolean isSuccess){
	}

	protected void onSetAmountResult(boolean isSuccess){
	}

	protected void onAmountCancelled(boolean isSuccess){
	}

	protected void onAmountEntered(Hashtable<String, String> data){
	}

	protected void onEntryResult(EntryResult entryResult, String data){
	}

	protected void onTagDF2C(String value){
	}

	protected void onNoPendingCommand(){
	}
}
