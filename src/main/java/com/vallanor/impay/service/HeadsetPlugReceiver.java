/*
 * Reacts to the headset-jack plug broadcast by working out which audio-jack card reader is
 * attached and remembering it in the "swiper_mode" setting. On plug, a full-screen overlay is
 * shown and a worker thread probes the reader type already stored. Some types answer
 * synchronously; others answer later through the SDK listener callbacks this receiver implements.
 * Success stores the found mode and sends handler message 2, which hides the overlay. Failure
 * sends message 0, which resets the mode to 0 and releases every reader controller. On unplug, all
 * controllers are released and the overlay is removed.
 */
package com.vallanor.impay.service;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bbpos.emvswipe.EmvSwipeController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.swiper.CBbposSwiperStateListener;
import com.vallanor.impay.swiper.CF2fSwiperStateListener;
import com.vallanor.impay.swiper.CFskSwiperStateListener;
import com.vallanor.impay.swiper.CMySwiperStateListener;
import com.vallanor.impay.swiper.CRiyuSwiperStateListener;
import com.vallanor.impay.swiper.MyBaseEmvswipeLister;
import com.vallanor.impay.swiper.MyBbposEmvswipeLister;
import com.vallanor.impay.swiper.MyF2fEmvswipeLister;
import com.vallanor.impay.swiper.MyFskEmvswipeLister;
import com.vallanor.impay.swiper.MyRiyuEmvswipeLister;
import com.vallanor.impay.ui.tyb.JfpalApplication;
import com.vallanor.impay.ui.tyb.SelfCheckSwiperActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.itron.cswiper4.CSwiper;
import com.itron.protol.android.CommandReturn;
import com.galrora.vipos.Swiper;

import java.util.ArrayList;
import java.util.Hashtable;

public class HeadsetPlugReceiver  extends BroadcastReceiver implements CF2fSwiperStateListener,CBbposSwiperStateListener,CFskSwiperStateListener,CRiyuSwiperStateListener,CMySwiperStateListener{
	
	/**
	 * Overlay view added through mWindowManager; non-null exactly while the overlay is on screen,
	 * which is what the handler checks before removing it.
	 */
	private View mFloatLayout1;
	private WindowManager.LayoutParams wmParams;
	public WindowManager mWindowManager;
	/**
	 * Set true on each plug event and false on each unplug event; it is static, so it is shared by
	 * every receiver instance.
	 */
	public static boolean isCheckDevice=false;//等于false没有：外来插入
	/**
	 * Reader mode read from settings at the last plug event, as it stood before the probe; it is
	 * static.
	 */
	public static int deviceType=0;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * The "state" extra is 0 for unplug and 1 for plug; broadcasts without it, or with any other
	 * value, are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {//监听音频插入
		this.context=context;
		  if(intent.hasExtra("state")){
			  if(intent.getIntExtra("state", 0)==0){
				  	System.out.println("拔出装置");
				  	isCheckDevice=false;
				  	
				  	// Controllers are released before the overlay message is posted, so a later
				  	// plug starts each SDK from a fresh install.
				  	closeAllDevice();
			  		handler.sendEmptyMessage(5);
			  }else if(intent.getIntExtra("state", 0)==1){
				 
				  	isCheckDevice=true;//外来插入
				  	deviceType=BaseActivity.mSettings.getInt("swiper_mode", 0);
				  	// Mode 3006 gets neither the volume toast, the overlay nor a probe; every
				  	// other stored value, including 0, is probed.
				  	if(deviceType!=3006){
				  		 Toast.makeText(JfpalApplication.context, "请将音量调到最大", Toast.LENGTH_SHORT).show();
				  		handler.sendEmptyMessage(1);		
					  	// The probe runs on its own thread because the 3001 and 3002 KSN reads
					  	// block until the reader answers.
					  	new checkDevice(deviceType).start();				
				  	}
			  }
		  }
			 
	}
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the receiver; all overlay and toast work is routed through here from the probe thread
	 * and SDK callbacks.
	 */
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure path: the mode is reset so the next plug probes as 3001, and every
			// controller is torn down.
			case 0://没有刷卡器连接
				if(mFloatLayout1!=null){
					mWindowManager.removeView(mFloatLayout1);
					mFloatLayout1=null;	
				}

				BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();//reset
				 Toast.makeText(JfpalApplication.context, "未连接到刷卡器，请在(更多-刷卡器自助检测)选择您正确的刷卡器类型", Toast.LENGTH_SHORT).show();
				closeAllDevice();
				break;
			case 1:
				if(mFloatLayout1==null){
					createSendFloatView();
				}
				break;
			case 2://有刷卡器成功识别
				if(mFloatLayout1!=null){
					mWindowManager.removeView(mFloatLayout1);
					mFloatLayout1=null;	
				}
				 Toast.makeText(JfpalApplication.context, "设备连接成功", Toast.LENGTH_SHORT).show();
				break;
			// Message 3 installs the Riyu reader from the handler's thread; its result arrives
			// through onRiyuPlugged and onRiyuDetectedComplete.
			case 3:
				MyRiyuEmvswipeLister.getInstall().getInstallRiyuswiper(JfpalApplication.context, HeadsetPlugReceiver.this);
				break;
			// Message 4 installs the base EMV controller; its result arrives through
			// onDevicePlugged, then onReturnKsn.
			case 4:
				System.out.println("广播");
				MyBaseEmvswipeLister.getInstall().getInstallEmvseipe(context, HeadsetPlugReceiver.this);
				break;
			// Only hides the overlay; the stored mode is left unchanged.
			case 5:
				if(mFloatLayout1!=null){
					mWindowManager.removeView(mFloatLayout1);
					mFloatLayout1=null;	
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Builds a full-screen, non-focusable system-alert window from the dilog_check layout and sets
	 * mWindowManager, which the handler later uses to remove the view.
	 */
	public void createSendFloatView() {
		 
		wmParams = new WindowManager.LayoutParams();
				mWindowManager = (WindowManager) JfpalApplication.context.getSystemService(JfpalApplication.WINDOW_SERVICE);
				wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				wmParams.format = 1;
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				wmParams.gravity = Gravity.CENTER;
				wmParams.x = 0;
				wmParams.y = 0;
				wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				mFloatLayout1 = LayoutInflater.from(JfpalApplication.context).inflate(R.layout.dilog_check, null);
				// 添加mFloatLayout
				mWindowManager.addView(mFloatLayout1, wmParams);
	}
	
	/**
	 * Carries the stored mode into the background thread; each plug event starts a new one.
	 */
	class checkDevice extends Thread{
		int checkType;
		public checkDevice(int Type) {
			checkType=Type;
		}
		@Override
		public void run() {
			check_Device(checkType);
		}
		
	}

	/**
	 * A stored mode of 0 is probed as 3001. Types 3001 and 3002 decide synchronously here. For
	 * 3003, 3004 and 3005 the result arrives later through SDK callbacks. An exception resets
	 * "swiper_mode" to 0; in the 3001, 3002 and 3003 probes it also sends message 0.
	 */
	private void check_Device(int temp){//外来插入
		switch (temp) {
		case 0:
		case 3001:
			try {
				
				// The KSN read decides the result: a non-empty KSN means a 3001 reader answered;
				// the controller is deleted in both cases.
				MyF2fEmvswipeLister.getInstall().getInstallF2fswiper(JfpalApplication.context, this);
				String ksn=MyF2fEmvswipeLister.cSwiperController.getKSN();
				if(MyF2fEmvswipeLister.cSwiperController!=null){
					MyF2fEmvswipeLister.cSwiperController.deleteCSwiper();
					if(ksn!=null&&!ksn.equals("")){
						BaseActivity.mSettings.edit().putInt("swiper_mode", 3001).commit();
						handler.sendEmptyMessage(2);
						
					}else{
						handler.sendEmptyMessage(0);
					}
					
				}
				
			} catch (Exception e) {
				BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
				handler.sendEmptyMessage(0);
			}
			break;
		case 3002:
			try {
				MyFskEmvswipeLister.getInstall().getInstallFskswiper(JfpalApplication.context, this);
				// Any non-null CommandReturn is taken as success; its contents are not inspected.
				CommandReturn cmdret=MyFskEmvswipeLister.commandtest.getKSN();
				if(cmdret!=null){
					BaseActivity.mSettings.edit().putInt("swiper_mode", 3002).commit();
					handler.sendEmptyMessage(2);
				}else{
					handler.sendEmptyMessage(0);
				}
					
			} catch (Exception e) {
				BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
				handler.sendEmptyMessage(0);
			}
			break;
		case 3003:
			try {
				MyBbposEmvswipeLister.getInstall().getInstallbBbposSwiper( JfpalApplication.context, this);
				// No result is read here: the answer comes back through onGetKsnCompleted for
				// success, or through onError and the onBbpos failure callbacks.
				MyBbposEmvswipeLister.adapter.getKSN();
			} catch (Exception e) {
				BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
				handler.sendEmptyMessage(0);
			}
			break;
		case 3004:
			try {
				// Only posts a message, so the install itself runs on the handler's thread.
				handler.sendEmptyMessage(3);
			} catch (Exception e) {
				BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
			}
			break;

		case 3005:
			try {
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
				BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
			}
			break;

		// Other stored values are not probed, so the overlay shown in onReceive stays until an
		// unplug.
		default:
			break;
		}

	}
	
	@Override
	public void onReturnKsn(Hashtable<String, String> ksnTable) {
		String ksn="";
		if(ksnTable.get("emvKsn")==null){
			ksn="";
		}else{
			ksn=ksnTable.get("emvKsn");
		}
		System.out.println("芯片ksn："+ksn);
		if(ksn!=null&&!ksn.equals("")){
			BaseActivity.mSettings.edit().putInt("swiper_mode", 3005).commit();
			handler.sendEmptyMessage(2);
		}else{
			handler.sendEmptyMessage(0);
		}
		
	}
	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {
		
	}
	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {

	}
	
	/**
	 * Tears down each SDK controller that exists and nulls its static reference, so later code can
	 * tell no reader is active. An exception in one teardown skips those after it, and the
	 * exception is ignored.
	 */
	@SuppressWarnings("static-access")
	private void closeAllDevice(){
		try {
			// Clears the KSN that SelfCheckSwiperActivity shares, so no reader identity outlives
			// the disconnect.
			SelfCheckSwiperActivity.device_ksn="";
			if(MyF2fEmvswipeLister.cSwiperController!=null){
				MyF2fEmvswipeLister.cSwiperController.deleteCSwiper();
				MyF2fEmvswipeLister.cSwiperController=null;
			}
			if(MyBaseEmvswipeLister.emvSwipeController!=null){
				MyBaseEmvswipeLister.emvSwipeController.stopAudio();
				MyBaseEmvswipeLister.emvSwipeController.resetEmvSwipeController();
				MyBaseEmvswipeLister.emvSwipeController=null;
				System.out.println("关闭设备音频");
			}
			if(MyRiyuEmvswipeLister.swiperCtrl!=null){
				MyRiyuEmvswipeLister.swiperCtrl.stopSwipe();
				MyRiyuEmvswipeLister.swiperCtrl.release();
				MyRiyuEmvswipeLister.swiperCtrl=null;	
			}
			if(MyBbposEmvswipeLister.adapter!=null){
				MyBbposEmvswipeLister.adapter.releaseCSwiper();
				MyBbposEmvswipeLister.adapter=null;
			}			
			
		} catch (Exception e) {
			
		}
		
	}

	@Override
	public void onF2fDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC) {

	}
	@Override
	public void onF2fDecodeError(CSwiper.DecodeResult decodeResult) {
		
	}
	@Override
	public void onF2fDevicePlugged() {
		
		
	}
	@Override
	public void onF2fDeviceUnplugged() {
		
	}
	@Override
	public void onF2fError(int errorCode, String errorMessage) {
		
	}

