/*
 * Hotel search form: the user picks a city, check-in and check-out dates, a star level and
 * keywords, and the search button checks the dates and starts HotelListActivity with a filled
 * HotelQueryInfo. While it starts, if GPS or network location is enabled, a background thread
 * turns the coordinates held in HandSignActivity.cityLocationInfo into a city name over HTTP. The
 * thread then posts to the handler, which updates the city label on the UI thread. All date
 * pickers share the mYear/mMonth/mDay fields, and isCurrCity decides whether a search uses the
 * located coordinates or the city returned by HotelChooseCityActivity.
 */
package com.vallanor.impay.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.HotelQueryInfo;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.flight.City;
import com.vallanor.impay.protocol.GetDomainRequestMessage;
import com.vallanor.impay.protocol.GetDomainResponseMessage;
import com.vallanor.impay.ui.tyb.HandSignActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.utils.HttpUtils;
import com.vallanor.impay.utils.LocationUtil;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Result codes: RESULT_OK from the back key or before opening the result list, and 128 passed up
 * from a child screen.
 */
public class HotelSearchActivity extends Activity {
	private EditText tvh_keyword_star;
	/**
	 * Display labels for the star dialog; the chosen index becomes starNum when the item is
	 * clicked.
	 */
	private String[] starArr={"不限","二星级及以下","三星级","四星级","五星级"};
	private EditText tvh_keyword_content;
	private EditText tvh_keyword_street;
	private TextView tvh_orderby_content;
	private Button btnh_orderby;
	private RelativeLayout rlssub;
	private View vDivision01;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Star level sent with the query, 0 meaning no limit.
	 */
	private int starNum=0;
	/**
	 * Price range sent with every query; the shown code never changes these defaults.
	 */
	private int lowPrice=0;
	private int highPrice=100000;
	/**
	 * Filled by the background thread and shown by the handler on message 3.
	 */
	private String cityName = "北京";
	private Button btnh_star;

	private Button mBtnHotelSearch = null;

	private Button btn_hotel_query = null;
	
	private TextView mTvCity = null;
	// 城市按钮
	private Button mBtnCity;

	private TextView mTvCheckInDate = null;

	private Button mBtnCheckInDate;

	private TextView mTvCheckOutDate = null;

	private Button mBtnCheckOutDate;

	private TextView mTvStar = null;

	private TextView mTvPrice = null;

	private Button mBtnPrice = null;

	private GetDomainRequestMessage getDomainRequest = null;

	private GetDomainResponseMessage getDomainResponse = null;

	private City city = null;
	
	private LocationInfo cityLocationInfo = null;
	
	/**
	 * True when the search should use the located coordinates, false when it should use the picked
	 * city.
	 */
	private boolean isCurrCity = false;

	/**
	 * One instance is reused for every search, and its fields are overwritten on each submit.
	 */
	private HotelQueryInfo hotelQueryInfo = null;

	private ViewOnClickListener listener_tv;

	private ProgressDialog mProDialog = null;
	
	/**
	 * Set just before the lookup thread starts and cleared in onDestroy, so a late handler message
	 * does nothing after the screen is gone.
	 */
	private boolean isRunning = false;

	/**
	 * A child returning RESULT_OK with a "city" extra switches the form to the picked city; other
	 * RESULT_OK returns, such as from the result list, change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) { 
			if (data == null){

			}else{
				if (data != null){					
					//从城市选择返回
					city = (City) data.getSerializableExtra("city");
					if(city != null && city.getName() != null){
						mTvCity.setText(city.getName());
						isCurrCity = false;
					}
				}
			}	
		} else if(resultCode == 128){
			// Code 128 is passed on to this screen's caller, and this screen closes as well.
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Clearing isRunning here keeps a handler message that arrives after destruction from touching
	 * the views.
	 */
	@Override
	protected void onDestroy() {
		LocationUtil.closeGpsIcon(this);
		isRunning = false;
		super.onDestroy();
	}

	/**
	 * Back always reports RESULT_OK to the caller, whether or not a search was made.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Binds the views, fills in default dates and, when location is enabled, starts the city
	 * lookup behind a progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hotel_search);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tvh_keyword_street=(EditText) findViewById(R.id.tvh_keyword_street);
		// Vertical gradient over the title text, white at the top fading to light grey by 20 px.
		Shader shader = new LinearGradient(0, 0, 0, 20, 0xFFFFFFFF, 0xFFCCCCCC, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		tv_title.setText(R.string.title_hotel_search);

		// 初始默认软键盘不显示
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Created once here and filled on each search in the click listener.
		hotelQueryInfo = new HotelQueryInfo();

		/** 以下是根据触发控件响应外部输入的事件 */
		listener_tv = new ViewOnClickListener();
		
