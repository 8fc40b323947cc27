/*
 * Shared recharge form. submit checks an account typed twice and an amount. It then writes them
 * into payInfo as a SubmitOrder with this class's product type, merchant id and product id, and
 * hands payInfo to CommonPayMethodActivity. Subclasses change only the protected fields in their
 * constructors, and onCreate and submit read those fields. A 128 from the payment page closes this
 * form.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * 手机充值：充值号码输入两次和金额，填好订单交给付款方式页，付款完成的 128 关闭本页。
 * 支付宝充值和账户充值沿用这张表单，只换标题、号码说明和商户。
 */
public class MobileRechargeActivity extends BaseActivity {

	/**
	 * Instance initializers run before a subclass constructor body, so subclass assignments
	 * replace these defaults.
	 */
	protected int titleId = R.string.title_mobile_recharge;
	protected int accountHintId = R.string.hint_recharge_phone;
	/** 充值号码须为 11 位手机号 */
	protected boolean isPhone = true;
	protected String productType = "手机充值";
	protected String merchantId = "0001000001";
	protected String productId = "0000010001";

	protected EditText et_account;
	protected EditText et_account_confirm;
	private EditText et_amount;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (128 == resultCode) {
			// Closes without calling setResult, so the caller receives the default result.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_recharge);
		initTitle(titleId);
		initNetwork();

		et_account = (EditText) findViewById(R.id.et_recv_phoneNumber);
		et_account.setHint(accountHintId);
		et_account_confirm = (EditText) findViewById(R.id.et_recv_phoneNumber_confirm);
		et_account_confirm.setHint(accountHintId);
		et_amount = (EditText) findViewById(R.id.et_pay_amount);
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String account = et_account.getText().toString();
		String amount = et_amount.getText().toString();
		// Checks run in this order and stop at the first failure: empty account, wrong length for
		// phones (for example 10 digits), mismatch with the confirm field, empty amount, leading
		// dot.
		if (account.length() == 0) {
			toast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(accountHintId)));
		} else if (isPhone && account.length() != 11) {
			toast(getResources().getString(R.string.hint_phone_number_length_error));
		} else if (!account.equals(et_account_confirm.getText().toString())) {
			toast(getResources().getString(R.string.msg_error_account_not_match));
		} else if (amount.length() == 0) {
			toast(MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_pay_amount)));
		} else if (amount.startsWith(".")) {
			toast(getResources().getString(R.string.hint_btc_ok_amount));
		} else {
			// Written back and read again, so the order amount matches the formatted text on
			// screen.
			et_amount.setText(MoneyEncoder.EncodeFormat(amount));
			payInfo.setDoAction("SubmitOrder");
			payInfo.setProductType(productType);
			payInfo.setMerchantId(merchantId);
			payInfo.setProductId(productId);
			payInfo.setTransactAmount(et_amount.getText().toString());
			// The account number travels as the order description.
			payInfo.setOrderDesc(account);
			Intent intent = new Intent(this, CommonPayMethodActivity.class);
			intent.putExtra("payInfo", payInfo);
			startActivityForResult(intent, 0);
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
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