	@Override
	public void onF2fNoDeviceDetected() {
		
	}

	@Override
	public void onF2fTimeout() {
		
	}

	@Override
	public void onF2fWaitingForCardSwipe() {
		
	}

	@Override
	public void onF2fWaitingForDevice() {
		
	}

	@Override
	public void onBbposDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC) {

	}

	/**
	 * Decode error, no device or timeout during the 3003 probe all count as no reader found.
	 */
	@Override
	public void onBbposDecodeError() {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onBbposNoDeviceDetected() {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onBbposTimeout() {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onBbposWaitingForCardSwipe() {
		
	}

	@Override
	public void onBbposWaitingForDevice() {
	}

	@Override
	public void onBbposDevicePlugged() {
		
	}

	@Override
	public void onBbposDeviceUnplugged() {
		
	}

	@Override
	public void onGetKsnCompleted(String ksn) {
		if(ksn!=null&&!ksn.equals("")){
			BaseActivity.mSettings.edit().putInt("swiper_mode", 3003).commit();
			handler.sendEmptyMessage(2);
		}else{
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// Any error reported through this callback is treated as a failed detection.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onBbposInterrupted() {

	}

	@Override
	public void onFskGetCardNo(String cardNo) {
		
	}

	@Override
	public void OnFskDevicePlug() {
		
		
	}

	@Override
	public void onFskGetKsn(String ksn) {
		
	}

	@Override
	public void OnFskDeviceUnPlug() {
		
	}

	@Override
	public void OnFskTimeout() {
		
	}

	@Override
	public void OnFskWaitingPin() {
		
		
	}

	@Override
	public void OnFskWaitingcard() {
		
		
	}


	@Override
	public void onRiyuPlugged() {//start
		MyRiyuEmvswipeLister.swiperCtrl.startConn();
	}
	@Override
	public void onRiyuUnPlugged() {
		
	}
	@Override
	public void onRiyuCheck() {
		
		
	}
	@Override
	public void onRiyuGetTrackInfoComplete(int status, String maskedPAN, String encTracks) {
		
	}
	@Override
	public void onRiyuTimeout() {
		
	}
	@Override
	public void onRiyuDetectedComplete(int status, String errormsg,
			String ksn) {
		
		// The controller is released before the status is examined, so the reader is freed whether
		// or not detection succeeded; status 0 means success and stores 3004.
		if(MyRiyuEmvswipeLister.swiperCtrl!=null){
			MyRiyuEmvswipeLister.swiperCtrl.release();
			MyRiyuEmvswipeLister.swiperCtrl=null;	
		}
		
		if(status==0){
			BaseActivity.mSettings.edit().putInt("swiper_mode", 3004).commit();
			handler.sendEmptyMessage(2);
		}else{
			handler.sendEmptyMessage(0);
		}
		
	}
	@Override
	public void onRiyuUpdateAP(int para1, int para2, int para3) {
		
		
	}
	@Override
	public void onStatusChange(Swiper.SwiperState status) {
			
	}
	@Override
	public void onDevicePlugged() {
		if(MyBaseEmvswipeLister.emvSwipeController!=null){
			System.out.println("获取ksn");
			MyBaseEmvswipeLister.emvSwipeController.getKsn();	
		}
	}
	@Override
	public void onDeviceUnplugged() {
		handler.sendEmptyMessage(5);	
	}
	@Override
	public void onError(EmvSwipeController.Error errorState) {
		System.out.println("错误");
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onReturnAutoConfigResult(boolean isSuccess, String settings) {

	}

	@Override
	public void onReturnEmvCardNumber(String tlv) {

	}

	@Override
	public void onReturnAutoConfigProgress(double percentage) {

	}

	@Override
	public void onWaitingForCard() {
	
	}

	@Override
	public void onRequestPinEntry() {

	}
	@Override
	public void onRequestOnlineProcess(String tlv) {
	}
	@Override
	public void onRequestFinalConfirm() {
	}
	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
		
	}
	@Override
	public void onRequestSetAmount() {

	}
	@Override
	public void onRequestTerminalTime() {
	}
	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {

		
	}

}
