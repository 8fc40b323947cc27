/*
 * Shows a notice from the serialized NoticeInfo in the "notice" extra, with the same layout and
 * field handling as NoticeAnnounceActivity. It sets the content and title, and sets a time label
 * only from a 14-character effect time.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class NoticePushAnnounceActivity extends BaseActivity {
	
	private TextView tv_notice_time;
	private TextView tv_notice_title;
	private TextView tv_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_announce);
		
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_time);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_content = (TextView) findViewById(R.id.tv_content);

		initTitle(R.string.title_notice);
		
		NoticeInfo notice  = (NoticeInfo) getIntent().getSerializableExtra("notice");

		if(notice != null){
			tv_content.setText(notice.getContent());
			tv_notice_title.setText(notice.getNoticeTitle());
			// Characters 4–5, 6–7, 8–9 and 10–11 are formatted as "AB/CD   EF:GH", e.g.
			// "01234567890123" becomes "45/67   89:01". A null time or a time of any other length
			// leaves the label unchanged.
			if(notice.getEffectTime() != null && notice.getEffectTime().length() == 14){
				tv_notice_time.setText(notice.getEffectTime().substring(4, 6)+"/"+notice.getEffectTime().substring(6, 8)+"   "+notice.getEffectTime().substring(8, 10)+":"+notice.getEffectTime().substring(10, 12));
			}
		}
		
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}

}
