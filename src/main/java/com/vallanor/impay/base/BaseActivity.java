/*
 * Base for screens that send one request at a time to the server on a worker thread and handle the
 * reply on the UI thread. A subclass fills params with AddHashMap, calls initNetwork to set up
 * payInfo, then calls one of the start methods. doAction marks isRunning, may show a progress
 * dialog, and starts an actionThread. That thread posts its result to myMessageHandler as message
 * 263 for XML or 264 for JSON. The handler checks the result codes, then either calls handleResult
 * or reports through onError and a toast. isRunning and actionThread decide whether a finished
 * request still counts or is dropped.
 */
package com.vallanor.impay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.data.ConfigureInfo;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.CommonResponse;
import com.vallanor.impay.protocol.CommonResponse2;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.sdk.CommonPayResultCodeSDK;
import com.vallanor.impay.ui.tyb.LoginActivity;
import com.vallanor.impay.ui.tyb.NoticeActivity;
import com.vallanor.impay.ui.tyb.ReLoginActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public abstract class BaseActivity extends Activity {

	/**
	 * Each entry is a map with a "key" and a "value" entry, appended by AddHashMap in call order;
	 * doAction hands this list to payInfo before the request starts.
	 */
	public ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
	/**
	 * Latest reply published by the worker thread; the handler reads it and calls cleanValue on it
	 * after dispatching a reply with no error.
	 */
	public EpaymentXMLData mEXMLData = null;
	public PayInfo payInfo = null;
	private ProgressDialog mProDialog = null;
	/**
	 * Empty when the last request produced no exception message; a non-empty value makes the
	 * handler report a network error instead of reading mEXMLData.
	 */
	public String strException = "";

	/**
	 * Set by doAction; cleared by clear, by cancelling the progress dialog and by the handler once
	 * it takes a result, so it also blocks a second request while one is in flight.
	 */
	public boolean isRunning = false;// 是否处于操作中标志
	/**
	 * The thread and the handler both compare against this reference, so only the most recently
	 * started thread can deliver a result.
	 */
	public Thread actionThread = null;// the thread for getting response from
										// server
	public static SharedPreferences mSettings;

	private HttpsUtils mHttpsUtil;// Http通信实例
	private BroadcastReceiver headsetPlugReceiver;
	private Button btn_info;
	private RadioButton rdbtn_device;// 检测设备
	private String infoStr;
	private ConfigureInfo cig;

	/**
	 * Updated in onCreate, onStart and onResume, so it refers to whichever instance of any
	 * subclass most recently passed through one of them.
	 */
	public static Context acticityContext;

	// 传输的数据是否为XML格式标志,此标志为true说明为XML，否则为JSON数据
	private boolean isXML = true;

	// 传输的数据是否直连标志,此标志为true说明为直连
	private boolean isDirect = true;

	// 加载框是否可点击关闭
	private boolean isCancel = false;

	/**
	 * Both JSON parsers are created on first use and then reused for later replies on this screen.
	 */
	private CommonResponse commonResponse = null;
	private CommonResponse2 commonResponse2 = null;

	/**
	 * When false, onResume skips the "quit_funtion" check, so this screen stays open even when
	 * that flag is set.
	 */
	private boolean isCheckStatus = true;

	public void setIsCheckStatus(boolean isNeedCheckStatus) {
		this.isCheckStatus = isNeedCheckStatus;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		acticityContext = this;
		Constants.IS_APP_OUT = true;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		// The flag is reset on creation so that onResume does not finish a newly created screen
		// because of a stale value.
		mSettings.edit().putBoolean("quit_funtion", false).commit();

		// 加载交易流水号到内存中
		long transLog = Long.parseLong(CryptoUtils.getInstance().getTransLogNo());
		// The saved counter is restored only when the in-memory counter reads 0, so a counter this
		// process has already advanced is not overwritten; a non-numeric string from getTransLogNo
		// makes Long.parseLong throw.
		if (transLog == 0) {
			CryptoUtils.getInstance().setTransLogNo(mSettings.getLong("TRANS_LOG_NO", 0));
		}
	}

	protected void onStart() {
		super.onStart();
		acticityContext = BaseActivity.this;
		EasyTracker.getInstance(this).activityStart(this);
	}

	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	protected void onResume() {
		acticityContext = BaseActivity.this;
		if (isCheckStatus) {
			// With the flag set, the screen closes with result code 128, which an activity that
			// started it for a result receives in onActivityResult.
			if (mSettings.getBoolean("quit_funtion", false)) {
				setResult(128);
				finish();
			}
		}
		super.onResume();
	}

	/**
	 * Builds a receiver for headset plug broadcasts: a "state" extra of 0 unchecks rdbtn_device, 1
	 * checks it, and any other value or a missing extra leaves it unchanged.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {
						rdbtn_device.setChecked(false);
					} else if (intent.getIntExtra("state", 0) == 1) {
						rdbtn_device.setChecked(true);
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	protected void onDestroy() {
		// clear clears isRunning before teardown, so a worker that finishes later posts nothing;
		// the receiver is unregistered only if one was created.
		clear();
		if (headsetPlugReceiver != null)
			unregisterReceiver(headsetPlugReceiver);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Shows btn_info only if the saved "intro" JSON has an entry whose code equals noticeCode;
	 * that entry's content goes into infoStr and is passed to NoticeActivity on click. Nothing
	 * happens if the layout has no btn_info.
	 */
	public void initNotice(String noticeCode) {

		btn_info = (Button) findViewById(R.id.btn_info);
		if (btn_info != null) {
			btn_info.setVisibility(Button.VISIBLE);

			mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
			if (StringUtils.isBlank(mSettings.getString("intro", ""))) {
				btn_info.setVisibility(Button.GONE);
			} else {
				IntroduceResponse introResponse = new IntroduceResponse();
				try {
					introResponse.parseResponse(mSettings.getString("intro", ""));
					ArrayList<NoticeInfo> introList = introResponse.getList();
					int i;
					for (i = 0; i < introList.size(); i++) {
						if (introList.get(i).getCode().equals(noticeCode)) {
							LogUtil.printInfo(introList.get(i).getContent());
							infoStr = introList.get(i).getContent();
							break;
						}
					}
					// The loop leaves i equal to the list size only when no code matched; for
					// example, with three entries and a match at index 1, i stops at 1 and the
					// button stays visible.
					if (i == introList.size()) {
						btn_info.setVisibility(Button.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					btn_info.setVisibility(Button.GONE);
				}

			}

			btn_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(BaseActivity.this, NoticeActivity.class);
					intent.putExtra("notice", infoStr);
					startActivity(intent);
				}
			});

		}
	}

	public void initTitle(int title) {
		// A resource id of 0 means "no title" and leaves the current text as it is.
		if (title != 0) {
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(title);
		}
	}

	public void initTitle(String szTitle) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(szTitle);
	}

	/**
	 * Must run before any start method, because doAction and the worker thread use mHttpsUtil and
	 * payInfo. It keeps an existing payInfo and refreshes its IMEI, IP address and phone number
	 * from the settings.
	 */
	public void initNetwork() {

		mHttpsUtil = HttpsUtils.getInstance();

		if (payInfo == null) {
			payInfo = new PayInfo();
		}

		
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));

	
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
	
	}

	/**
	 * Every call appends a new entry, so a repeated key is sent twice rather than replaced;
	 * cleanHashMap empties the list between requests.
	 */
	public void AddHashMap(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		params.add(map);
	}

	/**
	 * 清空序列对象里面的值
	 */
	public void cleanHashMap() {
		if (params != null) {
			params.clear();
		}
	}

	/**
	 * 提交数据到线程
	 * 
	 * @param hintString
	 *            an all-lowercase string shows no progress dialog
	 */
	private void doAction(final String hintString, boolean cancelable) {

		// A call made while a request is running is ignored without notice.
		if (!isRunning) {// 非运行状态
			
				// The bound phone number is read again here, so a binding saved after initNetwork
				// is still sent.
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
			payInfo.setParam(params);

			isCancel = cancelable;

			isRunning = true;
			// A hint made only of lowercase letters hides the dialog. For example, "querying"
			// shows none, while "querying..." and "Querying" show one, because commons-lang
			// returns false when any character is not a lowercase letter.
			if (!StringUtils.isAllLowerCase(hintString)) {
				showProgressDialog(hintString, cancelable);// 显示加载框
			}
			// The field is assigned before start, so the new thread's identity check matches it
			// and any older thread's check fails.
			actionThread = new Thread(new actionThread());
			actionThread.start();
		}
	}

	public void startAction(String hintString, boolean cancelable) {
		// XML over the direct channel; the reply arrives as message 263.
		this.isXML = true;
		this.isDirect = true;

		doAction(hintString, cancelable);
	}

	public void startActionForJson(String hintString, boolean cancelable) {
		// JSON over the direct channel; the reply arrives as message 264 and goes through the
		// CommonResponse parsing path.
		this.isXML = false;
		this.isDirect = true;

		doAction(hintString, cancelable);
	}

	public void startActionForQZ(String hintString) {
		// XML over the non-direct channel, with a progress dialog that cannot be cancelled.
		this.isXML = true;
		this.isDirect = false;

		doAction(hintString, false);
	}

	/**
	 * 处理结果，由子类实现
	 */
	abstract protected void handleResult(EpaymentXMLData mEXMLData);

	// 开启线程
	class actionThread implements Runnable {

		@Override
		public void run() {

			// Results stay local until this request is known to still be the current one.
			String error = "";
			// If the post throws, result keeps the previous reply object; the handler then ignores
			// it because error is set.
			EpaymentXMLData result = mEXMLData;
			try {
				// Clears a cancel flag that an earlier cancelled dialog may have left on the
				// shared HttpsUtils instance.
				mHttpsUtil.setCanceled(false);
				result = mHttpsUtil.HttpsPost(isDirect, payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				error = mHttpsUtil.getExceptionMsg();
			}

			// 保存交易流水号
			long curLog = mSettings.getLong("TRANS_LOG_NO", 0);

			// The saved counter only ever grows; for example, with 42 in memory and 40 saved, 42
			// is written, while 38 in memory writes nothing.
			if (Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) > curLog) {
				mSettings.edit().putLong("TRANS_LOG_NO", Long.parseLong(CryptoUtils.getInstance().getTransLogNo()))
						.commit();
			}

			// A cancelled or cleared request has isRunning set to false, and a newer request
			// replaces actionThread, so no message is posted and handleResult never runs for it.
			if (isRunning && actionThread == Thread.currentThread()) {
				strException = error;
				mEXMLData = result;
				Message m = new Message();
				// The handler uses this thread reference to recognise results from a superseded
				// request.
				m.obj = Thread.currentThread();
				if (isXML) {
					m.what = 263;
				} else {
					m.what = 264;
				}
				myMessageHandler.sendMessage(m);

			}

		}
	}

	/**
	 * For the four payment actions only, records an analytics transaction and one item under the
	 * order id. Revenue is the requested amount, tax is 0 and shipping is the difference to the
	 * amount charged. For example, 100.00 requested and 101.50 charged gives a shipping value of
	 * 1.5; a blank real amount gives 0.
	 */
	protected void onTraceSuccesTrans(EpaymentXMLData resultXMLData) {
		if ((payInfo.getDoAction().equals("JFPalCardPay"))
				|| (payInfo.getDoAction().equals("JFPalAcctPay"))
				|| (payInfo.getDoAction().equals("PrepaidPay"))
				|| (payInfo.getDoAction().equals("JFPalCardPaySDK"))) {
			Double transAmt = Double.parseDouble(MoneyEncoder.CleanFormat(payInfo.getTransactAmount()));
			Double realAmt = transAmt;
			if (!StringUtils.isBlank(resultXMLData.getRealAmt())) {
				realAmt = Double.parseDouble(MoneyEncoder.CleanFormat(resultXMLData.getRealAmt()));
			}

			EasyTracker easyTracker = EasyTracker.getInstance(getApplicationContext());

			easyTracker.send(MapBuilder
					.createTransaction(payInfo.getOrderId(), Constants.APPUSER, transAmt, 0.00, realAmt - transAmt,
							"CNY").build());

			// note that the ID used in this call must match the transaction ID
			// that was presented when trackTransaction was called,
			// otherwise the data in this item won't be associated to the
			// transaction.
			easyTracker.send(MapBuilder.createItem(payInfo.getOrderId(), payInfo.getOrderDesc(), payInfo.getMerchantId()
					+ "_" + payInfo.getProductId(), payInfo.getPhoneNum(), transAmt, 1L, "CNY").build());

		}
	}

	// when there is error occurs
	public void onError(String errcode, String errStr) {

	}

	/**
	 * 清理数据，销毁页面时调用
	 */
	public void clear() {

		// isRunning is cleared first so that a worker finishing later posts nothing.
		isRunning = false;
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
			mProDialog = null;
		}
		if (payInfo != null) {
			payInfo.clear();
		}
		// After this, initNetwork must run again before another request, because doAction reads
		// payInfo.
		payInfo = null;
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it uses that
	 * thread's looper and handleMessage runs on the main thread.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (!isRunning) {
				LogUtil.printInfo("isRunning == false");
			} else {
				LogUtil.printInfo("isRunning == true");
			}
			// A result from a request that is no longer the current one is dropped.
			if ((msg.what == 263 || msg.what == 264) && msg.obj != actionThread) {
				return;
			}

			switch (msg.what) {
			case 263:
				actionThread.interrupt();
				if (mProDialog != null && mProDialog.isShowing()) {
					mProDialog.dismiss();
					mProDialog = null;
				}
				// isRunning is false here if the dialog was cancelled or clear ran after the
				// result was posted; the reply is then dropped.
				if (isRunning) {
					isRunning = false;

					// These actions skip the result code check: handleResult gets any reply of this
					// request, whatever its code. JFPalCardPay is included only for that one
					// merchant id.
					if (payInfo.getDoAction().equals("QueryCreditInfo")
							|| payInfo.getDoAction().equals("MallqueryProductByBarCode")
							|| payInfo.getDoAction().equals("getPublicNotice")
							|| (payInfo.getDoAction().equals("JFPalCardPay") && payInfo
									.getMerchantId().equals("0002000002"))) {
						// Even these actions need a reply and an empty error message before
						// handleResult runs.
						if (mEXMLData != null && strException.equals("")) {

							onTraceSuccesTrans(mEXMLData);
							handleResult(mEXMLData);
						}
					} else if (mEXMLData != null && strException.equals("")) {
						// XML code table: "0000" succeeds. "00" succeeds except for JFPalCardPay,
						// which shows the message as an error. "0001" and "0002" mean the login
						// expired. "00A0" in any letter case succeeds only for QueryUserCash. Any
						// other code goes to onError with the server's code and message.
						if (mEXMLData.getResultValue() == null) {
							onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
							showToast(getResources().getString(R.string.msg_error_net_no_response));	
						} else {
							if (mEXMLData.getResultValue().equals("0000")) {
								onTraceSuccesTrans(mEXMLData);
								handleResult(mEXMLData);
							} else if (mEXMLData.getResultValue().equals("00")) {

								if (payInfo.getDoAction().equals("JFPalCardPay")) {
									showToast(getResources().getString(R.string.msg_error)
											+ mEXMLData.getResultMessage());
								} else {
									handleResult(mEXMLData);
								}

							} else if (mEXMLData.getResultValue().equals("0002")
									|| mEXMLData.getResultValue().equals("0001")) {
								// 登录态失效，提示重新登录
								new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.hint_info)
										.setIcon(R.drawable.icon_failed).setMessage(R.string.hint_auth_is_expire)
										.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												// The login screens themselves do not open
												// ReLoginActivity again.
												if (!((BaseActivity.this instanceof LoginActivity) || (BaseActivity.this instanceof ReLoginActivity))) {
													Intent it = new Intent(BaseActivity.this, ReLoginActivity.class);
													startActivity(it);
												}
											}
										}).show();
							} else if (mEXMLData.getResultValue().toUpperCase().equals("00A0") && payInfo.getDoAction().equals("QueryUserCash")) {
								onTraceSuccesTrans(mEXMLData);
								handleResult(mEXMLData);
							} else {

								onError(mEXMLData.getResultValue(), mEXMLData.getResultMessage());
								showToast(getResources().getString(R.string.msg_error)
										+ mEXMLData.getResultMessage());
							}
						}

						// Runs after every code branch in this block, so the reply object is
						// emptied before the next request reuses it.
						mEXMLData.cleanValue();
					} else {

						onError(CommonPayResultCodeSDK.RESULTCODE_NET_ERROR, strException);
						showToast(strException);
					}
				}

				break;

			case 264:

				actionThread.interrupt();
				if (mProDialog != null && mProDialog.isShowing()) {
					mProDialog.dismiss();
					mProDialog = null;
				}
				if (isRunning) {
					isRunning = false;
					if (mEXMLData != null && strException.equals("")) {

						// Each early return in this JSON case skips cleanValue and
						// super.handleMessage below.
						if (mEXMLData.getResultValue() == null) {
							onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
							showToast(getResources().getString(R.string.msg_error_net_no_response));
							return;
						}

						if (mEXMLData.getResultValue().equals("0000")) {
							// A "0000" result value still needs a JSON body, whose own result code
							// is checked again below.
							if (mEXMLData.getJSONData() == null) {
								onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
								showToast(getResources().getString(R.string.msg_error_net_no_response));
								return;
							}
							// These two actions go to handleResult without their JSON body being
							// parsed; the names are compared case-sensitively, so
							// "getPublicNotice" does not match here.
							if ("GetPublicNotice".equals(payInfo.getDoAction())
									|| "UserInfoQuery".equals(payInfo.getDoAction())) {
								if (mEXMLData != null) {
									onTraceSuccesTrans(mEXMLData);
									handleResult(mEXMLData);
								}
							} else if ("EnquiryOrder".equals(payInfo.getDoAction())) {
								// EnquiryOrder replies use the CommonResponse2 layout; every other
								// action is parsed with CommonResponse.
								if (commonResponse2 == null) {
									commonResponse2 = new CommonResponse2();
								}
								try {
									commonResponse2.parseResponse(mEXMLData.getJSONData());
								} catch (ParseException e) {
									e.printStackTrace();
									onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
									showToast(getResources().getString(R.string.msg_error_net_no_response));
									return;
								}

								if (commonResponse2.getResultCode().equals("0000")) {
									onTraceSuccesTrans(mEXMLData);
									handleResult(mEXMLData);
								} else {
									onError(commonResponse2.getResultCode(), commonResponse2.getMessage());
									showToast(getResources().getString(R.string.msg_error)
											+ commonResponse2.getMessage());
								}
							} else {
								if (commonResponse == null) {
									commonResponse = new CommonResponse();
								}
								try {
									commonResponse.parseResponse(mEXMLData.getJSONData());
								} catch (ParseException e) {
									e.printStackTrace();
									onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
									showToast(getResources().getString(R.string.msg_error_net_no_response));
									return;
								}

								if (commonResponse.getResultCode().equals("0000")) {
									onTraceSuccesTrans(mEXMLData);
									handleResult(mEXMLData);
								} else {
									onError(commonResponse.getResultCode(), commonResponse.getMessage());
									showToast(getResources().getString(R.string.msg_error)
											+ commonResponse.getMessage());
								}
							}

						} else if (mEXMLData.getResultValue().equals("0002")
								|| mEXMLData.getResultValue().equals("0001")) {
							// 登录态失效，提示重新登录
							new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.hint_info)
									.setIcon(R.drawable.icon_failed).setMessage(R.string.hint_auth_is_expire)
									.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Unlike the XML branch, only LoginActivity is
											// excluded here, so an expired login on
											// ReLoginActivity opens another ReLoginActivity.
											if (!(BaseActivity.this instanceof LoginActivity)) {
												Intent it = new Intent(BaseActivity.this, ReLoginActivity.class);
												startActivity(it);
											}
										}
									}).show();
						} else if (mEXMLData.getResultValue().toUpperCase().equals("00A0") && payInfo.getDoAction().equals("QueryUserCash")) {
							onTraceSuccesTrans(mEXMLData);
							handleResult(mEXMLData);
						} else {
							onError(mEXMLData.getResultValue(), mEXMLData.getResultMessage());
							showToast(getResources().getString(R.string.msg_error) + mEXMLData.getResultMessage());
						}

						mEXMLData.cleanValue();
					} else {
						onError(CommonPayResultCodeSDK.RESULTCODE_NET_ERROR, strException);
						// A plain toast is used here, so no failure icon is added.
						Toast.makeText(BaseActivity.this, strException, Toast.LENGTH_SHORT).show();
					}
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 弹出进度条
	 * 
	 * @param hintString
	 */
	private void showProgressDialog(String hintString, boolean cancelable) {

		// Cancelling sets the cancel flag on HttpsUtils, clears isRunning and interrupts the
		// worker. The worker's check then fails and posts nothing, and a new request can start.
		if (cancelable) {
			mProDialog = ProgressDialog.show(this, null, hintString, true, cancelable,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							LogUtil.printInfo("thread canceled!!");
							mHttpsUtil.setCanceled(true);
							isRunning = false;
							actionThread.interrupt();

						}
					});
		} else {
			// This overload gives an indeterminate dialog that the user cannot cancel.
			mProDialog = ProgressDialog.show(this, null, hintString);
		}
	}

	public void showToast(String text) {

		// Adds the failure icon at index 0 of the toast's own view, so it appears before the text.
		// The cast throws ClassCastException if that view is not a LinearLayout.
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(getApplicationContext());
		imageCodeProject.setImageResource(R.drawable.icon_failed);
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}

	public void showToastInfo(Context context, String text, int time) {

		// Same construction as showToast but with the success icon; the toast is always built on
		// this activity with the short duration.
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(getApplicationContext());
		imageCodeProject.setImageResource(R.drawable.icon_success);
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}

}
