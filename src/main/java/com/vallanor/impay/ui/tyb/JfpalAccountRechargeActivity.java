/*
 * Sets the shared recharge form's title, hint and product fields for account recharge. The
 * recipient phone is typed twice and must have 11 digits.
 */
package com.vallanor.impay.ui.tyb;

import com.vallanor.impay.ui.xinfutong.R;

/**
 * 账户充值：从本人账户余额向另一个信付通账户（手机号）充值，表单同手机充值
 */
public class JfpalAccountRechargeActivity extends MobileRechargeActivity {

	public JfpalAccountRechargeActivity() {
		titleId = R.string.title_jfpal_account_recharge;
		accountHintId = R.string.hint_recv_phone_number;
		productType = "账户充值";
		merchantId = "0002000002";
		productId = "0000000001";
	}
}
