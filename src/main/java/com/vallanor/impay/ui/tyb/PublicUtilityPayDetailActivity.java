/*
 * Shows one utility bill passed in as userDetailbean: contract number, customer name, balance,
 * amount due and billing period. The confirm button builds a SubmitOrder in payInfo, with the
 * contract number as order description and the formatted amount due. It then opens
 * CommonPayMethodActivity. A 128 from the payment page is passed on to this page's caller before
 * it closes.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PublicFeeUserDetailbean;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 功能：公用事业缴费账单详情，确认后进入支付
 */
public class PublicUtilityPayDetailActivity extends BaseActivity {

	private PublicFeeUserDetailbean userDetailbean;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 128) {
			// Repeated so the caller can close too once payment is complete.
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_utility_pay_detail);
		initTitle(R.string.title_bill_detail);
		initNetwork();
		// Must be present in the intent, because every label below reads from it.
		userDetailbean = (PublicFeeUserDetailbean) getIntent().getSerializableExtra("userDetailbean");
		((TextView) findViewById(R.id.tv_contract_no)).setText(userDetailbean.getContractNo());
		((TextView) findViewById(R.id.tv_customer_name)).setText(userDetailbean.getCustomerName());
		((TextView) findViewById(R.id.tv_balance)).setText(MoneyEncoder.decodeFormat(userDetailbean.getBalance()));
		((TextView) findViewById(R.id.tv_pay_amount)).setText(MoneyEncoder.decodeFormat(userDetailbean.getPayAmount()));
		((TextView) findViewById(R.id.tv_date)).setText(userDetailbean.getBeginDate() + " - " + userDetailbean.getEndDate());
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 缴费金额以分为单位
				payInfo.setDoAction("SubmitOrder");
				payInfo.setProductType(getResources().getString(R.string.title_pay_bill));
				// Uses the same decodeFormat text shown in tv_pay_amount, so the order amount
				// matches the screen.
				payInfo.setTransactAmount(MoneyEncoder.decodeFormat(userDetailbean.getPayAmount()));
				// 公用事业缴费商户号
				payInfo.setMerchantId("0001000004");
				// The product id is fixed, so the bill is identified only by the contract number
				// in the order description.
				payInfo.setProductId("0000000000");
				payInfo.setOrderDesc(userDetailbean.getContractNo());
				Intent intent = new Intent(PublicUtilityPayDetailActivity.this, CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
