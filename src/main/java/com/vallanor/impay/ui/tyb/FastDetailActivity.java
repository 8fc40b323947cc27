/*
 * Collects a payee's bank card number (typed, or filled in from a card-reading screen), the
 * payee's real name, a cardholder name and an identity number. It checks them in a fixed order
 * and, after a confirmation dialog, passes them to TransferAmountActivity. onCreate hides unused
 * rows of a shared layout and wires one listener to both buttons. That listener either launches
 * CommonPayConfirmActivity to read a card number or runs the checks. onActivityResult copies a
 * returned card number into both account fields, and the bankInfo field is filled on a passing
 * save and read later by the dialog callback.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.laterpay.MyUtils;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class FastDetailActivity extends BaseActivity {
	private Button btn_gain_num;
	private Button btn_save;
	private ButtonOnClickListener listener_btn = null; 
	private EditText et_bankAccount;
	private EditText et_bankAccountConfirm;
	private EditText et_realName, etCardholderName, etIdentityCardNum;
	private BankInfo bankInfo;

	/**
	 * Result code 128 from any child screen is passed up with setResult and this screen closes, so
	 * a chain of screens unwinds together; 129 carries a card number in the "result" extra.
	 * RESULT_OK data is looked at only for the R.id.tv_bank_name request, while this class starts
	 * its children with request code 0.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if  (resultCode == 128) {
			setResult(128);
			this.finish();
		} else
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (requestCode == R.id.tv_bank_name) {
						BankInfo dstBank = (BankInfo)data.getSerializableExtra("result");
					}
				}
			} else if (resultCode == 129) {//走刷卡接口
			// 走刷卡模式
				if (data != null) {
					String cardnum = data.getStringExtra("result");
					if (cardnum != null) {
						// Both fields get the same number, so the equality check on save passes
						// without retyping.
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
		// The layout is shared with FastTransferActivity; the four RelativeLayout rows and
		// line_message are hidden because this class reads none of their values.
		setContentView(R.layout.bank_detail_info1);
		// Only the APPUSER value "dmzf" selects the alternate title.
		if(!Constants.APPUSER.equals("dmzf"))
			initTitle(R.string.title_transfer_account);
		else
			initTitle(R.string.title_transfer_dmzf_account);
	    initNetwork();
        initNotice(Constants.INTRO_HIGH_CODE_TRANSFER);
		// One BankInfo per screen; each passing save overwrites its fields before the dialog hands
		// it on.
		bankInfo = new BankInfo();
        findViewById(R.id.RelativeLayout01).setVisibility(View.GONE);
		findViewById(R.id.RelativeLayout02).setVisibility(View.GONE);
		findViewById(R.id.RelativeLayout03).setVisibility(View.GONE);
		findViewById(R.id.RelativeLayout04).setVisibility(View.GONE);
		findViewById(R.id.line_message).setVisibility(View.GONE);
		// The account number field reuses the et_passenger_name id from the shared layout.
		et_bankAccount = (EditText)findViewById(R.id.et_passenger_name);
		et_bankAccountConfirm = (EditText)findViewById(R.id.et_bank_account_confirm);
		et_realName = (EditText)findViewById(R.id.et_real_name);
		btn_gain_num =  (Button)findViewById(R.id.btn_gain_num);
		btn_save = (Button)findViewById(R.id.btn_save);
		
	
		etCardholderName=(EditText) findViewById(R.id.etCardholderName);
		etIdentityCardNum=(EditText) findViewById(R.id.etIdentityCardNum);

		listener_btn = new ButtonOnClickListener();
		btn_save.setOnClickListener(listener_btn);
		btn_gain_num.setOnClickListener(listener_btn);
		btn_save.setText("确认");
	}
	

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
	
	/**
	 * One instance serves both buttons and dispatches on the clicked view id.
	 */
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_gain_num) {
				Intent it;
				mSettings.getInt("swiper_mode", 0);
					// Sets the shared payInfo up for a card-number read with a fixed order id and
					// the bound phone number from mSettings, then starts CommonPayConfirmActivity;
					// the number comes back through onActivityResult with result code 129.
					payInfo.setDoAction("BankCardNum");//获取卡号
					payInfo.setOrderId("0000000000000000");
					payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));//传唯一标识
					it = new Intent(FastDetailActivity.this, CommonPayConfirmActivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
			} else if (v.getId() == R.id.btn_save) {
				//验证真实姓名输入是否正确
				final String CardholderName = etCardholderName.getText().toString().trim();
		        //验证身份证号码
				final String IdentityCardNum= etIdentityCardNum.getText().toString().trim();
				// Checks stop at the first failure and show one toast each, in this order:
				// cardholder name, identity number, real name present and valid, account present
				// and at least 12 characters, confirmation present and equal to the account. For
				// example, an 11-digit account with valid names shows only the card-number toast.
				// Real name and account are not trimmed, so spaces count toward their length.
				if (StringUtils.checkChineseName(CardholderName)==false){
					showToastInfo( FastDetailActivity.this, getResources().getString( R.string.check_chinese_not_match), Toast.LENGTH_SHORT);
					
				} 
				else if (MyUtils.isIdentityNum(IdentityCardNum)==false)
		        {
		        	showToast(getString(R.string.plz_input_correct_identity_num));
		        }else if (et_realName.getText().toString().length() == 0) {
					showToastInfo( FastDetailActivity.this, MessageFormat.format(getResources().getString( R.string.hint_sth_is_null),
							getResources().getString( R.string.hint_real_name)), Toast.LENGTH_SHORT);
				} else if (StringUtils.checkChineseName(et_realName.getText().toString()) == false) {
					showToastInfo( FastDetailActivity.this, getResources().getString( R.string.check_chinese_not_match), Toast.LENGTH_SHORT);
				}else if (et_bankAccount.getText().toString().length() == 0) {
					showToastInfo( FastDetailActivity.this, MessageFormat.format(getResources().getString( R.string.hint_sth_is_null),
							getResources().getString( R.string.hint_recv_bank_account) ), Toast.LENGTH_SHORT);
				}
				else if (et_bankAccount.getText().toString()
						.length() < 12) {
					showToastInfo( FastDetailActivity.this, getResources().getString( R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT);

				} else if (et_bankAccountConfirm.getText().toString().length() == 0) {
					showToastInfo( FastDetailActivity.this, MessageFormat.format(getResources().getString( R.string.hint_sth_is_null),
							getResources().getString( R.string.hint_recv_bank_account_confirm) ), Toast.LENGTH_SHORT);
				}else if (et_bankAccountConfirm.getText().toString().equals(
						et_bankAccount.getText().toString()) == false) {
					showToastInfo( FastDetailActivity.this, getResources().getString( R.string.msg_error_recv_bank_account_not_match), Toast.LENGTH_SHORT);

				} else {
					// Only the account number and real name come from input; the branch, bank
					// name, province, city and distribution name are set to empty strings.
					bankInfo.setBankBranchId("");
					bankInfo.setAccountNo(et_bankAccount.getText().toString());
					bankInfo.setBankName("");
					bankInfo.setBankProvince("");
					bankInfo.setBankCity("");
					bankInfo.setBankDistributionName("");
					bankInfo.setRealName(et_realName.getText().toString());
					
					// bankInfo is already filled when the dialog opens; cancel only dismisses it,
					// and the next save overwrites the object.
					new AlertDialog.Builder(FastDetailActivity.this).setTitle("提示")
							.setMessage("你确定你输人的银行卡号持卡人姓名为 <<" + et_realName.getText().toString() + ">>吗？")
							.setNegativeButton(R.string.button_cancel, null)
							.setPositiveButton(
									R.string.button_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Sends bindType "05" with the trimmed cardholder name
											// and identity number; request code 0 means a 128
											// result from the child closes this screen as well.
											Intent it = new Intent(FastDetailActivity.this,
													TransferAmountActivity.class);

											it.putExtra("bank", bankInfo);
											it.putExtra("bindType", "05");
											it.putExtra("cardName", CardholderName);
											it.putExtra("cardNum", IdentityCardNum);
											startActivityForResult(it, 0);
										}
									}).show();
				}
			}

		}

	}
}
