/*
 * Runs one network request at a time for a Cordova activity, on a worker thread, and hands the
 * result back on the UI thread. A subclass calls initNetwork, sets up payInfo and adds request
 * fields with AddHashMap, then calls one of the three start methods. doAction shows a progress
 * dialog and starts actionThread, which posts through HttpsUtils, stores the response in mEXMLData
 * and any error text in strException, then sends message 263 (XML) or 264 (JSON) to
 * myMessageHandler. The handler closes the dialog, clears isRunning and sends the result, by
 * result code, to the Cordova callback, to the subclass's handleResult, to a toast or to a login
 * prompt. The class also builds the header, title and notice text and tracks headset plugging for
 * a radio button.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.json.JSONObject;

/**
 * Subclasses must implement handleResult, which the handler calls on the UI thread with the
 * response of the request that just finished.
 */
public abstract class DroidBaseActivity extends DroidGap implements CordovaInterface {
	
	private Button rightBtn;
	/**
	 * Preferences file "SETTINGINFOS", shared by every method here: quit_funtion, BINDPHONENUM,
	 * imei, ip_address, intro and TRANS_LOG_NO.
	 */
	public SharedPreferences mSettings;
	
	private RadioButton rdbtn_device;
	private TextView tv_notice;
	
	private HttpsUtils mHttpsUtil;
	
	/**
	 * Each entry is a map with "key" and "value"; doAction hands the whole list to payInfo as the
	 * request parameters.
	 */
	public ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Written by the worker thread inside the lock just before it posts its message, then read by
	 * myMessageHandler.
	 */
	public EpaymentXMLData mEXMLData = null;
	public PayInfo payInfo = null;
	
	private ProgressDialog mProDialog = null;
	
	/**
	 * Empty when the post succeeded; otherwise the handler shows this text instead of reading
	 * mEXMLData.
	 */
	public String strException = "";
	
	/**
	 * Guards against overlapping requests: doAction starts nothing while it is true, and the
	 * worker posts its result only if it is still true.
	 */
	public boolean isRunning = false;		// 是否运行状态
	
	/**
	 * The handler compares a message's obj with this field, so a message from an older worker is
	 * ignored.
	 */
	public Thread actionThread = null;
	
	/**
	 * Chooses the message code the worker sends: 263 when true, 264 when false. isDirect is passed
	 * unchanged to HttpsPost.
	 */
	private boolean isXML = true;
	private boolean isDirect = true;
	
	private boolean isCancel = false;
	
	private CommonResponse commonResponse = null;
	private CommonResponse2 commonResponse2 = null;
	
	private CallbackContext callbackCtx;
	
	private BroadcastReceiver headsetPlugReceiver;
	
	private ButtonOnClickListener listener = null;
	
	/**
	 * When true, onResume finishes this activity if quit_funtion has been set.
	 */
	private boolean isCheckStatus = true;
	
	public void setIsCheckStatus(boolean isNeedCheckStatus) {
		this.isCheckStatus = isNeedCheckStatus;
    }
	
	/**
	 * listener is created in onCreate, so calling this earlier sets a null listener.
	 */
	public void setButtonListener(Button btn) {
		btn.setOnClickListener(listener);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LogUtil.printInfo("DroidBaseActivity onCreate");
        mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        // Each new activity resets the flag, so its own onResume does not finish it at once unless
        // the flag is set to true later.
        mSettings.edit().putBoolean("quit_funtion", false).commit();
        
        View topView = this.getLayoutInflater()
				.inflate(R.layout.header_with_title_and_button_html,
						null);
        // root is the DroidGap container, so the header sits in the same layout as the web view.
        root.addView(topView);
    	listener = new ButtonOnClickListener();
        // Restores the persisted log counter only when the singleton is at zero. For example, a
        // fresh process with a counter of "0" and a stored 57 resumes at 57. parseLong throws if
        // the string is not numeric.
        long transLog = Long.parseLong(CryptoUtils.getInstance().getTransLogNo());
		if (transLog == 0) {
			CryptoUtils.getInstance().setTransLogNo(mSettings.getLong("TRANS_LOG_NO", 0));
		}
    }
	
