/*
 * Collects a contact name, address, postal code and phone for a purchase, then hands a filled
 * payment record to the pay-method screen. onCreate wires only the next button. Its listener
 * checks the four fields in order and stops at the first problem, so only one message shows per
 * tap. On success the inherited payInfo gets a fixed amount, merchant id and product id, and the
 * contact details are packed into the order description and remark. No server request is made
 * here, and a 128 result from the pay screen closes this one as well.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class PurchaseSwapperActivity extends BaseActivity {
	private EditText et_contactName;

	private EditText et_contactAddress;

	private EditText et_contactPostal;

	private EditText et_contactTel;

	private Button btn_next;

	private ButtonOnClickListener listener_btn = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 128 is passed up and this screen closes; other result codes leave it open for another
		// try.
		if (resultCode == 128) {
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.purchase_swapper);
		initTitle(R.string.title_purchase_swapper);
		initNetwork();
		initNotice(Constants.INTRO_CODE_SWIPER);
		listener_btn = new ButtonOnClickListener();
		et_contactName = (EditText) findViewById(R.id.et_contactName);
		et_contactAddress = (EditText) findViewById(R.id.et_contactAddress);
		et_contactPostal = (EditText) findViewById(R.id.et_contactPostal);
		et_contactTel = (EditText) findViewById(R.id.et_contactTel);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(listener_btn);
	}

	@Override
	protected void onDestroy() {
		clear();
		listener_btn = null;
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_next) {
				// Each field is checked only for emptiness, in the order name, address, postal
				// code, phone; the first empty one decides the message.
				if (et_contactName.getText().toString().length() == 0) {
					Toast.makeText(
							PurchaseSwapperActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(
									R.string.hint_contact_name)), Toast.LENGTH_SHORT).show();
					return;
				} else if (et_contactAddress.getText().toString().length() == 0) {
					Toast.makeText(
							PurchaseSwapperActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(
									R.string.hint_contact_address)), Toast.LENGTH_SHORT).show();
					return;
				} else if (et_contactPostal.getText().toString().length() == 0) {
					Toast.makeText(
							PurchaseSwapperActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(
									R.string.hint_contact_postal)), Toast.LENGTH_SHORT).show();
					return;
				} else if (et_contactTel.getText().toString().length() == 0) {
					Toast.makeText(
							PurchaseSwapperActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(
									R.string.hint_contact_tel)), Toast.LENGTH_SHORT).show();
					return;
				} else if (et_contactTel.getText().toString().length() < 11) {
					Toast.makeText(PurchaseSwapperActivity.this, R.string.hint_phone_number_length_error, Toast.LENGTH_SHORT).show();
				} else {
					payInfo.setDoAction("SubmitOrder");
					// The amount, merchant id and product id are fixed here rather than read from
					// input, so every order from this screen has the same price and product.
					payInfo.setProductType("购物");
					payInfo.setTransactAmount("￥398.00");
					payInfo.setMerchantId("0001000003");
					payInfo.setProductId("0000030002");
					// The phone goes in the order description, and the remark joins name, address
					// and postal code with commas, e.g. "A,B,C".
					payInfo.setOrderDesc(et_contactTel.getText().toString());
					payInfo.setOrderRemark(et_contactName.getText().toString() + "," + et_contactAddress.getText().toString() + ","
							+ et_contactPostal.getText().toString());
					Intent intent = new Intent();
					intent.setClass(PurchaseSwapperActivity.this, CommonPayMethodActivity.class);
					intent.putExtra("payInfo", payInfo);
					// With request code 0, the result comes back through onActivityResult above.
					startActivityForResult(intent, 0);
				}
			}
		}
	}
}
