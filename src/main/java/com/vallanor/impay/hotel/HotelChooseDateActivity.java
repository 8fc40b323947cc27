/*
 * Lets the user pick check-in and check-out dates for the hotel passed in the intent's "hotel"
 * extra, and returns that hotel with the new dates and RESULT_OK. Date pickers open from the two
 * text views, from the two rows and from the two buttons. All of them read and write the same
 * mYear/mMonth/mDay fields, so each picker opens on the last date chosen in either one.
 * updateDisplay writes a chosen date as zero-padded year-month-day text followed by a space and a
 * weekday part. The OK button later recovers the date part from that text and compares it as a
 * string.
 */
package com.vallanor.impay.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class HotelChooseDateActivity extends Activity {

	/**
	 * Shared picker state; mMonth is zero-based, as Calendar.MONTH and DatePickerDialog use it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView mTvCheckIn;
	private TextView mTvCheckOut;
	private Button mBtnOK;
	
	private Button mBtnIn;
	private Button mBtnOut;
	private RelativeLayout mRlCheckIn;
	private RelativeLayout mRlCheckOut;
	
	private ButtonOnClickListener listener_btn;
	private ProgressDialog mProDialog = null;
	
	private Hotel hotel;
	
	private Thread thread;
	private boolean isSearching = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_choose_date);
		// Points the shared static context at this screen; onResume sets it again so it follows
		// the screen in front.
		BaseActivity.acticityContext = this;
		listener_btn = new ButtonOnClickListener();
		mTvCheckIn = (TextView) findViewById(R.id.tvh_checkin_content);
		mTvCheckOut = (TextView) findViewById(R.id.tvh_checkout_content);
		mRlCheckIn = (RelativeLayout)findViewById(R.id.rlssub01);
		mRlCheckOut = (RelativeLayout)findViewById(R.id.rlssub02);
		mBtnOK = (Button)findViewById(R.id.btn_ok);
		mBtnIn = (Button)findViewById(R.id.btn_checkin);
		mBtnOut = (Button)findViewById(R.id.btn_checkout);

		mRlCheckIn.setOnClickListener(listener_btn);
		mRlCheckOut.setOnClickListener(listener_btn);
		mBtnOK.setOnClickListener(listener_btn);
		mBtnIn.setOnClickListener(listener_btn);
		mBtnOut.setOnClickListener(listener_btn);

		// Pickers default to tomorrow; Calendar.add rolls over month and year ends, so the last
		// day of a year becomes the first of the next.
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// 点击日期文本时弹出日期选择框
		alertDateDialog(mTvCheckIn);
		alertDateDialog(mTvCheckOut);
		
		// When a hotel is passed, its stored texts replace the labels, but the picker fields keep
		// tomorrow's date, so the first picker still opens on tomorrow.
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		if(hotel != null){
			mTvCheckIn.setText(hotel.getIdate());
			mTvCheckOut.setText(hotel.getOdate());
		}

	}
	
	/**
	 * Pads month and day to two digits, e.g. month index 2 and day 5 become "03" and "05", so the
	 * text sorts in date order as a plain string.
	 */
	private void updateDisplay(TextView tv) {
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
		// The weekday part follows a single space; the OK handler splits on that space to get the
		// bare date back.
		strDate+=" "+DateUtils.getWeek(strDate);
		tv.setText(strDate);
	}

	// 日期监听器
	private void alertDateDialog(final TextView tv) {
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// new 出一个DatePickerDialog实例
				// 并设置初始化日期，使用上次选择的日期
				DatePickerDialog dpd = new DatePickerDialog(
						HotelChooseDateActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							// 日期改变的监听器
							// params：view:该事件关联的组件
							// params：year:当前选择的年
							// params：monthOfYear:当前选择的月
							// params：dayOfMonth:当前选择的日
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Overwrites the shared fields, so the other date's picker will
								// next open on this date as well.
								mYear = year;
								mMonth = monthOfYear;
								mDay = dayOfMonth;
								updateDisplay(tv);
							}

						}, mYear, mMonth, mDay);

				dpd.show();

			}
		});
	}
	
	@Override
	protected void onResume() {
		BaseActivity.acticityContext = this;
		super.onResume();
	}

	class ButtonOnClickListener implements View.OnClickListener {

		public void onClick(View view) {
			// The check-in row and button share one branch, and so do the check-out pair; each
			// picker writes into its own text view.
			if (view.getId() == R.id.rlssub01 || view.getId() == R.id.btn_checkin) {
				DatePickerDialog dpd = new DatePickerDialog(
						HotelChooseDateActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							// 日期改变的监听器
							// params：view:该事件关联的组件
							// params：year:当前选择的年
							// params：monthOfYear:当前选择的月
							// params：dayOfMonth:当前选择的日
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mYear = year;
								mMonth = monthOfYear;
								mDay = dayOfMonth;
								updateDisplay(mTvCheckIn);
							}

						}, mYear, mMonth, mDay);

				dpd.show();
			}else if (view.getId() == R.id.rlssub02 || view.getId() == R.id.btn_checkout) {
				DatePickerDialog dpd = new DatePickerDialog(
						HotelChooseDateActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							// 日期改变的监听器
							// params：view:该事件关联的组件
							// params：year:当前选择的年
							// params：monthOfYear:当前选择的月
							// params：dayOfMonth:当前选择的日
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mYear = year;
								mMonth = monthOfYear;
								mDay = dayOfMonth;
								updateDisplay(mTvCheckOut);
							}

						}, mYear, mMonth, mDay);

				dpd.show();
			}else if(view.getId() == R.id.btn_ok){
				// Keeps the text before the first space; an empty label yields "", which sorts
				// before today and fails the first check.
				String checkin_date_value = mTvCheckIn.getText().toString().split(" ")[0];
				String checkout_date_value = mTvCheckOut.getText().toString().split(" ")[0];
				String todayString = DateUtils.getStringByDate(new Date(), "yyyy-MM-dd");
				// String comparison matches date order only because both sides are zero-padded
				// year-month-day text in the same format.
				if(checkin_date_value.compareTo(todayString)<0){
					Toast.makeText(HotelChooseDateActivity.this, R.string.msg_error_checkin_early_than_today, Toast.LENGTH_SHORT).show();

				}else if(checkin_date_value.compareTo(checkout_date_value)>=0){
					Toast.makeText(HotelChooseDateActivity.this, R.string.msg_error_checkout_early_than_checkin, Toast.LENGTH_SHORT).show();

				}else if(hotel != null){
					// Stores the full label text, weekday part included, not the trimmed values
					// that were compared.
					hotel.setIdate(mTvCheckIn.getText().toString());
					hotel.setOdate(mTvCheckOut.getText().toString());
					// Returns the launching intent itself, with the "hotel" extra replaced by the
					// updated object.
					setResult(RESULT_OK, getIntent().putExtra("hotel", hotel));
					finish();
				}
			}

		}
	}
	
	class GetHotelRoomListHandler implements Runnable {
		public void run() {
		}
	}
}
