/*
 * Starts native payment screens from the web page and reports their outcome by calling page
 * functions. Cordova reaches the raw-string execute first, which handles doPay and a JSON-array
 * doService and passes other actions on to the JSONArray execute. The payment paths either fill
 * the host activity's shared PayInfo with order fields or build a query string, then start a
 * payment activity with request code 1. The result comes back in onActivityResult, which calls
 * success() or failed() in the page. Errors while preparing are sent as the string "failed"
 * through the success callback.
 */
package com.vallanor.impay.cordova;

import android.content.Intent;

import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.sdk.CommonPayMethodSDKActivity;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafePayClass extends CordovaPlugin {
	
	/**
	 * Only result codes 128 and 130 lead to a page call; other codes and the request code are
	 * ignored. With either code, a null intent calls failed() and any intent calls success().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		LogUtil.printInfo("onActivityResult");
		if(resultCode==128 || resultCode==130 ){
			if(intent==null){
				LogUtil.printInfo("error or cancel");
				((DroidBaseActivity)cordova.getActivity()).callJavaScript("javascript: failed()");
			}else{
				LogUtil.printInfo("success");
				((DroidBaseActivity)cordova.getActivity()).callJavaScript("javascript: success()");
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}


	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// Returns false for any action other than callSafepayService and doService.
		boolean bRetValue = true;
		LogUtil.printInfo(action);
        LogUtil.printInfo("222");
		if(action.equals("callSafepayService")){
			String message = args.getString(0);
			this.callSafepayService(message, callbackContext);
		}else if(action.equals("doService")){
			JSONObject message = args.getJSONObject(0);
	    	this.doService(message, callbackContext);
		} else{
			bRetValue = false;
		}
		
		return bRetValue;
	}

    /**
     * Cordova passes the arguments here as unparsed JSON text, so doPay and doService are handled
     * before any JSONArray parsing.
     */
    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        boolean bRetValue = true;
        LogUtil.printInfo(action);
        if(action.equals("doPay")){
            this.doPay(rawArgs, callbackContext);
        }else if(action.equals("doService")){
            this.doService(rawArgs, callbackContext);
        } else{
           // The base implementation parses rawArgs as a JSON array and calls the JSONArray
           // execute above, which is how callSafepayService is reached.
           bRetValue = super.execute(action, rawArgs, callbackContext);
        }

        return bRetValue;
    }
	
	/**
	 * Uses the first object of the parsed array. The activity's PayInfo is set to SubmitOrder and
	 * given six order fields: merchantName goes to the product type, and orderAmt is decoded by
	 * MoneyEncoder. On success no callback result is sent here, because the outcome reaches the
	 * page through onActivityResult.
	 */
	private void doPay(String message, CallbackContext callbackContext) {
	    LogUtil.printInfo("doPay,requestUrl=" + message);
		try{
            DroidBaseActivity activity = (DroidBaseActivity)cordova.getActivity();
            activity.initNetwork();
            PayInfo payInfoObj = activity.getPayInfo();
            payInfoObj.setDoAction("SubmitOrder");

            JSONArray param = new JSONArray(message);
            if(param != null){
                JSONObject obj = param.getJSONObject(0);
                if(obj != null){
                    payInfoObj.setProductType(obj.getString("merchantName"));
                    payInfoObj.setTransactAmount(MoneyEncoder.decodeFormat(obj.getString("orderAmt")));
                    payInfoObj.setMerchantId(obj.getString("merchantId"));
                    payInfoObj.setProductId(obj.getString("productId"));
                    payInfoObj.setOrderDesc(obj.getString("orderDesc"));
                    payInfoObj.setOrderRemark(obj.getString("orderRemark"));

                    Intent intent=new Intent();
                    intent.setClass(cordova.getActivity(), CommonPayMethodActivity.class);
                    intent.putExtra("payInfo", payInfoObj);
                    // Every launch in this class uses request code 1, and onActivityResult does
                    // not check it.
                    cordova.startActivityForResult(((CordovaPlugin) this), intent, 1);
                }else{
                    callbackContext.success("failed");
                }
            }
		}catch(Exception e){
            // Bad JSON, a missing key or a launch error all end here and report "failed" as a
            // success result, so the page must compare the string.
            callbackContext.success("failed");
		}
    }


	/**
	 * Builds an SDK request from five fields of the first array object, appended in a fixed order
	 * and not URL-encoded. For partner_id p1 and total_fee 100, the query reads
	 * partner_id=p1&product_id=…&phone=…&out_trade_no=…&total_fee=100. It is then passed to
	 * CommonPayMethodSDKActivity as requestUrl.
	 */
	private void doService(String message, CallbackContext callbackContext) {
        LogUtil.printInfo("doService,requestUrl=" + message);
        String requestUrl = "jfsdk://sdk.pay.example/pay?";

        try{
            JSONArray param = new JSONArray(message);
            if(param != null){
                JSONObject obj = param.getJSONObject(0);
                if(obj != null){
                    requestUrl += "partner_id=";
                    requestUrl += obj.getString("partner_id");
                    requestUrl += "&product_id=";
                    requestUrl += obj.getString("product_id");
                    requestUrl += "&phone=";
                    requestUrl += obj.getString("phone");
                    requestUrl += "&out_trade_no=";
                    requestUrl += obj.getString("out_trade_no");
                    requestUrl += "&total_fee=";
                    requestUrl += obj.getString("total_fee");

                    Intent intent=new Intent();
                    intent.setClass(cordova.getActivity(), CommonPayMethodSDKActivity.class);
                    intent.putExtra("requestUrl", requestUrl);
                    cordova.startActivityForResult(((CordovaPlugin) this), intent, 1);
                }else{
                    callbackContext.success("failed");
                }
            }
        }catch(Exception e){
            callbackContext.success("failed");
        }
    }


    /**
     * Fills PayInfo and launches the activity as doPay does, but takes the order fields from an
     * object that is already parsed; any exception reports "failed".
     */
    private void doService(JSONObject obj, CallbackContext callbackContext) {

        try{
            DroidBaseActivity activity = (DroidBaseActivity)cordova.getActivity();
            activity.initNetwork();
            PayInfo payInfoObj = activity.getPayInfo();
            payInfoObj.setDoAction("SubmitOrder");

            payInfoObj.setProductType(obj.getString("merchantName"));
            payInfoObj.setTransactAmount(MoneyEncoder.decodeFormat(obj.getString("orderAmt")));
            payInfoObj.setMerchantId(obj.getString("merchantId"));
            payInfoObj.setProductId(obj.getString("productId"));
            payInfoObj.setOrderDesc(obj.getString("orderDesc"));
            payInfoObj.setOrderRemark(obj.getString("orderRemark"));

            Intent intent=new Intent();
            intent.setClass(cordova.getActivity(), CommonPayMethodActivity.class);
            intent.putExtra("payInfo", payInfoObj);
            cordova.startActivityForResult(((CordovaPlugin) this), intent, 1);
        }catch(Exception e){
            callbackContext.success("failed");
        }
    }

	
	/**
	 * Echoes a non-empty message back as success; an empty one gets the error callback.
	 */
	private void callSafepayService(String message, CallbackContext callbackContext){
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
	
	/**
	 * 解析系统js请求的内容为系统支付请求参数
	 * 
	 * @param requestUrl 请求内容
	 * @param payInfo 解析结果写入的支付信息
	 * @return 所有字段都解析到时为true
	 */
	private boolean ParseRequestUrl(String requestUrl, PayInfo payInfo){
		// Reads six key=value fields in turn and writes each into payInfo as soon as it is found.
		boolean bRet = false;
		//如果输入的参数为空，或者不是以指定协议前缀开头的内容
		if(StringUtil.isBlank(requestUrl) || requestUrl.indexOf("jfpal://") != 0){
			return bRet;
		}

		String strMerchantId = "merchantId";
		// indexOf finds the first place the key name appears anywhere in the text, and the value
		// is taken to start one character later, after the '='.
		int nIndexStart = requestUrl.indexOf(strMerchantId);
		if(nIndexStart == -1){
			return bRet;
		}
		
		nIndexStart += strMerchantId.length() + 1;  //add "="
		
		int nIndexEnd = requestUrl.indexOf("&", nIndexStart);
		// With no later &, the value runs to the end of the text.
		if(nIndexEnd == -1){
			LogUtil.printInfo("merchantId=" + requestUrl.substring(nIndexStart, requestUrl.length()));
			payInfo.setMerchantId(requestUrl.substring(nIndexStart, requestUrl.length()));
		}else{
			LogUtil.printInfo("merchantId=" + requestUrl.substring(nIndexStart, nIndexEnd));
			payInfo.setMerchantId(requestUrl.substring(nIndexStart, nIndexEnd));
		}

		
		String strMerchantName = "merchantName";
		nIndexStart = requestUrl.indexOf(strMerchantName);
		// A missing key returns false, but fields already found stay written, so a false result
		// can leave payInfo partly filled.
		if(nIndexStart == -1){
			return bRet;
		}
		
		nIndexStart += strMerchantName.length() + 1;  //add "="
		
		nIndexEnd = requestUrl.indexOf("&", nIndexStart);
		if(nIndexEnd == -1){
			LogUtil.printInfo("merchantName=" + requestUrl.substring(nIndexStart, requestUrl.length()));
			// merchantName is stored as the product type, as in doPay.
			payInfo.setProductType(requestUrl.substring(nIndexStart, requestUrl.length()));
		}else{
			LogUtil.printInfo("merchantName=" + requestUrl.substring(nIndexStart, nIndexEnd));
			payInfo.setProductType(requestUrl.substring(nIndexStart, nIndexEnd));
		}		
		
		String strOrderAmt = "orderAmt";
		nIndexStart = requestUrl.indexOf(strOrderAmt);
		if(nIndexStart == -1){
			return bRet;
		}
		
		nIndexStart += strOrderAmt.length() + 1;
		nIndexEnd = requestUrl.indexOf("&", nIndexStart);
		if(nIndexEnd == -1){
			LogUtil.printInfo("orderAmt=" + requestUrl.substring(nIndexStart, requestUrl.length()));	
			// The amount text goes through MoneyEncoder.decodeFormat before it is stored, as in
			// doPay.
			payInfo.setTransactAmount(MoneyEncoder.decodeFormat(requestUrl.substring(nIndexStart, requestUrl.length())));
		}else{
			LogUtil.printInfo("orderAmt=" + requestUrl.substring(nIndexStart, nIndexEnd));
			payInfo.setTransactAmount(MoneyEncoder.decodeFormat(requestUrl.substring(nIndexStart, nIndexEnd)));
		}
		
		String strProductId = "productId";
		nIndexStart = requestUrl.indexOf(strProductId);
		if(nIndexStart == -1){
			return bRet;
		}
		
		nIndexStart += strProductId.length() + 1;  //add "="
		
		nIndexEnd = requestUrl.indexOf("&", nIndexStart);
		if(nIndexEnd == -1){
			LogUtil.printInfo("productId=" + requestUrl.substring(nIndexStart, requestUrl.length()));
			payInfo.setProductId(requestUrl.substring(nIndexStart, requestUrl.length()));
		}else{
			LogUtil.printInfo("productId=" + requestUrl.substring(nIndexStart, nIndexEnd));
			payInfo.setProductId(requestUrl.substring(nIndexStart, nIndexEnd));
		}		

		
		String strOrderDesc = "orderDesc";
		nIndexStart = requestUrl.indexOf(strOrderDesc);
		if(nIndexStart == -1){
			return bRet;
		}
		
		nIndexStart += strOrderDesc.length() + 1;  //add "="
		
		nIndexEnd = requestUrl.indexOf("&", nIndexStart);
		if(nIndexEnd == -1){
			LogUtil.printInfo("orderDesc=" + requestUrl.substring(nIndexStart, requestUrl.length()));
			payInfo.setOrderDesc(requestUrl.substring(nIndexStart, requestUrl.length()));
		}else{
			LogUtil.printInfo("orderDesc=" + requestUrl.substring(nIndexStart, nIndexEnd));
			payInfo.setOrderDesc(requestUrl.substring(nIndexStart, nIndexEnd));
		}		
		
		String strOrderRemark = "orderRemark";
		nIndexStart = requestUrl.indexOf(strOrderRemark);
		if(nIndexStart == -1){
			return bRet;
		}
		
		nIndexStart += strOrderRemark.length() + 1;  //add "="
		
		nIndexEnd = requestUrl.indexOf("&", nIndexStart);
		if(nIndexEnd == -1){
			LogUtil.printInfo("orderRemark=" + requestUrl.substring(nIndexStart, requestUrl.length()));
			payInfo.setOrderRemark(requestUrl.substring(nIndexStart, requestUrl.length()));
		}else{
			LogUtil.printInfo("orderRemark=" + requestUrl.substring(nIndexStart, nIndexEnd));
			payInfo.setOrderRemark(requestUrl.substring(nIndexStart, nIndexEnd));
		}
		
		// Reached only when all six keys were found.
		bRet = true;
		return bRet;
	}	
	
}
