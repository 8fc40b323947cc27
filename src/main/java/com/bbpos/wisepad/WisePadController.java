/*
 * Wraps the com.bbpos.audio engine for a Bluetooth card reader and turns its events into
 * WisePadControllerListener calls. Both scans share deviceNames and foundDevices. Matches are
 * filtered by name prefix in found(), and each scan is ended by a timeout posted on mainHandler. A
 * BTv2 connection opens an RFCOMM socket on a worker thread and hands it to startBluetooth. A BTv4
 * connection runs through gattCallback, which enables notifications and gives the first writable
 * characteristic to startGatt. Card and EMV calls pass their tables through toEngine, and
 * emvStarted, set by startEmv and cleared by onEmvResult, decides how setAmount sends its amount.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bbpos.audio.AudioDevice;
import com.bbpos.audio.DeviceController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Bluetooth mPOS reader (the "M360") on the com.bbpos.audio engine. It scans for and connects
 * the reader over Bluetooth 2.0 (an RFCOMM socket) or 4.0 (GATT), then checks cards, runs EMV,
 * sets amounts and reads device information. Its own enums are turned into the engine's on the way
 * in, and the engine's callbacks into WisePadControllerListener calls on the main thread.
 */
public class WisePadController extends AudioDevice {
	/**
	 * The standard Serial Port Profile UUID, which the RFCOMM socket in startBTv2 connects to.
	 */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * The Client Characteristic Configuration descriptor (0x2902); writing
	 * ENABLE_NOTIFICATION_VALUE to it turns on notifications for a characteristic.
	 */
	private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

	public enum CheckCardMode {
		SWIPE_OR_INSERT
	}

	/**
	 * toResult maps NO_CARD to NONE and MAG_HEAD_FAIL to NO_RESPONSE. Every other engine card
	 * status is looked up here by its name, so a status with no same-named constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	public enum CheckCardResult {
		NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD
	}

	/**
	 * toEngine converts these by name into DeviceController.Feature, so each constant needs a
	 * Feature of the same name.
	 */
	public enum CurrencyCharacter {
		YEN
	}

	/**
	 * toEngine converts these by name into DeviceController.StartMode, so the names must match.
	 */
	public enum EmvOption {
		START
	}

	/**
	 * toEngine converts these by name into DeviceController.TransactionType, so the names must
	 * match.
	 */
	public enum TransactionType {
		GOODS, INQUIRY
	}

	/**
	 * The engine's EMV results, under the same names.
	 */
	public enum TransactionResult {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED,
		MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, NOT_ACCEPTED,
		ICC_CARD_REMOVED
	}

	/**
	 * onDeviceWarning reports a warning as the constant whose name equals the warning's name. A
	 * warning with no match is reported as UNKNOWN, and CMD_NOT_SUPPORT is reported as
	 * CMD_NOT_AVAILABLE.
	 */
	public enum Error {
		UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
		INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BTV2,
		FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, INVALID_FUNCTION_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED,
		BTV2_ALREADY_STARTED, BTV4_ALREADY_STARTED, BTV4_NOT_SUPPORTED
	}

	/**
	 * onBatteryLow converts each engine BatteryLevel by name, so every level needs a constant here
	 * or valueOf throws.
	 */
	public enum BatteryStatus {
		LOW, CRITICALLY_LOW
	}

	/**
	 * The engine's prompts, under the same names.
	 */
	public enum DisplayText {
		AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_PIN, INCORRECT_PIN,
		INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE,
		TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED,
		PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY
	}

	/**
	 * Results the listener names but this reader does not produce.
	 */
	public enum TerminalSettingStatus {
	}

	public enum StartEmvResult {
	}

	public enum PinEntryResult {
	}

	public enum PhoneEntryResult {
	}

	public enum PrinterResult {
	}

