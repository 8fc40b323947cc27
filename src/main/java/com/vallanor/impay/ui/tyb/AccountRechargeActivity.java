/*
 * Reuses the mobile recharge form as a top-up of the user's own account, pinned to the bound phone
 * number.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;

import com.vallanor.impay.ui.xinfutong.R;

/**
 * 银行卡充值：用银行卡向本人账户充值（账户收款），号码固定为绑定手机号，表单同手机充值
 */
public class AccountRechargeActivity extends MobileRechargeActivity {

	/**
	 * Runs after MobileRechargeActivity's field initializers, so these values replace the defaults
	 * before onCreate reads them.
	 */
	public AccountRechargeActivity() {
		titleId = R.string.title_account_recharge;
		accountHintId = R.string.hint_recv_phone_number;
		productType = "账户收款";
		merchantId = "0002000002";
		productId = "0000000003";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields get the same number and are locked, so the match check in submit passes.
		// With no bound number both stay empty, and submit reports the empty account.
		et_account.setText(mSettings.getString("BINDPHONENUM", ""));
		et_account_confirm.setText(mSettings.getString("BINDPHONENUM", ""));
		et_account.setEnabled(false);
		et_account_confirm.setEnabled(false);
	}
}
