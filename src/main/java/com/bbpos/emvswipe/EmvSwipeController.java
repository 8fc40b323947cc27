/*
 * Drives a card reader attached through the headset jack, or hands requests to a DeviceSession
 * once connectRemote has switched remoteActive on; in that mode a few requests are refused with
 * CMD_NOT_AVAILABLE instead. Most local requests are checked on the caller's thread first: the
 * headset must be plugged, config mode must be off, and the inputs must be in range. A worker
 * thread then calls ensureSessionKey, which sends a handshake frame and blocks on lock until a
 * reply stores sessionKey. Only after that does the request go to deviceLink as a CommandFrame,
 * made of one command byte plus a payload. Frames coming back reach handleIncoming and
 * dispatchResponse, and every listener callback is posted through mainHandler by the notify and
 * request methods. Link, router, queue, listener, session key and the remote flag are static, so
 * all instances share them and each new constructor call replaces them; each headset plug clears
 * sessionKey, so the next command repeats the handshake.
 */
package com.bbpos.emvswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.audio2.DeviceSession;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class EmvSwipeController {

	/**
	 * Callbacks for results and requests from the reader. Every call this class makes to them is
	 * posted through mainHandler, so it runs on the thread whose looper that handler was built on,
	 * never on the worker threads that send frames.
	 */
	public interface EmvSwipeControllerListener {
		void onWaitingForCard();
		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		@Deprecated
		void onReturnStartEmvResult(StartEmvResult startEmvResult, String errorMessage);
		void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);
		@Deprecated
		void onReturnTransactionResult(TransactionResult transactionResult);
		void onReturnBatchData(String tlv);
		@Deprecated
		void onReturnTransactionLog(String tlv);
		void onReturnReversalData(String tlv);
		void onReturnDeviceInfo(Hashtable<String, String> decodeData);
		void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
		void onReturnEmvCardNumber(String cardNumber);
		void onReturnKsn(Hashtable<String, String> ksnData);
		void onReturnApduResult(boolean isSuccess, String apduResponse, int apduResponseLength);
		void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResponse);
		void onReturnViposExchangeApduResult(String result);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResults);
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int atrLength);
		void onReturnPowerOffNfcResult(boolean isSuccess);
		void onReturnNfcDataResult(NfcDataExchangeStatus status, String atr, int atrLength);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
		void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String data);
		void onReturnEncryptPinResult(String pinBlockForOnlinePin, String sessionKey);
		void onReturnEncryptDataResult(String encryptedData, String sessionKey);
		
		/**
		 * Requests in this group ask the app for input. All but the two display requests have a
		 * matching public method that carries the answer back, e.g. onRequestSelectApplication is
		 * answered by selectApplication and onRequestTerminalTime by sendTerminalTime.
		 */
		void onRequestSelectApplication(ArrayList<String> applicationNames);
		void onRequestSetAmount();
		void onRequestPinEntry();
		void onRequestVerifyID(String language);
		void onRequestOnlineProcess(String tlv);
		void onRequestCheckServerConnectivity();
		void onRequestTerminalTime();
		void onRequestDisplayText(DisplayText displayText);
		void onRequestClearDisplay();
		void onRequestFinalConfirm();
		
		@Deprecated
		void onRequestReferProcess(String message);
		@Deprecated
		void onRequestAdviceProcess(String message);

		void onAutoConfigProgressUpdate(double percentage);
		void onAutoConfigCompleted(boolean isDefaultConfig, String modelName);
		void onAutoConfigError(AutoConfigError autoConfigError);

		void onNoDeviceDetected();
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onDeviceHere(boolean isHere);
		void onPowerDown();
		void onError(Error errorState);
		void onBatteryLow(BatteryStatus batteryStatus);
	}

	public enum CheckCardResult {
		NONE,
		ICC,
		NOT_ICC,
		BAD_SWIPE,
		MCR,
		MAG_HEAD_FAIL,
		NO_RESPONSE,
		TRACK2_ONLY,
		NFC_TRACK2,
		USE_ICC_CARD,
	};
	public enum EmvOption {
		START,
		START_WITH_FORCE_ONLINE,
	};
	public enum TransactionResult {
		APPROVED,
		TERMINATED,
		DECLINED,
		CANCEL,
		CAPK_FAIL,
		NOT_ICC,
		CARD_BLOCKED,
		DEVICE_ERROR,
		CARD_NOT_SUPPORTED,
		MISSING_MANDATORY_DATA,
		NO_EMV_APPS,
		INVALID_ICC_DATA,
		CONDITION_NOT_SATISFIED,
		APPLICATION_BLOCKED,
		ICC_CARD_REMOVED,
	};
	/**
	 * buildTransactionData writes one type byte for each value; INQUIRY alone replaces both
	 * amounts with zero bytes.
	 */
	public enum TransactionType {
		GOODS,
		SERVICES,
		CASHBACK,
		INQUIRY,
		TRANSFER,
		PAYMENT,
		REFUND,
	};
	public enum NfcDataExchangeStatus {
		SUCCESS,
		NOT_YET_POWER_ON,
		NO_RESPONSE,
	};
	@Deprecated
	public enum StartEmvResult {
		SUCCESS,
		FAIL,
	};
	public enum AutoConfigError {
		PHONE_NOT_SUPPORTED,
		INTERRUPTED,
	};
	public enum BatteryStatus {
		LOW,
		CRITICALLY_LOW,
	};
	/**
	 * requestDisplayText drops ENTER_AMOUNT and ENTER_PIN, so the listener never receives those
	 * two values.
	 */
	public enum DisplayText {
		AMOUNT,
		AMOUNT_OK_OR_NOT,
		APPROVED,
		CALL_YOUR_BANK,
		CANCEL_OR_ENTER,
		CARD_ERROR,
		DECLINED,
		ENTER_AMOUNT,
		ENTER_PIN,
		INCORRECT_PIN,
		INSERT_CARD,
		NOT_ACCEPTED,
		PIN_OK,
		PLEASE_WAIT,
		PROCESSING_ERROR,
		REMOVE_CARD,
		USE_CHIP_READER,
		USE_MAG_STRIPE,
		TRY_AGAIN,
		REFER_TO_YOUR_PAYMENT_DEVICE,
		TRANSACTION_TERMINATED,
		TRY_ANOTHER_INTERFACE,
		ONLINE_REQUIRED,
		PROCESSING,
		WELCOME,
		PRESENT_ONLY_ONE_CARD,
		CAPK_LOADING_FAILED,
		LAST_PIN_TRY,
	};
	public enum ReferralResult {
		APPROVED,
		DECLINED,
	};
	public enum TerminalSettingStatus {
		SUCCESS,
		TAG_NOT_FOUND,
		LENGTH_INCORRECT,
		TLV_INCORRECT,
		TAG_INCORRECT,
	};
	/**
	 * Reported through onError. DEVICE_BUSY is used both for config mode and whenever deviceLink
	 * refuses a frame.
	 */
	public enum Error {
		UNKNOWN,
		CMD_NOT_AVAILABLE,
		TIMEOUT,
		DEVICE_RESET,
		DEVICE_BUSY,
		INPUT_OUT_OF_RANGE,
		INPUT_INVALID_FORMAT,
		INPUT_ZERO_VALUES,
		INPUT_INVALID,
		CASHBACK_NOT_SUPPORTED,
		CRC_ERROR,
		COMM_ERROR,
		VOLUME_WARNING_NOT_ACCEPTED,
	};

	/**
	 * Listens for ACTION_HEADSET_PLUG broadcasts and keeps the plug state that most local commands
	 * check first. On each broadcast it resets the session state and sets the music-stream volume.
	 * Being an inner class, it reaches the enclosing instance's fields (sessionKey, mainHandler,
	 * audioRouter) directly, besides the controller passed in.
	 */
	final class HeadsetPlugReceiver2 extends BroadcastReceiver {
		/**
		 * Stays false until a plug broadcast reports both a connection and a microphone; most
		 * local commands refuse with onNoDeviceDetected while it is false.
		 */
		private boolean headsetPlugged = false;
		private EmvSwipeController controller;

		private HeadsetPlugReceiver2(EmvSwipeController controller) {
			this.controller = controller;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// getExtras is read without a null check, so plug intents are expected to carry the
			// state and microphone extras.
			if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");
				// A plug counts only when both extras are non-zero. For example, state 1 with
				// microphone 0 gives false and takes the unplug branch below.
				headsetPlugged = (state != 0) && (microphone != 0);
				final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				if (headsetPlugged) {
					// Dropping the key makes the next ensureSessionKey call repeat the handshake
					// with whatever reader was just plugged in.
					sessionKey = null;
					applyConfig(false);
					controller.notifyDevicePlugged();
					// Output is enabled here only for the one model named in the check, because
					// startAudio has already enabled it for every device.
					if (Build.MODEL.equalsIgnoreCase("ME722")) {
						audioRouter.enableOutput();
					}
					// The volume goes to the stream maximum minus SharedState.volumeOffset, e.g.
					// maximum 15 and offset 2 give 13. With delayVolumeChange set, the change is
					// posted to run 300 ms later. Otherwise the model named in the next check gets
					// 0 instead.
					if (SharedState.delayVolumeChange) {
						mainHandler.postDelayed(new Runnable() {
							public final void run() {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedState.volumeOffset, 0);
							}
						}, 300);
					}
					else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
					else {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedState.volumeOffset, 0);
					}
				}
				else {
					// The controller reacts first; in remote mode this ends the remote session and
					// restarts local audio. The reset below then sets resetting, so frames still
					// arriving from the unplugged reader are ignored.
					controller.handleDeviceUnplugged();
					if (Build.MODEL.equalsIgnoreCase("ME722")) {
						audioRouter.disableOutput();
					}
					resetEmvSwipeController();
					// Mirror of the plug branch. The volume drops to 0, after 300 ms on a separate
					// thread when delayVolumeChange is set; otherwise the model named in the next
					// check is raised to its maximum instead.
					if (SharedState.delayVolumeChange) {
						new Thread(new Runnable() {
							public final void run() {
								try {
									Thread.sleep(300);
								}
								catch (InterruptedException ie) {
									ie.printStackTrace();
								}
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
							}
						}).start();
					}
					else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					}
					else {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
					// An auto-config run cannot go on without the reader, so it is stopped here.
					if (SharedState.configMode) {
						SharedState.stopAutoConfig();
					}
				}
			}
		}
	}