	/**
	 * Connection events and errors that arise on the connect thread or in GATT callbacks are
	 * posted through mainHandler. The engine overrides and scan callbacks call these methods
	 * directly on the thread that delivers them.
	 */
	public interface WisePadControllerListener {
		void onAudioDeviceNotFound();

		void onBTv2Connected(BluetoothDevice connectedDevice);

		void onBTv2Detected();

		void onBTv2DeviceListRefresh(List<BluetoothDevice> foundBTv2Devices);

		void onBTv2DeviceNotFound();

		void onBTv2Disconnected();

		void onBTv2ScanStopped();

		void onBTv2ScanTimeout();

		void onBTv4Connected();

		void onBTv4DeviceListRefresh(List<BluetoothDevice> foundBTv4Devices);

		void onBTv4Disconnected();

		void onBTv4ScanStopped();

		void onBTv4ScanTimeout();

		void onBatteryLow(BatteryStatus batteryStatus);

		void onError(Error errorState);

		void onPrinterOperationEnd();

		void onRequestAdviceProcess(String tag_DF8115);

		void onRequestCheckServerConnectivity();

		void onRequestClearDisplay();

		void onRequestDisplayText(DisplayText displayText);

		void onRequestFinalConfirm();

		void onRequestInsertCard();

		void onRequestOnlineProcess(String encodedTlv);

		void onRequestPinEntry();

		void onRequestPrinterData(int requestIndex, boolean approve);

		void onRequestReferProcess(String tag_DF8115);

		void onRequestSelectApplication(ArrayList<String> appList);

		void onRequestSetAmount();

		void onRequestTerminalTime();

		void onRequestVerifyID(String reservedForLocalUse);

		void onReturnAmount(Hashtable<String, String> results);

		void onReturnAmount(String amount, String currencyCode);

		void onReturnAmountConfirmResult(boolean isSuccess);

		void onReturnBatchData(String tlv);

		void onReturnCancelCheckCardResult(boolean isSuccess);

		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);

		void onReturnDeviceInfo(Hashtable<String, String> data);

		void onReturnDisableInputAmountResult(boolean isSuccess);

		void onReturnEmvCardDataResult(boolean isSuccess, String tlv);

		void onReturnEmvCardNumber(String cardNumber);

		void onReturnEnableInputAmountResult(boolean isSuccess);

		void onReturnEncryptDataResult(String encryptedData, String maskedPan);

		void onReturnInjectSessionKeyResult(boolean isSuccess);

		void onReturnMagStripeCardNumber(CheckCardResult checkCardResult, String cardNumber);

		void onReturnPhoneNumber(PhoneEntryResult phoneEntryResult, String phoneNumber);

		void onReturnPinEntryResult(PinEntryResult pinEntryResult, String encryptedPIN, String ksn);

		void onReturnPrinterResult(PrinterResult printerResult);

		void onReturnReadTerminalSettingResult(TerminalSettingStatus result, String data);

		void onReturnReversalData(String encodedTlv);

		void onReturnStartEmvResult(StartEmvResult startEmvResult, String data);

		void onReturnTransactionLog(String encodedTlv);

		void onReturnTransactionResult(TransactionResult transactionResult);

