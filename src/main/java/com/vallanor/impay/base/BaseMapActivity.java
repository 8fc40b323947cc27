/*
 * Base activity for map screens that sends one server request at a time on a worker thread and
 * hands the reply back to the UI thread. A subclass queues parameters with AddHashMap, calls
 * initNetwork to build payInfo, then calls one of the start methods. The worker posts through
 * HttpsUtils and, if its request is still current, stores the reply in mEXMLData and strException
 * and posts message 263 (XML) or 264 (JSON), tagged with its own thread. The handler checks the
 * result code and calls handleResult. isRunning and actionThread are shared by the worker, the
 * handler, the cancel listener and clear(), and together they decide whether a reply is delivered
 * or dropped.
 */
package com.vallanor.impay.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.MapActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.CommonResponse;
import com.vallanor.impay.protocol.CommonResponse2;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.tyb.LoginActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * Subclasses get replies only through handleResult, which runs on the main thread.
 */
public abstract class BaseMapActivity extends MapActivity {
	/**
	 * Receives mEXMLData. In the JSON path, and in the XML path for actions other than the three
	 * pass-through ones, mEXMLData.cleanValue() runs right after this returns, so an
	 * implementation must copy any data it needs to keep.
	 */
	protected abstract void handleResult(EpaymentXMLData _EpaymentXMLData);

	/**
	 * Each entry is a map with "key" and "value". startRequest hands the list to payInfo, and
	 * nothing in this class empties it.
	 */
	public ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();

	/**
	 * Written only by the current worker just before it posts, and read by the handler.
	 */
	public EpaymentXMLData mEXMLData = null;

	public SharedPreferences mSettings;

	/**
	 * Control Values
	 */
	public PayInfo payInfo = null;

	private ProgressDialog mProDialog = null;
	private RadioButton rdbtn_device;
	private HttpsUtils mHttpsUtil;
	/**
	 * An empty string means the last request raised no exception. Otherwise it holds HttpsUtils'
	 * exception message.
	 */
	public String strException = "";
	/**
	 * True from startRequest until the handler consumes the reply, the user cancels, or clear()
	 * runs. While true, new start calls are ignored.
	 */
	public boolean isRunning = false;
	/**
	 * The worker for the current request. A 263/264 message whose obj is a different thread is
	 * ignored.
	 */
	public Thread actionThread = null;
	/**
	 * Chooses message 263 (true) or 264 (false). isDirect is passed as the first argument to
	 * HttpsPost.
	 */
	private boolean isXML = true;
	private boolean isDirect = true;
	private boolean isCancel = false;
	private TextView tv_notice;
	private CommonResponse commonResponse = null;
	private CommonResponse2 commonResponse2 = null;
	
	private boolean isCheckStatus = true; //是否需要判断退出标志位
	/**
	 * When set to false before onResume, the screen stays open even if quit_funtion is set.
	 */
	public void setIsCheckStatus(boolean isCheckStatus) {
		this.isCheckStatus = isCheckStatus;
	}

