/*
 * Lists past records for one product type over a date range and shows them in a list. onCreate
 * reads the shopType extra, fills the start and end date views with defaults, attaches date
 * pickers and binds a SimpleAdapter to maplist. The query button checks the two dates and calls
 * requsetTaobaoData, which sets the action and parameters on the inherited payInfo and starts the
 * request. The reply comes back through handleResult, which rebuilds maplist and refreshes the
 * list. mYear, mMonth and mDay are one date shared by every picker and by updateDisplay.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuqiHistoryPayActivity extends BaseActivity {

	private ButtonOnClickListener listener_btn = null;
	private Button mBtnHotelSearch = null;
	private Button btn_reason1 = null, btn_reason2 = null;
	/**
	 * The same three fields serve both date views, so a picker always opens on whichever date was
	 * last set in either view, not on the date shown in its own view.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView mTvCheckInDate, mTvCheckOutDate;

	private String shopType = "JD";
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
	private SimpleAdapter adapter;
	/**
	 * The adapter keeps this same list instance, so handleResult must clear and refill it rather
	 * than replace it.
	 */
	private ArrayList<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();

	private ListView lv_orderlist;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is ignored; for any other code, result 128 closes this screen and
		// RESULT_OK does nothing.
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
		setContentView(R.layout.quqi_histiry);
		// Replaces the "JD" default, so the caller must supply this extra because handleResult
		// calls equals on shopType.
		shopType = getIntent().getStringExtra("shopType");
		initNetwork();
		lv_orderlist = (ListView) findViewById(R.id.lv_orderlist);
		mTvCheckInDate = (TextView) findViewById(R.id.editText1);
		mTvCheckOutDate = (TextView) findViewById(R.id.editText2);
		mBtnHotelSearch = (Button) findViewById(R.id.btn_add);
		btn_reason1 = (Button) findViewById(R.id.btn_reason1);
		btn_reason2 = (Button) findViewById(R.id.btn_reason2);
		mBtnHotelSearch.setText(R.string.button_query);

		final Calendar c = Calendar.getInstance();
		// Starting from tomorrow makes the default end date today plus one day.
		c.add(Calendar.DATE, 1);

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDisplay(mTvCheckOutDate);

		// Going back 30 days from tomorrow gives today minus 29: if today is day 40 of the year,
		// the end date is day 41 and the start date is day 11.
		c.add(Calendar.DATE, -30);

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDisplay(mTvCheckInDate);
		// Leaves the shared fields on the start date, so the first picker opened starts there.
		alertDateDialog(mTvCheckInDate);
		alertDateDialog(mTvCheckOutDate);
		listener_btn = new ButtonOnClickListener();

		mBtnHotelSearch.setOnClickListener(listener_btn);
		btn_reason1.setOnClickListener(listener_btn);
		btn_reason2.setOnClickListener(listener_btn);
		// The six keys map in order onto the six item views and must match the keys that
		// handleResult puts in each row.
		adapter = new SimpleAdapter(this, maplist, R.layout.quqi_item, new String[] { "username", "password", "orderid", "money", "date", "type" }, new int[] { R.id.tv_username, R.id.tv_password, R.id.tv_orderid, R.id.tv_money, R.id.tv_date, R.id.tv_type });
		lv_orderlist.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	private void requsetTaobaoData() {
		payInfo.setDoAction("QuqiGetHisRecords");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		// Dashes are stripped, so yyyy-MM-dd is sent as yyyyMMdd.
		AddHashMap("beginDate", mTvCheckInDate.getText().toString().replaceAll("-", ""));
		AddHashMap("endDate", mTvCheckOutDate.getText().toString().replaceAll("-", ""));
		AddHashMap("productType", shopType);
		// Runs the request through the base class; the reply arrives in handleResult.
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// payInfo's action is shared state, so only a reply that follows requsetTaobaoData is
		// handled.
		if (payInfo.getDoAction().equals("QuqiGetHisRecords")) {
			try {
				JSONObject jsonObject = new JSONObject(xmlData.getJSONData());
				String code = jsonObject.getString("code");
				// Rows are cleared before parsing, so a reply with another code or a parse error
				// leaves an empty list.
				maplist.removeAll(maplist);
				if (code.equals("00")) {
					JSONArray jsonArray = jsonObject.getJSONArray("records");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonGet = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("username", jsonGet.getString("cardNo"));
						// cardPass arrives as Base64 and is turned into text with the platform
						// default charset.
						map.put("password", new String(Base64Utils.decode(jsonGet.getString("cardPass"))));

						map.put("orderid", jsonGet.getString("bizTrackNo"));
						map.put("money", "￥" + jsonGet.getString("amount"));

						// ysdate is cut as yyyyMMdd, so 12345678 becomes 1234-56-78. A shorter
						// value throws, which is caught below and keeps the rows added so far.
						map.put("date", jsonGet.getString("ysdate").substring(0, 4) + "-" + jsonGet.getString("ysdate").substring(4, 6) + "-" + jsonGet.getString("ysdate").substring(6, 8));
						// JD, YHD and CTRIP each get their own label; any other type, such as TC,
						// gets the fourth label.
						if (shopType.equals("JD"))
							map.put("type", "京东礼品卡");
						else if (shopType.equals("YHD")) {
							map.put("type", "一号店礼品卡");
						} else if (shopType.equals("CTRIP")) {
							map.put("type", "携程任我行");
						} else
							map.put("type", "天猫点券");
						maplist.add((HashMap<String, String>) map);
					}
					if (maplist.size() > 0)
						adapter.notifyDataSetChanged();
				} else {
					showToastInfo(this, "无交易记录", Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Shows the current year, month and day as yyyy-MM-dd.
	 * 
	 * @param tv
	 *            the text view that shows the date
	 */
	private void updateDisplay(TextView tv) {
		// Pads to two digits: mMonth 0 shows as "01" and mDay 9 shows as "09".
		String monStr = Integer.toString(mMonth + 1);
		if (monStr.length() == 1) {
			monStr = "0";
			monStr += Integer.toString(mMonth + 1);
		}
		String dayStr = Integer.toString(mDay);
		if (dayStr.length() == 1) {
			dayStr = "0";
			dayStr += Integer.toString(mDay);
		}

		String dateStr = mYear + "-" + monStr + "-" + dayStr;
		tv.setText(dateStr);
	}

	/**
	 * Opens a date picker when the text view is clicked.
	 * 
	 * @param tv
	 *            the text view that shows the picked date
	 */
	private void alertDateDialog(final TextView tv) {
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker opens on the shared date and writes the picked date back to it before
				// showing it in tv.
				new DatePickerDialog(QuqiHistoryPayActivity.this, new OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay(tv);
					}
				}, mYear, mMonth, mDay).show();
			}
		});
	}

	class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_add) {
				String checkin = mTvCheckInDate.getText().toString();
				// Both dates are compared as zero-padded yyyy-MM-dd strings, which sort like
				// dates. split(" ") keeps only the text before any space.
				String checkin_date_value = checkin.split(" ")[0];
				String checkout = mTvCheckOutDate.getText().toString();
				String checkout_date_value = checkout.split(" ")[0];
				String current_date = DateUtils.getStringByDate(new Date(), "yyyy-MM-dd");
				// The query stops if the start date is later than today.
				if (checkin_date_value.compareTo(current_date) > 0) {
					showToastInfo(QuqiHistoryPayActivity.this, "开始日期不能早于今天", Toast.LENGTH_SHORT);
					return;
				}
				// The query stops if the start date is later than the end date; equal dates pass.
				if (checkin_date_value.compareTo(checkout_date_value) > 0) {
					showToastInfo(QuqiHistoryPayActivity.this, "结束日期不能早于开始时间", Toast.LENGTH_SHORT);
					return;
				} else {
					requsetTaobaoData();
				}
			} else if (v.getId() == R.id.btn_reason1) {
				// This does the same as tapping the start date view; btn_reason2 below does the
				// same for the end date.
				new DatePickerDialog(QuqiHistoryPayActivity.this, new OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay(mTvCheckInDate);
					}
				}, mYear, mMonth, mDay).show();
			} else if (v.getId() == R.id.btn_reason2) {
				new DatePickerDialog(QuqiHistoryPayActivity.this, new OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay(mTvCheckOutDate);
					}
				}, mYear, mMonth, mDay).show();
			}
		}
	}
}
