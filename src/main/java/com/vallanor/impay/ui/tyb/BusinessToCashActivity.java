/*
 * Builds a cash withdrawal request. It shows the account holder, bound phone, available balance
 * and receiving card, takes an amount and a withdrawal type, and then opens CommonPayOrderActivity
 * with the filled payInfo. The card comes first from the "bank" intent extra and can be replaced
 * by a result returned from RecvBankListActivity, which is opened once a "GetBankCardList" reply
 * reaches handleResult. The Next button checks the amount against the balance passed as "cashAmt"
 * and against a fixed ceiling before any payInfo field is set. A result code of 128 from a child
 * screen ends this screen with 128 as well, passing it further up.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class BusinessToCashActivity extends BaseActivity {
	private TextView tv_realName;
	private TextView tv_phoneNumber;
	private TextView tv_btcAmount;

	private TextView tv_bankName;
	private TextView tv_bankProvinceCity;
	private TextView tv_bankAccount;
	private TextView tv_btc_type;

	private EditText et_btcAmount;
	/**
	 * Balance exactly as received in the "cashAmt" extra. The Next check multiplies it by 0.01, so
	 * it is handled as cents: "12345" allows at most 123.45.
	 */
	private String cashAmt;

	private EditText et_password;
	/**
	 * The dialog stores the index of the tapped entry as cashType, so the order of these entries
	 * decides which code is sent.
	 */
	private String cashTypeNames[] = { "普通提现(免手续费)", "快速提现" };

	private Button btn_next;

	private ButtonOnClickListener listener_btn = null;

	private BankInfo bank = null;
	/**
	 * Stays "0", the first entry, if the user never opens the type dialog.
	 */
	private String cashType = "0";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				// Replaces the card with the picked one. Unlike onCreate, the account line here
				// shows getLastNo rather than the full account number.
				bank = (BankInfo) data.getSerializableExtra("bank");
				tv_bankName.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
						bank.getBankName()));
				tv_bankProvinceCity.setText(MessageFormat.format(getResources().getString(R.string.text_param2),
						bank.getBankProvince(), bank.getBankCity()));
				tv_bankAccount.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
						bank.getLastNo()));
			}
		} else if (resultCode == 128) {
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_to_cash);
		initTitle(R.string.title_business_to_cash);
		initNetwork();
		initNotice("");

		listener_btn = new ButtonOnClickListener();

		cashAmt = getIntent().getStringExtra("cashAmt");

		tv_realName = (TextView) findViewById(R.id.tv_realName);
		tv_realName.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
				getIntent().getStringExtra("realName")));

		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		tv_phoneNumber.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
				mSettings.getString("BINDPHONENUM", "")));

		tv_btcAmount = (TextView) findViewById(R.id.tv_cashAmount);
		tv_btcAmount.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
				MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAmt"))));

		tv_bankName = (TextView) findViewById(R.id.tv_bankName);
		// Empty placeholders keep the label formats filled until a card is known.
		tv_bankName.setText(MessageFormat.format(getResources().getString(R.string.text_param1), ""));

		tv_bankProvinceCity = (TextView) findViewById(R.id.tv_bankCity);
		tv_bankProvinceCity.setText(MessageFormat.format(getResources().getString(R.string.text_param2), "", ""));

		tv_bankAccount = (TextView) findViewById(R.id.tv_bankAccount);
		tv_bankAccount.setText(MessageFormat.format(getResources().getString(R.string.text_param1), ""));

		tv_btc_type = (TextView) findViewById(R.id.tv_btc_type);

		findViewById(R.id.relativeLayout8).setOnClickListener(listener_btn);
		findViewById(R.id.btn_btc_type).setOnClickListener(listener_btn);
		
		et_btcAmount = (EditText) findViewById(R.id.et_amount);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(listener_btn);

		// A card supplied by the caller fills the card lines at once. Otherwise bank stays null
		// until one is picked.
		bank = (BankInfo) getIntent().getSerializableExtra("bank");
		if (bank != null) {
			LogUtil.printInfo("card index=" + bank.getCardIdx());
			tv_bankName.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
					bank.getBankName()));
			tv_bankProvinceCity.setText(MessageFormat.format(getResources().getString(R.string.text_param2),
					bank.getBankProvince(), bank.getBankCity()));
			tv_bankAccount.setText(MessageFormat.format(getResources().getString(R.string.text_param1),
					bank.getAccountNo()));
		}
	}

	@Override
	protected void onDestroy() {
		clear();
		listener_btn = null;
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		Intent it = new Intent(this, RecvBankListActivity.class);
		// Hands the card list reply to the picker. Its choice comes back through onActivityResult
		// with request code 0.
		it.putExtra("bankInfo", xmlData.getCardInfoList());
		startActivityForResult(it, 0);
	}

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if ((v.getId() == R.id.tv_bankName) || (v.getId() == R.id.tv_bankCity) || (v.getId() == R.id.tv_bankAccount)) {
				payInfo.setDoAction("GetBankCardList");
				startAction(getResources().getString(R.string.msg_wait_to_query), false);
			} else if (v.getId() == R.id.btn_next) {
				try {
					// The checks run in order, and each failure shows a toast and returns. payInfo
					// is touched only when the amount is non-empty, has no leading dot, is within
					// the balance, is at most 200000 and is not zero after encoding.
					if (et_btcAmount.getText().toString().length() == 0) {
						Toast.makeText(
										BusinessToCashActivity.this,
										MessageFormat.format(
												getResources().getString(R.string.hint_sth_is_null),
												getResources().getString(R.string.hint_btc_amount)),
										Toast.LENGTH_SHORT).show();
						return;
					} 
					if (et_btcAmount.getText().toString().startsWith(".")) {
						Toast.makeText(BusinessToCashActivity.this, getResources()
								.getString(R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT).show();
						return;
					}
					// The currency sign and thousands separators are removed before comparing. For
					// example, cashAmt "50000" gives 500.00, so an entry of "600" is rejected as
					// above the balance.
					if (Double.valueOf(cashAmt) * 0.01 < Double.valueOf(et_btcAmount.getText().toString()
							.replace("￥", "").replace(",", ""))) {
						Toast.makeText(BusinessToCashActivity.this,
								getString(R.string.msg_error_not_get_balance), Toast.LENGTH_SHORT).show();
						return;
					}
					if (Double.valueOf(et_btcAmount.getText().toString()
							.replace("￥", "").replace(",", "")) > 200000.00) {
						Toast.makeText(BusinessToCashActivity.this,
								getString(R.string.msg_error_not_high_balance), Toast.LENGTH_SHORT).show();
						return;
					}
					// The field is rewritten with the text from MoneyEncoder.EncodeFormat. The
					// zero test compares that encoded text with "￥0.00", and the same text later
					// becomes the transaction amount.
					et_btcAmount.setText(MoneyEncoder.EncodeFormat(et_btcAmount.getText().toString()));
					if (et_btcAmount.getText().toString().equals("￥0.00")) {
						Toast.makeText(BusinessToCashActivity.this, getResources().getString(R.string.msg_error_not_support_btc), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							BusinessToCashActivity.this,
							getResources().getString(R.string.hint_btc_amount),
							Toast.LENGTH_SHORT).show();
					return;
				}

				payInfo.setDoAction("JFPalCash");
				payInfo.setProductType("手机号提款");
				payInfo.setCardIdx(bank.getCardIdx());
				payInfo.setCardId(bank.getAccountNo());
				payInfo.setTransactAmount(et_btcAmount.getText().toString());
				// The order description is the phone number already held in payInfo.
				payInfo.setOrderDesc(payInfo.getPhoneNum());
				Intent intent = new Intent();
				intent.setClass(BusinessToCashActivity.this, CommonPayOrderActivity.class);
				intent.putExtra("payInfo", payInfo);
				intent.putExtra("cashType", cashType);
				startActivityForResult(intent, 0);
			}else if (v.getId() == R.id.relativeLayout8 || v.getId() == R.id.btn_btc_type){
				new AlertDialog.Builder(BusinessToCashActivity.this)
				.setTitle(R.string.msg_please_choose)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(cashTypeNames,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tv_btc_type.setText(cashTypeNames[which]);
								// Stores the tapped index as text, so picking the second entry
								// sets cashType to "1".
								cashType = new StringBuilder(String.valueOf(which)).toString();
							}
						}).show();
			}
		}
	}
	
	
}
