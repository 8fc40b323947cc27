/*
 * Collects a credit-card guarantee and submits it through BaseActivity. onCreate reads the service
 * phone and business type from the intent and stores the business type in payInfo's common-service
 * extension. The OK handler validates the form, puts a CreditCardInfo and a contact number into
 * that extension, sets the action name and calls startActionForQZ. handleResult then shows the
 * order id and phone in a dialog and finishes with result 128.
 */
package com.vallanor.impay.tourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.apache.commons.lang.StringUtils;

/**
 * 游艇、公务机、直升机的信用卡担保预订：持卡人、卡号、有效期、证件号和担保人手机，提交后客服电话确认
 */
public class CommonSrvGuaranteeActivity extends BaseActivity {

	private EditText mEtName, mEtCardNum, mEtExpire, mEtIdNum, mEtPhone;
	/**
	 * Kept so the same number can appear again in the success dialog.
	 */
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_srv_guarantee);
		initTitle(R.string.title_guarantee);
		initNetwork();
		tel = getIntent().getStringExtra("tel");
		// Relies on the payInfo set up by BaseActivity; the business type is stored before any
		// submit can happen.
		payInfo.getCommonServiceEx().setBusinessType(getIntent().getStringExtra(Constants.KEY_BUSINESS_TYPE));
		((TextView) findViewById(R.id.tv_tel)).setText(getString(R.string.hint_guarantee_tel, tel));
		mEtName = (EditText) findViewById(R.id.et_card_owner);
		mEtCardNum = (EditText) findViewById(R.id.et_card_num);
		mEtExpire = (EditText) findViewById(R.id.et_card_expire);
		mEtIdNum = (EditText) findViewById(R.id.et_identity);
		mEtPhone = (EditText) findViewById(R.id.etcs_phonenum);
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isBlank rejects empty or whitespace-only entries in the four required fields.
				if (StringUtils.isBlank(mEtName.getText().toString()) || StringUtils.isBlank(mEtCardNum.getText().toString())
						|| StringUtils.isBlank(mEtExpire.getText().toString()) || StringUtils.isBlank(mEtIdNum.getText().toString())) {
					Toast.makeText(CommonSrvGuaranteeActivity.this, R.string.msg_error_guarantee_is_null, Toast.LENGTH_SHORT).show();
				} else if (mEtPhone.getText().toString().length() != 11) {
					Toast.makeText(CommonSrvGuaranteeActivity.this, R.string.msg_error_contact_phonenum_length, Toast.LENGTH_SHORT).show();
				} else {
					CreditCardInfo card = new CreditCardInfo();
					// The cardholder name is stored through setPersonNum.
					card.setPersonNum(mEtName.getText().toString());
					card.setCardNum(mEtCardNum.getText().toString());
					card.setExpireDate(mEtExpire.getText().toString());
					// The ID type is always sent as the fixed code "01", whatever ID the user
					// enters.
					card.setIdType("01");
					card.setIdNum(mEtIdNum.getText().toString());
					// The action name is set right before submitting, so it is in place for the
					// request that startActionForQZ starts.
					payInfo.setDoAction("GolfjfpayReservation");
					payInfo.getCommonServiceEx().setCreditCardInfo(card);
					payInfo.getCommonServiceEx().setContactNumber(mEtPhone.getText().toString());
					startActionForQZ(getResources().getString(R.string.msg_wait_to_order));
				}
			}
		});
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		new AlertDialog.Builder(this).setTitle(R.string.hint_info)
				.setMessage(getString(R.string.msg_guarantee_success, xmlData.getOrderId(), tel))
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Code 128 is set only when the user presses OK. Dismissing the dialog
						// with Back leaves the activity open.
						setResult(128);
						finish();
					}
				}).show();
	}
}
