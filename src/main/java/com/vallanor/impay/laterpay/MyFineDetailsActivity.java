/*
 * Shows one traffic fine handed in by the previous screen and, when the pay button is pressed,
 * sends a "TrafficInsertOrder" request built from the vehicle extras and the fine's secondary
 * code. The request is assembled with the inherited payInfo, AddHashMap and startAction, and the
 * server reply arrives in handleResult. handleResult copies the order amount and id into payInfo
 * and opens CommonPayMethodActivity for a result. When that screen returns 128, this screen
 * returns 128 to its own caller and closes.
 */
package com.vallanor.impay.laterpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFineDetailsActivity extends BaseActivity {
	TextView tvId;
	TextView tvDate;
	TextView tvPlace;
	TextView tvReason;
	TextView tvFineAmt;
	TextView tvDegree;
	TextView tvLatefine;
	Button btnPay;
	/**
	 * Fine deserialized from the "record" extra; when it is absent, the detail views keep their
	 * layout text.
	 */
	TrafficFineRecord record;
	/**
	 * Vehicle identifiers copied from the intent extras in onCreate and sent unchanged with the
	 * order request.
	 */
	String cityId;
	String carNumber;
	String carCode;
	String carDriveNumber;
	String carOwner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fine_details);
		initTitle("罚单详情");
		initNetwork();
		initViews();

		record = (TrafficFineRecord) getIntent().getSerializableExtra("record");

		if (record != null) {
			tvId.setText(record.getSecondaryUnicode());
			tvDate.setText(record.getFineTime());
			tvPlace.setText(record.getPlace());
			tvReason.setText(record.getReason());
			// The amount is stored as a string and is passed through MoneyEncoder.decode2UnitYuan
			// before the ￥ prefix is added; the late fee below is formatted the same way.
			tvFineAmt.setText("￥"+MoneyEncoder.decode2UnitYuan(record.getFineAmt()));
			tvDegree.setText(record.getDegree());
			tvLatefine.setText("￥"+MoneyEncoder.decode2UnitYuan(record.getLatefine()));
		}

		// The vehicle fields come from the same extras bundle as the record and are read even when
		// no record was supplied.
		Bundle bundle = getIntent().getExtras();
		cityId = bundle.getString("cityId");
		carNumber = bundle.getString("carNumber");
		carCode = bundle.getString("carCode");
		carDriveNumber = bundle.getString("carDriveNumber");
		carOwner = bundle.getString("carOwner");

		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sets the action on the shared payInfo and queues six parameters; startAction
				// then sends them behind the wait message, and the reply comes back through
				// handleResult.
				payInfo.setDoAction("TrafficInsertOrder");
				AddHashMap("cityId", cityId);
				AddHashMap("carNumber", carNumber);
				AddHashMap("carCode", carCode);
				AddHashMap("carDriveNumber", carDriveNumber);
				AddHashMap("carOwner", carOwner);
				AddHashMap("secondaryUniqueCode", record.getSecondaryUnicode());


				startAction(getResources().getString(R.string.msg_wait_to_query),true);
			}

		});

	}

	private void initViews() {

		tvId = (TextView) findViewById(R.id.tvId);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvPlace = (TextView) findViewById(R.id.tvPlace);
		tvReason = (TextView) findViewById(R.id.tvReason);
		tvFineAmt = (TextView) findViewById(R.id.tvFineAmt);
		tvDegree = (TextView) findViewById(R.id.tvDegree);
		tvLatefine = (TextView) findViewById(R.id.tvLatefine);
		btnPay = (Button) findViewById(R.id.btnPay);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so only a non-OK code of exactly 128 is relayed upward; any
		// other code leaves this screen open, and super is called in every case.
		if (-1 != resultCode) {
			if (128 == resultCode) {
				setResult(128);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// The reply is nested JSON: "resultBean" holds a string that is parsed again, and its
		// "orderInfo" string is parsed a third time. A null or empty reply does nothing, and a
		// JSONException ends the method with nothing shown.
		try {
			String json = xmlData.getJSONData();
			System.out.println("--->"+json);
			if (json != null && !json.equals("")) {
				JSONObject object = new JSONObject(json);
				String resultBean = object.getString("resultBean");
				JSONObject resObj = new JSONObject(resultBean);
				String result = resObj.getString("RESULT");
				// Only a RESULT of "0000" leads to payment; any other value shows a failure toast.
				if (result != null && result.equals("0000")) {

					String ordObj = resObj.getString("orderInfo");
					JSONObject orderInfo = new JSONObject(ordObj);
					// payInfo gets the ￥-prefixed formatted amount, not the raw orderAmt string.
					String price = "￥" + MoneyEncoder.decode2UnitYuan(orderInfo.getString("orderAmt"));

					String orderId = orderInfo.getString("orderId");

					payInfo.setProductType("交通罚款订单");
					payInfo.setTransactAmount(price);
					payInfo.setMerchantId("0010000001");
					payInfo.setProductId("0000000000");
					// The server order id is carried to the payment screen in the orderDesc field.
					payInfo.setOrderDesc(orderId);

					Intent intent = new Intent();
					intent.setClass(this, CommonPayMethodActivity.class);
					intent.putExtra("payInfo", payInfo);
					// Request code 0; the payment screen's result returns to onActivityResult
					// above.
					startActivityForResult(intent, 0);

				} else {
					showToast("支付失败!");
				}
			}
		} catch (JSONException e) {
		}
	}

}