	@Override
	protected void onResume() {
		// The activity finishes with result 0x80, but super.onResume still runs afterwards.
		if(isCheckStatus && mSettings.getBoolean("quit_funtion", false)) {
			setResult(0x80);
			finish();
		}
		super.onResume();
		
	}
    
	// 注册耳机插入和拔出监听事件
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A "state" extra of 0 unchecks the button and 1 checks it; any other value, or no
                // extra, leaves it as it is.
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
        // Registered from initTitle, and only when the layout has rdbtn_device; onStop or
        // onDestroy unregisters it.
        registerReceiver(headsetPlugReceiver, intentFilter);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Setting the field to null stops onDestroy from unregistering the same receiver a second
		// time, which would throw IllegalArgumentException.
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
		System.gc();
	}
	
	@Override
    public void onDestroy() {
		// clear sets isRunning to false first, so a result still waiting in the handler's queue is
		// dropped rather than delivered to a destroyed activity.
		clear();
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	/** 初始化提示信息 noticeCode:提示编码 */
    public void initNotice(String noticeCode) {
    	// Does nothing when the layout has no tv_notice.
    	tv_notice = (TextView) findViewById(R.id.tv_notice);
    	if (tv_notice != null) {
    		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        	// The "intro" preference holds the notice list. A blank value, a parse failure or no
        	// matching code all hide the view.
        	if(StringUtils.isBlank(mSettings.getString("intro", ""))) {
        		tv_notice.setVisibility(View.GONE);
        	}else {
        		IntroduceResponse introResponse = new IntroduceResponse();
        		try {
    				introResponse.parseResponse(mSettings.getString("intro", ""));
    				ArrayList<NoticeInfo> introList = introResponse.getList();
    	        	// i is declared outside the loop so it can be checked afterwards. For example,
    	        	// with 3 notices and no match the loop ends with i == 3 and the view is
    	        	// hidden.
    	        	int i = 0;
    	        	for (i = 0; i < introList.size(); i++) {
    					if(introList.get(i).getCode().equals(noticeCode)) {
    						LogUtil.printInfo(introList.get(i).getContent());
    						// Turns the literal two-character sequences backslash-r backslash-n in
    						// the stored text into real line breaks.
    						tv_notice.setText("用户须知\n" + introList.get(i).getContent().replace("\\r\\n", "\n"));
    						break;
    					}
    				}
    	        	if(i == introList.size()) {
    	        		tv_notice.setVisibility(View.GONE);
    	        	}
    			} catch (Exception e) {
    				e.printStackTrace();
    				tv_notice.setVisibility(View.GONE);
    			}
        	}
		}
    }
    
    public void initRightBtn(int title) {
    	
    }
    
    public void initRightBtn(String szTitle) {
    	LogUtil.printInfo("initRightBtn:" + szTitle);
    }
    
    public void initTitle(int title) {    		
    	rdbtn_device = (RadioButton) findViewById(R.id.rdbtn_device);
        if (rdbtn_device != null) {
        	registerHeadsetPlugReceiver();
		}
        
    	// A title of 0 leaves the existing title text unchanged.
    	if (title == 0) {
			;
		} else {
			// A vertical gradient from white to light grey over the first 20 pixels; CLAMP keeps
			// the grey below that.
			Shader shader = new LinearGradient(0, 0, 0, 20, 0xffffffff, 0xffcccccc, Shader.TileMode.CLAMP);
	        TextView tv_title = (TextView) findViewById(R.id.tv_title);
	        tv_title.getPaint().setShader(shader);
			tv_title.setText(title);
		}
        
    }
    
    /**
     * Unlike the int version, this one always sets the title and never registers the headset
     * receiver.
     */
    public void initTitle(String szTitle) {
    	
    	LogUtil.printInfo("call initTitle" + szTitle);
    	Shader shader = new LinearGradient(0, 0, 0, 20, 0xffffffff, 0xffcccccc, Shader.TileMode.CLAMP);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.getPaint().setShader(shader);
        tv_title.setText(szTitle);
    }
    
    /**
     * Must run before any start method, because doAction uses payInfo directly. clear sets payInfo
     * to null, so it must run again after a clear.
     */
    public void initNetwork() {
    	mHttpsUtil = HttpsUtils.getInstance();
		if (payInfo == null)
			payInfo = new PayInfo();
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
    }
    
    public PayInfo getPayInfo() {
		return payInfo;
	}
	
    /**
     * Adds one request parameter as a key/value map; repeated keys are appended, not replaced.
     */
    public void AddHashMap(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		params.add(map);
	}

	protected abstract void handleResult(EpaymentXMLData mXMLData);
	/**
	 * Returns without doing anything while a request is running. Each run adds a mobileNo entry
	 * taken from BINDPHONENUM.
	 */
	private void doAction(String hintString, boolean cancelable) {
		if(isRunning == false) {
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));						// 默认上送手机号
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
			payInfo.setParam(params);
			
			isCancel = cancelable;
			
			isRunning = true;
			// commons-lang returns false for null, empty or text with no lowercase letters. So
			// "Loading..." or Chinese text shows the dialog, while "loading" shows none.
			if (!StringUtils.isAllLowerCase(hintString)) {
				showProgressDialog(hintString, cancelable);
			}
			
			
			// The worker does its check inside a block that locks this same object, so it cannot
			// run that check before actionThread is set to it here.
			synchronized (this) {
				actionThread = new Thread(new actionThread());
				actionThread.start();
			}
		}
	}
	
	/**
	 * XML reply, direct post, with a callback that can be cancelled.
	 */
	public void startAction(String hintString, boolean cancelable, CallbackContext callbackContext) {
		callbackCtx = callbackContext;
		isXML = true;
		isDirect = true;
		doAction(hintString, cancelable);
	}
	
	/**
	 * The same as startAction, but the reply is handled as JSON by the 264 branch.
	 */
	public void startActionForJson(String hintString, boolean cancelable, CallbackContext callbackContext) {
		callbackCtx = callbackContext;
		isXML = false;
		isDirect = true;
		doAction(hintString, cancelable);
	}
	
	/**
	 * XML reply with isDirect set to false; the dialog can never be cancelled.
	 */
	public void startActionForQZ(String hintString, CallbackContext callbackContext) {
		callbackCtx = callbackContext;
		isXML = true;
		isDirect = false;
		doAction(hintString, false);
	}
	
	public void sendMsg() {
	}
	
	/**
	 * Also called by onDestroy. It dismisses the dialog, clears payInfo and sets it to null, so
	 * initNetwork is needed before the next request.
	 */
	public void clear() {
		isRunning = false;
		if(mProDialog != null) {
			if(mProDialog.isShowing()) {
				mProDialog.dismiss();
				mProDialog = null;
			}
		}
		if(payInfo != null) {
			payInfo.clear();
		}
		payInfo = null;
	}
	
	/**
	 * Created with the default Handler constructor while the activity is built, so handleMessage
	 * runs on the main thread and can touch views.
	 */
	Handler myMessageHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {			
			// Drops result messages sent by a worker that is no longer actionThread.
			if ((msg.what == 263 || msg.what == 264) && msg.obj != actionThread) {
				return;
			}
			if(isRunning == false) {
				LogUtil.printInfo("isRunning == false");
			} else {
				LogUtil.printInfo("isRunning == true");
			}
			switch(msg.what) {
			case 263:
				actionThread.interrupt();
				if(mProDialog != null) {
					if(mProDialog.isShowing()) {
						mProDialog.dismiss();
						mProDialog = null;
					}
				}
				
				// If a cancel or clear happened between the post and now, the result is dropped
				// here.
				if(isRunning) {
					isRunning = false;
				} else {
					return;
				}
				
				// For these actions handleResult receives mEXMLData whatever the result code or
				// exception, so it must cope with a failed or null response.
				if (payInfo.getDoAction().equals("QueryCreditInfo") 
						|| payInfo.getDoAction().equals("MallqueryProductByBarCode")
						|| payInfo.getDoAction().equals("getPublicNotice")
						|| (payInfo.getDoAction().equals("JFPalCardPay") && payInfo.getMerchantId().equals("0002000002"))
						) {
					handleResult(mEXMLData);
				} else {
					// Outcomes by result code: null gives a no-response toast; "0000" sends the
					// packaged JSON to the callback and then calls handleResult; "0001" or "0002"
					// offers a login screen; "00A0" in any case calls handleResult, but only for
					// QueryUserCash; any other code shows the server message.
					if(mEXMLData != null && strException.equals("")) {
						if(mEXMLData.getResultValue() == null) {
							
							showToast(getResources().getString(R.string.msg_error_net_no_response));
						} else if (mEXMLData.getResultValue().equals("0000")){
							if(callbackCtx != null) {
								callbackCtx.success(packagePlunginJSON(mEXMLData));
							}
							
							handleResult(mEXMLData);
						} else if(mEXMLData.getResultValue().equals("0002") || mEXMLData.getResultValue().equals("0001")){
							new AlertDialog.Builder(DroidBaseActivity.this)
							.setTitle(R.string.hint_info)
							.setIcon(R.drawable.icon_failed)
							.setMessage(R.string.hint_auth_is_expire)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent it = new Intent(DroidBaseActivity.this,LoginActivity.class);
									startActivityForResult(it,0);
								}
							}).show();
						} else if(mEXMLData.getResultValue().toUpperCase().equals("00A0") && payInfo.getDoAction().equals("QueryUserCash")) {
							handleResult(mEXMLData);
						} else {
							showToast(getResources().getString(R.string.msg_error) + mEXMLData.getResultMessage());
						}
						mEXMLData.cleanValue();
					} else {
						showToast(strException);
					}
				}
				break;
			case 264:
				actionThread.interrupt();
				if(mProDialog != null) {
					if(mProDialog.isShowing()) {
						mProDialog.dismiss();
						mProDialog = null;
					}
				}
				
				if(isRunning) {
					isRunning = false;
				} else {
					return;
				}
				// JSON path. An outer "0000" is not enough in most cases: a missing JSON body
				// gives a toast, and the general case also checks the result code inside the JSON.
				if(mEXMLData != null && strException.equals("")) {
					if(mEXMLData.getResultValue() == null) {
						showToast(getResources().getString(R.string.msg_error_net_no_response));
						return;
					} else if (mEXMLData.getResultValue().equals("0000")){
						if (mEXMLData.getJSONData() == null) {
							showToast(getResources().getString(R.string.msg_error_net_no_response));
							return;
						}
						// Lottery actions go only to the Cordova callback; handleResult is not
						// called for them.
						if("GetLotteryCurrentPeriod".equals(payInfo.getDoAction())
								|| "GetLotteryAwardNumber".equals(payInfo.getDoAction())
								|| "SaveLotteryBetOrder".equals(payInfo.getDoAction())
								|| "GetUserLotteryInfo".equals(payInfo.getDoAction())
								|| "GetUserLotteryBetRecord".equals(payInfo.getDoAction())
								|| "GetAwardRecord".equals(payInfo.getDoAction()) 
								|| "GetUserLotterySuperAdd".equals(payInfo.getDoAction())) {
								
							if(callbackCtx != null) {
								callbackCtx.success(packagePlunginJSON(mEXMLData));
						}
						} else if("GetPublicNotice".equals(payInfo.getDoAction()) || "UserInfoQuery".equals(payInfo.getDoAction())){
							handleResult(mEXMLData);
						} else if("EnquiryOrder".equals(payInfo.getDoAction())){
							// EnquiryOrder parses with CommonResponse2 only to reject bodies that
							// fail to parse; the callback gets the raw JSON string, not the
							// packaged object.
							if(commonResponse2 == null)
								commonResponse2 = new CommonResponse2();
							try {
								commonResponse2.parseResponse(mEXMLData.getJSONData());
							} catch (Exception e) {
								e.printStackTrace();
								showToast(getResources().getString(R.string.msg_error_net_no_response));
								return;
							}
							if(mEXMLData.getResultValue().equals("0000")) {
								if(callbackCtx != null) {
									callbackCtx.success(mEXMLData.getJSONData());
							}
								handleResult(mEXMLData);
							} else
								showToast(getResources().getString(R.string.msg_error) + mEXMLData.getResultMessage());
						} else {
							if(commonResponse == null)
								commonResponse = new CommonResponse();
							try {
								commonResponse.parseResponse(mEXMLData.getJSONData());
							} catch (Exception e) {
								e.printStackTrace();
								showToast(getResources().getString(R.string.msg_error_net_no_response));
								return;
							}
							// The inner code decides. For example, an outer "0000" with an inner
							// resultCode of "1001" shows a toast with the message from the JSON.
							if(commonResponse.getResultCode().equals("0000"))
								handleResult(mEXMLData);
							else
								showToast(getResources().getString(R.string.msg_error) + commonResponse.getMessage());
							
						}

					} else if(mEXMLData.getResultValue().equals("0002") || mEXMLData.getResultValue().equals("0001")){
						new AlertDialog.Builder(DroidBaseActivity.this)
						.setTitle(R.string.hint_info)
						.setIcon(R.drawable.icon_failed)
						.setMessage(R.string.hint_auth_is_expire)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(DroidBaseActivity.this,LoginActivity.class);
								startActivityForResult(it,0);
								
							}
						}).show();
					} else if(mEXMLData.getResultValue().toUpperCase().equals("00A0") && payInfo.getDoAction().equals("QueryUserCash")) {
						handleResult(mEXMLData);
					} else {
						showToast(getResources().getString(R.string.msg_error) + mEXMLData.getResultMessage());
					}
					mEXMLData.cleanValue();
				} else {
					// A plain toast, without the failure icon that showToast adds.
					Toast.makeText(DroidBaseActivity.this, strException, Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void showProgressDialog(String hintString, boolean cancelable) {
		try {
			// 显示提示对话框
			
			if(cancelable) {
				// Cancelling tells HttpsUtils to stop, clears isRunning and interrupts the worker.
				// With isRunning false, the worker then posts nothing.
				mProDialog = ProgressDialog.show(this, null, hintString, true, cancelable, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						LogUtil.printInfo("thread canceled!!");
						mHttpsUtil.setCanceled(true);
						isRunning = false;
						actionThread.interrupt();
					}
				});
			} else {
				mProDialog = ProgressDialog.show(this, null, hintString);
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		// Casts the toast's default view to LinearLayout so the failure icon can be put in front
		// of the text.
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(getApplicationContext());
		imageCodeProject.setImageResource(R.drawable.icon_failed);
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}
	
	public void callJavaScript(String link) {
		// A "javascript:" URL runs its script in the Cordova web view.
		appView.loadUrl(link);
	}
	
	/**
	 * Builds the object sent to the Cordova callback. On any exception it returns the fields added
	 * so far; for example, a lottery body that is not valid JSON leaves out the transaction
	 * fields.
	 */
	private JSONObject packagePlunginJSON(EpaymentXMLData xmlData){
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("application", xmlData.getApplication());
			jsonObject.put("version", xmlData.getVersion());
			jsonObject.put("osType", xmlData.getOsType());
			jsonObject.put("appUser", xmlData.getAppUser());
			jsonObject.put("mobileSerialNum", xmlData.getIMEI());
			jsonObject.put("clientType", xmlData.getClientType());
			
			if(
					payInfo.getDoAction().equals("GetLotteryCurrentPeriod")
					|| payInfo.getDoAction().equals("GetLotteryAwardNumber")
					|| payInfo.getDoAction().equals("SaveLotteryBetOrder")
					|| payInfo.getDoAction().equals("GetUserLotteryInfo")
					|| payInfo.getDoAction().equals("GetUserLotteryBetRecord")
					|| payInfo.getDoAction().equals("GetAwardRecord")
					|| payInfo.getDoAction().equals("GetUserLotterySuperAdd")
					){
				jsonObject.put("dataType", xmlData.getDataType());
				jsonObject.put("data", xmlData.getJSONData());
				
				// Copies each top-level key of the body into the same object. The transaction
				// fields are set after this, so a body key such as "respCode" is overwritten by
				// the outer result code.
				JSONObject resultJSON = new JSONObject(xmlData.getJSONData());
				Iterator<?> keys = resultJSON.keys();
				while ( keys.hasNext() ) {
					String key = (String) keys.next();
					jsonObject.put(key, resultJSON.get(key));
				}
			}
			
			jsonObject.put("transDate", xmlData.getTransDate());
			jsonObject.put("transTime", xmlData.getTransTime());
			jsonObject.put("transLogNo", xmlData.getTransLogNo());
			jsonObject.put("respCode", xmlData.getResultValue());
			jsonObject.put("respDesc", xmlData.getResultMessage());
			jsonObject.put("sign", xmlData.getSign());
			
		} catch (Exception e) {
			LogUtil.printError(e.getMessage());
			return jsonObject;
		}
		
		LogUtil.printInfo("result json = " + jsonObject.toString());
		return jsonObject;
	}
	
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the header's btn_add is handled; it calls rightButtonTapped in the web page's
			// NavigationBar plugin.
			if (v.getId() == R.id.btn_add) {
				LogUtil.printInfo("callJavaScript");
				callJavaScript("javascript: cordova.require('cordova/plugin/NavigationBar').rightButtonTapped();");
			}
		}

	}

	class actionThread implements Runnable {

		@Override
		public void run() {			
			// If the post throws, data keeps the previous response object and error holds the text
			// from HttpsUtils; the handler then shows that text, except for the actions that
			// always go to handleResult.
			EpaymentXMLData data = mEXMLData;
			String error = "";
			try {
				mHttpsUtil.setCanceled(false);
				data = mHttpsUtil.HttpsPost(isDirect, payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				error = mHttpsUtil.getExceptionMsg();
				
			}
			
			// Stores the counter only when it has grown, so the preference keeps the highest value
			// seen. For example, stored 120 and current 121 writes 121, but current 119 writes
			// nothing.
			long curLog = mSettings.getLong("TRANS_LOG_NO", 0);
			if (Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) > curLog) {
				mSettings.edit().putLong("TRANS_LOG_NO", Long.parseLong(CryptoUtils.getInstance().getTransLogNo())).commit();
			}
			
			// A cancelled dialog clears isRunning and a newer request replaces actionThread, so a
			// finished request after a cancel posts nothing and its result is dropped.
			synchronized (DroidBaseActivity.this) {
				if(isRunning && actionThread == Thread.currentThread()) {
					mEXMLData = data;
					strException = error;
					Message m = new Message();
					// Carries the worker's identity so the handler can match it against
					// actionThread.
					m.obj = Thread.currentThread();
					if(isXML)
						m.what = 263;
					else
						m.what = 264;
					myMessageHandler.sendMessage(m);
				}
			}
		}
	
	}
}
