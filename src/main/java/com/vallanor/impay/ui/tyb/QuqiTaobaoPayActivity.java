/*
 * Takes a payment for a product type chosen by the title extra. onCreate maps the title to
 * shopType and a notice, wires three buttons and asks for the product list. handleResult turns the
 * reply into recordList and reasonArr and preselects the first product. The buttons either pick a
 * product from a dialog, open QuqiHistoryPayActivity for the same shopType, or check the input,
 * fill payInfo and pass it to CommonPayMethodActivity.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.Record;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuqiTaobaoPayActivity extends BaseActivity {

	private Button btn_next, btn_reason, btn_order;

	private EditText et_pay_reason;

	private String shopType = "JD";

	private static final int PICK_CONTACT_SUBACTIVITY = 2;

	private ButtonOnClickListener listener_btn = null;
	/**
	 * Product names for the choice dialog, with the same index as recordList. It stays null until
	 * the list loads and is reset to null after a parse error.
	 */
	private String[] reasonArr;
	private List<Record> recordList = new ArrayList<Record>();
	/**
	 * The product to pay for. It is set to the first record on load and replaced by the dialog
	 * choice; while it is null, submission is blocked.
	 */
	private Record cord;
	private String titleStr = "京东";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is ignored; for any other code, result 128 closes this screen.
		switch (requestCode) {
		case PICK_CONTACT_SUBACTIVITY:
			break;
		default:
			if (Activity.RESULT_OK == resultCode) {

			} else if (128 == resultCode) {
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quqi_pay);
		titleStr = getIntent().getStringExtra("title");
		initTitle(titleStr);
		initNetwork();
		// A null or unknown title keeps the "JD" default, and the third title sets YHD without
		// showing a notice.
		if (titleStr != null && titleStr.equals("京东")) {
			shopType = "JD";
			initNotice(Constants.INTRO_CODE_JD);
		} else if (titleStr != null && titleStr.equals("天猫")) {
			shopType = "TC";
			initNotice(Constants.INTRO_CODE_TM);
		} else if (titleStr != null && titleStr.equals("一号店")) {
			shopType = "YHD";
		} else if (titleStr != null && titleStr.equals("携程")) {
			shopType = "CTRIP";
			initNotice(Constants.INTRO_CODE_XC);
		}
		listener_btn = new ButtonOnClickListener();
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_reason = (Button) findViewById(R.id.btn_reason);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_next.setOnClickListener(listener_btn);
		btn_reason.setOnClickListener(listener_btn);
		btn_order.setOnClickListener(listener_btn);
		et_pay_reason = (EditText) findViewById(R.id.et_pay_reason);
		requsetTaobaoData();
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	private void requsetTaobaoData() {
		// Asks for the product list of shopType; the reply is handled in handleResult.
		payInfo.setDoAction("quqigetproductno");
		AddHashMap("platform", "android");
		AddHashMap("productType", shopType);
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (payInfo.getDoAction().equals("quqigetproductno")) {
			// The reply is read through the inherited mEXMLData, not the xmlData argument.
			String json = mEXMLData.getJSONData();
			LogUtil.printInfo(json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("records");
				if (jsonArray != null) {
					reasonArr = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						// This local variable hides the field; the field is only set after the
						// loop.
						Record cord = new Record();
						cord.setProductType(jsonObject2.getString("productType"));
						cord.setProductNo(jsonObject2.getString("productNo"));
						cord.setProductName(jsonObject2.getString("productName"));
						cord.setUnitprice(jsonObject2.getString("unitprice"));
						cord.setMemo(jsonObject2.getString("memo"));
						reasonArr[i] = jsonObject2.getString("productName");
						recordList.add(cord);
					}
					// An empty records array makes get(0) throw, which the catch below handles.
					cord = recordList.get(0);
					et_pay_reason.setText(cord.getProductName());
				}
			} catch (Exception e) {
				LogUtil.printInfo(e.toString());
				// Resetting these keeps the choice dialog closed after a bad reply.
				reasonArr = null;
				recordList.clear();
			}

		}
	}

	class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_reason) {
				// The dialog opens only after the product names have loaded.
				if (reasonArr != null) {
					new AlertDialog.Builder(QuqiTaobaoPayActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(reasonArr, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes recordList and reasonArr alike.
							cord = recordList.get(which);
							et_pay_reason.setText("支付" + reasonArr[which]);
							dialog.dismiss();
						}

					}).show();
				}
			} else if (v.getId() == R.id.btn_order) {
				Intent intent = new Intent(QuqiTaobaoPayActivity.this, QuqiHistoryPayActivity.class);
				intent.putExtra("shopType", shopType);
				startActivityForResult(intent, 0);
			} else if (et_pay_reason.getText().toString().length() == 0) {
				showToastInfo(QuqiTaobaoPayActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_pay_reason)),
						Toast.LENGTH_SHORT);
			} else if (et_pay_reason.getText().toString().length() <= 3) {
				showToastInfo(QuqiTaobaoPayActivity.this, getResources().getString(R.string.msg_error_reason_must_more_than_three_word), Toast.LENGTH_SHORT);
			} else if (cord == null) {
				showToastInfo(QuqiTaobaoPayActivity.this, getResources().getString(R.string.msg_please_choose), Toast.LENGTH_SHORT);
			} else {

				// payInfo is filled with the action, the title plus a suffix as product type, the
				// unit price encoded by MoneyEncoder, fixed merchant and product ids, the product
				// number and type, and the text as comment, then sent on as an extra.
				payInfo.setDoAction("SubmitOrder");
				payInfo.setProductType(titleStr + "充值");
				payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(cord.getUnitprice()));
				payInfo.setMerchantId("0007000001");
				payInfo.setProductId("0000000000");
				payInfo.setOrderDesc(cord.getProductNo());
				payInfo.setOrderRemark(cord.getProductType());
				payInfo.setComment(et_pay_reason.getText().toString());
				Intent intent = new Intent();
				intent.setClass(QuqiTaobaoPayActivity.this, CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivityForResult(intent, 0);
			}
		}
	}

}