		LocationUtil.openGpsIcon(this);
		
		tvh_keyword_star=(EditText) findViewById(R.id.tvh_keyword_star);
		rlssub=(RelativeLayout) findViewById(R.id.rlssub02);
		vDivision01=findViewById(R.id.vDivision01);
		// 城市显示框
		mTvCity = (TextView) findViewById(R.id.tvh_city_content);
		mTvCity.setText(R.string.hint_current_city);
		mTvCity.setOnClickListener(listener_tv);
		// 入住日期显示框
		mTvCheckInDate = (TextView) findViewById(R.id.tvh_checkin_content);

		// 退房日期显示框
		mTvCheckOutDate = (TextView) findViewById(R.id.tvh_checkout_content);

		// 星级显示框
		mTvStar = (TextView) findViewById(R.id.tvh_star_content);
		mTvStar.setText(R.string.hint_no_limit);
		mTvStar.setOnClickListener(listener_tv);

		// 房间价格显示框
		mTvPrice = (TextView) findViewById(R.id.tvh_price_content);
		mTvPrice.setText(R.string.hint_no_limit);
		mTvPrice.setOnClickListener(listener_tv);

		//关键字显示框
		tvh_keyword_content=(EditText) findViewById(R.id.tvh_keyword_content);
		// 排序特性内容显示框
		tvh_orderby_content=(TextView) findViewById(R.id.tvh_orderby_content);
		tvh_orderby_content.setText(R.string.hint_no_limit);
		
		tvh_orderby_content.setOnClickListener(listener_tv);
		
		btnh_star=(Button) findViewById(R.id.btnh_star);
		// 城市按钮
		mBtnCity = (Button) findViewById(R.id.btnh_city);
		mBtnCity.setOnClickListener(listener_tv);
		// 入住日期按钮
		mBtnCheckInDate = (Button) findViewById(R.id.btnh_checkin);
		mBtnCheckInDate.setOnClickListener(listener_tv);
		// 退房日期按钮
		mBtnCheckOutDate = (Button) findViewById(R.id.btnh_checkout);
		mBtnCheckOutDate.setOnClickListener(listener_tv);
		// 房间价格按钮
		
		mBtnPrice = (Button) findViewById(R.id.btnh_price);
		mBtnPrice .setOnClickListener(listener_tv);
		// 排序特性按钮
		btnh_orderby=(Button) findViewById(R.id.btnh_orderby);
		btnh_orderby .setOnClickListener(listener_tv);
		
		
		btn_hotel_query = (Button) findViewById(R.id.btn_hotel_query);

