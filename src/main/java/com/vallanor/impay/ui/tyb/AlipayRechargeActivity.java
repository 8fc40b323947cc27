/*
 * Sets up the shared recharge form for Alipay. isPhone false drops the 11-digit length check, so
 * any non-empty account typed the same twice is accepted.
 */
package com.vallanor.impay.ui.tyb;

import com.vallanor.impay.ui.xinfutong.R;

/**
 * 向支付宝充值：支付宝账号输入两次和金额，表单同手机充值
 */
public class AlipayRechargeActivity extends MobileRechargeActivity {

	public AlipayRechargeActivity() {
		titleId = R.string.title_alipay_recharge;
		accountHintId = R.string.hint_alipay_account;
		isPhone = false;
		productType = "支付宝充值";
		merchantId = "0001000002";
		productId = "0000020001";
	}
}
