/*
 * Shows a date picker and a 24-hour time picker. On OK it formats both into one string and
 * finishes with RESULT_OK.
 */
package com.vallanor.impay.tourism;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vallanor.impay.ui.xinfutong.R;

/**
 * 租车用车时间选择页：返回"date"，格式为yyyy-MM-dd HH:mm
 */
public class CarRentalDepartureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_rental_departure);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_car_rental_departure);
		final DatePicker datePicker = (DatePicker) findViewById(R.id.dp_date);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.tp_time);
		// In 24-hour mode getCurrentHour gives 0–23, which matches the HH field of the format.
		timePicker.setIs24HourView(true);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based, so the first month (index 0) becomes "01".
				// Padding turns hour 9 and minute 5 into "09:05".
				String date = String.format("%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				setResult(RESULT_OK, new Intent().putExtra("date", date));
				finish();
			}
		});
	}
}