// PRIVATE
	
	private Context appContext;
	/**
	 * Static and replaced by each constructor call, so every instance works through the most
	 * recently built link, router and queue.
	 */
	private static DeviceLink deviceLink;
	private static AudioRouter audioRouter;
	private static CommandQueue commandQueue;
	
	/**
	 * Remote session used while remoteActive is set. connectRemote sets it to null first and waits
	 * until a new one exists.
	 */
	protected static DeviceSession delegate;
	/**
	 * Static like the link, so constructing another controller redirects every callback to the
	 * newest listener.
	 */
	private static EmvSwipeControllerListener listener;
	
	/**
	 * Created by the field initializer, so it posts to the looper of the thread that constructed
	 * the controller; every listener callback runs there.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Music-stream volume captured by startAudio and restored by the local branch of stopAudio.
	 */
	private int savedVolume = 0;
	private static HeadsetPlugReceiver2 headsetReceiver;

	
	/**
	 * Set by resetEmvSwipeController. While it is true, handleIncoming and dispatchResponse drop
	 * every frame; the next sendCommand clears it.
	 */
	private boolean resetting = false;
	
	/**
	 * Number of choices last passed to onRequestSelectApplication. It stays -1 until then, which
	 * puts every selectApplication index out of range.
	 */
	private int applicationCount = -1;
	/**
	 * True while the reader has asked for an amount that the app has not yet given. In that state
	 * a valid setAmount sends the transaction frame at once.
	 */
	private boolean awaitingAmount = false;
	/**
	 * Pending transaction values, filled by setAmount and read by buildTransactionData. Every send
	 * that uses them resets them to these defaults.
	 */
	private String amount = "0", cashbackAmount = "0", currencyCode = "";
	/**
	 * null means no amount has been stored; requestSetAmount and the startEmv variants branch on
	 * it.
	 */
	private TransactionType transactionType = null;
	
	/**
	 * Bytes that encryptData is sending in 240-byte chunks. chunkIndex counts the chunks already
	 * handed to a worker.
	 */
	private byte[] pendingData;
	private int chunkIndex = 0;
	
	/**
	 * Parallel arrays for a batch started by viposBatchExchangeApdu. viposIds[i] is the caller's
	 * key for viposApdus[i], viposIndex marks the entry in flight, and viposResults collects the
	 * replies by key.
	 */
	private int[] viposIds;
	private String[] viposApdus;
	private int viposIndex;
	private Hashtable<Integer, String> viposResults;
	
	/**
	 * sessionKey stays null until the handshake in ensureSessionKey completes. The startEmv
	 * variants compare its bytes to choose a frame layout.
	 */
	protected static byte[] firmwareTag = new byte[] {'C', 'B', '/', 'N', 'o', 'P', 'a'}, sessionKey = null;
	/**
	 * remoteActive routes the public methods to delegate. autoConfigRetry lets
	 * notifyAutoConfigError restart auto-config through the delegate once.
	 */
	protected static boolean remoteActive = false, autoConfigRetry = false;
	/**
	 * Last progress value reported while not in remote mode; startAutoConfig resets it to 0.
	 */
	protected static double autoConfigProgress = 0;
	
	protected static final byte[] headerBytes = new byte[] {(byte)0xe2, (byte)0x98, (byte)0xe2, (byte)0x31};
	/**
	 * Monitor that ensureSessionKey waits on. It is notified by setSessionKey and by the first
	 * 0xf1 status in handleIncoming.
	 */
	protected static final Object lock = new Object();
	/**
	 * Maps a four-digit currency code to its count of decimal digits. setAmount rejects codes
	 * missing from this table, while buildTransactionData falls back to 2 for them.
	 */
	private static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();

	/**
	 * pkcs7Padded records which sendApdu variant built the current 0x78 frame. awaitingResponse is
	 * set when the reader answers with status 0xf0 and cleared by the next send or incoming
	 * status.
	 */
	protected boolean pkcs7Padded = false, awaitingResponse = false;
	/**
	 * Read by notifyEmvCardDataResult to choose between returning the full card data and only the
	 * card number. getEmvCardData and getEmvCardNumber set it.
	 */
	boolean cardNumberOnly;
	
	static {
		
		// currency code -> number of decimal digits in an amount
		currencyDecimals.put("0108", 0);
		currencyDecimals.put("0152", 0);
		currencyDecimals.put("0174", 0);
		currencyDecimals.put("0262", 0);
		currencyDecimals.put("0324", 0);
		currencyDecimals.put("0352", 0);
		currencyDecimals.put("0392", 0);
		currencyDecimals.put("0410", 0);
		currencyDecimals.put("0548", 0);
		currencyDecimals.put("0600", 0);
		currencyDecimals.put("0646", 0);
		currencyDecimals.put("0704", 0);
		currencyDecimals.put("0800", 0);
		currencyDecimals.put("0940", 0);
		currencyDecimals.put("0950", 0);
		currencyDecimals.put("0952", 0);
		currencyDecimals.put("0953", 0);
		currencyDecimals.put("0974", 0);
		currencyDecimals.put("0990", 0);
		
		// Two-decimal group: buildTransactionData pads amounts in these codes to 10 integer digits
		// plus 2 fraction digits.
		currencyDecimals.put("0008", 2);
		currencyDecimals.put("0012", 2);
		currencyDecimals.put("0032", 2);
		currencyDecimals.put("0036", 2);
		currencyDecimals.put("0044", 2);
		currencyDecimals.put("0050", 2);
		currencyDecimals.put("0051", 2);
		currencyDecimals.put("0052", 2);
		currencyDecimals.put("0060", 2);
		currencyDecimals.put("0064", 2);
		currencyDecimals.put("0068", 2);
		currencyDecimals.put("0072", 2);
		currencyDecimals.put("0084", 2);
		currencyDecimals.put("0090", 2);
		currencyDecimals.put("0096", 2);
		currencyDecimals.put("0104", 2);
		currencyDecimals.put("0116", 2);
		currencyDecimals.put("0124", 2);
		currencyDecimals.put("0132", 2);
		currencyDecimals.put("0136", 2);
		currencyDecimals.put("0144", 2);
		currencyDecimals.put("0156", 2);
		currencyDecimals.put("0170", 2);
		currencyDecimals.put("0188", 2);
		currencyDecimals.put("0191", 2);
		currencyDecimals.put("0192", 2);
		currencyDecimals.put("0203", 2);
		currencyDecimals.put("0208", 2);
		currencyDecimals.put("0214", 2);
		currencyDecimals.put("0222", 2);
		currencyDecimals.put("0230", 2);
		currencyDecimals.put("0232", 2);
		currencyDecimals.put("0238", 2);
		currencyDecimals.put("0242", 2);
		currencyDecimals.put("0270", 2);
		currencyDecimals.put("0292", 2);
		currencyDecimals.put("0320", 2);
		currencyDecimals.put("0328", 2);
		currencyDecimals.put("0332", 2);
		currencyDecimals.put("0340", 2);
		currencyDecimals.put("0344", 2);
		currencyDecimals.put("0348", 2);
		currencyDecimals.put("0356", 2);
		currencyDecimals.put("0360", 2);
		currencyDecimals.put("0364", 2);
		currencyDecimals.put("0376", 2);
		currencyDecimals.put("0388", 2);
		currencyDecimals.put("0398", 2);
		currencyDecimals.put("0404", 2);
		currencyDecimals.put("0408", 2);
		currencyDecimals.put("0417", 2);
		currencyDecimals.put("0418", 2);
		currencyDecimals.put("0422", 2);
		currencyDecimals.put("0426", 2);
		currencyDecimals.put("0428", 2);
		currencyDecimals.put("0430", 2);
		currencyDecimals.put("0440", 2);
		currencyDecimals.put("0446", 2);
		currencyDecimals.put("0454", 2);
		currencyDecimals.put("0458", 2);
		currencyDecimals.put("0462", 2);
		currencyDecimals.put("0478", 2);
		currencyDecimals.put("0480", 2);
		currencyDecimals.put("0484", 2);
		currencyDecimals.put("0496", 2);
		currencyDecimals.put("0498", 2);
		currencyDecimals.put("0504", 2);
		currencyDecimals.put("0516", 2);
		currencyDecimals.put("0524", 2);
		currencyDecimals.put("0532", 2);
		currencyDecimals.put("0533", 2);
		currencyDecimals.put("0554", 2);
		currencyDecimals.put("0558", 2);
		currencyDecimals.put("0566", 2);
		currencyDecimals.put("0578", 2);
		currencyDecimals.put("0586", 2);
		currencyDecimals.put("0590", 2);
		currencyDecimals.put("0598", 2);
		currencyDecimals.put("0604", 2);
		currencyDecimals.put("0608", 2);
		currencyDecimals.put("0634", 2);
		currencyDecimals.put("0643", 2);
		currencyDecimals.put("0654", 2);
		currencyDecimals.put("0678", 2);
		currencyDecimals.put("0682", 2);
		currencyDecimals.put("0690", 2);
		currencyDecimals.put("0694", 2);
		currencyDecimals.put("0702", 2);
		currencyDecimals.put("0706", 2);
		currencyDecimals.put("0710", 2);
		currencyDecimals.put("0728", 2);
		currencyDecimals.put("0748", 2);
		currencyDecimals.put("0752", 2);
		currencyDecimals.put("0756", 2);
		currencyDecimals.put("0760", 2);
		currencyDecimals.put("0764", 2);
		currencyDecimals.put("0776", 2);
		currencyDecimals.put("0780", 2);
		currencyDecimals.put("0784", 2);
		currencyDecimals.put("0807", 2);
		currencyDecimals.put("0818", 2);
		currencyDecimals.put("0826", 2);
		currencyDecimals.put("0834", 2);
		currencyDecimals.put("0840", 2);
		currencyDecimals.put("0858", 2);
		currencyDecimals.put("0860", 2);
		currencyDecimals.put("0882", 2);
		currencyDecimals.put("0886", 2);
		currencyDecimals.put("0901", 2);
		currencyDecimals.put("0931", 2);
		currencyDecimals.put("0932", 2);
		currencyDecimals.put("0934", 2);
		currencyDecimals.put("0936", 2);
		currencyDecimals.put("0937", 2);
		currencyDecimals.put("0938", 2);
		currencyDecimals.put("0941", 2);
		currencyDecimals.put("0943", 2);
		currencyDecimals.put("0944", 2);
		currencyDecimals.put("0946", 2);
		currencyDecimals.put("0947", 2);
		currencyDecimals.put("0948", 2);
		currencyDecimals.put("0949", 2);
		currencyDecimals.put("0951", 2);
		currencyDecimals.put("0967", 2);
		currencyDecimals.put("0968", 2);
		currencyDecimals.put("0969", 2);
		currencyDecimals.put("0970", 2);
		currencyDecimals.put("0971", 2);
		currencyDecimals.put("0972", 2);
		currencyDecimals.put("0973", 2);
		currencyDecimals.put("0975", 2);
		currencyDecimals.put("0976", 2);
		currencyDecimals.put("0977", 2);
		currencyDecimals.put("0978", 2);
		currencyDecimals.put("0979", 2);
		currencyDecimals.put("0980", 2);
		currencyDecimals.put("0981", 2);
		currencyDecimals.put("0984", 2);
		currencyDecimals.put("0985", 2);
		currencyDecimals.put("0986", 2);
		currencyDecimals.put("0997", 2);
		currencyDecimals.put("0998", 2);
		
		// Three-decimal group: amounts get 9 integer and 3 fraction digits, and setAmount accepts
		// up to three digits after the point.
		currencyDecimals.put("0048", 3);
		currencyDecimals.put("0368", 3);
		currencyDecimals.put("0400", 3);
		currencyDecimals.put("0414", 3);
		currencyDecimals.put("0434", 3);
		currencyDecimals.put("0512", 3);
		currencyDecimals.put("0788", 3);
		
	} // static
	
// CONFIGURATION
	
	private static void applyConfig(boolean redetect) {
		// Snapshot the two settings before applyState may change them, so the router and the link
		// are touched only when their own setting actually changed.
		int audioMode = SharedState.audioMode;
		boolean detectionEnabled = SharedState.detectionEnabled;
		SharedState.applyState(redetect);
		// The null checks matter on the first construction, which runs this before deviceLink and
		// audioRouter exist.
		if ((audioRouter != null) && (audioMode != SharedState.audioMode)) {
			audioRouter.reconfigure();
		}
		if ((deviceLink != null) && (detectionEnabled != SharedState.detectionEnabled)) {
			deviceLink.refresh();
		}
	}
	
// REMOTE

	protected final void connectRemote() {
		// Cleared first, so the wait loop below cannot end on a previous session before the new
		// one is created.
		delegate = null;
		EmvSwipeController controller = this;
		ConnectWaiter waiter = new ConnectWaiter(this);
		// The switch runs on mainHandler's thread. Local audio is stopped while remoteActive is
		// still false, so stopAudio takes its local branch; only then are the flag set and the new
		// session started.
		mainHandler.post(new Runnable() {
			public final void run() {
				// In config mode, the first auto-config error from the new session is retried
				// instead of reported; see notifyAutoConfigError.
				if (SharedState.configMode) {
					autoConfigRetry = true;
				}
				controller.stopAudio();
				remoteActive = true;
				// The session gets the application context and the waiter, whose done flag ends
				// the wait loop below.
				delegate = new DeviceSession(controller.appContext, waiter);
				delegate.startAudio();
				// A configuration stored earlier in SharedState.pendingConfig is passed on to the
				// new session when it is not empty.
				if (!SharedState.pendingConfig.equals("")) {
					delegate.setConfig(SharedState.pendingConfig);
				}
			}
		});
		// Busy-waits in 10 ms steps until the session exists and the waiter reports done. Calling
		// this on mainHandler's own thread would block the posted task, and the loop would never
		// end.
		while ((delegate == null) || (!waiter.done)) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	} // connectRemote
	
// SEND COMMAND
	
	protected final boolean sendCommand(CommandFrame upEvent) {
		// Every send starts a fresh exchange: router retries reset, any pending 0xf0 wait dropped,
		// and a reset begun by resetEmvSwipeController ended, so incoming frames are handled
		// again. Returns false when deviceLink refuses the frame, which callers report as
		// DEVICE_BUSY.
		audioRouter.retryCount = 0;
		awaitingResponse = false;
		resetting = false;
		return deviceLink.send(upEvent);
	}
	
	/**
	 * Sends a one-byte reply frame with status 0x00. sendByteCommandInterrupt sends the same frame
	 * with status 0xf2, the status that handleIncoming answers with resetLink.
	 */
	protected static void sendByteCommand(byte d) {
		ResponseFrame downFrame = new ResponseFrame(d, (byte)0x00);
		deviceLink.send(downFrame);
	}

	protected static void sendByteCommandInterrupt(byte d) {
		ResponseFrame downFrame = new ResponseFrame(d, (byte)0xf2);
		deviceLink.send(downFrame);
	}

	/**
	 * Handles status frames from the reader. Most statuses end with acknowledge. The branches that
	 * return early have either acknowledged already (first 0xf1, 0xf5) or skip the acknowledgement
	 * on purpose (0xf4, and an 0xf1 that does not answer the last command). 0xf0 alone marks the
	 * reader as still working and is not acknowledged.
	 */
	protected final void handleIncoming(ResponseFrame downFrame) {
		awaitingResponse = false;
		if (!resetting) {
			// During auto-config only 0xf4 is acted on, by resetting the link; no acknowledgement
			// is sent.
			if (SharedState.configMode) {
				if (downFrame.getStatus() == (byte)0xf4) {
					deviceLink.resetLink();
				}
			}
			else {
				if (downFrame.getStatus() == (byte)0xf0) {
					awaitingResponse = true;
				}
				else {
					if (downFrame.getStatus() == (byte)0xf2) {
						deviceLink.resetLink();
					}
					else if (downFrame.getStatus() == (byte)0xf1) {
						// First 0xf1 arriving before any key: the handshake is finished with a
						// fixed three-byte key, and the thread blocked in ensureSessionKey is
						// woken.
						if (sessionKey == null) {
							deviceLink.acknowledge(downFrame);
							sessionKey = HexUtils.toBytes("000000");
							synchronized (lock) {
								lock.notify();
							}
							return;
						}
						else {
							// Once a key is set, 0xf1 is reported as CMD_NOT_AVAILABLE only when
							// it answers the command last sent. Otherwise the frame is ignored
							// without an acknowledgement.
							if (deviceLink.getLastCommand() == downFrame.getCommand()) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
							else {
								return;
							}
						}
					}
					else if (downFrame.getStatus() == (byte)0xf3) {
						notifyError(Error.TIMEOUT);
					}
					else if (downFrame.getStatus() == (byte)0xf4) {
						return;
					}
					else if (downFrame.getStatus() == (byte)0xf5) {
						notifyBatteryLow(BatteryStatus.LOW);
						deviceLink.acknowledge(downFrame);
						if (downFrame.getCommand() == 0x7a) {
							notifyWaitingForCard();
						}
						else if (downFrame.getCommand() == 0x7e) {
							notifyCancelCheckCardResult(true);
						}
						return;
					}
					else if (downFrame.getStatus() == (byte)0xf6) {
						notifyBatteryLow(BatteryStatus.CRITICALLY_LOW);
					}
					else {
						// Any other status: 0x7a is the command byte checkCard sends and 0x7e the
						// one cancelCheckCard sends. Their acknowledgements therefore become
						// onWaitingForCard and a successful cancel result.
						if (downFrame.getCommand() == 0x7a) {
							notifyWaitingForCard();
						}
						else if (downFrame.getCommand() == 0x7e) {
							notifyCancelCheckCardResult(true);
						}
					}
					deviceLink.acknowledge(downFrame);
				}
			}
		}
	} // handleIncoming
	
	/**
	 * Reports only the link's readiness; remoteActive and the headset state play no part.
	 */
	protected static boolean isConnected() {
		return deviceLink.isReady();
	}
	
