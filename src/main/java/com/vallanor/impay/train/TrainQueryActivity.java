/*
 * Runs a train-ticket search screen. The user picks departure and arrival cities through a city
 * chooser whose answer comes back in onActivityResult, a date from a picker held between today and
 * lastTime, a time slot and a train type. Search checks the input, saves the city pair in the
 * TrainHistory setting, queues the request values and starts a GetTrainNumberInfo call.
 * handleResult then parses the JSON reply and hands it, with the search choices, to
 * TrainInfoActivity. The click listener, onActivityResult and handleResult share state through
 * fields such as nQueryType, timeQuanrtum, trainType and departure_date_value.
 */
package com.vallanor.impay.train;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class TrainQueryActivity extends BaseActivity {
//查询页面
	private Button mBtnExchange;
	private Button mBtnHistory;
	private Button mBtnTrainQuery;
	private Button mBtnTrainProtocol;
	private Button mBtnOrder;

	private Button mBtnTrainType;
	private Button mBtnDepartCity;
	private Button mBtnArrivalCity;
	private Button mBtnDepartTime;
	private Button mBtnDepartTimeQuanrtum;

	private EditText tv_depart_city;
	private EditText tv_arrive_city;
	private TextView tv_depart_time;
	private TextView tv_depart_time_quantum;
	private TextView tv_train_type;
	
	/**
	 * Date part of the search, as yyyy-MM-dd, set on each search press and later passed on by
	 * handleResult.
	 */
	private String departure_date_value;

	/**
	 * Labels shown in the train-type dialog; index 0, 1, 2 map to trainType "G|D", "G" and "D".
	 */
	private final String[] trainTypeArr = { "全部", "G(高铁)", "D(动车)" };
	private final String[] trainTimeQuanrtum = { "00:00-24:00(整天)",
			"00:00-06:00(早晨)", "06:00-12:00(上午)", "12:00-18:00(下午)", "18:00-24:00(晚上)" };

	/**
	 * Values sent for the slot, matched index for index with the labels in trainTimeQuanrtum;
	 * timeQuanrtum selects from both.
	 */
	private final String[] trainTimeQuanrtum1 = { "00:00-24:00", "00:00-06:00",
			"06:00-12:00", "12:00-18:00", "18:00-24:00" };
	
	/**
	 * Sent as trainType; "G|D" is the value for the first (all) choice.
	 */
	private String trainType = "G|D";       
	/**
	 * Latest date the picker accepts; later picks are clamped to it.
	 */
	private Date lastTime;
	private Date today;
	private final View dateView = null;

	/**
	 * Which city field opened the chooser: 2 for departure, 1 for arrival, read back in
	 * onActivityResult.
	 */
	private int nQueryType = 0;
	/**
	 * Picker fields: mMonth is zero-based as in Calendar, so updateDisplay adds one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int timeQuanrtum = 0;

	Calendar calendar;
	LayoutInflater layoutInflater;

	@SuppressLint("NewApi")
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_train_search:
				// The field shows "yyyy-MM-dd weekday", so the text before the first space is the
				// date.
				departure_date_value = tv_depart_time.getText().toString()
						.split(" ")[0];
				String departure_city_value = tv_depart_city.getText()
						.toString();
				String arrival_city_value = tv_arrive_city.getText().toString();

				// Checked before the empty checks, so two empty cities get this error, not the
				// "choose a city" one.
				if (departure_city_value.equals(arrival_city_value)) {
					new AlertDialog.Builder(TrainQueryActivity.this)
							.setTitle("提示信息")
							.setMessage("错误：出发城市与到达城市不能是同一个城市!")
							.setPositiveButton("确定", null).show();
					break;
				}
				if (tv_depart_city.getText().toString().equals(""))
					new AlertDialog.Builder(TrainQueryActivity.this)
							.setTitle("提示信息")
							.setMessage("请选择出发城市!")
							.setPositiveButton("确定", null).show();
				else if (tv_arrive_city.getText().toString().equals(""))
					new AlertDialog.Builder(TrainQueryActivity.this)
							.setTitle("提示信息")
							.setMessage("请选择到达城市!")
							.setPositiveButton("确定", null).show();
				else {
					// History is saved before the date checks, so a pair is stored even when the
					// date is then rejected.
					String value = isExists(
							mSettings.getString("TrainHistory", ""),
							tv_depart_city.getText().toString(),
							tv_arrive_city.getText().toString());
					mSettings.edit().putString("TrainHistory", value).commit();

					String todayString = DateUtils.getStringByDate(new Date(),
							"yyyy-MM-dd");

					// Fixed-width yyyy-MM-dd strings sort like dates, so a plain string compare
					// finds days before today.
					if (departure_date_value.compareTo(todayString) < 0) {
						new AlertDialog.Builder(TrainQueryActivity.this)
								.setTitle("提示信息")
								.setMessage("错误：出发时间不能早于今天!")
								.setPositiveButton("确定", null).show();
					} else {
						Date d1 = null, d2 = null;
						try {
							d1 = DateUtils.parseDate(
									departure_date_value, "yyyy-MM-dd");
							d2 = DateUtils.parseDate(todayString,
									"yyyy-MM-dd");
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						// Dates more than 19 days after today are refused; if either parse failed
						// a null goes to getIntervalDays.
						if (DateUtils.getIntervalDays(d2, d1) > 19) {
							new AlertDialog.Builder(TrainQueryActivity.this)
									.setTitle("提示信息").setMessage("错误：火车票预售期19天!")
									.setPositiveButton("确定", null).show();
						} else {
							payInfo.setDoAction("GetTrainNumberInfo");
							try {
								// City names are URL-encoded as UTF-8 before being queued.
								AddHashMap("outCity", URLEncoder.encode(
										tv_depart_city.getText().toString(),
										"UTF-8"));
								AddHashMap("arrCity", URLEncoder.encode(
										tv_arrive_city.getText().toString(),
										"UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// For a search on today, setTime narrows the slot to start three hours
							// from now; when that leaves nothing it falls back to the whole chosen
							// slot.
							if (departure_date_value.compareTo(todayString) == 0
									&& !setTime().equals(""))
								AddHashMap("timeQuantum", setTime());
							else
								AddHashMap("timeQuantum",
										trainTimeQuanrtum1[timeQuanrtum]);
							AddHashMap("mobileNo", payInfo.getPhoneNum()); 
							AddHashMap("outDate",
									departure_date_value.toString());
							AddHashMap("trainType", trainType);
							AddHashMap("page", "");
							AddHashMap("trainNo", "");

							startAction(getResources().getString(
									R.string.msg_wait_to_load), false);

						}
					}
				}
				break;
			case R.id.btn_train_exch:
				String temp = tv_depart_city.getText().toString();
				tv_depart_city.setText(tv_arrive_city.getText().toString());
				tv_arrive_city.setText(temp);

				break;
			case R.id.tvtq_depart_city_content:
				// Recorded so onActivityResult knows which field gets the chosen city.
				nQueryType = 2;
				Intent intentCity = new Intent(TrainQueryActivity.this,
						TrainChooseCityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("cityType", 2);
				intentCity.putExtras(bundle);
				startActivityForResult(intentCity, 0);
				break;
			case R.id.tvtq_arrive_city_content:
				nQueryType = 1;
				Intent intentCity1 = new Intent(TrainQueryActivity.this,
						TrainChooseCityActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("cityType", 1);
				intentCity1.putExtras(bundle1);
				startActivityForResult(intentCity1, 0);
				break;
			case R.id.tvtq_depart_time_content:
				new DatePickerDialog(TrainQueryActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The deprecated Date constructor takes years since 1900, hence
								// the subtraction.
								Date d = new Date(year - 1900, monthOfYear,
										dayOfMonth);

								// A pick not after today snaps to today's fields and one past
								// lastTime snaps to lastTime, so the shown date stays in range.
								if (DateUtils.getIntervalDays(today, d) <= 0) {
									mYear = today.getYear() + 1900;
									mMonth = today.getMonth();
									mDay = today.getDate();
								} else if (DateUtils
										.getIntervalDays(lastTime, d) > 0) {
									mYear = lastTime.getYear() + 1900;
									mMonth = lastTime.getMonth();
									mDay = lastTime.getDate();
								} else {
									mYear = year;
									mMonth = monthOfYear;
									mDay = dayOfMonth;
								}
								updateDisplay(tv_depart_time);
							}
						}, mYear, mMonth, mDay).show();

				break;
			case R.id.tvtq_depart_time_quantum:

				new AlertDialog.Builder(TrainQueryActivity.this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(trainTimeQuanrtum,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										tv_depart_time_quantum
												.setText(trainTimeQuanrtum[which]);

										// Kept as an index so the same position is read from
										// trainTimeQuanrtum1 when the request is built.
										timeQuanrtum = which;
										dialog.dismiss();
									}
								}).show();
				break;

			case R.id.tvtq_train_type_content:
				new AlertDialog.Builder(TrainQueryActivity.this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(trainTypeArr,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										tv_train_type
												.setText(trainTypeArr[which]);
										if (which == 0) {
											trainType = "G|D";
										} else if (which == 1) {
											trainType = "G";
										} else {
											trainType = "D";
										}

										dialog.dismiss();
									}
								}).show();
				break;

			case R.id.btn_train_protocol:
				Intent it = new Intent(TrainQueryActivity.this,TrainProtocolActivity.class);
				startActivity(it);
				break;

			case R.id.btn_train_order:
				Intent intent = new Intent(TrainQueryActivity.this,TrainOrderListActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_train_query:
				Intent i = new Intent(TrainQueryActivity.this,TrainQueryHistoryActivity.class);
				startActivityForResult(i, 0);
				break;
			}
		}
	};

	/**
	 * 页面返回及跳转处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = null;
			if (data != null) {
				bundle = data.getExtras();
				// The name is shown and the city code is kept as the view's tag.
				if (nQueryType == 2) {
					tv_depart_city.setText(bundle
							.getString("departureCityName"));
					tv_depart_city.setTag(bundle
							.getString("departureCityCode"));
				} else if (nQueryType == 1) {
					tv_arrive_city.setText(bundle
							.getString("arrivalCityName"));
					tv_arrive_city.setTag(bundle
							.getString("arrivalCityCode"));
				}
				// "arr" and "dep" extras, when present, overwrite the city text whatever
				// nQueryType is.
				if (bundle.getString("arr") != null) {
					tv_arrive_city.setText(bundle
							.getString("arr"));
				}
				if (bundle.getString("dep") != null) {
					tv_depart_city.setText(bundle
							.getString("dep"));
				}
			}
			break;
		// Result code 128 closes this screen; it then falls into default, which only breaks.
		case 128:
			finish();
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainquery);

		initTitle(R.string.title_train);

		initNetwork();

		initNotice(Constants.INTRO_CODE_TRAIN);

		mBtnExchange = (Button) findViewById(R.id.btn_train_exch);
		mBtnHistory = (Button) findViewById(R.id.btn_train_query);
		mBtnTrainQuery = (Button) findViewById(R.id.btn_train_search);

		mBtnTrainQuery.setOnClickListener(onClickListener);
		mBtnExchange.setOnClickListener(onClickListener);
		mBtnHistory.setOnClickListener(onClickListener);

		// 订单页面
		findViewById(R.id.btn_train_order).setOnClickListener(
				onClickListener);

		mBtnHistory.setText(R.string.button_query_history);

		this.tv_depart_city = (EditText) findViewById(R.id.tvtq_depart_city_content);
		this.tv_depart_city.setOnClickListener(onClickListener);

		this.tv_arrive_city = (EditText) findViewById(R.id.tvtq_arrive_city_content);
		this.tv_arrive_city.setOnClickListener(onClickListener);

		this.tv_depart_time = (TextView) findViewById(R.id.tvtq_depart_time_content);
		this.tv_depart_time.setOnClickListener(onClickListener);
		this.tv_depart_time_quantum = (TextView) findViewById(R.id.tvtq_depart_time_quantum);
		this.tv_depart_time_quantum.setOnClickListener(onClickListener);
		this.tv_train_type = (TextView) findViewById(R.id.tvtq_train_type_content);
		this.tv_train_type.setOnClickListener(onClickListener);
		
		this.mBtnTrainProtocol = (Button) findViewById(R.id.btn_train_protocol);
		this.mBtnTrainProtocol.setOnClickListener(onClickListener);

		initUI();
	}

	protected void onDestroy() {
		clear();
		// Drops the listener reference as the screen is destroyed.
		this.onClickListener = null;
		// 执行Activity销毁动作
		super.onDestroy();
	}

	private void initUI() {
		tv_depart_city.setText("上海");
		tv_arrive_city.setText("北京");
		tv_depart_time_quantum.setText(trainTimeQuanrtum[0]);

		// Picker starts on tomorrow, built from a calendar moved one day ahead.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DATE);

		// lastTime is DateUtils.addDay applied with 18 to today's calendar, and serves as the
		// picker's upper clamp.
		lastTime = DateUtils.addDay(DateUtils.getCalendar(new Date()), 18);
		today = new Date();
		updateDisplay(this.tv_depart_time);
	}

	private void updateDisplay(TextView displayView) {
		// Month and day are padded to two digits, so month index 2 and day 5 give "-03-05",
		// keeping the text fixed-width for the string compares done on search.
		String strMonth = Integer.toString(mMonth + 1);
		if (strMonth.length() == 1) {
			strMonth = "0";
			strMonth += Integer.toString(mMonth + 1);
		}
		String strDay = Integer.toString(mDay);
		if (strDay.length() == 1) {
			strDay = "0";
			strDay += Integer.toString(mDay);
		}
		String strDate = mYear + "-" + strMonth + "-" + strDay;
		// The weekday is appended after a space; the search handler splits it off again.
		strDate += " " + DateUtils.getWeek(strDate);
		displayView.setText(strDate);
	}

	/**
	 * Returns "HH:mm" three hours from now (at most the slot end) plus the rest of the chosen slot, or "" when that time
	 * is not after the slot start. At 10:20 with slot "00:00-24:00" it gives "13:20-24:00"; at
	 * 01:00 with slot "06:00-12:00", "04:00" is earlier, so "".
	 */
	private String setTime() {
		String result = "";
		int hours = new Date().getHours();
		int year = new Date().getYear();
		int month = new Date().getMonth();
		int min = new Date().getMinutes();
		int date = new Date().getDate();
		// Three hours are added before formatting; the Date constructor rolls hours past 23 into
		// the next day, so the hours >= 24 test catches that case.
		hours += 3;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String formattedTime = sdf.format(new Date(year, month, date, hours,
				min));
		// Characters from index 6 on are the slot end, e.g. "24:00" from "00:00-24:00".
		String slotEnd = trainTimeQuanrtum1[timeQuanrtum].substring(6);
		if (hours >= 24 || formattedTime.compareTo(slotEnd) > 0)
			formattedTime = slotEnd;
		if (formattedTime.compareTo(trainTimeQuanrtum1[timeQuanrtum].substring(
				0, 5)) > 0) {
			result += formattedTime
					+ trainTimeQuanrtum1[timeQuanrtum].substring(5,
							trainTimeQuanrtum1[timeQuanrtum].length());
		}

		return result;
	}

	/**
	 * Acts only on a JSON reply to GetTrainNumberInfo; if parsing throws, the trace is printed and
	 * whatever the response holds is still passed on.
	 */
	protected void handleResult(EpaymentXMLData result) {
		if (result.getJSONData() != null
				&& payInfo.getDoAction().equals("GetTrainNumberInfo")) {
			BaseInfo temp = new BaseInfo();
			TrainInfoResponse response = new TrainInfoResponse();
			try {
				response.parseResponse(result.getJSONData());
			} catch (org.json.simple.parser.ParseException e) {
				e.printStackTrace();
			}
			temp = response.getBaseInfo();
			Intent intent = new Intent(TrainQueryActivity.this,
					TrainInfoActivity.class);
			Bundle bundle = new Bundle();
			// The search choices travel with the reply so TrainInfoActivity has the date, slot,
			// type and both cities.
			bundle.putSerializable("trainInfo", temp);
			bundle.putString("trainBookDate", tv_depart_time.getText()
					.toString());
			bundle.putString("departure_date_value", departure_date_value);
			bundle.putString("trainType", trainType);
			bundle.putString("trainTimeQuanrtum",
					trainTimeQuanrtum1[timeQuanrtum]);

			bundle.putString("depCity", tv_depart_city.getText().toString());
			bundle.putString("arrCity", tv_arrive_city.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Returns history with "departure-arrival" appended as a comma-separated entry, or history
	 * unchanged when a city is empty or the pair is already present (compared after trimming).
	 * With history "A-B" and cities C and D it returns "A-B,C-D"; with empty history it returns
	 * "C-D".
	 */
	private String isExists(String history, String cityNameD, String cityNameA) {
		String result = "";
		if (StringUtils.isBlank(cityNameD) || StringUtils.isEmpty(cityNameA)) {
			return history;
		} else {
			if (!StringUtils.isBlank(history)) {
				String[] strArr = history.split(",");

				for (String str : strArr) {
					if ((cityNameD + "-" + cityNameA).trim().equals(
							str.trim())) {
						return history;
					}
				}
				result = history + "," + cityNameD + "-" + cityNameA;
			} else {
				result = cityNameD + "-" + cityNameA;
			}
		}
		return result;
	}
}
