/*
 * Lets the web page run a native network request through the "safeAjax" action. execute checks the
 * action name, and safeAjax reads a URL string and a JSON object from the arguments, then switches
 * to the UI thread. There it prepares the host activity's network state and sets the activity's
 * PayInfo action from the object's "application" value. It then adds that application's parameters
 * to the activity's map and starts the request, which answers through the same callback.
 */
package com.vallanor.impay.cordova;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;

import java.net.URLEncoder;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionPlugin extends CordovaPlugin {

	/**
	 * Hold the arguments of the latest safeAjax call; each call overwrites both.
	 */
	String url;
	JSONObject data;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean bRetValue = false;

		// Only "safeAjax" is handled; any other name returns false, so Cordova treats the action
		// as not handled.
		if (action.equals("safeAjax")) {
			bRetValue = true;
			this.safeAjax(args, callbackContext);
		}
		return bRetValue;

	}

	private void safeAjax(JSONArray args, final CallbackContext callbackContext) throws JSONException{
		// Index 0 must be a string and index 1 a JSON object; otherwise JSONException reaches
		// execute's caller and nothing is queued.
		this.url = args.getString(0);
		this.data = args.getJSONObject(1);
		final JSONObject data = this.data;
		// The Runnable reads its own copy of data later on the UI thread, so a second safeAjax
		// call before it runs does not change the data this request sends.
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				System.out.println(cordova.getActivity().getLocalClassName().toString());
					
				// The host activity must be a DroidBaseActivity, since the network setup, PayInfo
				// and parameter map all live there.
				DroidBaseActivity activity = (DroidBaseActivity) cordova.getActivity();
				activity.initNetwork();
				PayInfo payInfo = activity.getPayInfo();
				
				try {
					// A missing or non-string "application" throws here. The catch below only
					// prints it, and the request at the end still starts with whatever was set
					// before the failure.
					String application = (String) data.get("application");
					LogUtil.printInfo("plungin application:" + application);
					//完善参数
					if(!StringUtils.isBlank(application)){
						payInfo.setDoAction(application);
							// GetLotteryCurrentPeriod, GetUserLotteryInfo and any unknown name add
							// no parameters, so only the action is set for them.
							if (application.equals("GetLotteryCurrentPeriod")) { //查询彩票信息(pulic)
							//nothing---------------------------
						} else if(application.equals("GetLotteryAwardNumber")){
							activity.AddHashMap("lotteryId", data.getString("lotteryId"));
							activity.AddHashMap("queryFlag", data.getString("queryFlag"));
							activity.AddHashMap("offset", data.getString("offset"));
							
						} else if (application.equals("SaveLotteryBetOrder")) { //订单提交
							// realName and betData are URL-encoded as UTF-8 before being stored;
							// the other order fields go in unchanged.
							activity.AddHashMap("realName", URLEncoder.encode(data.getString("realName"),"UTF-8"));
							activity.AddHashMap("certType", data.getString("certType"));
							activity.AddHashMap("certPid", data.getString("certPid"));
							activity.AddHashMap("periodId", data.getString("periodId"));
							activity.AddHashMap("lotteryId", data.getString("lotteryId"));
							activity.AddHashMap("bookPeriods", data.getString("bookPeriods"));
							activity.AddHashMap("totalAmt", data.getString("totalAmt"));
							activity.AddHashMap("betData",  URLEncoder.encode(data.getString("betData"),"UTF-8"));
							
						} else if (application.equals("GetUserLotteryInfo")) { //<<查询用户信息(private)
							//nothing
						} else if (application.equals("GetUserLotteryBetRecord")) {//<<查询用户投注信息
							activity.AddHashMap("offset", data.getString("offset"));
						} else if (application.equals("GetAwardRecord")) {//<< 查询用户中奖记录
							activity.AddHashMap("offset", data.getString("offset"));
						} else if (application.equals("GetUserLotterySuperAdd")) {//<< 查询用户自动追号
							activity.AddHashMap("offset", data.getString("offset"));
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				

				// Runs after the try block in every case, showing the wait message and passing the
				// callback on so the response reaches the page.
				activity.startActionForJson(activity.getResources().getString(R.string.msg_wait_to_query),true,callbackContext);

			}
		});

	}
}
