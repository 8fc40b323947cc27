/*
 * Lets the user choose between automatic card reader detection and one of three fixed reader
 * models, keeping both choices in mSettings under "auto_detect" and "device_type". onCreate reads
 * the stored values and shows the model label only while automatic detection is off. A model code
 * is written as soon as a dialog item is picked, while the checkbox state is written only in
 * onDestroy.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class SwiperSettingActivity extends BaseActivity {

	private TextView tv_device_type;
	/**
	 * Picker labels whose index matches the stored codes both when reading and when writing: 0 to
	 * 0x2001, 1 to 0x2002, 2 to 0x2004.
	 */
	private static final String deviceArr[] = { "迷你刷卡器", "键盘刷卡器", "键盘打印刷卡器" };
	private CheckBox check_auto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swiper_setting);
		initTitle(R.string.text_more_swiper);

		check_auto = (CheckBox) findViewById(R.id.checkBox1);
		// With no saved value, automatic detection counts as on, so the model label starts hidden.
		boolean isAuto = mSettings.getBoolean("auto_detect", true);
		check_auto.setChecked(isAuto);

		tv_device_type = (TextView) findViewById(R.id.tv_device_type);
		if (isAuto){
			tv_device_type.setVisibility(View.GONE);
		} else{
			tv_device_type.setVisibility(View.VISIBLE);
		}

		int type = mSettings.getInt("device_type", 0);
		if (type == 0x2001) {
			tv_device_type.setText(deviceArr[0]);
		} else if (type == 0x2002) {
			tv_device_type.setText(deviceArr[1]);
		} else if (type == 0x2004) {
			tv_device_type.setText(deviceArr[2]);
		} else {
			// Any other code, including the default 0 when nothing is saved, falls back to the
			// first label and is written back, so later reads get 0x2001.
			tv_device_type.setText(deviceArr[0]);
			mSettings.edit().putInt("device_type", 0x2001).commit();
		}
		tv_device_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SwiperSettingActivity.this)
						.setTitle(R.string.msg_please_choose)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(deviceArr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tv_device_type.setText(deviceArr[which]);
								dialog.dismiss();

								// The dialog index is turned back into a code; index 0 saves
								// 0x2001, 1 saves 0x2002 and any other index saves 0x2004.
								if (which == 0) {
									mSettings.edit().putInt("device_type", 0x2001).commit();
								} else if (which == 1) {
									mSettings.edit().putInt("device_type", 0x2002).commit();
								} else {
									mSettings.edit().putInt("device_type", 0x2004).commit();
								}
							}
						}).show();
			}
		});

		check_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the label's visibility changes here; the checked state reaches mSettings in
				// onDestroy.
				if (isChecked) {
					tv_device_type.setVisibility(View.GONE);
				} else {
					tv_device_type.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

	@Override
	protected void onDestroy() {
		// Saves the checkbox state when the screen closes, so reopening it shows the last choice.
		mSettings.edit().putBoolean("auto_detect", check_auto.isChecked()).commit();
		super.onDestroy();
	}
}
