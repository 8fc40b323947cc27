/*
 * Collects a receiving bank card number, either typed or read through a card reader, checks it
 * against a confirmation copy, and then passes it in a BankInfo to TransferAmountActivity. The
 * read-number button opens one of two reader screens, chosen by the stored swiper mode. A 129
 * result from either screen fills both account fields with the card number it returns. A 128
 * result from any child screen closes this screen and passes 128 on to its caller. onCreate must
 * bind the views and listener before any click can be handled.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class ATMTransferActivity extends BaseActivity {

	private Button btn_gain_num;
	private Button btn_save;
	private EditText et_bankAccount;
	private EditText et_realName;
	private EditText et_bankAccountConfirm;
	private EditText etCardholderName;
	private EditText etIdentityCardNum;

	private ButtonOnClickListener listener_btn = null;

	private BankInfo bankInfo = null;

	private String title = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding 128 and finishing lets a whole chain of screens close together when a later
		// screen ends with 128.
		if (resultCode == 128) {
			setResult(128);
			finish();

		} else if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case R.id.tv_bank_name:
					@SuppressWarnings("unused")
					BankInfo bank = (BankInfo) data.getSerializableExtra("result");
					break;
				}

			}

		} else if (resultCode == 129) {
			// The card number comes back in the "result" extra. It is written into both fields so
			// the match check in the save branch passes without retyping.
			if (data != null) {
				String cardnum = data.getStringExtra("result");
				if (cardnum != null) {
					et_bankAccount.setText(cardnum);
					et_bankAccountConfirm.setText(cardnum);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bank_detail_info1);
		initNetwork();

		initNotice(Constants.INTRO_CODE_ATM_TRANSFER);
		initTitle("ATM转账");

		// The extra may be absent, which leaves title null. The TextUtils check below handles that
		// case.
		this.title = getIntent().getStringExtra("title");
		// A single BankInfo instance is refilled on every valid save.
		bankInfo = new BankInfo();

		// These rows of the shared layout are not used by this screen.
		findViewById(R.id.RelativeLayout01).setVisibility(View.GONE);
		findViewById(R.id.RelativeLayout02).setVisibility(View.GONE);
		findViewById(R.id.RelativeLayout03).setVisibility(View.GONE);
		findViewById(R.id.RelativeLayout04).setVisibility(View.GONE);
		findViewById(R.id.line_message).setVisibility(View.GONE);

		et_bankAccount = (EditText) findViewById(R.id.et_passenger_name);
		et_bankAccountConfirm = (EditText) findViewById(R.id.et_bank_account_confirm);
		et_realName = (EditText) findViewById(R.id.et_real_name);
		btn_gain_num = (Button) findViewById(R.id.btn_gain_num);
		btn_save = (Button) findViewById(R.id.btn_save);
		etCardholderName = (EditText) findViewById(R.id.etCardholderName);
		etIdentityCardNum = (EditText) findViewById(R.id.etIdentityCardNum);
		
		listener_btn = new ButtonOnClickListener();
		btn_save.setOnClickListener(listener_btn);
		btn_gain_num.setOnClickListener(listener_btn);

		btn_save.setText("确认");

		// The cardholder, ID and real-name fields are hidden only when the title exactly equals
		// the string passed to initTitle. For any other title, or none, they stay visible.
		if (!TextUtils.isEmpty(title) && title.equals("ATM转账")) {
			etCardholderName.setVisibility(View.GONE);
			etIdentityCardNum.setVisibility(View.GONE);
			et_realName.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_gain_num) {

				// An unset mode defaults to 0, which takes the CommonPayConfirmActivity path.
				int deviceType = mSettings.getInt("swiper_mode", 0);

				// payInfo is inherited, not declared here, and is filled for a card-number-only
				// request before being handed to the reader screen.
				payInfo.setDoAction("BankCardNum");
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				// 3006 selects the Bluetooth card reader
				if (deviceType != 3006) {
					Intent it = new Intent(ATMTransferActivity.this, CommonPayConfirmActivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
				} else {
					Intent it = new Intent(ATMTransferActivity.this, BlueSearchCheckAcivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
				}

			} else if (v.getId() == R.id.btn_save) {

				// The checks run in order, and the first failure shows a toast and stops. For
				// example, an 11-digit number fails the length check, while a 12-digit number goes
				// on to the confirmation checks.
				if (et_bankAccount.getText().toString().length() == 0) {
					showToastInfo(ATMTransferActivity.this, MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_recv_bank_account)), Toast.LENGTH_SHORT);
				} else if (et_bankAccount.getText().toString().length() < 12) {
					showToastInfo(ATMTransferActivity.this,
							getResources().getString(R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT);
				} else if (et_bankAccountConfirm.getText().toString().length() == 0) {
					showToastInfo(ATMTransferActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_recv_bank_account_confirm)), Toast.LENGTH_SHORT);
				} else if (!et_bankAccountConfirm.getText().toString().equals(et_bankAccount.getText().toString())) {
					showToastInfo(ATMTransferActivity.this,
							getResources().getString(R.string.msg_error_recv_bank_account_not_match), Toast.LENGTH_SHORT);
				} else {
					// Only the account number and real name carry data. Every other bank field is
					// set to an empty string.
					bankInfo.setBankBranchId("");
					bankInfo.setAccountNo(et_bankAccount.getText().toString());
					bankInfo.setBankName("");
					bankInfo.setBankProvince("");
					bankInfo.setBankCity("");
					bankInfo.setBankDistributionName("");
					bankInfo.setRealName(et_realName.getText().toString());

					Intent it1 = new Intent(ATMTransferActivity.this, TransferAmountActivity.class);
					it1.putExtra("bank", bankInfo);
					it1.putExtra("bindType", "06");
					it1.putExtra("cardName", "");
					it1.putExtra("cardNum", "");
					// Request code 0 is used here. A 128 result from this screen is caught by
					// onActivityResult and closes this screen as well.
					startActivityForResult(it1, 0);
				}
			}

		}

	}

	/**
	 * Responses handled by the base class get no extra processing here.
	 */
	@Override
	protected void handleResult(EpaymentXMLData data) {
	}

}
