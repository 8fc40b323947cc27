/*
 * Shows the simple real-name layout under its title and nothing more; handleResult is empty, so
 * any network reply reaching this screen is ignored.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class UploadSimpleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_simple);
		this.initTitle(R.string.title_real_name_simple);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

}