// MINOR
	
	private void sendTransactionRequest() {
		// Guards run on the caller's thread, so failures are reported before any worker starts.
		if (!headsetReceiver.headsetPlugged) {
			notifyNoDeviceDetected(); return;
		}
		if (SharedState.configMode) {
			notifyError(Error.DEVICE_BUSY);
		}
		else {
			EmvSwipeController controller = this;
			// The handshake may block on lock, so sending happens on a worker. The pending amount
			// is cleared whether or not the send succeeded, so a later request needs another
			// setAmount.
			Thread thread = new Thread(new Runnable() {
				public final void run() {
					if (controller.ensureSessionKey()) {
						CommandFrame upEvent = new CommandFrame((byte)0x04, controller.buildTransactionData());
						controller.sendCommand(upEvent);
						controller.amount = "0";
						controller.cashbackAmount = "0";
						controller.transactionType = null;
						controller.currencyCode = "";
						controller.awaitingAmount = false;
					}
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Packs the pending values into 15 bytes: a 6-byte amount, a 6-byte cashback, a 2-byte
	 * currency code and one type byte. Each amount becomes 12 decimal digits, which
	 * HexUtils.toBytes packs two to a byte. Example with 2 decimals: "12.5" gives integer
	 * "0000000012" and fraction "50", so "000000001250" becomes 00 00 00 00 12 50. A null
	 * transactionType writes nothing and yields an empty array.
	 */
	protected final byte[] buildTransactionData() {
		String amount = this.amount, cashbackAmount = this.cashbackAmount, currencyCode = this.currencyCode;
		TransactionType transactionType = this.transactionType;
		// Currency codes missing from the table are treated as having 2 decimals.
		int decimals = 2;
		if (currencyDecimals.containsKey(currencyCode)) {
			decimals = currencyDecimals.get(currencyCode).intValue();
		}
		String amountIntegerStr, amountFractionStr;
		String cashbackAmountIntegerStr, cashbackAmountFractionStr;
		String currencyCodeStr;
		byte[] amountBytes;
		byte[] cashbackAmountBytes;
		byte[] currencyCodeBytes;
		byte[] transactionData;
		ByteArrayOutputStream transactionDataOS;
		int indexOfDot;
		// Precondition, kept by setAmount: at most 12 - decimals integer digits and at most
		// decimals fraction digits. The padding below only lengthens and never truncates.
		indexOfDot = amount.indexOf(".");
		if (indexOfDot == -1) {
			amountIntegerStr = amount;
			amountFractionStr = "";
		}
		else {
			amountIntegerStr = amount.substring(0, indexOfDot);
			amountFractionStr = amount.substring(indexOfDot + 1);
		}
		// Left-pads the integer part and right-pads the fraction, so the digits always total 12.
		// With 0 decimals, "1500" becomes "000000001500".
		while (amountIntegerStr.length() < (12 - decimals)) {
			amountIntegerStr = "0" + amountIntegerStr;
		}
		while (amountFractionStr.length() < decimals) {
			amountFractionStr = amountFractionStr + "0";
		}
		amountBytes = HexUtils.toBytes(amountIntegerStr + amountFractionStr);

		// Cashback goes through the same padding; "0" becomes 12 zeros.
		indexOfDot = cashbackAmount.indexOf(".");
		if (indexOfDot == -1) {
			cashbackAmountIntegerStr = cashbackAmount;
			cashbackAmountFractionStr = "";
		}
		else {
			cashbackAmountIntegerStr = cashbackAmount.substring(0, indexOfDot);
			cashbackAmountFractionStr = cashbackAmount.substring(indexOfDot + 1);
		}
		while (cashbackAmountIntegerStr.length() < (12 - decimals)) {
			cashbackAmountIntegerStr = "0" + cashbackAmountIntegerStr;
		}
		while (cashbackAmountFractionStr.length() < decimals) {
			cashbackAmountFractionStr = cashbackAmountFractionStr + "0";
		}
		cashbackAmountBytes = HexUtils.toBytes(cashbackAmountIntegerStr + cashbackAmountFractionStr);

		// Expected as four digits, which setAmount ensures, giving 2 bytes.
		currencyCodeStr = currencyCode;
		currencyCodeBytes = HexUtils.toBytes(currencyCodeStr);

		transactionDataOS = new ByteArrayOutputStream();
		// Every type except INQUIRY writes the same three fields and differs only in the final
		// byte.
		if (transactionType == TransactionType.GOODS) {
			transactionDataOS.write(amountBytes, 0, amountBytes.length);
			transactionDataOS.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			transactionDataOS.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			transactionDataOS.write(0x04);
		}
		else if (transactionType == TransactionType.SERVICES) {
			transactionDataOS.write(amountBytes, 0, amountBytes.length);
			transactionDataOS.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			transactionDataOS.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			transactionDataOS.write(0x08);
		}
		else if (transactionType == TransactionType.CASHBACK) {
			transactionDataOS.write(amountBytes, 0, amountBytes.length);
			transactionDataOS.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			transactionDataOS.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			transactionDataOS.write(0x02);
		}
		else if (transactionType == TransactionType.INQUIRY) {
			// INQUIRY sends 12 zero bytes in place of both amounts, whatever was stored.
			transactionDataOS.write(new byte[6], 0, 6);
			transactionDataOS.write(new byte[6], 0, 6);
			transactionDataOS.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			transactionDataOS.write(0x06);
		}
		else if (transactionType == TransactionType.TRANSFER) {
			transactionDataOS.write(amountBytes, 0, amountBytes.length);
			transactionDataOS.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			transactionDataOS.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			transactionDataOS.write(0x10);
		}
		else if (transactionType == TransactionType.PAYMENT) {
			transactionDataOS.write(amountBytes, 0, amountBytes.length);
			transactionDataOS.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			transactionDataOS.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			transactionDataOS.write(0x12);
		}
		else if (transactionType == TransactionType.REFUND) {
			transactionDataOS.write(amountBytes, 0, amountBytes.length);
			transactionDataOS.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			transactionDataOS.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			transactionDataOS.write(0x14);
		}
		transactionData = transactionDataOS.toByteArray();
		return transactionData;
	} // buildTransactionData
	
	/**
	 * Sends the chunk at chunkIndex: up to 240 bytes starting at chunkIndex*240, prefixed by
	 * sessionId, the total chunk count and the 1-based chunk number. Example with 500 bytes:
	 * chunks of 240, 240 and 20 are numbered 1, 2 and 3 of 3. A fourth call computes a length of
	 * -220 and sends nothing.
	 */
	protected final void sendNextDataChunk() {
		int length;
		if ((chunkIndex * 240 + 240) > pendingData.length) {
			length = pendingData.length - (chunkIndex * 240);
		}
		else {
			length = 240;
		}
		// A non-positive length means every chunk has been sent; an exact multiple such as 480
		// bytes ends with length 0.
		if (length > 0) {
			// The chunk is copied on the caller's thread, but chunkIndex advances only inside the
			// worker. The next call must therefore come after that worker has run, or it
			// recomputes the same offset.
			byte[] chunk = new byte[length];
			System.arraycopy(pendingData, chunkIndex * 240, chunk, 0, length);
			commandQueue.reset();
			EmvSwipeController controller = this;
			Thread thread = new Thread(new Runnable() {
				public final void run() {
					if (controller.ensureSessionKey()) {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						os.write(SharedState.sessionId);
						// The count uses ceil, so 481 bytes give 3 chunks and 480 give 2.
						os.write((int)Math.ceil(pendingData.length / 240.0));
						// Pre-increment: the first chunk goes out as number 1, and chunkIndex then
						// points at the next offset.
						os.write(++controller.chunkIndex);
						os.write(chunk, 0, length);
						if (!controller.sendCommand(new CommandFrame((byte)0x42, os.toByteArray()))) {
							notifyError(Error.DEVICE_BUSY);
						}
					}
					else {
						// If the handshake fails and remote mode has been switched on meanwhile,
						// CMD_NOT_AVAILABLE is reported, matching encryptData, which refuses
						// remote mode outright.
						if (remoteActive) {
							notifyError(Error.CMD_NOT_AVAILABLE);
						}
					}
				}
			});
			thread.start();
		}
	} // sendNextDataChunk
	
	/**
	 * Sends viposApdus[viposIndex] as a 0x76 frame: sessionId, 0x21, 0xff, two zero bytes, a
	 * 2-byte big-endian APDU length, then the APDU. viposExchangeApdu uses the same layout with
	 * 0x1b as the second byte.
	 */
	private void sendNextViposApdu() {
		if (!headsetReceiver.headsetPlugged) {
			notifyNoDeviceDetected(); return;
		}
		if (SharedState.configMode) {
			notifyError(Error.DEVICE_BUSY);
		}
		else {
			EmvSwipeController controller = this;
			Thread thread = new Thread(new Runnable() {
				public final void run() {
					if (controller.ensureSessionKey()) {
						commandQueue.reset();
						ByteArrayOutputStream messageOS = new ByteArrayOutputStream();
						byte[] commandApdu = HexUtils.toBytes(viposApdus[viposIndex]);
						messageOS.write(SharedState.sessionId);
						messageOS.write(0x21);
						messageOS.write(0xff);
						messageOS.write(0x00);
						messageOS.write(0x00);
						// Length split into high and low byte, e.g. a 261-byte APDU gives 01 05.
						messageOS.write((commandApdu.length >> 8) & 0xff);
						messageOS.write((commandApdu.length & 0xff));
						messageOS.write(commandApdu, 0, commandApdu.length);
						if (!controller.sendCommand(new CommandFrame((byte)0x76, messageOS.toByteArray()))) {
							notifyError(Error.DEVICE_BUSY);
						}
					}
					else {
						// If the controller has switched to remote mode meanwhile, the whole
						// stored batch is handed to the delegate, not just the current entry.
						if (remoteActive) {
							delegate.viposBatchExchangeApdu(viposCommands);
						}
					}
				}
			});
			thread.start();
		}
	} // sendNextViposApdu
	
	/**
	 * Last batch given to viposBatchExchangeApdu, kept so that a worker can forward it to the
	 * delegate.
	 */
	protected Hashtable<Integer, String[]> viposCommands;
	/**
	 * Stores one reply under the caller's key, then either sends the next entry or, after the last
	 * one, reports the whole table. Example with keys 2 and 5: the first reply is stored under 2
	 * and the second APDU is sent; the second reply is stored under 5 and both are reported.
	 */
	protected final void storeViposResult(String resultTlv) {
		viposResults.put(viposIds[viposIndex], resultTlv);
		viposIndex++;
		if (viposIndex < viposApdus.length) {
			sendNextViposApdu();
		}
		else {
			notifyViposBatchExchangeApduResult(viposResults);
		}
	}
	
	/**
	 * Runs the handshake once per key. It sends command byte 0x50 with sessionId, 0x00, 0xfa and
	 * blocks until setSessionKey or the first 0xf1 status notifies lock. The send happens inside
	 * the synchronized block, and the reply cannot notify before wait releases the monitor, so the
	 * wakeup cannot be lost. Callers run this on worker threads because it blocks.
	 */
	protected final boolean ensureSessionKey() {
		if (sessionKey == null) {
			CommandFrame upEvent;
			byte[] loadPublicKeyData;
			loadPublicKeyData = new byte[] {SharedState.sessionId, 0x00, (byte)0xfa};
			upEvent = new CommandFrame((byte)0x50, loadPublicKeyData);
			synchronized (lock) {
				if (!sendCommand(upEvent)) {
					notifyError(Error.DEVICE_BUSY); return false;
				}
				try {
					// An interrupt just ends the wait; the result then depends only on whether a
					// key arrived.
					lock.wait();
				}
				catch (InterruptedException ie) {
				}
			}
		}
		// With a key already set, this returns true at once without touching the link.
		return sessionKey != null;
	}
	
// MAJOR
	
	protected final boolean sendDeviceInfoRequest() {
		if (!headsetReceiver.headsetPlugged) {
			notifyNoDeviceDetected(); return false;
		}
		commandQueue.reset();
		EmvSwipeController controller = this;
		Thread thread = new Thread(new Runnable() {
			public final void run() {
				if (controller.ensureSessionKey()) {
					CommandFrame upEvent = new CommandFrame((byte)0x08, new byte[] {SharedState.sessionId});
					if (!controller.sendCommand(upEvent)) {
						notifyError(Error.DEVICE_BUSY);
					}
				}
			}
		});
		thread.start();
		return true;
	}
	
	/**
	 * Sends sessionId followed by the payload bytes as command byte 0x4a. The return value follows
	 * the same rule as sendDeviceInfoRequest.
	 */
	protected final boolean sendPayload(final byte[] payload) {
		if (!headsetReceiver.headsetPlugged) {
			notifyNoDeviceDetected(); return false;
		}
		commandQueue.reset();
		EmvSwipeController controller = this;
		Thread thread = new Thread(new Runnable() {
			public final void run() {
				if (controller.ensureSessionKey()) {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					os.write(SharedState.sessionId);
					os.write(payload, 0, payload.length);
					CommandFrame upEvent = new CommandFrame((byte)0x4a, os.toByteArray());
					if (!controller.sendCommand(upEvent)) {
						notifyError(Error.DEVICE_BUSY);
					}
				}
			}
		});
		thread.start();
		return true;
	}
	
// CALLBACKS FROM FRAMES
	
	protected final void setSessionKey(byte[] key) {
		sessionKey = key;
		applyConfig(false);
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Queues a decoded frame on commandQueue. Frames with command 0x4e are dropped unless
	 * deviceLink reports no last command (-1). The link is cleared when the frame starts a new
	 * command or carries no payload, and kept when it continues the command already queued.
	 */
	protected final void dispatchResponse(final CommandFrame frame) {
		if (!resetting) {
			if ((frame.getCommand() != 0x4e) || (deviceLink.getLastCommand() == -1)) {
				if ((commandQueue.lastCommand() != frame.getCommand()) || (frame.getPayloadLength() == 0)) {
					deviceLink.clear();
				}
				commandQueue.push(frame);
			}
		}
	}
	
// CALLBACKS
	
	protected final void notifyWaitingForCard() {
		// Like the other notify and request methods, this only posts the listener call to
		// mainHandler, so no callback runs on the thread that produced it.
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onWaitingForCard();
			}
		});
	}
	
	/**
	 * Shorthand for the same callback with null decode data.
	 */
	protected final void notifyCheckCardResult(CheckCardResult checkCardResult) {
		notifyCheckCardResultWithData(checkCardResult, null);
	}
	
	protected final void notifyEncryptPinResult(String pinBlockForOnlinePin, String sessionKey) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEncryptPinResult(pinBlockForOnlinePin, sessionKey);
			}
		});
	}
	
	protected final void notifyEncryptDataResult(String encryptedData, String sessionKey) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEncryptDataResult(encryptedData, sessionKey);
			}
		});
	}
	
	protected final void notifyCheckCardResultWithData(final CheckCardResult checkCardResult, final Hashtable<String, String> decodeData) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnCheckCardResult(checkCardResult, decodeData);
			}
		});
	}
	
	protected final void notifyCancelCheckCardResult(final boolean isSuccess) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnCancelCheckCardResult(isSuccess);
			}
		});
	}
	
	/**
	 * Deprecated path; passes an empty error message.
	 */
	protected final void notifyStartEmvResult(final StartEmvResult startEmvResult) {
		notifyStartEmvResultWithData(startEmvResult, "");
	}
	
	protected final void notifyStartEmvResultWithData(final StartEmvResult startEmvResult, final String errorMessage) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnStartEmvResult(startEmvResult, errorMessage);
			}
		});
	}
	
	/**
	 * During auto-config the reply is consumed here: the link is cleared, config mode is set
	 * again, and the listener hears nothing.
	 */
	protected final void notifyDeviceInfo(final Hashtable<String, String> decodeData) {
		if (SharedState.configMode) {
			deviceLink.clear();
			SharedState.setConfigMode(true);
		}
		else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onReturnDeviceInfo(decodeData);
				}
			});
		}
	}

	protected final void notifyTransactionResult(final TransactionResult transactionResult, final Hashtable<String, String> decodeData) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnTransactionResult(transactionResult, decodeData);
			}
		});
	}
	
	protected final void notifyBatchData(final String tlv) {
		// The full TLV is logged through Logger2 before delivery.
		Logger2.log("onReturnBatchData: " + tlv);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnBatchData(tlv);
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected final void notifyTransactionLog(final String tlv) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnTransactionLog(tlv);
			}
		});
	}
	
	protected final void notifyReversalData(final String tlv) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnReversalData(tlv);
			}
		});
	}
	
	protected final void notifyPowerOnIccResult(final boolean isSuccess, final String ksn, final String atr, final int atrLength) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnPowerOnIccResult(isSuccess, ksn, atr, atrLength);
			}
		});
	}
	
	protected final void notifyPowerOffIccResult(final boolean isSuccess) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnPowerOffIccResult(isSuccess);
			}
		});
	}
	
	protected final void notifyApduResult(final boolean isSuccess, final String apduResponse, final int apduResponseLength) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnApduResult(isSuccess, apduResponse, apduResponseLength);
			}
		});
	}
	
	protected final void notifyApduResultWithPkcs7Padding(final boolean isSuccess, final String apduResponse) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnApduResultWithPkcs7Padding(isSuccess, apduResponse);
			}
		});
	}
	
	protected final void notifyViposExchangeApduResult(final String result) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnViposExchangeApduResult(result);
			}
		});
	}
	
	protected final void notifyViposBatchExchangeApduResult(final Hashtable<Integer, String> apduResults) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnViposBatchExchangeApduResult(apduResults);
			}
		});
	}
	
	/**
	 * With cardNumberOnly set, the TLV is decoded and only its maskedPAN value is returned, with
	 * every f or F turned into X and trailing X removed. Example: "123456FFFFFF7890FF" becomes
	 * "123456XXXXXX7890". A failed read or a missing maskedPAN gives an empty string.
	 */
	protected final void notifyEmvCardDataResult(final boolean isSuccess, final String cardData) {
		if (!cardNumberOnly) {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onReturnEmvCardDataResult(isSuccess, cardData);
				}
			});
		}
		else {
			mainHandler.post(new Runnable() {
				public final void run() {
					if (isSuccess) {
						Hashtable<String, String> emvData = decodeTlv(cardData);
						String maskedPAN = emvData.get("maskedPAN");
						String cardNumber = (maskedPAN == null) ? "" : maskedPAN;
						cardNumber = cardNumber.replaceAll("f", "X");
						cardNumber = cardNumber.replaceAll("F", "X");
						while (cardNumber.endsWith("X")) {
							cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
						}
						listener.onReturnEmvCardNumber(cardNumber);
					}
					else {
						listener.onReturnEmvCardNumber("");
					}
				}
			});
		}
	}
	
	protected final void notifyEmvCardNumber(final String cardNumber) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEmvCardNumber(cardNumber);
			}
		});
	}
	
	protected final void notifyPowerOnNfcResult(final boolean isSuccess, final String atr, final int atrLength) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnPowerOnNfcResult(isSuccess, atr, atrLength);
			}
		});
	}
	
	protected final void notifyPowerOffNfcResult(final boolean isSuccess) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnPowerOffNfcResult(isSuccess);
			}
		});
	}
	
	protected final void notifyNfcDataResult(final NfcDataExchangeStatus nfcDataExchangeStatus, final String atr, final int atrLength) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnNfcDataResult(nfcDataExchangeStatus, atr, atrLength);
			}
		});
	}
	
	/**
	 * Posts an empty task; no listener method is called.
	 */
	protected final void notifyIgnored() {
		mainHandler.post(new Runnable() {
			public final void run() {
			}
		});
	}
	
	protected final void notifyKsn(final Hashtable<String, String> ksnData) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnKsn(ksnData);
			}
		});
	}
	
	protected final void notifyUpdateTerminalSettingResult(final TerminalSettingStatus terminalSettingStatus) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnUpdateTerminalSettingResult(terminalSettingStatus);
			}
		});
	}
	
	protected final void notifyReadTerminalSettingResult(final TerminalSettingStatus terminalSettingStatus, final String data) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnReadTerminalSettingResult(terminalSettingStatus, data);
			}
		});
	}
	
	/**
	 * Records how many applications were offered, so that selectApplication can bound its index.
	 */
	protected final void notifyRequestSelectApplication(final ArrayList<String> terminalSettingStatus) {
		applicationCount = terminalSettingStatus.size();
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestSelectApplication(terminalSettingStatus);
			}
		});
	}
	
	/**
	 * If setAmount has already stored an amount, the reader's request is answered at once.
	 * Otherwise awaitingAmount makes the next valid setAmount send it.
	 */
	protected final void requestSetAmount() {
		if (transactionType != null) {
			sendTransactionRequest();
		}
		else {
			awaitingAmount = true;
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onRequestSetAmount();
				}
			});
		}
	}
	
	protected final void requestPinEntry() {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestPinEntry();
			}
		});
	}
	
	protected final void requestVerifyId(final String language) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestVerifyID(language);
			}
		});
	}
	
	protected final void requestCheckServerConnectivity() {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestCheckServerConnectivity();
			}
		});
	}
	
	protected final void requestOnlineProcess(final String data) {
		mainHandler.post(new Runnable() {
			public final void run() {
				// The online-process TLV is logged through Logger2 on mainHandler's thread, just
				// before delivery.
				Logger2.log("onRequestOnlineProcess: " + data);
				listener.onRequestOnlineProcess(data);
			}
		});
	}
	
	protected final void requestTerminalTime() {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestTerminalTime();
			}
		});
	}
	
	protected final void requestDisplayText(final DisplayText displayText) {
		// ENTER_AMOUNT and ENTER_PIN are dropped here; the listener is not told of them.
		if ((displayText == DisplayText.ENTER_AMOUNT) || (displayText == DisplayText.ENTER_PIN)) {
		}
		else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onRequestDisplayText(displayText);
				}
			});
		}
	}
	
	protected final void requestClearDisplay() {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestClearDisplay();
			}
		});
	}
	
	protected final void requestReferProcess(final String message) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestReferProcess(message);
			}
		});
	}
	
	protected final void requestAdviceProcess(final String message) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestAdviceProcess(message);
			}
		});
	}
	
	protected final void requestFinalConfirm() {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestFinalConfirm();
			}
		});
	}
	
	/**
	 * Progress is stored only in local mode; the listener is told in both modes.
	 */
	protected final void notifyAutoConfigProgress(final double percentage) {
		if (!remoteActive) {
			autoConfigProgress = percentage;
		}
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onAutoConfigProgressUpdate(percentage);
			}
		});
	}
	
	protected final void notifyAutoConfigCompleted(final boolean isDefaultConfig, final String modelName) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onAutoConfigCompleted(isDefaultConfig, modelName);
			}
		});
	}
	
	protected final void notifyAutoConfigError(final AutoConfigError autoConfigError) {
		// After connectRemote has set autoConfigRetry, the first error restarts auto-config on the
		// delegate instead of reaching the listener. The flag is cleared, so a second error is
		// reported.
		if (autoConfigRetry) {
			autoConfigRetry = false;
			delegate.startAutoConfig();
		}
		else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onAutoConfigError(autoConfigError);
				}
			});
		}
	}
	
	protected final void notifyBatteryLow(final BatteryStatus batteryStatus) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onBatteryLow(batteryStatus);
			}
		});
	}
	
	protected final void notifyNoDeviceDetected() {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onNoDeviceDetected();
			}
		});
	}
	
	protected final void notifyDevicePlugged() {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onDevicePlugged();
			}
		});
	}
	
	protected final void handleDeviceUnplugged() {
		// In remote mode an unplug ends the remote session and restarts local audio. remoteActive
		// is cleared first so that startAudio takes its local branch. Only in local mode does the
		// listener get onDeviceUnplugged.
		if (remoteActive) {
			remoteActive = false;
			delegate.stopAudio();
			startAudio();
		}
		else {
			deviceLink.clear();
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onDeviceUnplugged();
				}
			});
		}
	}
	
	protected final void notifyDeviceHere(final boolean isHere) {
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onDeviceHere(isHere);
			}
		});
	}
	
	protected final void notifyError(final Error errorState) {
		// A communication error also clears the link before the listener is told.
		if (errorState == Error.COMM_ERROR) {
			deviceLink.clear();
		}
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onError(errorState);
			}
		});
	}
	
	protected final void notifyPowerDown() {
		// In config mode a power-down just leaves config mode; the listener hears of it only
		// outside that mode.
		if (SharedState.configMode) {
			SharedState.setConfigMode(false);
		}
		else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onPowerDown();
				}
			});
		}
	}
	
	/**
	 * Same as notifyIgnored: an empty task with no callback.
	 */
	protected final void notifyIgnoredAlt() {
		mainHandler.post(new Runnable() {
			public final void run() {
			}
		});
	}
	