	/*
	 * 主线程处理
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
				if ((mProDialog != null) && mProDialog.isShowing()) {
					mProDialog.dismiss();
					mProDialog = null;
				}

				// isRunning can turn false after the worker has posted, for example through a
				// cancel. The reply is then discarded here.
				if (isRunning) {
					isRunning = false;

					// These three actions skip every check and receive mEXMLData as is, even when
					// it is null or an error occurred. The comparisons are exact and
					// case-sensitive.
					if (payInfo.getDoAction().equals("QueryCreditInfo")
							|| payInfo.getDoAction().equals("MallqueryProductByBarCode")
							|| payInfo.getDoAction().equals("getPublicNotice")) {
						handleResult(mEXMLData);
					} else if (mEXMLData != null && strException.equals("")) {
						if (mEXMLData.getResultValue() == null) {
							Toast.makeText(BaseMapActivity.this,
									getResources().getString(R.string.msg_error_net_no_response),
									Toast.LENGTH_SHORT).show();
						} else if (mEXMLData.getResultValue().equals("0000")) {
							handleResult(mEXMLData);// 返回值正常
						} else if (mEXMLData.getResultValue().equals("0002")
								|| mEXMLData.getResultValue().equals("0001")) {
							new AlertDialog.Builder(BaseMapActivity.this)
									.setTitle(R.string.hint_info)
									.setMessage(R.string.hint_auth_is_expire)
									.setPositiveButton(R.string.button_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent it = new Intent(
															BaseMapActivity.this,
															LoginActivity.class);
													startActivityForResult(it, 0);
												}
											}).show();
						} else if (mEXMLData.getResultValue().toUpperCase().equals("00A0")
								&& payInfo.getDoAction().equals("QueryUserCash")) { //查询用户钱包余额
							handleResult(mEXMLData);
						} else {
							Toast.makeText(
									BaseMapActivity.this,
									getResources().getString(R.string.msg_error)
											+ mEXMLData.getResultMessage(),
									Toast.LENGTH_SHORT).show();
						}
						mEXMLData.cleanValue();
					} else {
						Toast.makeText(BaseMapActivity.this, strException,
								Toast.LENGTH_SHORT).show();
					}
					break;
				} else {
					return;
				}

			case 264:
				actionThread.interrupt();
				if ((mProDialog != null) && mProDialog.isShowing()) {
					mProDialog.dismiss();
					mProDialog = null;
				}

				if (isRunning) {
					isRunning = false;

					// 处理从服务器返回的JSON数据
					if (mEXMLData != null && strException.equals("")) {
						if (mEXMLData.getResultValue() == null) {
							Toast.makeText(BaseMapActivity.this,
									getResources().getString(R.string.msg_error_net_no_response),
									Toast.LENGTH_SHORT).show();
							return;
						} else if (mEXMLData.getJSONData() == null) {
							Toast.makeText(BaseMapActivity.this,
									getResources().getString(R.string.msg_error_net_no_response),
									Toast.LENGTH_SHORT).show();
							return;
						}
						//平台公告信息要单独处理
						if ("GetPublicNotice".equals(payInfo.getDoAction())) {
							handleResult(mEXMLData);
						//查询订单处理
						} else if ("EnquiryOrder".equals(payInfo.getDoAction())) {
							if (commonResponse2 == null) {
								commonResponse2 = new CommonResponse2();
							}
							//解析
							try {
								commonResponse2.parseResponse(mEXMLData.getJSONData());
							} catch (ParseException e) {
								e.printStackTrace();
								Toast.makeText(
										BaseMapActivity.this,
										getResources().getString(
												R.string.msg_error_net_no_response),
										Toast.LENGTH_SHORT).show();
								return;
							}
							//返回码判定
							if (commonResponse2.getResultCode().equals("0000")) {
								handleResult(mEXMLData);
							} else {
								Toast.makeText(
										BaseMapActivity.this,
										getResources().getString(R.string.msg_error)
												+ commonResponse2.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (commonResponse == null) {
								commonResponse = new CommonResponse();
							}
							//解析
							try {
								commonResponse.parseResponse(mEXMLData.getJSONData());
							} catch (ParseException e) {
								e.printStackTrace();
								Toast.makeText(
										BaseMapActivity.this,
										getResources().getString(
												R.string.msg_error_net_no_response),
										Toast.LENGTH_SHORT).show();
								return;
							}
							//返回码判定
							if (commonResponse.getResultCode().equals("0000")) {
								handleResult(mEXMLData);
							} else {
								Toast.makeText(
										BaseMapActivity.this,
										getResources().getString(R.string.msg_error)
												+ commonResponse.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}

						mEXMLData.cleanValue();
						break;
					} else {
						Toast.makeText(BaseMapActivity.this, strException,
								Toast.LENGTH_SHORT).show();
					}
				}
				return;
			}
			// Reached for other message codes and after the break paths. The base Handler
			// implementation does nothing.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// quit_funtion is reset on every creation, so only a flag set afterwards makes onResume
		// finish this screen.
		mSettings = this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		mSettings.edit().putBoolean("quit_funtion", false).commit();

		// If the in-memory transaction log number is 0, it is seeded from the persisted
		// TRANS_LOG_NO. The worker writes back any larger value.
		long transLog = Long.parseLong(CryptoUtils.getInstance().getTransLogNo());
		if (transLog == 0) {
			CryptoUtils.getInstance().setTransLogNo(
					mSettings.getLong("TRANS_LOG_NO", 0));
		}

	}

	@Override
	protected void onResume() {
		if (isCheckStatus ) {
			// With the flag set, the screen returns result code 128 and finishes. super.onResume
			// still runs.
			if (mSettings.getBoolean("quit_funtion", false)) {
				setResult(128);
				finish();
			}
		}
		super.onResume();
	}
	
	private BroadcastReceiver headsetPlugReceiver;
	/**
	 * The headset "state" extra 0 unchecks the device button and 1 checks it. Other values, or a
	 * missing extra, change nothing.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new BroadcastReceiver() {
			@Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        rdbtn_device.setChecked(false);
                    }  
                    else if (intent.getIntExtra("state", 0) == 1) {  
                        rdbtn_device.setChecked(true);  
                    } 
                }
            }
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	/**
	 * clear() stops a pending reply from being delivered. The receiver is unregistered only if
	 * initTitle(int) registered it.
	 */
	protected void onDestroy() {
		clear();
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Looks up the entry whose code equals notice_code in the JSON list stored under "intro" and
	 * shows it. The notice is hidden when the stored value is blank, parsing fails, or no entry
	 * matches. For example, with 3 entries and no match, the loop ends with i at 3, which equals
	 * the size, so the view is hidden.
	 */
	public void initNotice(String notice_code) {
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		if (tv_notice != null) {
			mSettings = this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
			if (StringUtils.isBlank(mSettings.getString("intro", ""))) {
				tv_notice.setVisibility(View.GONE);
			} else {
				IntroduceResponse introResponse = new IntroduceResponse();
				try {
					introResponse.parseResponse(mSettings.getString("intro", ""));
					ArrayList<NoticeInfo> introList = introResponse.getList();
					int i = 0;
					for (i = 0; i < introList.size(); i++) {
						if (introList.get(i).getCode().equals(notice_code)) {
							LogUtil.printInfo(introList.get(i).getContent());
							// The stored content holds the literal characters
							// backslash-r-backslash-n, which are turned into real newlines here.
							tv_notice.setText("用户须知\n"
									+ introList.get(i).getContent()
									.replace("\\r\\n", "\n"));
							break;
						}
					}
					if (i == introList.size()) {
						tv_notice.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					tv_notice.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Registers the headset receiver only when the layout has rdbtn_device. An ID of 0 leaves the
	 * title untouched.
	 */
	public void initTitle(int stringResID) {
		rdbtn_device = (RadioButton) findViewById(R.id.rdbtn_device);
		if (rdbtn_device != null) {
			registerHeadsetPlugReceiver();
		}
		if (stringResID != 0) {
			// A vertical gradient from white to light grey over the first 20 pixels. CLAMP keeps
			// the grey below that.
			Shader mShader = new LinearGradient(0, 0, 0, 20,
					0xffFFFFFF, 0xffCCCCCC,	Shader.TileMode.CLAMP);
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.getPaint().setShader(mShader);
			tv_title.setText(stringResID);
		}

	}

	/**
	 * Unlike the int overload, this version never looks for rdbtn_device or registers the headset
	 * receiver.
	 */
	public void initTitle(String string) {
		Shader mShader = new LinearGradient(0, 0, 0, 20,
				0xffFFFFFF, 0xffCCCCCC,	Shader.TileMode.CLAMP);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setShader(mShader);
		tv_title.setText(string);
	}

	/**
	 * Must run before any start method, and again after clear(), because startRequest and the
	 * worker use payInfo and mHttpsUtil.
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
	 * 名称: AddHashMap<br>
	 * 说明: 公共的增加HashMap的方法<br>
	 */
	public void AddHashMap(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		params.add(map);
	}

	/*
	 * @param String _hintString 进度条上的提示文字 @param boolean _isCancel 进度条是否可取消
	 */
	public void startAction(String _hintString, boolean _isCancel) {
		isXML = true;
		isDirect = true;
		startRequest(_hintString, _isCancel);
	}

	private void startRequest(String _hintString, boolean _isCancel) {
		// A call made while a request is running is silently dropped.
		if (!isRunning) {
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
			payInfo.setParam(params);

			isCancel = _isCancel;
			isRunning = true;

			// A hint made only of lower-case letters, such as "silent", shows no dialog. A hint
			// containing any other character, such as Chinese text or a space, shows one.
			if (!StringUtils.isAllLowerCase(_hintString)) {
				showProgressDialog(_hintString, _isCancel);
			}

			// The field is reassigned before start, so the worker's identity check sees itself as
			// current.
			actionThread = new Thread(new actionThread());
			actionThread.start();
		}

	}

	/**
	 * Same as startAction, but the reply is delivered as message 264 and handled as JSON.
	 */
	public void startActionForJson(String _hintString, boolean _isCancel) {
		isXML = false;
		isDirect = true;

		startRequest(_hintString, _isCancel);
	}

	/**
	 * Posts with isDirect false, behind a progress dialog that cannot be cancelled.
	 */
	public void startActionForQZ(String _hintString) {
		isXML = true;
		isDirect = false;
		startRequest(_hintString, false);
	}

	/**
	 * Performs one blocking post. Each instance serves a single request.
	 */
	class actionThread implements Runnable {
		public actionThread() {

		}

		public void run() {
			// Reset per request so the handler sees only this request's error text. Results stay
			// local until this request is known to still be the current one.
			String error = "";
			// If the post throws, result keeps the previous mEXMLData, and the non-empty error
			// sends the handler to the toast branch.
			EpaymentXMLData result = mEXMLData;

			try {
				mHttpsUtil.setCanceled(false);// 清除上次取消标志位
				if (isDirect) {
					result = mHttpsUtil.HttpsPost(true, payInfo.getDoAction(), payInfo);
				} else {
					result = mHttpsUtil.HttpsPost(false, payInfo.getDoAction(), payInfo);
				}
			} catch (Exception e) {
				// 异常信息从HttpsUtil获取
				error = mHttpsUtil.getExceptionMsg();
			}
			// Persists a larger transaction log number even when the reply will be dropped, so
			// onCreate can seed it later.
			long curLog = mSettings.getLong("TRANS_LOG_NO", 0);
			if (Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) > curLog) {
				mSettings.edit()
						.putLong("TRANS_LOG_NO",
								Long.parseLong(CryptoUtils.getInstance().getTransLogNo())).commit();
			}
			// Skipped after cancel or clear(), or once a newer request has started, so no result
			// reaches the handler.
			if (isRunning && actionThread == Thread.currentThread()) {
				strException = error;
				mEXMLData = result;
				Message m = new Message();
				// Tags the message with this thread so the handler can reject stale replies.
				m.obj = Thread.currentThread();
				if (isXML) {
					m.what = 263;
				} else {
					m.what = 264;
				}
				myMessageHandler.sendMessage(m);
			}
		}
	};

	/**
	 * After this, payInfo is null, and a worker that is still running sees isRunning false and
	 * posts nothing.
	 */
	public void clear() {
		isRunning = false;
		if ((mProDialog != null) && mProDialog.isShowing()) {
			mProDialog.dismiss();
			mProDialog = null;
		}
		if (payInfo != null) {
			payInfo.clear();
		}
		payInfo = null;
	}

	/**
	 * Cancelling flags HttpsUtils, clears isRunning and interrupts the worker, so its reply is
	 * never delivered. The three-argument show creates a dialog the user cannot cancel.
	 */
	private void showProgressDialog(String _hintString, boolean _isCancel) {
		if (_isCancel) {
			mProDialog = ProgressDialog.show(BaseMapActivity.this,
					null, _hintString, true, _isCancel,
					new DialogInterface.OnCancelListener() { // 取消监听
						public void onCancel(DialogInterface dialog) {
							// 停止连接
							LogUtil.printInfo("thread canceled!!");
							mHttpsUtil.setCanceled(true);
							isRunning = false;
							actionThread.interrupt();
						}
					});
		} else {
			mProDialog = ProgressDialog.show(BaseMapActivity.this,
					null, _hintString);
		}
	}
}
