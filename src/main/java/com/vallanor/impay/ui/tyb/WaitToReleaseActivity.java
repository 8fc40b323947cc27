/*
 * Shows the wait_for_release layout under a title taken from the intent extra named title.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class WaitToReleaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and title are set before the base class onCreate runs.
		setContentView(R.layout.wait_for_release);
		String title = getIntent().getStringExtra("title");
		initTitle(title);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}
}