// MINOR
	
	public void getDeviceInfo() {
		// Pattern shared by most public methods. Remote mode forwards to delegate. Locally the
		// method checks the headset, refuses in config mode, resets the queue, then on a worker
		// runs the handshake and sends one frame, here 0x08 with sessionId. If the handshake fails
		// and remote mode has been switched on meanwhile, the request goes to the delegate.
		if (remoteActive) {
			delegate.getDeviceInfo();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x08, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.getDeviceInfo();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // getDeviceInfo
	
	/**
	 * Validates and stores an amount for the next transaction frame. It is sent at once only if
	 * the reader is already waiting for it. Returns false after reporting an error, true once the
	 * values are stored.
	 */
	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
		if (!remoteActive) {
			// Null or empty amounts count as "0", and a comma separator is accepted, e.g. "12,50"
			// becomes "12.50".
			if ((amount == null) || (amount.equals(""))) amount = "0";
			if ((cashbackAmount == null) || (cashbackAmount.equals(""))) cashbackAmount = "0";
			amount = amount.replaceAll(",", ".");
			cashbackAmount = cashbackAmount.replaceAll(",", ".");
			// The currency code is left-padded to four digits, e.g. "52" to "0052", and must
			// convert to exactly 2 bytes; anything else fails with INPUT_INVALID.
			while (currencyCode.length() < 4) {
				currencyCode = "0" + currencyCode;
			}
			try {
				byte[] currencyCodeData = HexUtils.toBytes(currencyCode);
				if (currencyCodeData.length != 2) {
					notifyError(Error.INPUT_INVALID); return false;
				}
			}
			catch (Exception e) {
				notifyError(Error.INPUT_INVALID); return false;
			}
			if (transactionType == null) {
				notifyError(Error.INPUT_INVALID); return false;
			}
			// Only codes in currencyDecimals are accepted; any other code fails with
			// INPUT_INVALID.
			if (currencyDecimals.containsKey(currencyCode)) {
				int decimals = currencyDecimals.get(currencyCode);
				String decimalStr;
				double amountDouble;
				double cashbackAmountDouble;
				// The pattern allows 1 to 12 - decimals integer digits and an optional point with
				// 1 to decimals fraction digits. With 2 decimals it is \d{1,10}(\.\d{1,2})?, so
				// "1234.5" passes and "1234.567" fails. With 0 decimals no point is allowed, so
				// "10.5" fails.
				if (decimals > 0) {
					decimalStr = "\\d{1," + (12 - decimals) + "}(\\.\\d{1," + decimals + "})?";
				}
				else {
					decimalStr = "\\d{1,12}";
				}
				if (!Pattern.matches(decimalStr, amount)) {
					notifyError(Error.INPUT_INVALID_FORMAT); return false;
				}
				amountDouble = Double.parseDouble(amount);
				
				if (!Pattern.matches(decimalStr, cashbackAmount)) {
					notifyError(Error.INPUT_INVALID_FORMAT); return false;
				}
				cashbackAmountDouble = Double.parseDouble(cashbackAmount);
				
				// Purchase-like types need a positive amount and no cashback. CASHBACK needs both
				// values positive. INQUIRY is checked only for format.
				if ((transactionType == TransactionType.GOODS) || (transactionType == TransactionType.SERVICES) || (transactionType == TransactionType.TRANSFER) || (transactionType == TransactionType.PAYMENT) || (transactionType == TransactionType.REFUND)) {
					if (amountDouble <= 0) {
						notifyError(Error.INPUT_INVALID); return false;
					}
					if (cashbackAmountDouble > 0) {
						notifyError(Error.CASHBACK_NOT_SUPPORTED); return false;
					}
				}
				else if (transactionType == TransactionType.CASHBACK) {
					if (amountDouble <= 0) {
						notifyError(Error.INPUT_INVALID); return false;
					}
					if (cashbackAmountDouble <= 0) {
						notifyError(Error.INPUT_INVALID); return false;
					}
				}
				// Zero values are stored as "0", so "0.00" and "0" build the same frame.
				this.amount = (amountDouble == 0) ? "0" : amount;
				this.cashbackAmount = (cashbackAmountDouble == 0) ? "0" : cashbackAmount;
				this.currencyCode = currencyCode;
				this.transactionType = transactionType;
				// Answers a reader request that requestSetAmount recorded.
				if (awaitingAmount) {
					sendTransactionRequest();
				}
				return true;
			}
			else {
				notifyError(Error.INPUT_INVALID); return false;
			}
		}
		else { // remoteActive
			// Remote mode passes the raw strings without the local checks, mapping the type onto
			// the session's own enum.
			Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
			dataEntry.put("amount", amount);
			dataEntry.put("cashbackAmount", cashbackAmount);
			dataEntry.put("currencyCode", currencyCode);
			switch (transactionType) {
				case GOODS:
					dataEntry.put("transactionType", DeviceSession.TransactionType.GOODS);
					break;
				case SERVICES:
					dataEntry.put("transactionType", DeviceSession.TransactionType.SERVICES);
					break;
				case CASHBACK:
					dataEntry.put("transactionType", DeviceSession.TransactionType.CASHBACK);
					break;
				case INQUIRY:
					dataEntry.put("transactionType", DeviceSession.TransactionType.INQUIRY);
					break;
				case TRANSFER:
					dataEntry.put("transactionType", DeviceSession.TransactionType.TRANSFER);
					break;
				case PAYMENT:
					dataEntry.put("transactionType", DeviceSession.TransactionType.PAYMENT);
					break;
				case REFUND:
					dataEntry.put("transactionType", DeviceSession.TransactionType.REFUND);
					break;
				default:
					notifyError(Error.INPUT_INVALID); return false;
			}
			return delegate.setAmount(dataEntry);
		}
	} // setAmount
	
	/**
	 * Clears the pending amount and tells the reader with command byte 0x04 and payload 0xf4.
	 * Unlike most commands, it sends on the caller's thread without running the handshake.
	 */
	public void cancelSetAmount() {
		if (remoteActive) {
			delegate.cancelSetAmount();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				awaitingAmount = false;
				amount = "0";
				cashbackAmount = "0";
				currencyCode = "";
				transactionType = null;
				CommandFrame upEvent = new CommandFrame((byte)0x04, new byte[] {(byte)0xf4});
				if (!sendCommand(upEvent)) {
					notifyError(Error.DEVICE_BUSY);
				}
			}
		}
	}
	
	/**
	 * Starts card detection with command byte 0x7a and only sessionId. The remote session is asked
	 * for MSR_ICC_NFC mode.
	 */
	public void checkCard() {
		if (remoteActive) {
			Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
			dataEntry.put("checkCardMode", DeviceSession.CheckCardMode.MSR_ICC_NFC);
			delegate.checkCard(dataEntry);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x7a, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
								dataEntry.put("checkCardMode", DeviceSession.CheckCardMode.MSR_ICC_NFC);
								delegate.checkCard(dataEntry);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // checkCard
	
	/**
	 * The remote form copies only the three recognised keys that are present. The local form needs
	 * checkCardTimeout as an integer.
	 */
	public void checkCard(Hashtable<String, String> checkCardParams) {
		if (remoteActive) {
			Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
			dataEntry.put("checkCardMode", DeviceSession.CheckCardMode.MSR_ICC_NFC);
			if (checkCardParams.containsKey("checkCardTimeout")) dataEntry.put("checkCardTimeout", checkCardParams.get("checkCardTimeout"));
			if (checkCardParams.containsKey("orderID")) dataEntry.put("orderID", checkCardParams.get("orderID"));
			if (checkCardParams.containsKey("randomNumber")) dataEntry.put("randomNumber", checkCardParams.get("randomNumber"));
			delegate.checkCard(dataEntry);
		}
		else {
			int checkCardTimeout = -1;
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				final String checkCardTimeoutStr = checkCardParams.get("checkCardTimeout");
				final String orderID = checkCardParams.get("orderID");
				final String randomNumber = checkCardParams.get("randomNumber");
				if ((randomNumber != null) && ((checkCardTimeoutStr == null) || (randomNumber == null))) {
					notifyError(Error.INPUT_INVALID); return;
				}
				try {
					// A missing or non-numeric timeout makes parseInt throw, which is reported as
					// INPUT_INVALID.
					checkCardTimeout = Integer.parseInt(checkCardTimeoutStr);
				}
				catch (Exception e) {
					notifyError(Error.INPUT_INVALID); return;
				}
				
				// The timeout must fit the two bytes it is sent in: 1 to 65535.
				if ((checkCardTimeout <= 0) || (checkCardTimeout > 65535)) {
					notifyError(Error.INPUT_OUT_OF_RANGE); return;
				}
				
				commandQueue.reset();
				EmvSwipeController controller = this;
				final int finalCheckCardTimeout = checkCardTimeout;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							// Payload: sessionId, a 2-byte big-endian timeout, then orderID and
							// randomNumber, each as a length byte plus its bytes, or a single 0
							// when absent. Example: timeout 30 gives 00 1e.
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] randomNumberData;
							os.write(SharedState.sessionId);
							os.write((byte)(finalCheckCardTimeout >> 8));
							os.write((byte)finalCheckCardTimeout);
							if (orderID != null) {
								byte[] orderIDData = HexUtils.toBytes(orderID);
								os.write(orderIDData.length);
								os.write(orderIDData, 0, orderIDData.length);
							}
							else {
								os.write(0);
							}
							if (randomNumber != null) {
								randomNumberData = HexUtils.toBytes(randomNumber);
								os.write(randomNumberData.length);
								os.write(randomNumberData, 0, randomNumberData.length);
							}
							else {
								os.write(0);
							}
							CommandFrame upEvent = new CommandFrame((byte)0x7a, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
								dataEntry.put("checkCardMode", DeviceSession.CheckCardMode.MSR_ICC_NFC);
								if (checkCardTimeoutStr != null) dataEntry.put("checkCardTimeout", checkCardTimeoutStr);
								if (orderID != null) dataEntry.put("orderID", orderID);
								if (randomNumber != null) dataEntry.put("randomNumber", randomNumber);
								delegate.checkCard(dataEntry);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // checkCard
	
	/**
	 * Asks the reader to stop waiting for a card with command byte 0x7e. handleIncoming turns the
	 * acknowledgement of 0x7e into a successful cancel result.
	 */
	public void cancelCheckCard() {
		if (remoteActive) {
			delegate.cancelCheckCard();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x7e, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.cancelCheckCard();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // cancelCheckCard
	
	/**
	 * Local only; remote mode reports CMD_NOT_AVAILABLE. Checks a 13 to 19 character PAN and a 4
	 * to 12 character PIN, pads them with trailing zeros to 20 and 12 characters, and sends
	 * command byte 0x40. The payload is sessionId, PAN length, 10 PAN bytes, PIN length and 6 PIN
	 * bytes.
	 */
	public void encryptPin(String pin, String pan) {
		int panLength = 0, pinLength = 0;
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				panLength = pan.length();
				pinLength = pin.length();
				if ((panLength < 13) || (panLength > 19)) {
					notifyError(Error.INPUT_INVALID); return;
				}
				if ((pinLength < 4) || (pinLength > 12)) {
					notifyError(Error.INPUT_INVALID); return;
				}
				// Example: a 16-digit PAN gets four zeros, and PIN "1234" becomes "123400000000".
				// The length bytes still carry the original 16 and 4.
				while (pan.length() < 20) {
					pan += "0";
				}
				while (pin.length() < 12) {
					pin += "0";
				}
				EmvSwipeController controller = this;
				final String panValue = pan, pinValue = pin;
				final int finalPanLength = panLength, finalPinLength = pinLength;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							// HexUtils.toBytes packs two characters per byte, so 20 PAN characters
							// give 10 bytes and 12 PIN characters give 6.
							byte[] pan = HexUtils.toBytes(panValue), pin = HexUtils.toBytes(pinValue);
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write(SharedState.sessionId);
							os.write(finalPanLength);
							os.write(pan, 0, pan.length);
							os.write(finalPinLength);
							os.write(pin, 0, pin.length);
							CommandFrame upEvent = new CommandFrame((byte)0x40, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // encryptPin
	
	/**
	 * Local only. The hex string must have a length that is a multiple of 16 characters, i.e. 8
	 * bytes. It is stored in pendingData and sent in 240-byte chunks, beginning with the first.
	 */
	public void encryptData(String data) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				if ((data.length() % 16) != 0) {
					notifyError(Error.INPUT_INVALID); return;
				}
				pendingData = HexUtils.toBytes(data);
				// Restarts numbering; sendNextDataChunk uses chunkIndex both as the offset and as
				// the source of the chunk number it sends.
				chunkIndex = 0;
				sendNextDataChunk();
			}
		}
	} // encryptData
	
	/**
	 * Starts the transaction flow with command byte 0x86 and payload sessionId plus 0x00 for START
	 * or 0x01 for START_WITH_FORCE_ONLINE. No terminal time or amount is sent.
	 */
	public void startEmv(EmvOption emvOption) {
		if (remoteActive) {
			Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
			switch (emvOption) {
				case START:
					dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START);
					break;
				case START_WITH_FORCE_ONLINE:
					dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START_WITH_FORCE_ONLINE);
					break;
				default:
					notifyError(Error.INPUT_INVALID);
			}
			delegate.startEmv(dataEntry);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						boolean success = true;
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent;
							if (emvOption == EmvOption.START) {
								upEvent = new CommandFrame((byte)0x86, new byte[] {SharedState.sessionId, 0x00});
								success = controller.sendCommand(upEvent);
							}
							else if (emvOption == EmvOption.START_WITH_FORCE_ONLINE) {
								upEvent = new CommandFrame((byte)0x86, new byte[] {SharedState.sessionId, 0x01});
								success = controller.sendCommand(upEvent);
							}
							else {
								notifyError(Error.INPUT_INVALID);
								return;
							}
							if (!success) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
								switch (emvOption) {
									case START:
										dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START);
										break;
									case START_WITH_FORCE_ONLINE:
										dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START_WITH_FORCE_ONLINE);
										break;
									default:
										notifyError(Error.INPUT_INVALID);
								}
								delegate.startEmv(dataEntry);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // startEmv
	
	public void startEmv(EmvOption emvOption, String terminalTimeStr) {
		byte[] terminalTime;
		if (remoteActive) {
			Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
			switch (emvOption) {
				case START:
					dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START);
					break;
				case START_WITH_FORCE_ONLINE:
					dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START_WITH_FORCE_ONLINE);
					break;
				default:
					notifyError(Error.INPUT_INVALID);
			}
			dataEntry.put("terminalTime", terminalTimeStr);
			delegate.startEmv(dataEntry);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				// The terminal time must be 12 characters. Each pair is parsed in decimal into one
				// byte, so "123456789012" gives 0c 22 38 4e 5a 0c; a non-digit pair fails with
				// INPUT_INVALID_FORMAT.
				if (terminalTimeStr.length() != 12) {
					notifyError(Error.INPUT_INVALID_FORMAT); return;
				}
				try {
					terminalTime = new byte[terminalTimeStr.length() / 2];
					// The pairs start at 0, 2, …, 10, giving six bytes.
					for (int i = 0; i < terminalTimeStr.length() - 1; i += 2) {
						terminalTime[i/2] = (byte)Integer.parseInt(terminalTimeStr.substring(i, i + 2));
					}
				}
				catch (Exception e) {
					notifyError(Error.INPUT_INVALID_FORMAT); return;
				}
				EmvSwipeController controller = this;
				final byte[] finalTerminalTime = terminalTime;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						boolean success = true;
						if (controller.ensureSessionKey()) {
							commandQueue.reset();
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write(SharedState.sessionId);
							// Any option other than START writes 0x01.
							if (emvOption == EmvOption.START) {
								os.write(0x00);
							}
							else {
								os.write(0x01);
							}
							// Keys at or above 07 09 63, compared byte by byte, use command byte
							// 0x87 with the terminal time. If setAmount stored an amount, a 0x01
							// flag and the 15 transaction bytes follow and the stored amount is
							// cleared; otherwise a 0x00 flag follows. Lower keys get 0x86 with
							// only sessionId and option, and the time is not sent.
							if (compareBytes(sessionKey, HexUtils.toBytes("070963")) >= 0) {
								os.write(finalTerminalTime, 0, finalTerminalTime.length);
								if (controller.transactionType != null) {
									os.write(0x01);
									byte[] transactionData = controller.buildTransactionData();
									os.write(transactionData, 0, transactionData.length);
									controller.amount = "0";
									controller.cashbackAmount = "0";
									controller.transactionType = null;
									controller.currencyCode = "";
									controller.awaitingAmount = false;
								}
								else {
									os.write(0x00);
								}
								CommandFrame upEvent = new CommandFrame((byte)0x87, os.toByteArray());
								success = controller.sendCommand(upEvent);
							}
							else {
								CommandFrame upEvent = new CommandFrame((byte)0x86, os.toByteArray());
								success = controller.sendCommand(upEvent);
							}
							if (!success) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
								switch (emvOption) {
									case START:
										dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START);
										break;
									case START_WITH_FORCE_ONLINE:
										dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START_WITH_FORCE_ONLINE);
										break;
									default:
										notifyError(Error.INPUT_INVALID);
								}
								dataEntry.put("terminalTime", terminalTimeStr);
								delegate.startEmv(dataEntry);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // startEmv
	
	/**
	 * Map-driven start that picks one of four layouts by comparing sessionKey with 07 09 63, 07 0B
	 * 61 and 07 0B 63. The lowest tier sends 0x86 with sessionId and option. The second works like
	 * startEmv(option, time), with the time optional. The third adds the five timeouts after the
	 * transaction data. The highest also appends orderID and randomNumber, and when a time is
	 * given it inserts an extra 0x00 before the timeouts.
	 */
	public void startEmv(final Hashtable<String, String> startEmvParams) {
		final String emvOptionStr = (startEmvParams.get("emvOption") == null) ? "" : startEmvParams.get("emvOption");
		final String terminalTimeStr = startEmvParams.get("terminalTime");
		final String checkCardTimeoutStr = startEmvParams.get("checkCardTimeout");
		final String setAmountTimeoutStr = startEmvParams.get("setAmountTimeout");
		final String selectApplicationTimeoutStr = startEmvParams.get("selectApplicationTimeout");
		final String finalConfirmTimeoutStr = startEmvParams.get("finalConfirmTimeout");
		final String onlineProcessTimeoutStr = startEmvParams.get("onlineProcessTimeout");
		final String orderID = startEmvParams.get("orderID");
		final String randomNumber = startEmvParams.get("randomNumber");
		if (remoteActive) {
			Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
			if (emvOptionStr.equals("") || emvOptionStr.equals("START")) dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START);
			else if (emvOptionStr.equals("START_WITH_FORCE_ONLINE")) dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START_WITH_FORCE_ONLINE);
			if (terminalTimeStr != null) dataEntry.put("terminalTime", terminalTimeStr);
			if (checkCardTimeoutStr != null) dataEntry.put("checkCardTimeout", checkCardTimeoutStr);
			if (setAmountTimeoutStr != null) dataEntry.put("setAmountTimeout", setAmountTimeoutStr);
			if (selectApplicationTimeoutStr != null) dataEntry.put("selectApplicationTimeout", selectApplicationTimeoutStr);
			if (finalConfirmTimeoutStr != null) dataEntry.put("finalConfirmTimeout", finalConfirmTimeoutStr);
			if (onlineProcessTimeoutStr != null) dataEntry.put("onlineProcessTimeout", onlineProcessTimeoutStr);
			if (orderID != null) dataEntry.put("orderID", orderID);
			if (randomNumber != null) dataEntry.put("randomNumber", randomNumber);
			delegate.startEmv(dataEntry);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				// emvOption must be START, START_WITH_FORCE_ONLINE or absent; anything else fails
				// with INPUT_INVALID.
				if (!(emvOptionStr.equals("START") || emvOptionStr.equals("START_WITH_FORCE_ONLINE") || emvOptionStr.equals(""))) {
					notifyError(Error.INPUT_INVALID); return;
				}
				if ((terminalTimeStr != null) && (terminalTimeStr.length() != 12)) {
					notifyError(Error.INPUT_INVALID_FORMAT); return;
				}
				byte[] terminalTime = null;
				int checkCardTimeout = -1, setAmountTimeout = -1, selectApplicationTimeout = -1;
				int finalConfirmTimeout = -1, onlineProcessTimeout = -1;
				// Timeouts go all or none. Giving any of them requires all five, each an integer
				// from 1 to 65535. Left out, they stay -1, and the >= 0 tests below then write no
				// timeout bytes.
				if ((checkCardTimeoutStr != null) || (setAmountTimeoutStr != null) || (selectApplicationTimeoutStr != null) || (onlineProcessTimeoutStr != null) || (finalConfirmTimeoutStr != null)) {
					if ((checkCardTimeoutStr == null) || (setAmountTimeoutStr == null) || (selectApplicationTimeoutStr == null) || (onlineProcessTimeoutStr == null) || (finalConfirmTimeoutStr == null)) {
						notifyError(Error.INPUT_INVALID); return;
					}
					try {
						checkCardTimeout = Integer.parseInt(checkCardTimeoutStr);
						setAmountTimeout = Integer.parseInt(setAmountTimeoutStr);
						selectApplicationTimeout = Integer.parseInt(selectApplicationTimeoutStr);
						finalConfirmTimeout = Integer.parseInt(finalConfirmTimeoutStr);
						onlineProcessTimeout = Integer.parseInt(onlineProcessTimeoutStr);
					}
					catch (Exception e) {
						notifyError(Error.INPUT_INVALID_FORMAT); return;
					}
					
					if ((checkCardTimeout <= 0) || (checkCardTimeout > 65535) || (setAmountTimeout <= 0) || (setAmountTimeout > 65535) || (selectApplicationTimeout <= 0) || (selectApplicationTimeout > 65535) || (finalConfirmTimeout <= 0) || (finalConfirmTimeout > 65535) || (onlineProcessTimeout <= 0) || (onlineProcessTimeout > 65535)) {
						notifyError(Error.INPUT_OUT_OF_RANGE); return;
					}
				}
				
				if (terminalTimeStr != null) {
					try {
						terminalTime = new byte[terminalTimeStr.length() / 2];
						for (int i = 0; i < terminalTimeStr.length() - 1; i += 2) {
							terminalTime[i/2] = (byte)Integer.parseInt(terminalTimeStr.substring(i, i + 2));
						}
					}
					catch (Exception e) {
						notifyError(Error.INPUT_INVALID_FORMAT); return;
					}
				}
				
				EmvSwipeController controller = this;
				final byte[] finalTerminalTime = terminalTime;
				final int finalCheckCardTimeout = checkCardTimeout, finalSetAmountTimeout = setAmountTimeout, finalSelectApplicationTimeout = selectApplicationTimeout;
				final int finalFinalConfirmTimeout = finalConfirmTimeout, finalOnlineProcessTimeout = onlineProcessTimeout;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						boolean success = true;
						if (controller.ensureSessionKey()) {
							commandQueue.reset();
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write(SharedState.sessionId);
							if (emvOptionStr.equals("START")) {
								os.write(0x00);
							}
							else {
								os.write(0x01);
							}
							// compareBytes is unsigned, so a key such as 07 0A 00 falls in the
							// second tier: it is not below 07 09 63 and is below 07 0B 61.
							if (compareBytes(sessionKey, HexUtils.toBytes("070963")) < 0) {
								CommandFrame upEvent = new CommandFrame((byte)0x86, os.toByteArray());
								success = controller.sendCommand(upEvent);
							}
							else if (compareBytes(sessionKey, HexUtils.toBytes("070963")) >= 0 && compareBytes(sessionKey, HexUtils.toBytes("070B61")) < 0) {
								// Without a terminal time, the second tier falls back to the plain
								// 0x86 frame, so any timeouts, orderID or randomNumber are not
								// sent.
								if (finalTerminalTime == null) {
									CommandFrame upEvent = new CommandFrame((byte)0x86, os.toByteArray());
									success = controller.sendCommand(upEvent);
								}
								else {
									os.write(finalTerminalTime, 0, finalTerminalTime.length);
									if (controller.transactionType != null) {
										os.write(0x01);
										byte[] transactionData = controller.buildTransactionData();
										os.write(transactionData, 0, transactionData.length);
										controller.amount = "0";
										controller.cashbackAmount = "0";
										controller.transactionType = null;
										controller.currencyCode = "";
										controller.awaitingAmount = false;
									}
									else {
										os.write(0x00);
									}
									CommandFrame upEvent = new CommandFrame((byte)0x87, os.toByteArray());
									success = controller.sendCommand(upEvent);
								}
							}
							else if (compareBytes(sessionKey, HexUtils.toBytes("070B61")) >= 0 && compareBytes(sessionKey, HexUtils.toBytes("070B63")) < 0) {
								if (finalTerminalTime == null) {
									CommandFrame upEvent = new CommandFrame((byte)0x86, os.toByteArray());
									success = controller.sendCommand(upEvent);
								}
								else {
									os.write(finalTerminalTime, 0, finalTerminalTime.length);
									if (controller.transactionType != null) {
										os.write(0x01);
										byte[] transactionData = controller.buildTransactionData();
										os.write(transactionData, 0, transactionData.length);
										controller.amount = "0";
										controller.cashbackAmount = "0";
										controller.transactionType = null;
										controller.currencyCode = "";
										controller.awaitingAmount = false;
									}
									else {
										os.write(0x00);
									}
									// Wire order is setAmount, checkCard, selectApplication,
									// finalConfirm, onlineProcess, each as 2 bytes big-endian,
									// e.g. 300 gives 01 2c. This differs from the order in which
									// the keys are read.
									if (finalSetAmountTimeout >= 0) {
										os.write((finalSetAmountTimeout >> 8) & 0xff);
										os.write(finalSetAmountTimeout & 0xff);
										os.write((finalCheckCardTimeout >> 8) & 0xff);
										os.write(finalCheckCardTimeout & 0xff);
										os.write((finalSelectApplicationTimeout >> 8) & 0xff);
										os.write(finalSelectApplicationTimeout & 0xff);
										os.write((finalFinalConfirmTimeout >> 8) & 0xff);
										os.write(finalFinalConfirmTimeout & 0xff);
										os.write((finalOnlineProcessTimeout >> 8) & 0xff);
										os.write(finalOnlineProcessTimeout & 0xff);
									}
									CommandFrame upEvent = new CommandFrame((byte)0x87, os.toByteArray());
									success = controller.sendCommand(upEvent);
								}
							}
							else if (compareBytes(sessionKey, HexUtils.toBytes("070B63")) >= 0) {
								// Without a terminal time, the highest tier still uses 0x86 but
								// appends the timeouts, orderID and randomNumber after sessionId
								// and option.
								if (finalTerminalTime == null) {
									if (finalSetAmountTimeout >= 0) {
										os.write((finalSetAmountTimeout >> 8) & 0xff);
										os.write(finalSetAmountTimeout & 0xff);
										os.write((finalCheckCardTimeout >> 8) & 0xff);
										os.write(finalCheckCardTimeout & 0xff);
										os.write((finalSelectApplicationTimeout >> 8) & 0xff);
										os.write(finalSelectApplicationTimeout & 0xff);
										os.write((finalFinalConfirmTimeout >> 8) & 0xff);
										os.write(finalFinalConfirmTimeout & 0xff);
										os.write((finalOnlineProcessTimeout >> 8) & 0xff);
										os.write(finalOnlineProcessTimeout & 0xff);
									}
									// orderID and randomNumber are length-prefixed, as in
									// checkCard(Hashtable): a length byte and the bytes, or a
									// single 0 when absent.
									if (orderID != null) {
										byte[] orderIDData = HexUtils.toBytes(orderID);
										os.write(orderIDData.length);
										os.write(orderIDData, 0, orderIDData.length);
									}
									else {
										os.write(0);
									}
									if (randomNumber != null) {
										byte[] randomNumberData = HexUtils.toBytes(randomNumber);
										os.write(randomNumberData.length);
										os.write(randomNumberData, 0, randomNumberData.length);
									}
									else {
										os.write(0);
									}
									CommandFrame upEvent = new CommandFrame((byte)0x86, os.toByteArray());
									success = controller.sendCommand(upEvent);
								}
								else {
									os.write(finalTerminalTime, 0, finalTerminalTime.length);
									if (controller.transactionType != null) {
										os.write(0x01);
										byte[] transactionData = controller.buildTransactionData();
										os.write(transactionData, 0, transactionData.length);
										controller.amount = "0";
										controller.cashbackAmount = "0";
										controller.transactionType = null;
										controller.currencyCode = "";
										controller.awaitingAmount = false;
									}
									else {
										os.write(0x00);
									}
									// Extra zero byte found only in this layout, between the
									// transaction data and the timeouts.
									os.write(0x00);
									if (finalSetAmountTimeout >= 0) {
										os.write((finalSetAmountTimeout >> 8) & 0xff);
										os.write(finalSetAmountTimeout & 0xff);
										os.write((finalCheckCardTimeout >> 8) & 0xff);
										os.write(finalCheckCardTimeout & 0xff);
										os.write((finalSelectApplicationTimeout >> 8) & 0xff);
										os.write(finalSelectApplicationTimeout & 0xff);
										os.write((finalFinalConfirmTimeout >> 8) & 0xff);
										os.write(finalFinalConfirmTimeout & 0xff);
										os.write((finalOnlineProcessTimeout >> 8) & 0xff);
										os.write(finalOnlineProcessTimeout & 0xff);
									}
									if (orderID != null) {
										byte[] orderIDData = HexUtils.toBytes(orderID);
										os.write(orderIDData.length);
										os.write(orderIDData, 0, orderIDData.length);
									}
									else {
										os.write(0);
									}
									if (randomNumber != null) {
										byte[] randomNumberData = HexUtils.toBytes(randomNumber);
										os.write(randomNumberData.length);
										os.write(randomNumberData, 0, randomNumberData.length);
									}
									else {
										os.write(0);
									}
									CommandFrame upEvent = new CommandFrame((byte)0x87, os.toByteArray());
									success = controller.sendCommand(upEvent);
								}
							}
							else {
								notifyError(Error.UNKNOWN);
								return;
							}
							if (!success) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								Hashtable<String, Object> dataEntry = new Hashtable<String, Object>();
								if (emvOptionStr.equals("") || emvOptionStr.equals("START")) dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START);
								else if (emvOptionStr.equals("START_WITH_FORCE_ONLINE")) dataEntry.put("emvOption", DeviceSession.EmvOptionCode.START_WITH_FORCE_ONLINE);
								if (terminalTimeStr != null) dataEntry.put("terminalTime", terminalTimeStr);
								if (checkCardTimeoutStr != null) dataEntry.put("checkCardTimeout", checkCardTimeoutStr);
								if (setAmountTimeoutStr != null) dataEntry.put("setAmountTimeout", setAmountTimeoutStr);
								if (selectApplicationTimeoutStr != null) dataEntry.put("selectApplicationTimeout", selectApplicationTimeoutStr);
								if (finalConfirmTimeoutStr != null) dataEntry.put("finalConfirmTimeout", finalConfirmTimeoutStr);
								if (onlineProcessTimeoutStr != null) dataEntry.put("onlineProcessTimeout", onlineProcessTimeoutStr);
								if (orderID != null) dataEntry.put("orderID", orderID);
								if (randomNumber != null) dataEntry.put("randomNumber", randomNumber);
								delegate.startEmv(dataEntry);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // startEmv
	
	/**
	 * Sends the choice 1-based with command byte 0x06, e.g. index 0 goes out as 01.
	 * cancelSelectApplication sends 0 with the same command byte.
	 */
	public void selectApplication(int index) {
		if (remoteActive) {
			delegate.selectApplication(index);
		}
		else {
			// An out-of-range index is reported and the selection is cancelled. While
			// applicationCount is still -1, every index fails.
			if ((index < 0) || (index >= applicationCount)) {
				notifyError(Error.INPUT_OUT_OF_RANGE); cancelSelectApplication(); return;
			}
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x06, new byte[] {(byte)(index + 1)});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.selectApplication(index);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // selectApplication
	
	public void cancelSelectApplication() {
		if (remoteActive) {
			delegate.cancelSelectApplication();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x06, new byte[]{0x00});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.cancelSelectApplication();
							}
						}
					}
				});
				thread.start();
			}
		}
	}
	
	/**
	 * Local PINs must be 4 to 12 digits; otherwise the error is reported and PIN entry is
	 * cancelled. Each digit goes as one byte of its value, so "1234" is sent as 01 02 03 04 with
	 * command byte 0x0a.
	 */
	public void sendPinEntryResult(final String pin) {
		if (remoteActive) {
			delegate.sendPinEntryResult(pin);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else if (!Pattern.matches("\\d{4,12}", pin)) {
				notifyError(Error.INPUT_INVALID_FORMAT);
				cancelPinEntry();
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						byte[] pinData;
						if (controller.ensureSessionKey()) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							for (int i = 0; i < pin.length(); i++) {
								os.write(Integer.parseInt(pin.substring(i, i+1)));
							}
							pinData = os.toByteArray();
							CommandFrame upEvent = new CommandFrame((byte)0x0a, pinData);
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.sendPinEntryResult(pin);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendPinEntryResult
	
	/**
	 * Shares command byte 0x0a with sendPinEntryResult. The single byte 0xff marks a bypass and
	 * 0xfe (cancelPinEntry) a cancel, values no digit byte can take.
	 */
	public void bypassPinEntry() {
		if (remoteActive) {
			delegate.bypassPinEntry();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x0a, new byte[] {(byte)0xff});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.bypassPinEntry();
							}
						}
					}
				});
				thread.start();
			}
		}
	}
	
	public void cancelPinEntry() {
		if (remoteActive) {
			delegate.cancelPinEntry();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x0a, new byte[] {(byte)0xfe});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.cancelPinEntry();
							}
						}
					}
				});
				thread.start();
			}
		}
	}
	
	/**
	 * Command byte 0x44 carries 0 for success and 1 otherwise.
	 */
	public void sendVerifyIDResult(final boolean isSuccess) {
		if (remoteActive) {
			delegate.sendVerifyIDResult(isSuccess);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							int value = isSuccess ? 0 : 1;
							CommandFrame upEvent = new CommandFrame((byte)0x44, new byte[] {(byte)value});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.sendVerifyIDResult(isSuccess);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendVerifyIDResult
	
	/**
	 * Has no remote branch, so in remote mode the call does nothing. Locally it sends command byte
	 * 0x0c with 0 when connected and 1 when not.
	 */
	public void sendServerConnectivity(final boolean isConnected) {
		if (!remoteActive) {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							int value = isConnected ? 0 : 1;
							CommandFrame upEvent = new CommandFrame((byte)0x0c, new byte[] {(byte)value});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
					}
				});
				thread.start();
			}
		}
	}
	
	/**
	 * Command byte 0x12 carries the TLV as bytes; a null TLV sends the frame with a null payload.
	 */
	public void sendOnlineProcessResult(final String tlv) {
		if (remoteActive) {
			delegate.sendOnlineProcessResult(tlv);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent;
							if (tlv != null) {
								upEvent = new CommandFrame((byte)0x12, HexUtils.toBytes(tlv));
								if (!controller.sendCommand(upEvent)) {
									notifyError(Error.DEVICE_BUSY);
								}
							}
							else {
								upEvent = new CommandFrame((byte)0x12, null);
								if (!controller.sendCommand(upEvent)) {
									notifyError(Error.DEVICE_BUSY);
								}
							}
						}
						else {
							if (remoteActive) {
								delegate.sendOnlineProcessResult(tlv);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendOnlineProcessResult
	
	/**
	 * Local only. Command byte 0x1c carries 0 for APPROVED and 1 for DECLINED, and
	 * cancelReferProcess sends 2 with the same byte.
	 */
	@Deprecated
	public void sendReferProcessResult(final ReferralResult referralResult) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE); return;
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							int value = 0;
							if (referralResult == ReferralResult.APPROVED) {
								value = 0x00;
							}
							else if (referralResult == ReferralResult.DECLINED) {
								value = 0x01;
							}
							CommandFrame upEvent = new CommandFrame((byte)0x1c, new byte[] {(byte)value});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendReferProcessResult
	
	@Deprecated
	public void cancelReferProcess() {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE); return;
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x1c, new byte[] {0x02});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // cancelReferProcess
	
	/**
	 * Sends the six parsed time bytes with command byte 0x80 and no sessionId prefix. Parsing
	 * works as in startEmv(option, time).
	 */
	public void sendTerminalTime(final String terminalTimeStr) {
		final byte[] terminalTime; 
		if (remoteActive) {
			delegate.sendTerminalTime(terminalTimeStr);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				if (terminalTimeStr.length() != 12) {
					notifyError(Error.INPUT_INVALID_FORMAT); return;
				}
				try {
					terminalTime = new byte[terminalTimeStr.length() / 2];
					for (int i = 0; i < terminalTimeStr.length()-1; i += 2) {
						terminalTime[i/2] = (byte)Integer.parseInt(terminalTimeStr.substring(i, i+2));
					}
				}
				catch (Exception e) {
					notifyError(Error.INPUT_INVALID_FORMAT); return;
				}
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x80, terminalTime);
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.sendTerminalTime(terminalTimeStr);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendTerminalTime
	
	/**
	 * Command byte 0x24 carries 0 when confirmed and 1 when not.
	 */
	public void sendFinalConfirmResult(final boolean isConfirmed) {
		if (remoteActive) {
			delegate.sendFinalConfirmResult(isConfirmed);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent;
							if (isConfirmed) {
								upEvent = new CommandFrame((byte)0x24, new byte[] {0x00});
								if (!controller.sendCommand(upEvent)) {
									notifyError(Error.DEVICE_BUSY);
								}
							}
							else {
								upEvent = new CommandFrame((byte)0x24, new byte[] {0x01});
								if (!controller.sendCommand(upEvent)) {
									notifyError(Error.DEVICE_BUSY);
								}
							}
						}
						else {
							if (remoteActive) {
								delegate.sendFinalConfirmResult(isConfirmed);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendFinalConfirmResult
	
	/**
	 * Command byte 0x26 with sessionId; powerOffIcc uses 0x28 the same way.
	 */
	public void powerOnIcc() {
		if (remoteActive) {
			delegate.powerOnIcc();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x26, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.powerOnIcc();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // powerOnIcc
	
	public void powerOffIcc() {
		if (remoteActive) {
			delegate.powerOffIcc();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x28, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.powerOffIcc();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // powerOffIcc
	
	/**
	 * Local only. Sends command byte 0x78 with a 2-byte big-endian length from 1 to 65535 and then
	 * the APDU bytes; pkcs7Padded is cleared first. Example: length 261 gives 01 05.
	 */
	public void sendApdu(final String apdu, final int apduLength) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				if ((apduLength <= 0) || (apduLength >= 65536)) {
					notifyError(Error.INPUT_OUT_OF_RANGE); return;
				}
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							controller.pkcs7Padded = false;
							commandQueue.reset();
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] apduData;
							os.write((byte)(apduLength>>8));
							os.write((byte)apduLength);
							apduData = HexUtils.toBytes(apdu);
							os.write(apduData, 0, apduData.length);
							CommandFrame upEvent = new CommandFrame((byte)0x78, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendApdu
	
	/**
	 * Same command byte as sendApdu, but with a zero length field and pkcs7Padded set. On the wire
	 * the two variants differ only in those two bytes.
	 */
	public void sendApduWithPkcs7Padding(final String apdu) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						byte[] apduData;
						if (controller.ensureSessionKey()) {
							controller.pkcs7Padded = true;
							commandQueue.reset();
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write(0x00);
							os.write(0x00);
							apduData = HexUtils.toBytes(apdu);
							os.write(apduData, 0, apduData.length);
							CommandFrame upEvent = new CommandFrame((byte)0x78, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // sendApduWithPkcs7Padding
	
	/**
	 * Single exchange in the 0x76 layout built by sendNextViposApdu, with 0x1b as the second byte
	 * instead of 0x21.
	 */
	public void viposExchangeApdu(final String apdu) {
		if (remoteActive) {
			delegate.viposExchangeApdu(apdu);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							commandQueue.reset();
							ByteArrayOutputStream messageOS = new ByteArrayOutputStream();
							byte[] commandApdu = HexUtils.toBytes(apdu);
							messageOS.write(SharedState.sessionId);
							messageOS.write(0x1b);
							messageOS.write(0xff);
							messageOS.write(0x00);
							messageOS.write(0x00);
							messageOS.write((commandApdu.length >> 8) & 0xff);
							messageOS.write((commandApdu.length & 0xff));
							messageOS.write(commandApdu, 0, commandApdu.length);
							CommandFrame upEvent = new CommandFrame((byte)0x76, messageOS.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.viposExchangeApdu(apdu);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // viposExchangeApdu
	
	/**
	 * Validates the whole batch before sending anything. Each value must hold three non-empty
	 * strings of 2, 14 and an even number of characters, which are joined into one APDU. Entries
	 * run in ascending key order, e.g. keys {5, 2} send key 2 first, and storeViposResult files
	 * each reply under its key.
	 */
	public void viposBatchExchangeApdu(Hashtable<Integer, String[]> apduCommands) {
		// Stored before the mode check, so a worker that falls back to remote mode can forward the
		// batch.
		viposCommands = apduCommands;
		if (remoteActive) {
			delegate.viposBatchExchangeApdu(apduCommands);
		}
		else {
			if ((apduCommands == null) || (apduCommands.size() == 0)) {
				notifyError(Error.INPUT_INVALID); return;
			}
			ArrayList<String> apduList = new ArrayList<String>();
			Object[] parsedKeys = apduCommands.keySet().toArray();
			// Sorting the Integer keys fixes the send order regardless of how the table iterates.
			Arrays.sort(parsedKeys);
			for (int i = 0; i < parsedKeys.length; i++) {
				String[] apdu = apduCommands.get(parsedKeys[i]);
				if ((apdu == null) || (apdu.length != 3)) {
					notifyError(Error.INPUT_INVALID); return;
				}
				for (int j = 0; j < apdu.length; j++) {
					if ((apdu[j] == null) || (apdu[j].length() == 0)) {
						notifyError(Error.INPUT_INVALID); return;
					}
				}
				if (apdu[0].length() != 2) {
					notifyError(Error.INPUT_INVALID); return;
				}
				if (apdu[1].length() != 14) {
					notifyError(Error.INPUT_INVALID); return;
				}
				if ((apdu[2].length() % 2) != 0) {
					notifyError(Error.INPUT_INVALID); return;
				}
				apduList.add(apdu[0] + apdu[1] + apdu[2]);
			}
			// Indexes line up: viposIds and viposApdus are both filled in sorted-key order.
			viposIndex = 0;
			viposIds = new int[apduList.size()];
			for (int i = 0; i < parsedKeys.length; i++) {
				viposIds[i] = ((Integer)parsedKeys[i]).intValue();
			}
			viposApdus = new String[apduList.size()];
			for (int i = 0; i < apduList.size(); i++) {
				viposApdus[i] = apduList.get(i);
			}
			viposResults = new Hashtable<Integer, String>();
			sendNextViposApdu();
		}
	}
	
	/**
	 * getEmvCardData and getEmvCardNumber send the same command byte 0x2c. Only the cardNumberOnly
	 * flag, set after a successful send, decides which callback notifyEmvCardDataResult makes.
	 */
	public void getEmvCardData() {
		if (remoteActive) {
			delegate.getEmvCardData();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x2c, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
							else {
								controller.cardNumberOnly = false;
							}
						}
						else {
							if (remoteActive) {
								delegate.getEmvCardData();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // getEmvCardData
	
	/**
	 * Differs from getEmvCardData only in setting cardNumberOnly to true.
	 */
	public void getEmvCardNumber() {
		if (remoteActive) {
			delegate.getEmvCardNumber();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x2c, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
							else {
								controller.cardNumberOnly = true;
							}
						}
						else {
							if (remoteActive) {
								delegate.getEmvCardNumber();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // getEmvCardNumber
	
	/**
	 * Local only. Command byte 0x36 carries sessionId followed by the given hex data.
	 */
	public void powerOnNfc(final String data) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write(SharedState.sessionId);
							byte[] messageBytes = HexUtils.toBytes(data);
							os.write(messageBytes, 0, messageBytes.length);
							CommandFrame upEvent = new CommandFrame((byte)0x36, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // powerOnNfc
	
	/**
	 * Local only. Command byte 0x38 with sessionId.
	 */
	public void powerOffNfc() {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x38, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // powerOffNfc
	
	/**
	 * Local only. Command byte 0x3a carries a 2-byte big-endian length from 1 to 65535, then the
	 * data bytes, with no sessionId.
	 */
	public void nfcDataExchange(final String data, final int dataLength) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				if ((dataLength <= 0) || (dataLength >= 65536)) {
					notifyError(Error.INPUT_OUT_OF_RANGE); return;
				}
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write((byte)(dataLength >> 8));
							os.write((byte)dataLength);
							byte[] dataBytes = HexUtils.toBytes(data);
							os.write(dataBytes, 0, dataBytes.length);
							CommandFrame upEvent = new CommandFrame((byte)0x3a, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // nfcDataExchange
	
	/**
	 * Command byte 0x2a with sessionId.
	 */
	public void getKsn() {
		if (remoteActive) {
			delegate.getKsn();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x2a, new byte[] {SharedState.sessionId});
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.getKsn();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // getKsn
	
	/**
	 * Local only. The TLV hex must have an even length of at most 480 characters, i.e. 240 bytes;
	 * it is sent after sessionId with command byte 0x46.
	 */
	public void updateTerminalSetting(final String tlv) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				if (tlv.length() > 480) {
					notifyError(Error.INPUT_OUT_OF_RANGE); return;
				}
				if ((tlv.length() % 2) != 0) {
					notifyError(Error.INPUT_INVALID_FORMAT); return;
				}
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							byte[] dataBytes = HexUtils.toBytes(tlv);
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write(SharedState.sessionId);
							os.write(dataBytes, 0, dataBytes.length);
							commandQueue.reset();
							CommandFrame upEvent = new CommandFrame((byte)0x46, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // updateTerminalSetting
	
	/**
	 * Local only. The tag hex must be non-empty and of even length; it is sent after sessionId
	 * with command byte 0x48.
	 */
	public void readTerminalSetting(final String tag) {
		if (remoteActive) {
			notifyError(Error.CMD_NOT_AVAILABLE);
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				if ((tag.length() == 0) || ((tag.length() % 2) != 0)) {
					notifyError(Error.INPUT_INVALID_FORMAT); return;
				}
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							byte[] dataBytes = HexUtils.toBytes(tag);
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							os.write(SharedState.sessionId);
							os.write(dataBytes, 0, dataBytes.length);
							commandQueue.reset();
							CommandFrame upEvent = new CommandFrame((byte)0x48, os.toByteArray());
							if (!controller.sendCommand(upEvent)) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								notifyError(Error.CMD_NOT_AVAILABLE);
							}
						}
					}
				});
				thread.start();
			}
		}
	} // readTerminalSetting
	
	/**
	 * The local answer is the receiver's last plug state, not a reply from the reader.
	 */
	public boolean isDevicePresent() {
		return remoteActive ? delegate.isDevicePresent() : headsetReceiver.headsetPlugged;
	}
	
	/**
	 * Sends the same 0x08 frame as getDeviceInfo, then flushes the link.
	 */
	public void isDeviceHere() {
		if (remoteActive) {
			delegate.isDeviceHere();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				EmvSwipeController controller = this;
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						if (controller.ensureSessionKey()) {
							CommandFrame upEvent = new CommandFrame((byte)0x08, new byte[] {SharedState.sessionId});
							boolean b = controller.sendCommand(upEvent);
							deviceLink.flush();
							if (!b) {
								notifyError(Error.DEVICE_BUSY);
							}
						}
						else {
							if (remoteActive) {
								delegate.isDeviceHere();
							}
						}
					}
				});
				thread.start();
			}
		}
	} // isDeviceHere
	
	/**
	 * Locally restarts the link (stop, then start) before the run begins on its own thread. The
	 * run itself lives in SharedState.runAutoConfig.
	 */
	public void startAutoConfig() {
		autoConfigProgress = 0;
		if (remoteActive) {
			delegate.startAutoConfig();
		}
		else {
			if (!headsetReceiver.headsetPlugged) {
				notifyNoDeviceDetected(); return;
			}
			if (SharedState.configMode) {
				notifyError(Error.DEVICE_BUSY);
			}
			else {
				commandQueue.reset();
				deviceLink.stop();
				deviceLink.start();
				Thread thread = new Thread(new Runnable() {
					public final void run() {
						SharedState.runAutoConfig();
					}
				});
				thread.start();
			}
		}
	}
	
	/**
	 * Acts only on a local run that is in config mode; outside remote mode it otherwise does
	 * nothing.
	 */
	public void cancelAutoConfig() {
		if (remoteActive) {
			delegate.cancelAutoConfig();
		}
		else if (SharedState.configMode) {
			deviceLink.clear();
			SharedState.stopAutoConfig();
		}
	}
	
	/**
	 * In remote mode the string goes to the delegate. It is also applied locally on a new thread
	 * whenever config mode is off; during config mode the local part reports DEVICE_BUSY.
	 */
	public void setConfig(final String configString) {
		if (remoteActive) {
			delegate.setConfig(configString);
		}
		if (!SharedState.configMode) {
			Thread thread = new Thread(new Runnable() {
				public final void run() {
					SharedState.applyConfig(configString);
				}
			});
			thread.start();
		}
		else {
			notifyError(Error.DEVICE_BUSY);
		}
	}
	
	/**
	 * Clears any pending configuration and reapplies state with redetect set; in remote mode the
	 * delegate is reset too.
	 */
	public void resetConfig() {
		if (remoteActive) {
			delegate.resetConfig();
		}
		SharedState.pendingConfig = "";
		applyConfig(true);
	}
	
	public String getApiVersion() {
		return "2.6.0-beta31";
	}

	/**
	 * The local stop undoes startAudio: it stops the link and output, halts any auto-config,
	 * unregisters the receiver and restores the music volume saved at start.
	 */
	public void stopAudio() {
		if (remoteActive) {
			delegate.stopAudio();
			// the next start detects the reader again, as a new controller must
			remoteActive = false;
		}
		else {
			deviceLink.stop();
			audioRouter.disableOutput();
			if (SharedState.configMode) {
				SharedState.stopAutoConfig();
			}
			try {
				// unregisterReceiver throws if the receiver is not registered; the empty catch
				// lets a repeated stop go through.
				appContext.unregisterReceiver(headsetReceiver);
			}
			catch (Exception e) {
			}
			AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		}
	}

	/**
	 * The local start saves the current music volume for stopAudio, registers a new plug receiver,
	 * and starts the link and output. It must run before local commands, which read
	 * headsetReceiver, assigned only here.
	 */
	public void startAudio() {
		if (remoteActive) {
			delegate.startAudio();
		}
		else {
			AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			headsetReceiver = new HeadsetPlugReceiver2(this);
			appContext.registerReceiver(headsetReceiver, filter);
			deviceLink.start();
			audioRouter.enableOutput();
		}
	}
	
	/**
	 * Frames are ignored and the link cleared until the next sendCommand resets the flag; the plug
	 * receiver calls this on every unplug.
	 */
	public void resetEmvSwipeController() {
		resetting = true;
		deviceLink.clear();
	}
	
// CONSTRUCT
	
	public EmvSwipeController(Context context, EmvSwipeControllerListener l) {
		appContext = context.getApplicationContext();
		listener = l;
		// On the first construction deviceLink and audioRouter are still null here, which
		// applyConfig checks for.
		applyConfig(false);
		Logger2.init();
		HexUtils.owner = this;
		// These static references are replaced on each construction, and SharedState receives the
		// same ones, so a second controller takes over from the first.
		deviceLink = new DeviceLink(this, context);
		audioRouter = new AudioRouter(this);
		commandQueue = new CommandQueue(this);
		SharedState.controller = this;
		SharedState.deviceLink = deviceLink;
		SharedState.audioRouter = audioRouter;
		SharedState.context = context;
	}
	
// STATIC

	/**
	 * Compares both arrays byte by byte as unsigned values, over the length of lhs.
	 * -1: lhs < rhs, or lhs is null
	 *  0: equal
	 *  1: lhs > rhs
	 */
	private static int compareBytes(byte[] lhs, byte[] rhs) {
		if (lhs != null) {
			// Loops over lhs only, so rhs must be at least as long. Example: 07 0A 00 against 07
			// 09 63 returns 1 at the second byte.
			for (int i = 0; i < lhs.length; i++) {
				if ((lhs[i] & 0xff) > (rhs[i] & 0xff)) {
					return 1;
				}
				if ((lhs[i] & 0xff) < (rhs[i] & 0xff)) {
					return -1;
				}
			}
			return 0;
		}
		else {
			return -1;
		}
	}

	/**
	 * Delegates to TlvParser.parseMap; notifyEmvCardDataResult reads the maskedPAN entry of the
	 * result.
	 */
	public static Hashtable<String, String> decodeTlv(String value) {
		return TlvParser.parseMap(value);
	}
	
	// keeps only the listed tags, concatenated as tag + length + value
	public static String viposGetIccData(String value) {
		String result = "";
		TlvEntry tlv;
		List<TlvEntry> tlvList = TlvParser.parseList(value);
		
		// Tags match case-insensitively and keep their input order. Each kept entry adds its
		// parsed tag, length and value strings, and the result is empty when nothing matches.
		for (int i = 0; i < tlvList.size(); i++) {
			tlv = tlvList.get(i);
			if (tlv.tag.equalsIgnoreCase("9F26") || tlv.tag.equalsIgnoreCase("9F27") || tlv.tag.equalsIgnoreCase("9F10") 
					|| tlv.tag.equalsIgnoreCase("9F37") || tlv.tag.equalsIgnoreCase("9F36") || tlv.tag.equalsIgnoreCase("95")
					|| tlv.tag.equalsIgnoreCase("9A") || tlv.tag.equalsIgnoreCase("9C") || tlv.tag.equalsIgnoreCase("9F02")
					|| tlv.tag.equalsIgnoreCase("5F2A") || tlv.tag.equalsIgnoreCase("82") || tlv.tag.equalsIgnoreCase("9F1A")
					|| tlv.tag.equalsIgnoreCase("9F03") || tlv.tag.equalsIgnoreCase("9F33") || tlv.tag.equalsIgnoreCase("9F34")
					|| tlv.tag.equalsIgnoreCase("9F35") || tlv.tag.equalsIgnoreCase("9F1E") || tlv.tag.equalsIgnoreCase("84")
					|| tlv.tag.equalsIgnoreCase("9F09") || tlv.tag.equalsIgnoreCase("9F41") || tlv.tag.equalsIgnoreCase("91")
					|| tlv.tag.equalsIgnoreCase("71") || tlv.tag.equalsIgnoreCase("72") || tlv.tag.equalsIgnoreCase("DF31")
					|| tlv.tag.equalsIgnoreCase("9F74") || tlv.tag.equalsIgnoreCase("9F63")) {
				result += tlv.tag + tlv.length + tlv.value;
			}
		}
		return result;
	}
	
}
