/*
 * Shows the notice text passed in the "notice" extra. Two-character escape sequences backslash-r
 * and backslash-n become real line breaks, and the view is filled before super.onCreate runs.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.apache.commons.lang.StringUtils;

public class NoticeActivity extends BaseActivity {
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.protocol);
		initTitle(R.string.button_user_notice);
		
		String noticeStr = getIntent().getStringExtra("notice");
		
		if(!StringUtils.isBlank(noticeStr)) {
			// Blank or null text is left as it is, and a null text shows as an empty view.
			noticeStr =noticeStr.replace("\\r\\n", "\r\n");
		}
		
		TextView tvNotice = (TextView) findViewById(R.id.tv_protocol);
		tvNotice.setText(noticeStr);
		
		super.onCreate(savedInstanceState);
	}
}
