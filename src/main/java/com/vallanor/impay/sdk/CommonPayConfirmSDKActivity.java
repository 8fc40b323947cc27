/*
 * Changes two hooks of the parent confirm page: it swaps the card-pay action before submitting,
 * and it reports errors back as a result intent.
 */
package com.vallanor.impay.sdk;

import android.content.Intent;

import com.vallanor.impay.ui.tyb.CommonPayConfirmActivity;

/**
 * [SDK缴费确认] 商户SDK订单的确认页：与CommonPayConfirmActivity相同，银行卡支付以JFPalCardPaySDK提交；
 * 成功返回129，出错时把结果码带回收银台（131，extra "result"）
 */
public class CommonPayConfirmSDKActivity extends CommonPayConfirmActivity {

	@Override
	public void startAction(String hintString, boolean cancelable) {
		// Only this one action name is rewritten; other actions pass through unchanged. The
		// rewrite happens before super so that the parent submits the new name.
		if ("JFPalCardPay".equals(payInfo.getDoAction())) {
			payInfo.setDoAction("JFPalCardPaySDK");
		}
		super.startAction(hintString, cancelable);
	}

	@Override
	public void onError(String errorCode, String errorMsg) {
		Intent intent = new Intent();
		// For example, code 05 and message X end in "result_status=05&result_msg=X" after the
		// partner id.
		intent.putExtra("result", "jfsdk+" + payInfo.getPartnerId() + "://sdk.payment.example/result?result_status="
				+ errorCode + "&result_msg=" + errorMsg);
		setResult(131, intent);
		finish();
	}
}
