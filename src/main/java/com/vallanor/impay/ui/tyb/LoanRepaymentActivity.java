/*
 * Takes a repayment amount for the BankInfo account passed in the intent and checks it. It then
 * builds a personal loan repayment order in payInfo and opens CommonPayMethodActivity for the
 * payment. The credit card repayment layout is reused with two rows hidden. When the payment page
 * ends with 128, this page passes 128 to its own caller and closes, so the chain unwinds.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * 个人还贷：向 bank 账户还款，生成订单后交给付款方式页；付款完成的 128 逐级返回
 */
public class LoanRepaymentActivity extends BaseActivity {

	private EditText mEtMoney;
	private BankInfo bank;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set before finish so the 128 reaches this page's caller as its result.
		if (128 == resultCode) {
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_repay);
		initTitle(R.string.title_loan_repayment);
		initNetwork();

		// Must be present in the intent: the name and account labels below read it straight away.
		bank = (BankInfo) getIntent().getSerializableExtra("bank");
		((TextView) findViewById(R.id.tv_name)).setText(MessageFormat.format(getResources().getString(R.string.text_real_name), bank.getRealName()));
		((TextView) findViewById(R.id.tv_cardid)).setText(MessageFormat.format(getResources().getString(R.string.text_credit_card_id), bank.getAccountNo()));
		findViewById(R.id.relativeLayout3).setVisibility(View.GONE);
		findViewById(R.id.relativeLayout4).setVisibility(View.GONE);
		mEtMoney = (EditText) findViewById(R.id.et_amount);

		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = mEtMoney.getText().toString();
				if (money.length() == 0) {
					Toast.makeText(LoanRepaymentActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_repay_amount)), Toast.LENGTH_SHORT).show();
				} else if (money.startsWith(".") || !money.matches(".*\\d.*")) {
					Toast.makeText(LoanRepaymentActivity.this, getResources().getString(R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT).show();
				} else if (Double.parseDouble(money.replace("￥", "").replace(",", "")) - 500000 > 0) {
					Toast.makeText(LoanRepaymentActivity.this, getResources().getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT).show();
				} else {
					// The formatted text is written back into the field and then read from it, so
					// the order carries the same amount the user sees.
					mEtMoney.setText(MoneyEncoder.EncodeFormat(money));
					payInfo.setDoAction("RequestOrder");
					payInfo.setProductType("个人还贷");
					payInfo.setMerchantId("0002000004");
					payInfo.setProductId("0000000000");
					payInfo.setTransactAmount(mEtMoney.getText().toString());
					payInfo.setOrderDesc(bank.getAccountNo());
					// Same positional remark as a transfer: realName, cityId, bankId, branchId.
					payInfo.setOrderRemark(bank.getRealName() + "," + bank.getBankCityId() + "," + bank.getBankId()
							+ "," + bank.getBankBranchId() + ",,,");
					Intent intent = new Intent(LoanRepaymentActivity.this, CommonPayMethodActivity.class);
					intent.putExtra("payInfo", payInfo);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	/**
	 * This page calls startAction nowhere, so there is no reply to handle.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
