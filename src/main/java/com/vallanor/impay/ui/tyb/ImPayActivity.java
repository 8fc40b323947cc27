/*
 * Runs the launch screen: it records device details and defaults in the "SETTINGINFOS"
 * preferences, starts location updates, listens for connectivity changes and starts
 * ServicePullData. When the network check passes, onStart starts a worker thread that posts a
 * "ClientUpdate2" request through HttpsUtils and then sends message 263 to myUpdateMessageHandler
 * on the main thread. The handler reads the result and calls goToNextActivity, which opens the
 * intro pager on first launch or the login screen afterwards, then closes this screen. The worker
 * thread writes mEXMLData and strException, and the handler reads them. If no usable network was
 * found, the NetState receiver restarts the request through message 0 once a connection becomes
 * available.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.initiation.AndyViewPagerActivity;
import com.vallanor.impay.protocol.UpdateResponse;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.service.ServicePullData;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.itron.android.data.FskCodeParams;
import com.itron.cswiper4.CSwiper;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

public class ImPayActivity extends BaseActivity {

	/**
	 * Written by the worker thread and read in handler case 263; it stays null until a request
	 * returns data.
	 */
	public EpaymentXMLData mEXMLData = null;
	/**
	 * An empty string means the last request threw nothing; otherwise it holds the message that
	 * HttpsUtils reported.
	 */
	private String strException = "";
	/**
	 * dlg1 and dlg2 start as blank dialogs so NetState can call isShowing on them safely;
	 * checkNetwork and isNetWorkStatus replace them with the dialogs they show.
	 */
	private Dialog dlg1 = null;
	private Dialog dlg2 = null;
	public LocationClient mLocationClient = null;
	private final boolean mIsTreadRunnable = true;
	/**
	 * False means the update request was skipped for lack of a usable network; NetState checks it
	 * to decide whether to retry.
	 */
	private boolean mRunning = true;
	private SharedPreferences mSettings;
	/**
	 * Non-null once a request has started, so onStart does not start a second one when the
	 * activity becomes visible again.
	 */
	private Thread thread;
	private HttpsUtils mHttpsUtil;
	private PayInfo payInfo;// 发送到服务器支付信息
	TelephonyManager telMgr;
	public static CSwiper cSwiperController;
	public static FskCodeParams.CommandType commType = FskCodeParams.CommandType.F2FTYPE;
	public static int deviceType;

	private NetState receiver;

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		acticityContext = this;

		try {
			// If the device_type resource is not numeric, the exception is printed and
			// HeadsetPlugReceiver.deviceType keeps its current value.
			HeadsetPlugReceiver.deviceType = Integer.valueOf(getResources().getString(
					R.string.device_type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLoction();
		Constants.SERVICE_TEL = getResources().getString(R.string.hotline);
		// The "tel:" prefix turns the hotline into a dial URI, so a hotline "123" becomes
		// "tel:123".
		Constants.CONTACT_TEL = "tel:"
				+ getResources().getString(R.string.hotline);

		// Sends an app-view hit tagged with Constants.APPUSER as the campaign name.
		HashMap<String, String> campaignData = new HashMap<String, String>();
		campaignData.put("&cn", Constants.APPUSER);
		MapBuilder paramMap = MapBuilder.createAppView();
		EasyTracker.getInstance(this).send(paramMap.setAll(campaignData).build());

		telMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// If looking up the local host fails, localMachine stays null and an empty IP address is
		// stored.
		InetAddress localMachine = null;
		try {
			/* 得到本机的IP */

			localMachine = InetAddress.getLocalHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		// isLogin is reset to false on every launch.
		mSettings.edit()
				.putString("imei", telMgr.getDeviceId())
				.putString("ip_address", localMachine == null ? "" : localMachine.toString())
				.putBoolean("isLogin", false).commit();
		// Reading auto_detect and writing it back saves the default of true on the first run.
		boolean isAuto = mSettings.getBoolean("auto_detect", true);
		mSettings.edit().putBoolean("auto_detect", isAuto).commit();
		Constants.CITY_NAME = mSettings.getString(Constants.SET_CITY_NAME, "");

		dlg1 = new Dialog(ImPayActivity.this);
		dlg2 = new Dialog(ImPayActivity.this);

		// Any stored value other than the three accepted ones is replaced, so a fresh install that
		// reads 0 stores 8193.
		int dt = mSettings.getInt("device_type", 0);
		if (dt != 8193 && dt != 8194 && dt != 8196)
			mSettings.edit().putInt("device_type", 8193).commit();

		mHttpsUtil = HttpsUtils.getInstance();
		payInfo = new PayInfo();
		payInfo.setDoAction("ClientUpdate2");// 设置动作为客户端更新
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		// payInfo takes the IMEI and IP address that were committed above.
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum("");

		// Restores the transaction log number, which is 0 on the first run.
		CryptoUtils.getInstance().setTransLogNo(
				mSettings.getLong("TRANS_LOG_NO", 0));
		receiver = new NetState();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is unregistered in onDestroy.
		registerReceiver(receiver, mFilter);

		// This is read through BaseActivity's static settings, not this class's field. When
		// EMV_CONFIG is 0, any existing external settings file is deleted.
		int emv_config = BaseActivity.mSettings.getInt("EMV_CONFIG", 0);
		if (emv_config == 0 && getFilePath().exists()) {
			getFilePath().delete();
		}
		startService(new Intent(this, ServicePullData.class));

	}

	/**
	 * Left empty because the update result arrives through myUpdateMessageHandler instead.
	 */
	@Override
	protected void handleResult(EpaymentXMLData mXMLData) {

	}

	@Override
	protected void onStart() {
		if (thread != null) {
			// An update request is already under way.
		} else if (checkNetwork()) {
			mRunning = true;
			thread = new Thread(new UpdateClientHandler());
			thread.start();
		} else
			mRunning = false;
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Created on the main thread, so messages from the worker thread are handled there. Message 0
	 * comes from NetState and retries the request; message 263 marks the end of a request.
	 */
	Handler myUpdateMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (checkNetwork()) {
					mRunning = true;
					thread = new Thread(new UpdateClientHandler());
					thread.start();
				} else {
					mRunning = false;
				}
				break;
			case 263:
				Thread.currentThread().interrupt();
				// Update info is passed on only when both the outer result value and the parsed
				// result code are "0000". Every other outcome goes on with null, including a
				// missing code, a parse failure or an exception.
				if (mEXMLData != null && strException.equals("")) {
					mSettings.edit()
							.putBoolean("SETTING_ISCLIENTUPDATE", true)
							.commit();
					if (mEXMLData.getResultValue() == null) {
						goToNextActivity(null);
					} else if (mEXMLData.getResultValue().equals("0000")) {
						String jsonStr = mEXMLData.getJSONData();
						UpdateResponse updateResponse = new UpdateResponse();
						try {
							updateResponse.parseResponse(jsonStr);
							UpdateInfo updateInfo = updateResponse
									.getUpdateInfo();
							if (StringUtil.isBlank(updateResponse
									.getResultCode())) {
								goToNextActivity(null);
							} else if (updateResponse.getResultCode().equals(
									"0000")) {
								JfpalApplication.update = updateInfo;
								goToNextActivity(updateInfo);
							} else {
								goToNextActivity(null);
							}
						} catch (ParseException e) {
							e.printStackTrace();
							goToNextActivity(null);
						}
					} else {
						goToNextActivity(null);
					}
					// Clears the response once it has been used.
					mEXMLData.cleanValue();
				} else
					goToNextActivity(null);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Uses the launch counter: a count of 0 opens AndyViewPagerActivity, and any other count opens
	 * LoginActivity. Update info is attached as "updateInfo" only when it is non-null. The counter
	 * is then incremented, so a first launch stores 1 and the next launch goes to login.
	 */
	public void goToNextActivity(UpdateInfo info) {
		Intent it;
		int launchCount = mSettings.getInt(Constants.IS_FIRST_LAUNCH, 0);
		if (launchCount == 0) {
			if (info == null) {
				it = new Intent(ImPayActivity.this, AndyViewPagerActivity.class);
				startActivity(it);
				finish();
			} else {
				it = new Intent(ImPayActivity.this, AndyViewPagerActivity.class);
				it.putExtra("updateInfo", info);
				startActivity(it);
				finish();
			}
		} else {

			if (info == null) {
				it = new Intent(ImPayActivity.this, LoginActivity.class);
				startActivity(it);
				finish();
			} else {
				it = new Intent(ImPayActivity.this, LoginActivity.class);
				it.putExtra("updateInfo", info);
				startActivity(it);
				finish();
			}
		}
		// 记录启动次数
		launchCount += 1;
		mSettings.edit().putInt(Constants.IS_FIRST_LAUNCH, launchCount)
				.commit();
	}

	/**
	 * 按钮事件的处理函数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process with System.exit, not just this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 联网更新用到的线程
	class UpdateClientHandler implements Runnable {
		/**
		 * Runs on the worker thread and waits 2 s before posting. On an exception, strException
		 * takes the HttpsUtils message and mEXMLData keeps its previous value. Message 263 is sent
		 * in both cases.
		 */
		public void run() {
			try {
				Thread.sleep(2000);
				strException = "";
				mEXMLData = mHttpsUtil.HttpsPost(true,
						payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				strException = mHttpsUtil.getExceptionMsg();
			}
			Message m = new Message();
			m.what = 263;
			myUpdateMessageHandler.sendMessage(m);
		}
	}

	/**
	 * Returns false when no network is available, after isNetWorkStatus has shown its dialog. It
	 * also returns false on a non-Wi-Fi connection when isCMWAP matches, after showing a dialog
	 * that offers wireless settings. Wi-Fi and other mobile APNs return true.
	 */
	public boolean checkNetwork() {
		boolean result = true;
		if (isNetWorkStatus()) {
			if (isWIFI()) {
			} else {
				if (isCMWAP()) {
					AlertDialog.Builder b1 = new AlertDialog.Builder(this)
							.setTitle(R.string.hint_info)
							.setMessage(R.string.msg_error_wap_used)
							.setPositiveButton(R.string.button_confirm_btc,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
											startActivityForResult(
													new Intent(
															android.provider.Settings.ACTION_WIRELESS_SETTINGS),
													0);
										}
									});
					dlg1 = b1.show();
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	private boolean isNetWorkStatus() {
		boolean netSataus = false;

		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		// "Yes" opens the wireless settings; "No" closes the activity and exits the process.
		if (!netSataus) {
			AlertDialog.Builder b2 = new AlertDialog.Builder(this)
					.setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
			b2.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							startActivityForResult(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS),
									0);
						}
					}).setNeutralButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							finish();
							System.exit(0);
						}
					});
			dlg2 = b2.show();

		}

		return netSataus;
	}

	/**
	 * Returns true only when the active network is available and the mobile network's extra info
	 * contains "ctwap" in any letter case.
	 */
	private boolean isCMWAP() {
		boolean result = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 网络未开 或没有链接
		NetworkInfo netWrokInfo = conManager.getActiveNetworkInfo();
		if (null == netWrokInfo || !netWrokInfo.isAvailable()) {
			return result;
		}
		NetworkInfo info = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String currentAPN = info.getExtraInfo();
		if (null != currentAPN && currentAPN != ""
				&& currentAPN.toLowerCase().indexOf("ctwap") != -1) {
			result = true;
		}
		return result;
	}

	/**
	 * True only when the active network is available and its type is Wi-Fi.
	 */
	private boolean isWIFI() {
		boolean connected = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					return connected;
				}
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Points acticityContext back at this activity each time it resumes.
		acticityContext = this;
		super.onResume();
	}

	/**
	 * When any network becomes available, it dismisses both network dialogs and, if the request
	 * had been skipped, posts message 0 to retry.
	 */
	private class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					LogUtil.printInfo("当前网络名称：" + name);
					if (ImPayActivity.this.dlg1.isShowing())
						ImPayActivity.this.dlg1.dismiss();
					if (ImPayActivity.this.dlg2.isShowing())
						ImPayActivity.this.dlg2.dismiss();
					if (!mRunning)
						myUpdateMessageHandler.sendEmptyMessage(0);
				} else {
					LogUtil.printInfo("没有可用网络");
				}
			}

		}
	}

	/**
	 * Configures periodic location requests with GPS enabled, no cache and bd09ll coordinates. Any
	 * exception during setup is only printed.
	 */
	private void setLoction() {
		try {
			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			MyLocationListenner myListener = new MyLocationListenner();
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setPoiExtraInfo(true);
			option.setProdName(getResources().getString(R.string.app_name));// 设置产品线名称
			option.setOpenGps(true);// 是否打开gps进行定位
			option.setScanSpan(1000);// 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
			option.setPoiDistance(500);
			option.disableCache(true);// 禁止启用缓存定位
			option.setCoorType("bd09ll");
			option.setPoiNumber(3); // 最多返回POI个数
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only builds the path to settings.txt in the external storage directory; it does not check
	 * that the file exists.
	 */
	private File getFilePath() {
		File f = null;
		String filename = "settings.txt";
		String inputDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Android/data/com.bbpos.emvswipe/";
		f = new File(inputDirectory, filename);
		return f;
	}

}
