/*
 * Shows a title, a text field and an OK button; pressing OK trims the typed text and finishes with
 * it as the result.
 */
package com.vallanor.impay.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

/**
 * 条形码输入：用户输入条形码后返回 RESULT_OK 和 "barcode"，未读到时为 "-1"
 */
public class ScanActivity extends Activity {

	private EditText mEtBarcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_scan);
		mEtBarcode = (EditText) findViewById(R.id.et_barcode);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String barcode = mEtBarcode.getText().toString().trim();
				Intent data = new Intent();
				// Empty or whitespace-only input trims to "" and is replaced with "-1", so callers
				// never receive an empty barcode. Leaving with Back returns RESULT_CANCELED and no
				// data.
				data.putExtra("barcode", barcode.length() == 0 ? "-1" : barcode);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