		void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data);

		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus result);

		void onWaitingForCard();

		void onDevicePlugged();

		void onDeviceUnplugged();
	}

	private WisePadControllerListener listener;
	/**
	 * Runs the scan timeouts and carries results from the connect thread and the GATT callbacks
	 * onto the main looper.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Name prefixes of the latest scan. Both scan kinds write to this field, so starting one scan
	 * replaces the prefixes of the other.
	 */
	private String[] deviceNames;
	/**
	 * Matched devices of the latest scan. Each scan start replaces the list, so listeners only
	 * ever receive copies of it.
	 */
	private List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
	/**
	 * True while discoveryReceiver is registered. It keeps the receiver from being registered
	 * twice, or unregistered when it is not registered, which makes unregisterReceiver throw.
	 */
	private boolean scanningBTv2 = false;
	private boolean scanningBTv4 = false;
	/**
	 * Between startEmv and the EMV result an amount waits until the reader asks for it; at other
	 * times setAmount sends it for the reader to confirm at once.
	 */
	private boolean emvStarted = false;

	public WisePadController(Context context, WisePadControllerListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * A second call while a scan is running keeps the receiver, restarts discovery, empties the
	 * list and restarts the timeout. scanTimeout is in seconds, so 120 schedules the timeout after
	 * 120000 ms.
	 */
	public void scanBTv2(String[] deviceNames, int scanTimeout) {
		this.deviceNames = deviceNames;
		foundDevices = new ArrayList<BluetoothDevice>();
		if (!scanningBTv2) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			getContext().registerReceiver(discoveryReceiver, filter);
			scanningBTv2 = true;
		}
		adapter.startDiscovery();
		// Removing the earlier callback first leaves only one pending timeout, so repeated calls
		// do not end the scan early.
		mainHandler.removeCallbacks(scanTimeoutBTv2);
		mainHandler.postDelayed(scanTimeoutBTv2, scanTimeout * 1000L);
	}

	public void stopScanBTv2() {
		// The stop is reported only if a scan was actually running.
		if (endScanBTv2()) {
			listener.onBTv2ScanStopped();
		}
	}

	/**
	 * Returns whether a scan was running. The pending timeout is cancelled in either case, so it
	 * cannot fire after a manual stop or a connect.
	 */
	private boolean endScanBTv2() {
		mainHandler.removeCallbacks(scanTimeoutBTv2);
		if (!scanningBTv2) {
			return false;
		}
		scanningBTv2 = false;
		getContext().unregisterReceiver(discoveryReceiver);
		adapter.cancelDiscovery();
		return true;
	}

	private Runnable scanTimeoutBTv2 = new Runnable() {
		@Override
		public void run() {
			// A not-found report comes before the timeout report, and only when nothing matched
			// during this scan.
			endScanBTv2();
			if (foundDevices.isEmpty()) {
				listener.onBTv2DeviceNotFound();
			}
			listener.onBTv2ScanTimeout();
		}
	};

	private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// A discovery ends after about 12 s; the scan goes on until its own timeout.
				adapter.startDiscovery();
			} else if (found((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				// onBTv2Detected fires once for each newly matched device, followed by a copy of
				// the list so the listener never holds the field itself.
				listener.onBTv2Detected();
				listener.onBTv2DeviceListRefresh(new ArrayList<BluetoothDevice>(foundDevices));
			}
		}
	};

	/**
	 * Keeps a device whose name starts with one of the scanned names, once.
	 */
	private boolean found(BluetoothDevice device) {
		// The name can be null when it has not been resolved, and such a device never matches.
		// With prefixes {"WP"}, a device named "WP-0001" is added on its first report; later
		// reports return false.
		String name = device.getName();
		for (String deviceName : deviceNames) {
			// Returning straight after the add keeps a device that matches several prefixes from
			// being added more than once.
			if (name != null && name.startsWith(deviceName) && !foundDevices.contains(device)) {
				foundDevices.add(device);
				return true;
			}
		}
		return false;
	}

	public void startBTv2(final BluetoothDevice device) {
		// Only one link may exist at a time. alreadyStarted has already reported the error.
		if (alreadyStarted()) {
			return;
		}
		// Any BTv2 scan ends before connecting, so discovery is not running while the socket
		// connects.
		endScanBTv2();
		// socket.connect() blocks, so the connection runs on its own thread and reports back
		// through mainHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					socket.connect();
					startBluetooth(socket);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onBTv2Connected(device);
						}
					});
				} catch (Exception e) {
					// A failure at any step, whether creating the socket, connecting or starting
					// the engine link, is reported as the same error on the main thread.
					postError(Error.FAIL_TO_START_BTV2);
				}
			}
		}).start();
	}

	public void scanBTv4(String[] deviceNames, int scanTimeout) {
		// This check is synchronous: on a phone without Bluetooth LE the error reaches the
		// listener before scanBTv4 returns.
		if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			listener.onError(Error.BTV4_NOT_SUPPORTED);
			return;
		}
		this.deviceNames = deviceNames;
		foundDevices = new ArrayList<BluetoothDevice>();
		// A repeat call does not start a second LE scan, but it still resets the list and the
		// timer.
		if (!scanningBTv4) {
			adapter.getBluetoothLeScanner().startScan(leScanCallback);
			scanningBTv4 = true;
		}
		mainHandler.removeCallbacks(scanTimeoutBTv4);
		mainHandler.postDelayed(scanTimeoutBTv4, scanTimeout * 1000L);
	}

	public void stopScanBTv4() {
		if (endScanBTv4()) {
			listener.onBTv4ScanStopped();
		}
	}

	private boolean endScanBTv4() {
		mainHandler.removeCallbacks(scanTimeoutBTv4);
		if (!scanningBTv4) {
			return false;
		}
		scanningBTv4 = false;
		adapter.getBluetoothLeScanner().stopScan(leScanCallback);
		return true;
	}

	private Runnable scanTimeoutBTv4 = new Runnable() {
		@Override
		public void run() {
			// The BTv4 timeout reports only onBTv4ScanTimeout; nothing reports that no device was
			// found.
			endScanBTv4();
			listener.onBTv4ScanTimeout();
		}
	};

	private ScanCallback leScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// LE scan results repeat for the same device, and found() drops the repeats, so the
			// listener sees a refresh only when a new device matches.
			if (found(result.getDevice())) {
				listener.onBTv4DeviceListRefresh(new ArrayList<BluetoothDevice>(foundDevices));
			}
		}
	};

	public void connectBTv4(BluetoothDevice device) {
		if (alreadyStarted()) {
			return;
		}
		endScanBTv4();
		// autoConnect is false, so this is a direct connection attempt. The outcome arrives in
		// gattCallback.onConnectionStateChange.
		device.connectGatt(getContext(), false, gattCallback);
	}

	/**
	 * The reader writes through the first characteristic that takes writes and answers through
	 * every one that notifies.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// A new connection first discovers services; the engine link starts only in
			// onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (getLinkState() == LinkState.BTV4) {
				closeLink();
				gatt.close();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onBTv4Disconnected();
					}
				});
			} else {
				gatt.close();
				postError(Error.FAIL_TO_START_BTV4);
			}
		}

		// Android allows one outstanding GATT write at a time. The descriptors are therefore
		// queued here, and each one is written only after onDescriptorWrite confirms the one
		// before it.
		private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<BluetoothGattDescriptor>();

		private void writeNextDescriptor(BluetoothGatt gatt) {
			if (!pendingDescriptors.isEmpty()) {
				gatt.writeDescriptor(pendingDescriptors.get(0));
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The head is removed whatever the status, so one failed descriptor write does not
			// stall the rest of the queue.
			if (!pendingDescriptors.isEmpty()) {
				pendingDescriptors.remove(0);
			}
			writeNextDescriptor(gatt);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattCharacteristic output = null;
			// The queue is cleared so a repeated service discovery does not write descriptors from
			// an earlier pass.
			pendingDescriptors.clear();
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					int properties = characteristic.getProperties();
					// Services and characteristics are scanned in discovery order, and the first
					// one with either write property becomes the output. Notify characteristics
					// are collected in the same pass.
					if (output == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						output = characteristic;
					}
					if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						gatt.setCharacteristicNotification(characteristic, true);
						BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
						if (descriptor != null) {
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							pendingDescriptors.add(descriptor);
						}
					}
				}
			}
			// Notification setup starts before the link does, so startGatt and onBTv4Connected can
			// run while descriptor writes are still pending.
			writeNextDescriptor(gatt);
			if (output == null) {
				postError(Error.FAIL_TO_START_BTV4);
				return;
			}
			startGatt(gatt, output);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onBTv4Connected();
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Each notification's bytes go straight to the engine, whichever notifying
			// characteristic sent them.
			receiveGatt(characteristic.getValue());
		}
	};

	private boolean alreadyStarted() {
		if (getLinkState() == LinkState.NONE) {
			return false;
		}
		// Any state other than NONE and BTV4 is reported as the BTv2 error.
		listener.onError(getLinkState() == LinkState.BTV4 ? Error.BTV4_ALREADY_STARTED : Error.BTV2_ALREADY_STARTED);
		return true;
	}

	private void postError(final Error error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}

	public void getDeviceInfo() {
		// The result comes back through onDeviceInfo.
		requestDeviceInfo();
	}

	public void checkCard(Hashtable<String, Object> data) {
		// Engine results arrive through onInterfaceType, onCheckCardResult or
		// onCheckCardCancelled.
		startCheckCard(toEngine(data));
	}

	public void getMagStripeCardNumber() {
		startCardSwipe();
	}

	public void startEmv(Hashtable<String, Object> data) {
		// The flag is set before the engine call, so an amount the reader asks for during this EMV
		// run is sent without "030000".
		emvStarted = true;
		startEmvTransaction(toEngine(data));
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType,
			CurrencyCharacter[] currencyCharacters) {
		// Hashtable rejects null values, so none of the five arguments may be null, cashbackAmount
		// included.
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("amount", amount);
		data.put("cashbackAmount", cashbackAmount);
		data.put("currencyCode", currencyCode);
		data.put("transactionType", transactionType);
		data.put("currencyCharacters", currencyCharacters);
		// During an EMV run the transaction code is empty; otherwise it is "030000". The engine's
		// confirmation comes back through onCommand34Result.
		setTransactionCode(emvStarted ? "" : "030000");
		startTransaction(toEngine(data));
	}

	/**
	 * The engine sends the chosen application's index under this name.
	 */
	public void selectApplication(int index) {
		setTimeout(index);
	}

	public void sendTerminalTime(String terminalTime) {
		setTerminalTime(terminalTime);
	}

	public void sendFinalConfirmResult(boolean isConfirmed) {
		setCardReaderEnabled(isConfirmed);
	}

	/**
	 * The host's answer to the online request goes back as DF3B; null sends it empty.
	 */
	public void sendOnlineProcessResult(String tlv) {
		// The engine method named sendDisplayMessage carries this reply.
		sendDisplayMessage(tlv);
	}

	/**
	 * A copy of the table with this API's enums turned into the engine's.
	 */
	private static Hashtable<String, Object> toEngine(Hashtable<String, Object> data) {
		// Other values are copied as they are. The loop reads the original and writes only to the
		// copy, so the table being iterated is never changed during iteration.
		Hashtable<String, Object> converted = new Hashtable<String, Object>(data);
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof CheckCardMode) {
				// SWIPE_OR_INSERT, the only mode, is the magnetic and chip readers together.
				converted.put(entry.getKey(), DeviceController.InterfaceType.MSR_ICC);
			} else if (value instanceof EmvOption) {
				// The conversion is by name, so an EmvOption with no same-named StartMode throws
				// IllegalArgumentException.
				converted.put(entry.getKey(), DeviceController.StartMode.valueOf(((EmvOption) value).name()));
			} else if (value instanceof TransactionType) {
				converted.put(entry.getKey(), DeviceController.TransactionType.valueOf(((TransactionType) value).name()));
			} else if (value instanceof CurrencyCharacter[]) {
				CurrencyCharacter[] characters = (CurrencyCharacter[]) value;
				DeviceController.Feature[] features = new DeviceController.Feature[characters.length];
				for (int i = 0; i < characters.length; i++) {
					// Each character maps by name onto a Feature, and the order is kept; an empty
					// array gives an empty Feature array.
					features[i] = DeviceController.Feature.valueOf(characters[i].name());
				}
				converted.put(entry.getKey(), features);
			}
		}
		return converted;
	}

	private static CheckCardResult toResult(CardStatus cardStatus) {
		switch (cardStatus) {
			case NO_CARD:
				return CheckCardResult.NONE;
			case MAG_HEAD_FAIL:
				return CheckCardResult.NO_RESPONSE;
			default:
				return CheckCardResult.valueOf(cardStatus.name());
		}
	}

	@Override
	protected void onDeviceWarning(DeviceWarning warning) {
		Error error = Error.UNKNOWN;
		// A linear match by name, so a warning named TIMEOUT is reported as Error.TIMEOUT.
		for (Error value : Error.values()) {
			if (value.name().equals(warning.name())) {
				error = value;
			}
		}
		// CMD_NOT_SUPPORT has no same-named Error, so it is mapped here rather than being reported
		// as UNKNOWN.
		listener.onError(warning == DeviceWarning.CMD_NOT_SUPPORT ? Error.CMD_NOT_AVAILABLE : error);
	}

	@Override
	protected void onBatteryLow(BatteryLevel batteryLevel) {
		listener.onBatteryLow(BatteryStatus.valueOf(batteryLevel.name()));
	}

	@Override
	protected void onDeviceInfo(Hashtable<String, String> deviceInfo) {
		listener.onReturnDeviceInfo(deviceInfo);
	}

	@Override
	protected void onPrompt(PromptCode promptCode) {
		// The prompt is looked up by name; a PromptCode with no same-named DisplayText makes
		// valueOf throw.
		listener.onRequestDisplayText(DisplayText.valueOf(promptCode.name()));
	}

	@Override
	protected void onInterfaceType(InterfaceType interfaceType) {
		// The listener is told only that a card is awaited; which interface is in use is not
		// passed on.
		listener.onWaitingForCard();
	}

	@Override
	protected void onCheckCardCancelled(boolean isSuccess) {
		listener.onReturnCancelCheckCardResult(isSuccess);
	}

	@Override
	protected void onCheckCardResult(CardStatus cardStatus, Hashtable<String, String> decodeData) {
		listener.onReturnCheckCardResult(toResult(cardStatus), decodeData);
	}

	@Override
	protected void onSwipeResult(CardStatus cardStatus, String pan) {
		listener.onReturnMagStripeCardNumber(toResult(cardStatus), pan);
	}

	@Override
	protected void onCommand34Result(boolean isSuccess) {
		listener.onReturnAmountConfirmResult(isSuccess);
	}

	@Override
	protected void onCommand20Received() {
		listener.onRequestTerminalTime();
	}

	@Override
	protected void onRequestSetAmount() {
		listener.onRequestSetAmount();
	}

	@Override
	protected void onRequestSelectApplication(List<String> appList, boolean isForce) {
		// The list is copied into an ArrayList because the listener takes that type; isForce is
		// not passed on.
		listener.onRequestSelectApplication(new ArrayList<String>(appList));
	}

	@Override
	protected void onCommand40Received() {
		listener.onRequestPinEntry();
	}

	@Override
	protected void onTagDF3B(String tlv) {
		listener.onRequestOnlineProcess(tlv);
	}

	@Override
	protected void onTagDF3C(String tlv) {
		listener.onReturnBatchData(tlv);
	}

	@Override
	protected void onTagDF3D(String tlv) {
		listener.onReturnReversalData(tlv);
	}

	@Override
	protected void onCommand03Received() {
		listener.onRequestClearDisplay();
	}

	@Override
	protected void onCommand48Received() {
		listener.onRequestFinalConfirm();
	}

	@Override
	protected void onEmvResult(EmvResult emvResult) {
		// Clearing the flag ends the EMV run, so a later setAmount sends "030000" again for
		// immediate confirmation.
		emvStarted = false;
		// The result is mapped by name and always goes out with an empty data table.
		listener.onReturnTransactionResult(TransactionResult.valueOf(emvResult.name()), new Hashtable<String, String>());
	}
}
