/*
 * Lets the user pick a city, an area in that city and, for one business type, a date, then hands
 * those choices to a list screen. Choosing a city or an area is a network round trip. A click
 * stores an action name on the shared payInfo and calls startActionForJson. handleResult parses
 * the reply under that same action name and opens a picker screen, and onActivityResult writes the
 * pick back, again chosen by the stored action name. Result code 128 is passed upward and closes
 * this screen, whether it comes from a child screen or from a "0002" reply.
 */
package com.vallanor.impay.tourism;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.protocol.CommonServiceAreaResponse;
import com.vallanor.impay.protocol.CommonServiceCityResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class CommonSrvQueryActivity extends BaseActivity {

	private Button mBtnQuery;
	private Button btn_city, btn_area, btn_param;
	private TextView tv_notice;
	private LinearLayout mLlDate;
	private TextView mTvCity, mTvArea, mTvParam01;
	private ButtonOnClickListener listener_v = null;
	private ArrayList<String> cityList = null;
	private ArrayList<String> areaList = null;
	private CommonServiceCityResponse commonSrvCityResponse = null;
	private CommonServiceAreaResponse commonSrvAreaResponse = null;
	/**
	 * mYear, mMonth and mDay hold the chosen date, with the month zero-based as Calendar and
	 * DatePickerDialog use it; updateDisplay adds one before showing it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private String businessType;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The target view is chosen by payInfo's current action, not by requestCode. This works
		// because the action set by the last city or area click stays in place until another click
		// replaces it, and both lists come back from the same picker screen.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("result");
				if ("GolfqueryCityByType".equals(payInfo.getDoAction())) {// 城市
					mTvCity.setText(result);
				} else if ("GolfqueryAreaByCityType".equals(payInfo.getDoAction())) {// 区域
					mTvArea.setText(result);
				}
			}
		} else if (resultCode == 128) {// 退出
			// Passing 128 on to this screen's caller lets the exit reach every screen in the
			// stack, not only this one.
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_service_query);
		acticityContext = this;

		initNetwork();
		initNotice(Constants.INTRO_CODE_GOLF);

		listener_v = new ButtonOnClickListener();
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		// 城市
		mTvCity = (TextView) findViewById(R.id.tvcs_city_content);
		btn_city = (Button) findViewById(R.id.btnh_city);
		btn_city.setOnClickListener(listener_v);
		mTvCity.setOnClickListener(listener_v);
		// 区域
		mTvArea = (TextView) findViewById(R.id.tvcs_area_content);
		mTvArea.setOnClickListener(listener_v);
		btn_area = (Button) findViewById(R.id.btnh_area);
		btn_area.setOnClickListener(listener_v);
		// 日期
		mTvParam01 = (TextView) findViewById(R.id.tvcs_param_content);
		mTvParam01.setOnClickListener(listener_v);
		btn_param = (Button) findViewById(R.id.btncs_param);
		btn_param.setOnClickListener(listener_v);

		mLlDate = (LinearLayout) findViewById(R.id.linearLayout3);
		mLlDate.setOnClickListener(listener_v);
		mLlDate.setVisibility(View.GONE);
		// 查询按钮
		mBtnQuery = (Button) findViewById(R.id.btn_add);
		mBtnQuery.setText(R.string.button_query);
		mBtnQuery.setOnClickListener(listener_v);

		// getExtras() is not checked, so the starting Intent must carry extras; businessType is
		// sent again with every later query.
		businessType = getIntent().getExtras().getString(Constants.KEY_BUSINESS_TYPE);

		// Only this business type shows the date row and keeps the notice; the other four types
		// hide the notice and leave the date row gone.
		if (Constants.TYPE_GLOF.equals(businessType)) {
			initTitle(R.string.title_place_query);
			mLlDate.setVisibility(View.VISIBLE);

			final Calendar c = Calendar.getInstance();
			// Calendar.add rolls over month and year, so the default date is always tomorrow, even
			// on the last day of a month.
			c.add(Calendar.DATE, 1);
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			updateDisplay(mTvParam01);
			// This replaces the listener_v set on mTvParam01 above, so tapping the date text opens
			// the picker without the isRunning check, while the date button still goes through
			// listener_v.
			alertDateDialog(mTvParam01);
		} else if (Constants.TYPE_CAR_HIRE.equals(businessType)) {
			initTitle(R.string.title_car_hire_query);
			tv_notice.setVisibility(View.GONE);
		} else if (Constants.TYPE_YACHT.equals(businessType)) {
			initTitle(R.string.title_yacht_query);
			tv_notice.setVisibility(View.GONE);
		} else if (Constants.TYPE_BUSINESS_FLIGHT.equals(businessType)) {
			initTitle(R.string.title_business_flight_query);
			tv_notice.setVisibility(View.GONE);
		} else if (Constants.TYPE_HELICOPTER.equals(businessType)) {
			initTitle(R.string.title_helicopter_query);
			tv_notice.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		this.clear();
		listener_v = null;
		if (null != cityList && !cityList.isEmpty()) {
			cityList.clear();
		}
		if (null != areaList && !areaList.isEmpty()) {
			areaList.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back closes the screen with RESULT_OK and returns true, so the key is consumed here; any
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void updateDisplay(TextView tv) {
		// Month and day are padded to two digits: mMonth 2 and mDay 7 give "03" and "07". The
		// padded date is then followed by a space and DateUtils' week string for that date.
		String strMonth = Integer.toString((mMonth + 1));
		if (strMonth.length() == 1) {
			strMonth = "0";
			strMonth = strMonth + Integer.toString((mMonth + 1));
		}
		String strDay = Integer.toString(mDay);
		if (strDay.length() == 1) {
			strDay = "0";
			strDay = strDay + Integer.toString(mDay);
		}
		String strDate = mYear + "-" + strMonth + "-" + strDay;
		strDate += " " + DateUtils.getWeek(strDate);

		tv.setText(strDate);
	}

	private void alertDateDialog(TextView tv) {
		final TextView f_tv = tv;

		f_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(CommonSrvQueryActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay(f_tv);
					}
				}, mYear, mMonth, mDay).show();

			}// end click
		});
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		String resultStr = xmlData.getJSONData();
		// A new city response object is made on every reply, including area replies and empty
		// replies.
		commonSrvCityResponse = new CommonServiceCityResponse();
		if (StringUtils.isBlank(resultStr)) {
			Toast.makeText(this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
		} else if ("GolfqueryCityByType".equals(payInfo.getDoAction())) {// 查询所有城市
			try {
				commonSrvCityResponse.parseResponse(resultStr);

				// "0000" is success. "0002" shows the expired-client dialog, and its button closes
				// with 128. Any other code shows the server's own message.
				if ("0000".equals(commonSrvCityResponse.getResultCode())) {
					cityList = commonSrvCityResponse.getCityList();
					Intent intent = new Intent(this, CommonSrvCityActivity.class);
					intent.putStringArrayListExtra("city", cityList);
					intent.setFlags(0);// 0 表示查询城市列表
					startActivityForResult(intent, 0);
				} else if ("0002".equals(commonSrvCityResponse.getResultCode())) {
					new AlertDialog.Builder(this).setTitle("提示信息")
							.setMessage(R.string.msg_error_client_expired)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(128);
									finish();
								}
							}).show();
				} else {
					Toast.makeText(this, commonSrvCityResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
			}
		} else if ("GolfqueryAreaByCityType".equals(payInfo.getDoAction())) {// 查询指定城市的区域
			try {
				commonSrvAreaResponse = new CommonServiceAreaResponse();
				commonSrvAreaResponse.parseResponse(resultStr);
				if ("0000".equals(commonSrvAreaResponse.getResultCode())) {
					// The list always starts with the no-limit entry, so the user can leave the
					// area open. The query button turns that entry back into an empty area.
					areaList = new ArrayList<String>();
					areaList.add(getResources().getString(R.string.hint_no_limit));

					ArrayList<String> qList = commonSrvAreaResponse.getAreaList();
					// A missing area list still opens the picker with only the no-limit entry.
					if (qList != null) {
						areaList.addAll(qList);
					}
					Intent intent = new Intent(this, CommonSrvCityActivity.class);
					intent.putStringArrayListExtra("area", areaList);
					intent.setFlags(1);// 1 表示查询商圈列表
					startActivityForResult(intent, 1);
				} else if ("0002".equals(commonSrvAreaResponse.getResultCode())) {
					new AlertDialog.Builder(this).setTitle("提示信息")
							.setMessage(R.string.msg_error_client_expired)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(128);
									finish();
								}
							}).show();
				} else {
					Toast.makeText(this, commonSrvAreaResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ButtonOnClickListener implements View.OnClickListener {

		public void onClick(View arg0) {
			// isRunning comes from BaseActivity. While it is true, taps on any of these views are
			// ignored, which stops a second request being sent before the first one answers.
			if (!isRunning) {
				// 城市
				if (arg0.getId() == R.id.tvcs_city_content || arg0.getId() == R.id.btnh_city) {
					payInfo.setDoAction("GolfqueryCityByType");
					payInfo.getCommonServiceEx().setBusinessType(businessType);
					startActionForJson(getResources().getString(R.string.msg_wait_to_load), true);
				}
				// 区域
				else if (arg0.getId() == R.id.tvcs_area_content || arg0.getId() == R.id.btnh_area) {
					payInfo.setDoAction("GolfqueryAreaByCityType");
					payInfo.getCommonServiceEx().setBusinessType(businessType);
					// Area lookup needs a city, because the city text is sent as the key for the
					// area query.
					if (StringUtils.isBlank(mTvCity.getText().toString())) {
						Toast.makeText(CommonSrvQueryActivity.this, getResources().getString(R.string.msg_error_city_not_available),
								Toast.LENGTH_SHORT).show();
					} else {
						payInfo.getCommonServiceEx().setCity(mTvCity.getText().toString());

						startActionForJson(getResources().getString(R.string.msg_wait_to_load), true);
					}
				}
				// 日期
				else if (arg0.getId() == R.id.tvcs_param_content || arg0.getId() == R.id.btncs_param) {
					new DatePickerDialog(CommonSrvQueryActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							mYear = year;
							mMonth = monthOfYear;
							mDay = dayOfMonth;
							updateDisplay(mTvParam01);
						}
					}, mYear, mMonth, mDay).show();
				}
				// 查询按钮
				else if (arg0.getId() == R.id.btn_add) {
					if (StringUtils.isBlank(mTvCity.getText().toString())) {
						Toast.makeText(CommonSrvQueryActivity.this, getResources().getString(R.string.msg_error_city_not_available),
								Toast.LENGTH_SHORT).show();
					} else {
						// No request is sent from here. payInfo, carrying the action, type, city,
						// area and date, is handed to CommonSrvListActivity. For the other
						// business types this screen never sets a date, so whatever text
						// mTvParam01 holds is sent.
						payInfo.setDoAction("GolfqueryAllByCityTypeArea");
						payInfo.getCommonServiceEx().setBusinessType(businessType);
						payInfo.getCommonServiceEx().setCity(mTvCity.getText().toString());
						// Because the no-limit entry is compared as displayed text, the area sent
						// is empty whenever the area view shows that hint.
						if (getResources().getString(R.string.hint_no_limit).equals(mTvArea.getText().toString())) {
							payInfo.getCommonServiceEx().setArea("");
						} else {
							payInfo.getCommonServiceEx().setArea(mTvArea.getText().toString());
						}
						// The date string includes the week suffix that updateDisplay appends, not
						// only the year, month and day.
						payInfo.getCommonServiceEx().setDate(mTvParam01.getText().toString());

						Intent intent = new Intent(CommonSrvQueryActivity.this, CommonSrvListActivity.class);
						intent.putExtra("payInfo", payInfo);
						intent.putExtra(Constants.KEY_BUSINESS_TYPE, businessType);

						startActivityForResult(intent, 0);
					}
				}
			}

		}
	}
}
