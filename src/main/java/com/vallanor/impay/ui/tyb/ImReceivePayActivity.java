/*
 * Collects the amount and reason for an incoming payment and checks them. The amount must be
 * non-empty, contain a digit, not start with ".", and lie between 5000 and 100000 once "￥" and
 * commas are removed. It is then reformatted with MoneyEncoder. The reason must be longer than
 * three characters, after which the inherited payInfo is filled as a "SubmitOrder" request and
 * CommonPayMethodActivity is started for a result. A result code of 128 from that screen closes
 * this one.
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
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class ImReceivePayActivity extends BaseActivity {

	/**
	 * The payment method screen is started with request code 0, so it never matches this value.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
	/**
	 * The chosen entry is written into the reason field with "支付" in front.
	 */
	private static final String[] reasonArr = { "货款", "餐费", "房租", "运费", "代购","水电费" };
	private Button btn_next;
	private Button btn_reason;
	private EditText et_pay_amount;
	private EditText et_pay_reason;
	private ButtonOnClickListener listener_btn = null;

	/**
	 * Closes this screen only for result code 128 on a request code other than 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码 128 时关闭本页面
		if (requestCode != PICK_CONTACT_SUBACTIVITY
				&& RESULT_OK != resultCode
				&& 128 == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_receive_pay);
		String titleStr = getIntent().getStringExtra("title");
		initTitle(titleStr);
		initNetwork();
		initNotice(Constants.INTRO_CODE_PECEIVEPAY);
		listener_btn = new ButtonOnClickListener();

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_reason = (Button) findViewById(R.id.btn_reason);
		btn_next.setOnClickListener(listener_btn);
		btn_reason.setOnClickListener(listener_btn);

		et_pay_amount = (EditText) findViewById(R.id.et_pay_amount);
		et_pay_reason = (EditText) findViewById(R.id.et_pay_reason);

	}

	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any clicked view other than the reason button is treated as the next button.
			if (v.getId() == R.id.btn_reason) {
				new AlertDialog.Builder(ImReceivePayActivity.this)
						.setTitle(R.string.msg_please_choose)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(reasonArr,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										et_pay_reason.setText("支付"
												+ reasonArr[which]);
										dialog.dismiss();
									}

								}).show();
			} else {
				if (et_pay_amount.getText().toString().length() == 0) {
					Toast.makeText(
							ImReceivePayActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_pay_amount)),
							Toast.LENGTH_SHORT).show();
				} else {
					// A leading "." or an amount without digits, such as "￥.", is rejected before any parsing.
					if (et_pay_amount.getText().toString().startsWith(".") || !et_pay_amount.getText().toString().matches(".*\\d.*")) {
						Toast.makeText(
								ImReceivePayActivity.this,
								getResources().getString(
										R.string.hint_btc_ok_amount),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Currency sign and commas are stripped so formatted text parses, e.g. "5,000"
					// gives 5000. Amounts above 100000 are rejected, and exactly 100000 passes.
					double d_limit_amount = Double.parseDouble(et_pay_amount
							.getText().toString().replace("￥", "").replace(",", ""))
							- 100000;
					if (d_limit_amount > 0) {
						Toast.makeText(
								ImReceivePayActivity.this,
								getResources().getString(
										R.string.pay_amount_limit_over),
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Amounts below 5000 are rejected and exactly 5000 passes; "4,999" gives -1
					// and is rejected. An accepted amount is rewritten with
					// MoneyEncoder.EncodeFormat before the reason is checked, so payInfo receives
					// the formatted text.
					d_limit_amount = Double.parseDouble(et_pay_amount .getText().toString().replace("￥", "").replace(",", ""))- 5000;
					if (d_limit_amount < 0) {
						Toast.makeText(
								ImReceivePayActivity.this, "收款金额不能低于最小值",
										Toast.LENGTH_SHORT).show();
						return;
					} else {
						String m = et_pay_amount
								.getText().toString();
						et_pay_amount.setText(MoneyEncoder
								.EncodeFormat(m));
					}
					// Text of three characters or fewer is rejected, while a picked reason such as
					// "支付货款" has four characters and passes.
					if (et_pay_reason.getText().toString().length() == 0) {
						Toast.makeText(
								ImReceivePayActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources().getString(
												R.string.hint_pay_reason)),
								Toast.LENGTH_SHORT).show();
					} else if (et_pay_reason.getText().toString().length() <= 3) {
						Toast.makeText(ImReceivePayActivity.this,
								R.string.msg_error_reason_must_more_than_three_word,
								Toast.LENGTH_SHORT).show();
					} else {
						// The merchant and product IDs are fixed, and the reason text becomes the
						// order comment.
						payInfo.setDoAction("SubmitOrder");
						payInfo.setProductType("账户收款");
						payInfo.setTransactAmount(et_pay_amount.getText()
								.toString());
						payInfo.setMerchantId("0002000002");
						payInfo.setProductId("0000000003");
						payInfo.setOrderDesc("");
						payInfo.setComment(et_pay_reason.getText().toString());
						Intent intent = new Intent();
						intent.setClass(ImReceivePayActivity.this,
								CommonPayMethodActivity.class);
						intent.putExtra("payInfo", payInfo);
						// Request code 0 lets onActivityResult close this screen when the payment
						// screen returns 128.
						startActivityForResult(intent, 0);
					}
				}
			}
		}

	}

	@Override
	protected void handleResult(EpaymentXMLData mXMLData) {}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

}
