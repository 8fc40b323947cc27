/*
 * Shows one notice taken from an introduction list cached in shared preferences, with an OK button
 * that closes the screen. The "noticecode" extra picks the notice. The cached "intro" JSON is
 * parsed, and the first entry whose code equals it is shown under a heading. The text view is
 * hidden when nothing is cached, parsing fails, or no code matches.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * 信息公告
 */
public class InfoActivity extends BaseActivity {
	private TextView tv_notice;// 信息公告

	private Button btn_ok;
	private String noticeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		Intent intent = getIntent();
		// If the extra is missing, noticeCode is null, no entry's code equals it, and the notice
		// is hidden.
		noticeCode = intent.getStringExtra("noticecode");

		if (tv_notice != null) {
			mSettings=getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
			if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
				IntroduceResponse introResponse = new IntroduceResponse();
				try {
					introResponse.parseResponse(mSettings.getString("intro", ""));
					ArrayList<NoticeInfo> introList = introResponse.getList();
					int i = 0;
					for (; i < introList.size(); i++) {

						if (introList.get(i).getCode().equals(noticeCode)) {
							LogUtil.printInfo(introList.get(i).getContent());
							// The replace acts on the literal backslash-r-backslash-n text stored
							// in the content and turns each pair into a real newline.
							tv_notice.setText("用户须知\n" + introList.get(i).getContent().replace("\\r\\n", "\n"));
							break;
						}
					}

					// i equals the list size only when the loop ended without a match, including
					// when the list is empty.
					if (i == introList.size()) {
						tv_notice.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					tv_notice.setVisibility(View.GONE);
				}
			} else {
				tv_notice.setVisibility(View.GONE);
			}
		}
		// Lets a long notice scroll inside the text view.
		tv_notice.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