		mBtnHotelSearch = (Button) findViewById(R.id.btn_add);
		mBtnHotelSearch.setText(R.string.button_query);
		mBtnHotelSearch.setOnClickListener(listener_tv);
		tvh_keyword_star.setOnClickListener(listener_tv);
		btnh_star.setOnClickListener(listener_tv);
		btn_hotel_query.setOnClickListener(listener_tv);
		// Index 0 matches starNum's default of 0.
		tvh_keyword_star.setText(starArr[0]);//此处设置最开始显示值
		// Default stay is tomorrow to the day after; the same Calendar is moved forward one day
		// between the two display calls.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay(mTvCheckInDate);
		// After this step the shared date fields hold the check-out default, so the first picker
		// opened starts on that day.
		c.add(Calendar.DATE, 1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay(mTvCheckOutDate);
		// Tapping either date label opens a picker too, just like the two date buttons.
		alertDateDialog(mTvCheckInDate);
		alertDateDialog(mTvCheckOutDate);

		// Location only has to be enabled here; no fix is needed, and the thread deals with
		// missing coordinates.
		if (checkLoc()) {
			// 获取当前城市名
			isCurrCity = true;
			isRunning = true;
			// Closed by the handler when the thread posts its result.
			mProDialog = ProgressDialog.show(HotelSearchActivity.this, null, getResources().getString(R.string.msg_wait_to_load));
			Thread thread = new Thread(new getDomainFromServer());
			thread.start();
		}else{
			isCurrCity = false;
			mTvCity.setText(R.string.hint_choose_city); //没有定位信息时，显示请选择
			vDivision01.setVisibility(View.VISIBLE);
			rlssub.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查定位信息是否正常
	 * 
	 * @return
	 */
	private boolean checkLoc() {
		// 取GPS定位信息
		LocationManager locationManager;
		// True when GPS or network location is enabled; it does not check whether a position is
		// known yet.
		String serviceName = Context.LOCATION_SERVICE;
		locationManager = (LocationManager) getSystemService(serviceName);
		// 判断GPS是否正常启动
		boolean GPS_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 判断网络定位是否正常启动
		boolean NETWORK_status = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// 返回开启状态
		if (NETWORK_status || GPS_status) {
			return true;
		} else
			return false;
	}

	/**
	 * 更新显示日期
	 */
	private void updateDisplay(TextView tv) {
		// Calendar months count from 0, so 1 is added, and single-digit values get a leading zero:
		// month index 2 and day 5 give "-03-05".
		String strMonth = Integer.toString(mMonth + 1);
		if (strMonth.length() == 1) {
			strMonth = "0";
			strMonth = strMonth + Integer.toString(mMonth + 1);
		}
		String strDay = Integer.toString(mDay);
		if (strDay.length() == 1) {
			strDay = "0";
			strDay = strDay + Integer.toString(mDay);
		}
		String strDate = mYear + "-" + strMonth + "-" + strDay;
		// The week text goes after a space, and the search handler splits on that space to get
		// back the bare date.
		strDate = strDate + " " + DateUtils.getWeek(strDate);
		tv.setText(strDate);
	}

	/**
	 * 日期显示框点击事件
	 */

	private void alertDateDialog(final TextView tv) {
		// The picker opens on the last date written to the shared fields, which may belong to the
		// other label.
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(HotelSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay(tv);
					}
				}, mYear, mMonth, mDay).show();
			}
		});
	}

	/**
	 * One listener for every control, told apart by view id.
	 */
	class ViewOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Request code 0 is used for every child screen, so onActivityResult tells them apart
			// by the "city" extra and result code instead.
			if(v.getId() == R.id.btnh_city || v.getId() == R.id.tvh_city_content){
				Intent intent = new Intent();
				intent.setClass(HotelSearchActivity.this, HotelChooseCityActivity.class);
				startActivityForResult(intent, 0);
			}else if (v.getId() == R.id.btnh_checkin) {
				// The check-in and check-out buttons write the same shared date fields as the
				// label pickers.
				new DatePickerDialog(HotelSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay(mTvCheckInDate);
					}
				}, mYear, mMonth, mDay).show();
			} else if (v.getId() == R.id.btnh_checkout) {
				new DatePickerDialog(HotelSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay(mTvCheckOutDate);
					}
				}, mYear, mMonth, mDay).show();
			} else if (v.getId() == R.id.btn_hotel_query) {
				Intent intent = new Intent(HotelSearchActivity.this, HotelhistoryActivity.class);
				startActivityForResult(intent, 0);
			}else if(v.getId() == R.id.tvh_keyword_star||v.getId() == R.id.btnh_star){
				// List dialog of starArr; choosing an item sets both the text field and starNum.
				new AlertDialog.Builder(HotelSearchActivity.this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(starArr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvh_keyword_star.setText(starArr[which]);
						// Index 0 (no limit) stays 0, and the others are shifted up by one: index
						// 1 gives 2, index 2 gives 3, up to index 4 giving 5.
						if(which ==0){
							starNum=which;
						}else{
							starNum=which+1;
						}
						dialog.dismiss();
					}
				}).show();
			}else if (v.getId() == R.id.btn_add) {
				// Text before the first space is the "yyyy-MM-dd" part written by updateDisplay.
				String checkin_date_value = mTvCheckInDate.getText().toString().split(" ")[0];
				String checkout_date_value = mTvCheckOutDate.getText().toString().split(" ")[0];
				String todayString = DateUtils.getStringByDate(new Date(), "yyyy-MM-dd");
				// Plain string comparison orders these dates correctly only because every value is
				// zero-padded "yyyy-MM-dd". Check-in on today passes; check-out on the check-in day
				// does not.
				if (checkin_date_value.compareTo(todayString) < 0) {
					Toast.makeText(HotelSearchActivity.this, R.string.msg_error_checkin_early_than_today, Toast.LENGTH_SHORT).show();
					return;
				} else if (checkin_date_value.compareTo(checkout_date_value) >= 0) {
					Toast.makeText(HotelSearchActivity.this, R.string.msg_error_checkout_early_than_checkin, Toast.LENGTH_SHORT).show();
					return;
				} else {
					//此处查询逻辑需要判断是按照当前城市还是选择城市方式进行
					if (isCurrCity) {
						// In located mode the coordinates come from HandSignActivity and the city
						// name from the label text.
						if(HandSignActivity.cityLocationInfo == null){
							Toast.makeText(HotelSearchActivity.this, R.string.msg_error_city_not_available, Toast.LENGTH_SHORT).show();
							return;
						}else{
							hotelQueryInfo.setCityLat(HandSignActivity.cityLocationInfo.getLat());
							hotelQueryInfo.setCityLon(HandSignActivity.cityLocationInfo.getLon());
							hotelQueryInfo.setCityName(mTvCity.getText().toString());
						}
					} else {
						if(city == null){
							Toast.makeText(HotelSearchActivity.this, R.string.msg_error_city_not_available, Toast.LENGTH_SHORT).show();
							return;
						}else{
							// In picked-city mode the coordinates are sent empty and only the city
							// name is used.
							hotelQueryInfo.setCityLat("");
							hotelQueryInfo.setCityLon("");
							hotelQueryInfo.setCityName(city.getName());
						}
					}
					// Every field is set again on each submit, so no value from an earlier search
					// carries over on the shared object.
					hotelQueryInfo.setLowPrice(lowPrice);
					hotelQueryInfo.setStar(starNum);
					hotelQueryInfo.setHighPrice(highPrice);
					hotelQueryInfo.setCheckInDate(checkin_date_value);
					hotelQueryInfo.setCheckOutDate(checkout_date_value);
					hotelQueryInfo.setStar(starNum);
					hotelQueryInfo.setKeyword(tvh_keyword_content.getText().toString());
					hotelQueryInfo.setKeyword_street(tvh_keyword_street.getText().toString());
					Intent intent = new Intent(HotelSearchActivity.this, HotelListActivity.class);
					intent.putExtra("HotelQueryInfo", hotelQueryInfo);
					// RESULT_OK is set before the list opens, so the caller receives it even if
					// this screen later closes without another result.
					setResult(RESULT_OK);
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	/**
	 * Runs off the UI thread, and only reaches the views through the handler's messages.
	 */
	class getDomainFromServer implements Runnable {
		public void run() {
			// Without coordinates it still posts 3, and the handler then replaces the name with
			// the choose-city hint.
			if (HandSignActivity.cityLocationInfo != null) {
				cityName = getCurrentCityName(HandSignActivity.cityLocationInfo.getLat(), HandSignActivity.cityLocationInfo.getLon());
				if(cityName != null){
					// Message 100 leaves the label as the current-city hint while still dismissing
					// the progress dialog.
					handler.sendEmptyMessage(3);
				}else{
					handler.sendEmptyMessage(100);
				}
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Created on the UI thread in field initialisation, so handleMessage runs where the views can
	 * be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Thread.currentThread().interrupt();
			// Does nothing once onDestroy has run or after the first message has been handled.
			if(isRunning){
				if (mProDialog != null && mProDialog.isShowing()) {
					mProDialog.dismiss();
				}
				switch (msg.what) {
				case 3:
					mTvCity.setText(cityName);
					break;
				}
				// Without located coordinates the form switches to picked-city mode and shows the
				// extra section that was revealed in onCreate's no-location branch.
				if(HandSignActivity.cityLocationInfo != null){
					isCurrCity = true;
				}else{
					isCurrCity = false;
					mTvCity.setText(R.string.hint_choose_city);
					rlssub.setVisibility(View.VISIBLE);
					vDivision01.setVisibility(View.VISIBLE);
				}
				isRunning = false;
			}
		}
	};
	
	/**
	 * 获取定位城市名称
	 * 
	 * @param lat
	 * @param lon
	 * @return
	 */
	public String getCurrentCityName(String lat, String lon) {
		// Reverse-geocoding request to Constants.URL with "lat,lon" and HotelMapActivity.mapKey,
		// read as JSON.
		String urlCity = Constants.URL + "/location/geocoder?output=json" + "&location=" + lat + "," + lon + "&key=" + HotelMapActivity.mapKey;
		HttpURLConnection conn = HttpUtils.getConnection(urlCity);
		String name = null;
		try {
			String cityJSON = HttpUtils.getJsonFromServer(conn);
			if (cityJSON != null) {
				JSONObject jsonObject = new JSONObject(cityJSON);
				// Only an "OK" status is read, and any other status leaves name null.
				if (jsonObject.get("status").equals("OK")) {
					name = (String) jsonObject.getJSONObject("result").getJSONObject("addressComponent").get("city");
					// Everything from the last "市" on is removed, so a name such as "X市" becomes
					// "X".
					if (name.contains("市")) {
						int index = name.lastIndexOf("市");
						name = name.substring(0, index);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure returns null, so the caller reports it instead of showing a stale name.
		return name;
	}
}
