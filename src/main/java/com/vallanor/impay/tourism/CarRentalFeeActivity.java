/*
 * Reads the pay info and the car model from the intent extras and fills in the car name and a
 * formatted fee line.
 */
package com.vallanor.impay.tourism;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.xinfutong.R;

/**
 * 租车费用明细：车型的单价、服务费、夜间费和超公里费
 */
public class CarRentalFeeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_rental_fee);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_car_rental_fee);
		PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		CarRental cr = (CarRental) getIntent().getSerializableExtra("carRental");
		// If either extra is missing, only the title is set.
		if (payInfo != null && cr != null) {
			// Hourly mode is detected by comparing the stored use-car mode with the localized
			// button label, so it works only while those two strings match exactly.
			boolean hours = getString(R.string.button_hours_rental).equals(payInfo.getCarRentalEx().getUseCarMode());
			((TextView) findViewById(R.id.tvcs_name)).setText(cr.getCarName());
			((TextView) findViewById(R.id.tv_fee_detail)).setText(getString(R.string.text_car_rental_fee,
					hours ? cr.getHoursPrice() + "/" + getString(R.string.text_hour) : cr.getDayPrice() + "/" + getString(R.string.text_day),
					payInfo.getCarRentalEx().getHours(), cr.getDriverServiceFee(), hours ? cr.getNightPrice() : "0",
					cr.getOverDistancePrice()));
		}
	}
}
