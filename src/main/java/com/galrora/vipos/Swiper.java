/*
 * Drives a card reader attached through the headset jack by wrapping a native audio library. A
 * headset broadcast with a microphone counts as a plug-in: it raises the music volume, reloads
 * saved audio parameters and starts native audio, while startConn arms a detection timeout. Native
 * code reports back through the static callBack methods, which pack results into Bundles and post
 * them to one static Handler. The handler updates the shared static state, cancels timers, formats
 * results and calls the listener. Commands are accepted only in STATE_IDLE, moving through
 * STATE_PROCESSING until a result, stop or timeout returns the reader to idle.
 */
package com.galrora.vipos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷卡器操作类。
 * 通常先使用{@link #startConn()}方法开始连接硬件，连接成功后通过{@link SwiperListener#onDetectedComplete(int, String, String)}
 * 把硬件初始化成功的信息返回。然后调用刷卡器操作命令。
 */
public class Swiper {

	/**
	 * 刷卡获取姓名、卡号类型
	 */
	public static final int SWIPER_GET_PAN = 0; //刷卡获取姓名、卡号
	/**
	 * 刷卡获取磁道信息信息类型
	 */
	public static final int SWIPER_GET_ENCRYP_TRACKS = 1; //刷卡获取磁道信息

	/**
	 * 等待响应超时时间，默认30秒，单位：毫秒。<br>
	 */
	public static final int APDU_SWIPER_TIMEOUT = 30000;
	/**
	 * 音频卡插入超时时间。<br>
	 * 默认时间是30秒，可用{@link #setDetectTimeout(int)}方法自定义时间
	 */
	public static final int AUDIO_CARD_DETECTED_TIMEOUT = 30000;

	/**
	 * handler消息
	 */
	private static final int MSG_INITIAL_COMPLETE = 1;
	/**
	 * Each message code selects one branch of the handler's switch; timers and callBack methods
	 * post them, so the values only need to be distinct.
	 */
	private static final int MSG_GET_PAN_COMPLETE = 2;
	private static final int MSG_GET_ENCRYPT_TRACK_COMPLETE = 3;
	private static final int MSG_GET_TMK_INITIAL_COMPLETE = 4;
	private static final int MSG_GET_ENCRYPT_PIN_COMPLETE = 5;
	private static final int MSG_DETECTED_TIMEOUT = 6;
	private static final int MSG_UPDATE_PROGRAM = 7;
	private static final int MSG_STOP_SWIPER_COMPLETE = 8;

	/**
	 * 初始化、读取数据等操作返回结果
	 */
	private static final int RET_RESULT_SUCCESS = 0;
	/**
	 * The result codes are chained by adding one, so RET_RESULT_NO_PSAM is 1,
	 * RET_RESULT_PSAM_NO_POWER is 2 and RET_RESULT_PSAM_READ_AUTH_KEY_ERR is 13; inserting or
	 * reordering a line shifts every later value.
	 */
	private static final int RET_RESULT_NO_PSAM = RET_RESULT_SUCCESS+1;
	private static final int RET_RESULT_PSAM_NO_POWER = RET_RESULT_NO_PSAM+1;
	private static final int RET_RESULT_PSAM_INIT_ERR = RET_RESULT_PSAM_NO_POWER+1;
	private static final int RET_RESULT_PSAM_SELECT_DF_ERR = RET_RESULT_PSAM_INIT_ERR+1;
	private static final int RET_RESULT_PSAM_AUTH_ERR = RET_RESULT_PSAM_SELECT_DF_ERR+1;
	private static final int RET_RESULT_PSAM_DES_PIN_ERR = RET_RESULT_PSAM_AUTH_ERR+1;
	private static final int RET_RESULT_PSAM_DES_DATA_ERR = RET_RESULT_PSAM_DES_PIN_ERR+1;
	private static final int RET_RESULT_PSAM_CAL_MAC_ERR = RET_RESULT_PSAM_DES_DATA_ERR+1;
	private static final int RET_RESULT_PSAM_READ_FILE_ERR = RET_RESULT_PSAM_CAL_MAC_ERR+1;
	private static final int RET_RESULT_PSAM_NO_RESPONSE = RET_RESULT_PSAM_READ_FILE_ERR+1;
	private static final int RET_RESULT_PSAM_CMD_EXEC_ERR = RET_RESULT_PSAM_NO_RESPONSE+1;
	private static final int RET_RESULT_PSAM_UPDATE_RECORD_ERR = RET_RESULT_PSAM_CMD_EXEC_ERR+1;
	private static final int RET_RESULT_PSAM_READ_AUTH_KEY_ERR = RET_RESULT_PSAM_UPDATE_RECORD_ERR+1;

	/**
	 * The TKEY codes continue the same chain, from RET_RESULT_NO_TKEY at 14 to
	 * RET_RESULT_TKEY_GET_AUTH_KEY_ERR at 18.
	 */
	private static final int RET_RESULT_NO_TKEY = RET_RESULT_PSAM_READ_AUTH_KEY_ERR+1;
	private static final int RET_RESULT_TKEY_INIT_ERR = RET_RESULT_NO_TKEY+1;
	private static final int RET_RESULT_TKEY_SELECT_DF_ERR = RET_RESULT_TKEY_INIT_ERR+1;
	private static final int RET_RESULT_TKEY_CHECK_PIN_ERR = RET_RESULT_TKEY_SELECT_DF_ERR+1;
	private static final int RET_RESULT_TKEY_GET_AUTH_KEY_ERR = RET_RESULT_TKEY_CHECK_PIN_ERR+1;

	/**
	 * These continue from 19 for SC_INIT_DES_ERROR up to 30 for SIM_MKEY_CHK_ERR.
	 */
	private static final int SC_INIT_DES_ERROR = RET_RESULT_TKEY_GET_AUTH_KEY_ERR+1;
	private static final int RET_RESULT_MSR_ERR = SC_INIT_DES_ERROR+1;
	private static final int SC_DES_ERROR = RET_RESULT_MSR_ERR+1;
	private static final int SIM_TIMEOUT = SC_DES_ERROR+1;
	private static final int SIM_CHECKERR = SIM_TIMEOUT+1;
	private static final int SIM_CMD_NO_SUPPORT = SIM_CHECKERR+1;
	private static final int SIM_CMD_NO_SUCCESS = SIM_CMD_NO_SUPPORT+1;
	private static final int SIM_KEYINDEX_ERR = SIM_CMD_NO_SUCCESS+1;
	private static final int SIM_WKEY_NO_UPDATE = SIM_KEYINDEX_ERR+1;
	private static final int SIM_MKEY_NO_UPDATE = SIM_WKEY_NO_UPDATE+1;
	private static final int SIM_WKEY_CHK_ERR = SIM_MKEY_NO_UPDATE+1;
	private static final int SIM_MKEY_CHK_ERR = SIM_WKEY_CHK_ERR+1;

	static {
		//加载刷卡器的C底层库
		System.loadLibrary("audcom");
	}

	/**
	 *设备KSN（Key Serial Number）
	 */
	private static String strKsn = null;
	/**
	 * 固件版本号
	 */
	private static String strSFVer = null;
	/**
	 * SimCard音频卡刷卡采样率
	 */
	private static String strSampleRate = null;
	/**
	 * 硬件版本号
	 */
	private static int hwVer = 0;
	/**
	 * 固件版本号
	 */
	private static int sfVer = 0;
	/**
	 * 刷卡器电量
	 */
	private static String strBattery = null;

	/**
	 *是否初始化过
	 */
	private static boolean isInitial = false;
	/**
	 * 是否超时
	 */
	private static boolean isTimeout = false;

	/**
	 * 耳机是否插入
	 */
	private boolean isHeadsetUnplugged = false;
	/**
	 * 耳机是否带麦克风
	 */
	private boolean isMicUnplugged = false;
	/**
	 * 刷卡器是否插入手机中
	 */
	private boolean isPluggedIn = false;
	/**
	 * 刷卡器是否检测到
	 */
	private boolean isDetected = false;
	/**
	 * 等待刷卡响应超时时间，默认30秒，单位：毫秒。
	 */
	private int timeout = 30000; //单位：毫秒
	/**
	 * 检测刷卡器插入超时时间，默认30秒。
	 */
	private int detectTimeout = 30000; //单位：毫秒
	/**
	 * 手机音乐，声音大小
	 */
	private int musicVolume = 0;

	/**
	 * The context is static and shared by every instance, so each new Swiper replaces it. The
	 * handler uses it to write the parameter file and release uses it to unregister the receiver.
	 */
	private static Context mContext = null;
	/**
	 * 刷卡器的状态，默认为STATE_NONE
	 */
	private static SwiperState status = SwiperState.STATE_NONE;

	/**
	 * swiperTimer bounds a PAN or track operation and detectedTimer bounds detection. Each pair is
	 * torn down by its clear method before a new one is made, so at most one of each is scheduled.
	 */
	private static Timer swiperTimer = null;
	private static TimerTask swiperTimerTask = null;
	private static Timer detectedTimer = null;
	private static TimerTask detectedTimerTask = null;

	/**
	 * This flag is true once a parameter file has been found or any init-complete message has
	 * arrived; startConn only calls start_conn while it is set.
	 */
	private static boolean paramExistFlag = false;

	/**
	 * The listener is static because the static handler calls it, so the most recently constructed
	 * Swiper's listener receives every event.
	 */
	private static SwiperListener swiperListener = null;


	/**
	 * Swiper类中各种Swiper状态的回调接口。
	 * {@link #onDetectedComplete(int, String, String)}
	 * {@link #onGetPan(int, String)}
	 * {@link #onGetTrackInfoComplete(int, String, String)}
	 * {@link #onUpdateAP(int, int, int)}
	 * {@link #onTimeout()}
	 * {@link #onStatusChange(SwiperState)}
	 * {@link #onPlugged()}
	 * {@link #onUnPlugged()}
	 */
	public interface SwiperListener {
		/**
		 * @param status 成功时返回 0；失败时返回-1。
		 * @param strKsn 返回刷卡器的KSN码。ksn String，空，表示失败，不空，表示成功。
		 * @param battery 电量。
		 */
		void onDetectedComplete(int status, String strKsn, String battery);
		/**
		 * @param status 成功时返回 0；失败时返回-1。
		 * @param pan String, 空， 表示失败，不空， 表示成功。
		 */
		void onGetPan(int status,String pan);
		/**
		 * @param status 成功时返回 0；失败时返回-1。
		 * @param pan String, 空， 表示失败，不空， 表示成功。
		 * @param data String，空，表示失败，不空，表示成功。
		 */
		void onGetTrackInfoComplete(int status, String pan, String data);
		/**
		 * @param result 更新程序结果：0-成功，非0-失败。
		 * @param cur_block 已完成块数
		 * @param total_blocks 总块数
		 */
		void onUpdateAP(int result, int cur_block, int total_blocks);
		/**
		 * 操作刷卡器超时。
		 */
		void onTimeout();
		/**
		 * 刷卡器的状态改变。
		 * @param status 刷卡器状态，刷卡器所有的状态
		 */
		void onStatusChange(SwiperState status);
		/**
		 * 刷卡器插入。
		 */
		void onPlugged();
		/**
		 * 刷卡器拔出。
		 */
		void onUnPlugged();
	}

	/**
	 * 刷卡器的各种状态。
	 * {@link #STATE_NONE}
	 * {@link #STATE_DETECTING}
	 * {@link #STATE_IDLE}
	 * {@link #STATE_PROCESSING}
	 * {@link #STATE_MAX}
	 */
	public enum SwiperState{
		/**
		 * 刷卡器状态：无。
		 */
		STATE_NONE,
		/**
		 * 刷卡器状态：正在检测刷卡器。
		 */
		STATE_DETECTING,
		/**
		 * 刷卡器状态：刷卡器已连接上，空闲状态。
		 */
		STATE_IDLE,
		/**
		 * 刷卡器状态：阻塞状态（正在操作 连接、获取PAN、获取磁道等）。
		 */
		STATE_PROCESSING,
		/**
		 * 刷卡器最大状态：用户区分合法有效状态。
		 */
		STATE_MAX
	}

	/**
	 * 构造函数：获取上下文，初始化音频，注册广播监听耳机插入事件。
	 * @param context 上下文，一般传activity的{@code this}
	 * @param listener {@link Swiper.SwiperListener}，刷卡器各种状态的处理接口
	 */
	public Swiper(Context context,SwiperListener listener){
		// Both assignments overwrite static fields, so a second instance redirects callbacks and
		// context for all instances.
		mContext = context;
		swiperListener = listener;
		//初始化
		system_close();
		// 设置广播的优先级，越大则优先级越高
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// Priority only orders receivers of ordered broadcasts. Because ACTION_HEADSET_PLUG is
		// sticky, registering delivers the current plug state at once, so a reader already plugged
		// in goes straight through the receiver's detection path.
		intentFilter.setPriority(10000);
		context.registerReceiver(handSetReceiver, intentFilter);//注册广播

		// Native init runs after the receiver is registered, which mirrors release, where
		// system_close is called after unregistering.
		system_init();
	}

	/**
	 * 连接刷卡器硬件。
	 * @see  Swiper.SwiperListener#onDetectedComplete(int, String, String)
	 * @see  Swiper.SwiperListener#onPlugged()
	 */
	public void startConn(){
		// The timer is armed first, so if no init result arrives within detectTimeout the handler
		// moves to STATE_NONE and reports -1. Without a parameter file only the timer starts, and
		// detection depends on the audcom_start issued from the receiver.
		startDetectedTimer();
		if(paramExistFlag)
			start_conn();
	}

	/**
	 * 获取KSN；返回的是刷卡器ID，十六进制
	 * @return 刷卡器KSN码
	 * @see #isDetected()
	 */
	public String getKsn(){
		// strKsn is static and is only written on a successful init, so while detecting this can
		// return the KSN from an earlier detection.
		return status == SwiperState.STATE_NONE ? null : strKsn;
	}

	/**
	 * 获取刷卡器硬件版本号，未获取成功时返回-1。
	 * @return int,硬件版本号
	 * @see #isDetected()
	 */
	public int getHwVersion(){
		// The version is exposed only in STATE_IDLE or STATE_PROCESSING; any other state gives -1.
		return isDetected()? hwVer:-1;
	}

	/**
	 * 获取刷卡器固件版本号，未获取成功时返回-1。
	 * @return int,刷卡器固件版本号
	 * @see #isDetected()
	 */
	public int getSfVersion(){
		return isDetected()? sfVer:-1;
	}

	/**
	 * 获取刷卡器电量，未获取成功时返回null。
	 * @return 刷卡器电量
	 * @see #isDetected()
	 */
	public String getBattery(){
		// This follows the same rule as getKsn: null only in STATE_NONE, otherwise the last stored
		// value.
		return status == SwiperState.STATE_NONE ? null : strBattery;
	}

	/**
	 * 检查刷卡器是否处于空闲状态。
	 * @return 如果刷卡器空闲返回true；否则返回false。
	 * @see #startConn()
	 */
	private boolean checkSwiperState(){
		// Only STATE_IDLE accepts commands. STATE_NONE, STATE_DETECTING and STATE_PROCESSING all
		// reject, which keeps startSwipe, getPan and startUpdateAP from overlapping.
		if(status != SwiperState.STATE_IDLE){
			return false;
		}

		return true;
	}

	/**
	 * 开始刷卡。
	 * 注意：获取PAN、获取磁道两个接口为互斥操作。
	 * @param orderID 订单号
	 * @param traceNO 交易流水号
	 * @return 0,成功启动刷卡;-1，刷卡器忙;-2;无效入参。
	 */
	public int startSwipe(String orderID, String traceNO){
		// The busy check comes before the argument checks, so a busy reader returns -1 even when
		// the arguments are also too short.
		if(checkSwiperState() == false){
			LogUtil.i("VIPOS_DEMO", "start()-->return -1------");
			return -1;
		}
		// Longer values are accepted and truncated. For example, a 20-character orderID keeps only
		// its first 16 characters, and traceNO keeps its first 6.
		if(orderID.length() < 16){
			LogUtil.i("VIPOS_DEMO", "start()-->return -2------");
			return -2;
		}
		if(traceNO.length() < 6){
			LogUtil.i("VIPOS_DEMO", "start()-->return -2------");
			return -2;
		}
		// orderID is sent as the bytes of its text in the default charset, while traceNO is passed
		// through the hex conversion.
		byte[] glOrderId_byte = orderID.substring(0, 16).getBytes();//16
		byte[] glTraceNo_byte = Convert.hexStringToByte(traceNO.substring(0, 6));
		// The timer and PROCESSING state are set before the native call because the handler
		// discards results that arrive in any other state.
		startMsrTimer(timeout);
		setState(SwiperState.STATE_PROCESSING);
		get_track(glOrderId_byte, glTraceNo_byte);
		LogUtil.i("VIPOS_DEMO", "start()-->start------");
		return 0;
	}

	/**
	 * 发送获取姓名、卡号的命令
	 * @return 0:发送成功;-1:发送失败;
	 * @see #getPan()
	 * @see #startSwipe(String, String)
	 * @see #stopSwipe()
	 */
	public int getPan(){
		if(checkSwiperState() == false){
			return -1;
		}
		// The same order applies as in startSwipe: timer, then PROCESSING, then the native
		// request.
		startMsrTimer(timeout);
		setState(SwiperState.STATE_PROCESSING);
		get_pan();
		return 0;
	}

	/**
	 * 停止操作刷卡器。
	 * 取消{@link #startSwipe(String, String)}和{@link #getPan()}的操作。
	 * @see #startSwipe(String, String)
	 * @see #getPan()
	 */
	public void stopSwipe(){
		// The timer is cancelled first, so isTimeout stays false and the stop callback returns to
		// idle without calling onTimeout.
		clearMsrTimer();
		stop_swiper();
	}


	/**
	 * 获取刷卡器程序状态
	 * @return 刷卡器状态。
	 */
	public SwiperState getState(){
		return status;
	}

	/**
	 * 判断刷卡器是否检测到
	 */
	public boolean isDetected(){
			return status == SwiperState.STATE_IDLE || status == SwiperState.STATE_PROCESSING;
	}

	/**
	 * 设置获取超时时间,单位：ms（默认时间是30000毫秒，等待响应超时）
	 * @param msrTimeout 超时时间，以毫秒算
	 */
	public void setTimeout(int msrTimeout){
		// The value is read by startMsrTimer at each startSwipe or getPan, so it applies from the
		// next operation.
		timeout = msrTimeout;
	}

	/**
	 *设置检测到headset插入时间
	 *@param detectTimeout 超时时间，以毫秒算
	 *@see #AUDIO_CARD_DETECTED_TIMEOUT
	 */
	public void setDetectTimeout(int detectTimeout){
		// The value is read when startDetectedTimer schedules, so it takes effect on the next
		// startConn.
		this.detectTimeout = detectTimeout;
	}

	/**
	 * 更新刷卡器程序。
	 * @param data 程序数据
	 * @param len 数据长度
	 * @return 0:发送更新程序命令成功；-1：发送更新程序命令失败
	 */
	public int startUpdateAP(byte[] data, int len){
		// The state stays IDLE and no timer is started; progress and the outcome arrive only
		// through MSG_UPDATE_PROGRAM and onUpdateAP.
		if(checkSwiperState() == false)return -1;
		updateprogram(data, len);
		return 0;
	}

	/**
	 * 释放刷卡器实例并停止刷卡器运行。
	 * 使用该函数之后，将不能再调用操作刷卡器的其他函数。
	 */
	public void release(){
		// This sets the ringer mode to normal, whatever mode it had before, then stops native
		// audio, unregisters the receiver and closes the native side.
		setAudioSlent(false);
		audcom_close();
		if (handSetReceiver != null) {
			// Unregistering goes through the static mContext, which belongs to the most recently
			// constructed instance.
			mContext.unregisterReceiver(handSetReceiver);
		}
		system_close();
	}

	/**
	 * 调用操作刷卡器native函数
	 */
	private native void system_init();
	private native void system_close();
	/**
	 * This method and the other static natives can be called from the static handler and from
	 * timer code without an instance.
	 */
	private static native void start_conn();
	private native void stop_swiper();
	private native void get_pan();
	private native void get_track(byte[] orderId, byte[] traceNo);
	private native void tmk_initial(byte[] f8, int len);
	private native void encrypt_pin(byte[] pin, int len);
	private native boolean updateprogram(byte[] data, int len);
	private native void send(byte[] data, int len);

	/**
	 * 配置刷卡器参数和启动刷卡器
	 * @param paramExist 是否存在刷卡器属性参数
	 * @param parameter 刷卡器属性参数
	 */
	private static native void audcom_start(boolean paramExist, byte[] parameter);
	/**
	 * 关闭音频采集
	 */
	private static native void audcom_close();

	/**
	 * 设置刷卡器状态
	 * @param swiperState，刷卡器状态
	 * @see SwiperState 刷卡器状态
	 */
	private static void setState(SwiperState swiperState){
		// The status is stored before the listener is told, so getState already returns the new
		// value inside onStatusChange.
		status = swiperState;

		if(swiperListener != null){
			swiperListener.onStatusChange(status);
		}
	}

	/**
	 * 发现刷卡器后，启动音频检测模块并配置音频参数
	 */
	private void audComInit(){
		// When no file exists, an all-zero 4-byte buffer is still passed, with the flag false.
		byte[] param_buffer = new byte[4];
		// This resolves the same private file that the handler writes with openFileOutput, so
		// parameters saved after a successful init are reused on the next plug-in.
		File paramFile = mContext.getFileStreamPath("audio_param.txt");
		if(paramFile.exists()==true){
			LogUtil.e("VIPOS_DEMO", "audComInit-->paramFile.exists----");
			//有参数文件
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(paramFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			DataInputStream din = new DataInputStream(fin);
			try {
				// read may fill fewer than 4 bytes; unread positions keep their zero values.
				din.read(param_buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The flag is set whenever the file exists, even if opening or reading it failed.
			paramExistFlag = true;
		}else{
			paramExistFlag = false;
		}

		audcom_start(paramExistFlag, param_buffer);
	}
	/**
	 * 清除msrTimer线程
	 */
	protected static void clearMsrTimer(){
		// The task is cancelled before the timer, and both fields are nulled, so repeated calls do
		// nothing extra; the method is static so the handler and receiver can call it.
		if(swiperTimerTask != null){
			swiperTimerTask.cancel();
			swiperTimerTask = null;
		}
		if(swiperTimer != null){
			swiperTimer.cancel();
			swiperTimer.purge();
			swiperTimer = null;
		}
	}

	/**
	 * 启动msrTimer线程
	 * @param timeout 超时时间
	 */
	protected void startMsrTimer(int timeout){
		// Any earlier timer is discarded, and each call creates a new Timer with its own thread.
		clearMsrTimer();
		swiperTimer = new Timer();
		swiperTimerTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread. It asks native code to stop and marks the
				// timeout; when callBackStopSwiper arrives, the handler sees isTimeout and calls
				// onTimeout.
				stop_swiper();
				isTimeout = true;
			}
		};
		// The task is one-shot and fires once, timeout milliseconds after scheduling.
		swiperTimer.schedule(swiperTimerTask, timeout);
	}
	/**
	 * 清除detectedTimer线程
	 */
	protected static void clearDetectedTimer(){
		// This mirrors clearMsrTimer for the detection timer and is called on init complete, on
		// detection timeout and on unplug.
		if(detectedTimerTask != null){
			detectedTimerTask.cancel();
			detectedTimerTask = null;
		}
		if(detectedTimer != null){
			detectedTimer.cancel();
			detectedTimer.purge();
			detectedTimer = null;
		}
	}

	/**
	 * 启动detectedTimer线程
	 * 该函数主要用于检测刷卡器接触好后，如果超过detectTimeout未检测到则退出等待
	 */
	protected void startDetectedTimer(){
		clearDetectedTimer();
		detectedTimer = new Timer();
		detectedTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The timeout is posted rather than handled here, so state changes and listener
				// calls run on the handler's thread, not the Timer thread.
				Message msg = Message.obtain();
				msg.what = MSG_DETECTED_TIMEOUT;
				handler.sendMessage(msg);
			}
		};
		detectedTimer.schedule(detectedTimerTask, detectTimeout);
	}

	/**
	 * 异或算法
	 * @param arr 待计算数组
	 * @param len 数组长度
	 * @return 异或结果
	 */
	private byte LRC(byte[] arr,int len){
		// The result is the XOR of the first len bytes; for example, {0x12, 0x34} gives 0x26. len
		// must not exceed arr.length.
		byte lrc = 0;
		for(int i=0;i<len;i++){
			lrc ^= arr[i];
		}
		return lrc;
	}
	/**
	 * 版本号字节数组转为整数（高字节在前）
	 * @param arr 版本号字节数组
	 * @return 版本号
	 */
	private static int versionToInt(byte[] arr){
		// Bytes are combined high byte first: {0x01, 0x02} gives 0x0102, which is 258. Null gives
		// 0, and past four bytes the earliest bytes shift out of the int.
		int ver = 0;
		if(arr == null)
			return ver;
		for(int i=0;i<arr.length;i++){
			ver = (ver << 8) | (arr[i] & 0xff);
		}
		return ver;
	}
	/**
	 * 设置手机铃声模式：静音或正常
	 */
	private void setAudioSlent(boolean slentFlag){
		// This changes the ringer mode only, not any stream volume.
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (slentFlag ==true) {
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}
	/**
	 * 根据错误值获取错误信息
	 * @param errCode，错误值
	 * @return 错误信息
	 */
	private static String getErrMsg(int errCode){
		// Codes without a case, including 0 for success, give an empty string.
		String errMsg = "";
		switch(errCode){
		case RET_RESULT_NO_PSAM:
			errMsg = "没有PSAM卡";
			break;

		case RET_RESULT_PSAM_NO_POWER:
			errMsg = "SIM卡已下电";
			break;

		case RET_RESULT_PSAM_INIT_ERR:
			errMsg = "PSAM初始化失败";
			break;

		case RET_RESULT_PSAM_SELECT_DF_ERR:
			errMsg = "PSAM选择DF错误";
			break;

		case RET_RESULT_PSAM_AUTH_ERR:
			errMsg = "PSAM双向认证失败";
			break;

		case RET_RESULT_PSAM_DES_PIN_ERR:
			errMsg = "加密密码错误";
			break;

		case RET_RESULT_PSAM_DES_DATA_ERR:
			errMsg = "加密数据错误";
			break;

		case RET_RESULT_PSAM_CAL_MAC_ERR:
			errMsg = "计算MAC错误";
			break;

		case RET_RESULT_PSAM_READ_FILE_ERR:
			errMsg = "读记录文件错误";
			break;

		case RET_RESULT_PSAM_NO_RESPONSE:
			errMsg = "PSAM卡没有响应";
			break;

		case RET_RESULT_PSAM_CMD_EXEC_ERR:
			errMsg = "执行PSAM指令错误";
			break;

		case RET_RESULT_PSAM_UPDATE_RECORD_ERR:
			errMsg = "更新PSAM记录错误";
			break;

		case RET_RESULT_PSAM_READ_AUTH_KEY_ERR:
			errMsg = "读取认证密钥错误";
			break;

		case RET_RESULT_NO_TKEY:
			errMsg = "没有插入TKEY卡";
			break;

		case RET_RESULT_TKEY_INIT_ERR:
			errMsg = "TKEY卡初始化错误";
			break;

		case RET_RESULT_TKEY_SELECT_DF_ERR:
			errMsg = "TKEY卡选择DF错误";
			break;

		case RET_RESULT_TKEY_CHECK_PIN_ERR:
			errMsg = "TKEY卡校验PIN错误";
			break;

		case RET_RESULT_TKEY_GET_AUTH_KEY_ERR:
			errMsg = "TKEY卡获取认证密钥错误";
			break;

		case SC_INIT_DES_ERROR:
			errMsg = "加密初始化失败";
			break;

		case RET_RESULT_MSR_ERR:
			errMsg = "刷卡失败";
			break;

		case SC_DES_ERROR:
			errMsg = "加密失败";
			break;

		case SIM_TIMEOUT:
			errMsg = "操作超时";
			break;
		case SIM_CHECKERR:
			errMsg = "奇偶校验错误";
			break;

		case SIM_CMD_NO_SUPPORT:
			errMsg = "命令不支持";
			break;

		case SIM_CMD_NO_SUCCESS:
			errMsg = "命令返回不是9000";
			break;

		case SIM_KEYINDEX_ERR:
			errMsg = "密钥索引错误";
			break;

		case SIM_WKEY_NO_UPDATE:
			errMsg = "工作密钥没有更新";
			break;

		case SIM_MKEY_NO_UPDATE:
			errMsg = "Master Key没有更新";
			break;

		case SIM_WKEY_CHK_ERR:
			errMsg = "工作密钥 检验失败";
			break;

		case SIM_MKEY_CHK_ERR:
			errMsg = "检验失败";
			break;

		default:
			break;

		}

		return errMsg;
	}

	/**
	 * 初始化、插卡回调
	 * @param state ,设备初始化状态，0-成功，255-检测超时，其余失败
	 * @param battery，设备的当前电量
	 * @param deviceID,设备ID
	 * @param param,采样参数设置
	 * @param hwVer,硬件版本
	 * @param sfVer,固件版本
	 */
	private static void callBackInit(int state,int battery,byte[] deviceID,byte[] param,byte[] hwVer,byte[] sfVer){
		// A state of 255 is routed to the same timeout branch that the detection timer uses.
		Message msg = Message.obtain();
		if(state==255){
			msg.what = MSG_DETECTED_TIMEOUT;
			handler.sendMessage(msg);
		}else{
			// All values travel in a Bundle, so the handler can process them on its own thread.
			msg.what = MSG_INITIAL_COMPLETE;
			Bundle data= new Bundle();
			data.putInt("INITIAL_STATUS", state);
			data.putInt("DEVICE_BATTERY", battery);
			data.putByteArray("DEVICE_ID",deviceID);
			data.putByteArray("INITIAL_PARAM",param);
			data.putByteArray("HW_VERSION",hwVer);
			data.putByteArray("SF_VERSION",sfVer);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	/**
	 * 获取卡号的回调
	 * @param state,获取卡号状态，0-成功，其余失败
	 * @param pan,卡号数据，当state为0时有效
	 */
	private static void callBackGetPan(int state,byte[] pan){
		// The PAN bytes are passed as received; the handler trims them at the first zero byte.
		Message msg = Message.obtain();
		msg.what = MSG_GET_PAN_COMPLETE;
		Bundle data= new Bundle();
		data.putInt("GET_PAN_STATUS", state);
		data.putByteArray("PAN_BYTE", pan);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	/**
	 * 返回加密磁道数据
	 * @param state,获取加密磁道状态，0-成功，其余失败
	 * @param pan,卡号数据
	 * @param encryptTrack,加密磁道数据
	 * @param cardRandom，卡随机数
	 * @param expiryDate,有效期
	 * @param track2Len,二磁长度
	 * @param track3Len,三磁长度
	 * @param macRandom,mac随机数
	 * @param mac,mac
	 */
	private static void callBackGetTrackEnc(int state,byte[] pan,byte[] encryptTrack,byte[] cardRandom,
			byte[] expiryDate,int track2Len,int track3Len,byte[] macRandom,byte[] mac){

		// The raw arrays and lengths are bundled unchanged; all hex formatting and length padding
		// happen in the handler.
		Message msg = Message.obtain();
		msg.what = MSG_GET_ENCRYPT_TRACK_COMPLETE;
		Bundle data= new Bundle();
		data.putInt("GET_ENCRYPT_TRACK_STATUS", state);

		data.putByteArray("EXPIRY_DATE", expiryDate);

		data.putByteArray("CARD_RANDOM", cardRandom);

		data.putByteArray("PAN", pan);

		data.putByteArray("ENCRYPT_DATA", encryptTrack);
		data.putInt("GET_ENCRYPT_TRACK2_LEN", track2Len);
		data.putInt("GET_ENCRYPT_TRACK3_LEN", track3Len);

		data.putByteArray("MAC_RANDOM", macRandom);

		data.putByteArray("MAC", mac);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	/**
	 * The status is bundled under TMK_INITIAL_STATE and posted like the other callbacks.
	 */
	private static void callBackTmkInitial(int State){
		Message msg = Message.obtain();
		msg.what = MSG_GET_TMK_INITIAL_COMPLETE;
		Bundle data= new Bundle();
		data.putInt("TMK_INITIAL_STATE", State);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	@SuppressWarnings("unused")
	private static void callBackEncryptPin(int State,byte[] random,byte[] encryptPin){
		Message msg = Message.obtain();
		msg.what = MSG_GET_ENCRYPT_PIN_COMPLETE;
		Bundle data= new Bundle();
		data.putInt("ENCRYPT_PIN_STATE", State);
		data.putByteArray("ENCRYPT_PIN_RANDOM", random);
		data.putByteArray("ENCRYPT_PIN", encryptPin);
		msg.setData(data);
		handler.sendMessage(msg);

	}
	/**
	 * 程序更新的回调
	 * @param state,数据操作状态，0-上传数据成功，其余上传数据错误
	 * @param cur_block,已完成的数据块数,上传数据时此参数有效
	 * @param total_blocks,总共的数据块数，上传数据时此参数有效
	 */
	private static void callBackUpdateAP(int state,int cur_block,int total_blocks){
		// Each progress report becomes one MSG_UPDATE_PROGRAM message, so the listener sees every
		// block reported.
		LogUtil.v("callback", "cur_block="+ cur_block+",total_blocks= "+total_blocks);
		Message msg = Message.obtain();
		msg.what = MSG_UPDATE_PROGRAM;
		Bundle data= new Bundle();
		data.putInt("UPDATE_STATE", state);
		data.putInt("UPDATE_CUR_BLOCK", cur_block);
		data.putInt("UPDATE_TOTAL_BLOCKS", total_blocks);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	/**
	 * 停止刷卡器的回调
	 * @param state 停止刷卡器状态
	 */
	private static void callBackStopSwiper(int state){
		// Every stop result, whatever its state value, ends with the handler returning to
		// STATE_IDLE.
		Message msg = Message.obtain();
		msg.what = MSG_STOP_SWIPER_COMPLETE;
		Bundle data= new Bundle();
		data.putInt("STOP_SWIPER_STATE", state);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	/**
	 * 处理C库回调消息的Handler
	 */
	private static Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that initialises the class, so
		// every branch below runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			Bundle data= msg.getData();
			switch(msg.what){
			case MSG_INITIAL_COMPLETE:
				// IDLE is set and the detection timer is cleared even when initState is not
				// success, so a failed init still leaves the reader idle.
				setState(SwiperState.STATE_IDLE);
				clearDetectedTimer();
				// param[0] indexes this table; for example, 1 gives "  3200" and a value of 7 is
				// clamped to 3, giving "  800". Before success, strSampleRate stays two spaces.
				int[] sampleRate={44100,3200,1600,800};
				strSampleRate="  ";
				int initState = data.getInt("INITIAL_STATUS");
				if(initState==RET_RESULT_SUCCESS){
					try {
						// MODE_PRIVATE overwrites any earlier file, so only the latest parameters
						// are kept.
						FileOutputStream fos = mContext.openFileOutput("audio_param.txt",Context.MODE_PRIVATE);
						DataOutputStream dos = new DataOutputStream(fos);
						byte[] param = new byte[4];
						byte[] van_param = data.getByteArray("INITIAL_PARAM");
						// INITIAL_PARAM must hold at least four bytes for this copy.
						System.arraycopy(van_param, 0, param, 0, 4);
						// 采样率索引不能超出sampleRate数组
						if(param[0]>3)
							param[0]=3;
						// The clamped index is what gets saved, so the next audComInit sends the
						// clamped value.
						dos.write(param);
						fos.close();
						strSampleRate = String.format("  %d",sampleRate[param[0]]);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The battery value is padded to two digits, so 7 becomes "07". These fields
					// change only on success; on failure the previous values are passed to the
					// listener.
					strBattery = String.format("%02d", data.getInt("DEVICE_BATTERY"));
					strKsn = Convert.bytesToHexString(data.getByteArray("DEVICE_ID"));
					byte[] byteSfVerArr = data.getByteArray("SF_VERSION");
					strSFVer = Convert.bytesToHexString(byteSfVerArr);
					sfVer = versionToInt(byteSfVerArr);
					hwVer = versionToInt(data.getByteArray("HW_VERSION"));
				}
				// The flag is set whatever the outcome, so later startConn calls invoke
				// start_conn.
				paramExistFlag = true;//有参数文件
				// Only statuses 1 and 2 change isInitial; every other status leaves it as it was.
				if(initState == 1)
					isInitial = false;
				else if(initState == 2)
					isInitial = true;
				if(swiperListener!= null){
					// The listener receives the raw status, with 0 meaning success.
					swiperListener.onDetectedComplete(initState, strKsn,strBattery);
				}
				break;

			case MSG_GET_PAN_COMPLETE:
				// Results that arrive after a stop, timeout or unplug are dropped, because those
				// paths leave STATE_PROCESSING first.
				if(status != SwiperState.STATE_PROCESSING){//如果不是阻塞状态，就退出不处理
					break;
				}
				setState(SwiperState.STATE_IDLE);
				clearMsrTimer();
				String pan = null;
				int getPanStatus = data.getInt("GET_PAN_STATUS");
				if(getPanStatus == RET_RESULT_SUCCESS){
					byte[] getPanByte = data.getByteArray("PAN_BYTE");
					int i = 0;
					// The PAN is cut at the first zero byte; with no zero byte the whole array is
					// kept. The byte index is used as a character index, which matches for
					// single-byte text.
					for(i=0;i<getPanByte.length;i++){
						if(getPanByte[i] == 0)
							break;
					}
					pan = new String(getPanByte);
					pan = pan.substring(0, i);
				}
				if(swiperListener!= null){
					swiperListener.onGetPan(getPanStatus, pan);
				}
				break;

			case MSG_GET_ENCRYPT_TRACK_COMPLETE:
				int getEncryptTrackStatus;
				int track2Len;
				int track3Len;
				String cardRandomStr;
				String macRandomStr;
				String macStr;
				String encryptTrackStr;
				// The same guard as the PAN branch drops late track results.
				if(status != SwiperState.STATE_PROCESSING){
					//如果不是阻塞状态，就退出不处理
					break;
				}

				setState(SwiperState.STATE_IDLE);
				clearMsrTimer();
				StringBuilder sb = new StringBuilder();
				String encryResult="";
				String panStr = null;
				getEncryptTrackStatus = data.getInt("GET_ENCRYPT_TRACK_STATUS");
				// The lengths are read before the success check but are used only inside the
				// success branch.
				track2Len = data.getInt("GET_ENCRYPT_TRACK2_LEN");
				track3Len = data.getInt("GET_ENCRYPT_TRACK3_LEN");
				if(getEncryptTrackStatus == RET_RESULT_SUCCESS){

					byte[] expiryDateByte = data.getByteArray("EXPIRY_DATE");
					String expiryDateStr = Convert.bytesToHexString(expiryDateByte);

					byte[] cardRandomByte = data.getByteArray("CARD_RANDOM");
					cardRandomStr = Convert.bytesToHexString(cardRandomByte);

					byte[] macRandomTemp = data.getByteArray("MAC_RANDOM");
					macRandomStr = Convert.bytesToHexString(macRandomTemp);

					byte[] macTemp = data.getByteArray("MAC");
					macStr = Convert.bytesToHexString(macTemp);

					byte[] panByte = data.getByteArray("PAN");
					int i = 0;
					for(i=0;i<panByte.length;i++){
						if(panByte[i] == 0)
							break;
					}
					panStr = new String(panByte);
					panStr = panStr.substring(0, i);

					byte[] encryptTrack = data.getByteArray("ENCRYPT_DATA");
					encryptTrackStr = Convert.bytesToHexString(encryptTrack);
					// The result is hex text: "00", the padded track2 length, the track3 length or
					// "00", "04", "12", the PAN length, the encrypted tracks, the card random,
					// "AAAA", the KSN twice, the PAN, the expiry, the MAC and the MAC random.
					sb.append("00");

					// The length is halved rounding up, then raised to the next multiple of 8: 37
					// becomes 19, then 24, written "18". A value already at a multiple of 8, such
					// as 16, still gains 8 and becomes 24.
					track2Len = (track2Len + 1) / 2;
					track2Len += 8 - (track2Len % 8);
					sb.append(String.format("%02x", track2Len));

					// A track3 length of zero or less is written as "00" and skips the padding.
					if (track3Len > 0) {
						track3Len = (track3Len + 1) / 2;
						track3Len += 8 - (track3Len % 8);
						sb.append(String.format("%02x", track3Len));
					} else {
						sb.append("00");
					}
					sb.append("04");//加密
					sb.append("12");//十进制
					// The PAN's character count is written as two hex digits; a 19-character PAN
					// gives "13".
					sb.append(String.format("%02x", panStr.length()));

					sb.append(encryptTrackStr);

					sb.append(cardRandomStr);

					sb.append("AAAA");

					sb.append(strKsn);

					sb.append(strKsn);

					// Both are hex-encoded as text, so an expiry of {0x25, 0x12} first becomes
					// "2512" and is then written as "32353132".
					sb.append(Convert.bytesToHexString(panStr.getBytes()));

					sb.append(Convert.bytesToHexString(expiryDateStr.getBytes()));

					sb.append(macStr);
					sb.append(macRandomStr);
					// The two-byte length counts sb in bytes, so 200 hex characters give "0064".
					encryResult += "00";
					encryResult += String.format("%04x",sb.length()/2);
					encryResult += sb.toString();
				}

				// On failure the listener receives an empty data string and a null PAN.
				if(swiperListener != null)
					swiperListener.onGetTrackInfoComplete( getEncryptTrackStatus, panStr, encryResult);

				break;

			case MSG_DETECTED_TIMEOUT://超时退出
				// This runs for the detection timer or native state 255: the reader returns to
				// STATE_NONE, native audio stops and the listener gets -1 with null KSN and
				// battery.
				setState(SwiperState.STATE_NONE);
				clearDetectedTimer();
				audcom_close();
				if(swiperListener!= null){
					swiperListener.onDetectedComplete(-1, null, null);
				}
				break;

			// Progress is forwarded without any state change or timer.
			case MSG_UPDATE_PROGRAM:
				int state = data.getInt("UPDATE_STATE");
				int cur_block = data.getInt("UPDATE_CUR_BLOCK");
				int total_blocks = data.getInt("UPDATE_TOTAL_BLOCKS");
				if(swiperListener!= null){
					swiperListener.onUpdateAP(state, cur_block, total_blocks);
				}
				break;

			case MSG_STOP_SWIPER_COMPLETE:
				// The state always returns to IDLE; onTimeout fires only when the MSR timer caused
				// the stop, and the flag is reset first so it fires once.
				setState(SwiperState.STATE_IDLE);
				if(isTimeout==true){
					isTimeout=false;
					swiperListener.onTimeout();
				}

				break;
			}
			// The base class is still called after every case, including codes with no branch
			// above.
			super.handleMessage(msg);
		}
	};
	/**
	 * 监听耳机通知的广播
	 */
	private BroadcastReceiver handSetReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The "state" extra set to 1 means a headset is plugged, which sets
				// isHeadsetUnplugged to true; the "microphone" extra set to 1 likewise sets
				// isMicUnplugged.
				if (intent.getIntExtra("state", 0) == 1) {
					isHeadsetUnplugged = true;	//耳机插入
				} else {
					isHeadsetUnplugged = false;	//耳机拔出
				}
				if (intent.getIntExtra("microphone", 0) == 1) {
					isMicUnplugged = true;		//耳麦插入
				} else {
					isMicUnplugged = false;		//耳麦拔出
				}
				// The reader counts as plugged only when both flags are true, and isPluggedIn
				// keeps repeated or sticky broadcasts from restarting detection.
				if (isMicUnplugged && isHeadsetUnplugged) {
					if(!isPluggedIn){
						isPluggedIn = true;
						setState(SwiperState.STATE_DETECTING);
						AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						// The current music volume is saved before being raised to the maximum, so
						// it can be restored on unplug; the 100 ms sleep blocks the receiver's
						// thread.
						musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						am.setStreamVolume(AudioManager.STREAM_MUSIC, am.
								getStreamMaxVolume(AudioManager.STREAM_MUSIC),
								AudioManager.FLAG_PLAY_SOUND);
						// Native audio starts only after the volume change, and onPlugged is sent
						// after audcom_start.
						audComInit();
						if(swiperListener!= null)
							swiperListener.onPlugged();
					}
				} else {
					// Any other broadcast, including a headset without a microphone, resets
					// everything even if nothing was plugged before, so onUnPlugged can arrive
					// without a preceding onPlugged.
					setState(SwiperState.STATE_NONE);
					clearDetectedTimer();
					clearMsrTimer();
					// The saved volume is restored only when it is above zero.
					if(musicVolume>0){
						AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						am.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
					}
					audcom_close();
					if(swiperListener!= null)
						swiperListener.onUnPlugged();
					// isPluggedIn is cleared last, so the next plug with a microphone starts
					// detection again.
					isPluggedIn = false;
				}
			}
		}
	};
}
