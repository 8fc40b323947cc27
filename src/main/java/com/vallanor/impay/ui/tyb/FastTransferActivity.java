/*
 * Runs a quick-transfer card-entry screen on the same layout as FastDetailActivity, but it checks
 * only the real name and card number. It passes empty cardholder fields with bindType "07" to
 * TransferAmountActivity. onCreate stores the incoming "title" extra, and when it equals "极速转账"
 * the cardholder and identity inputs are hidden. The card-number button picks a card-reading
 * screen from the stored swiper mode. The number comes back with result code 129 and fills both
 * account fields.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class FastTransferActivity extends BaseActivity {
	private Button btn_gain_num;
	private Button btn_save;
	private ButtonOnClickListener listener_btn = null;
	private EditText et_bankAccount;
	private EditText et_bankAccountConfirm;
	private EditText et_realName, etCardholderName, etIdentityCardNum;
	private BankInfo bankInfo;
		/**
		 * Null when the starting intent has no "title" extra; TextUtils.isEmpty in onCreate guards
		 * that before equals is called.
		 */
		private String title = "";

	/**
	 * A 128 result from a child is forwarded with setResult and this screen finishes, so stacked
	 * screens close together. A 129 result puts the returned number into both account fields.
	 * RESULT_OK data is examined only for request R.id.tv_bank_name, while this class always
	 * starts children with request code 0.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 128) {
			setResult(128);
			this.finish();

		} else
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (requestCode == R.id.tv_bank_name) {
						BankInfo dstBank = (BankInfo) data.getSerializableExtra("result");
					}
				}
			} else if (resultCode == 129) {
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
		initNotice(Constants.INTRO_CODE_FAST_TRANSFER);
		// The heading is fixed here no matter which title arrives; the extra only decides which
		// fields are visible.
		initTitle("极速转账");
		title = getIntent().getStringExtra("title");
		bankInfo = new BankInfo();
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

		// The inputs are hidden only for that exact title; any other or missing title leaves them
		// as the layout sets them. Their contents are never read in this class either way.
		if (!TextUtils.isEmpty(title)){
			if(title.equals("极速转账")){
				etCardholderName.setVisibility(View.GONE);
				etIdentityCardNum.setVisibility(View.GONE);
				et_realName.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_gain_num) {

				//设备类型
				int deviceType = mSettings.getInt("swiper_mode", 0);
				// payInfo is set up before the branch, so both readers receive the same request
				// and return the number through onActivityResult.
				payInfo.setDoAction("BankCardNum");//获取卡号
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));//传唯一标识
				if (deviceType != 3006)
				{
					Intent it = new Intent(FastTransferActivity.this, CommonPayConfirmActivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
				}
				else
				{
					//蓝牙刷卡走向
					Intent it = new Intent(FastTransferActivity.this, BlueSearchCheckAcivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
				}
			} else if (v.getId() == R.id.btn_save) {

				// The first failing check shows its toast and ends the click: real name present,
				// real name valid, account present, account at least 12 characters, confirmation
				// present, confirmation equal to the account. For example, a 12-digit account
				// whose confirmation differs by one digit reaches the last toast. Lengths are
				// taken without trimming.
				if (et_realName.getText().toString().length() == 0) {
					showToastInfo(FastTransferActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_real_name)), Toast.LENGTH_SHORT);
				} else if (StringUtils.checkChineseName(et_realName.getText().toString()) == false) {
					showToastInfo(FastTransferActivity.this, getResources().getString(R.string.check_chinese_not_match), Toast.LENGTH_SHORT);
				} else if (et_bankAccount.getText().toString().length() == 0) {
					showToastInfo(FastTransferActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_recv_bank_account)), Toast.LENGTH_SHORT);
				} else if (et_bankAccount.getText().toString().length() < 12) {
					showToastInfo(FastTransferActivity.this, getResources().getString(R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT);
				} else if (et_bankAccountConfirm.getText().toString().length() == 0) {
					showToastInfo(FastTransferActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_recv_bank_account_confirm)), Toast.LENGTH_SHORT);
				} else if (et_bankAccountConfirm.getText().toString().equals(et_bankAccount.getText().toString()) == false) {
					showToastInfo(FastTransferActivity.this, getResources().getString(R.string.msg_error_recv_bank_account_not_match), Toast.LENGTH_SHORT);
				} else {
					// Only the account number and real name come from input; the other bank fields
					// are set to empty strings.
					bankInfo.setBankBranchId("");
					bankInfo.setAccountNo(et_bankAccount.getText().toString());
					bankInfo.setBankName("");
					bankInfo.setBankProvince("");
					bankInfo.setBankCity("");
					bankInfo.setBankDistributionName("");
					bankInfo.setRealName(et_realName.getText().toString());

					new AlertDialog.Builder(FastTransferActivity.this).setTitle("提示")
							.setMessage("你确定你输人的银行卡号持卡人姓名为 <<" + et_realName.getText().toString() + ">>吗？")
							.setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent it = new Intent(FastTransferActivity.this, TransferAmountActivity.class);

									it.putExtra("bank", bankInfo);
									// Empty cardName and cardNum are sent because this flow
									// collects no cardholder data; request code 0 lets a 128
									// result from TransferAmountActivity close this screen too.
									it.putExtra("bindType", "07");
									it.putExtra("cardName", "");
									it.putExtra("cardNum", "");
									startActivityForResult(it, 0);
								}
							}).show();
				}
			}

		}

	}
}
