/*
 * Shows one of two bundled raw texts, chosen by the title resource id in the intent's title extra.
 * title_protocol selects the protocol text; any other value, including the default 0, selects the
 * introduce text. The bytes are decoded as UTF-8, CRLF is turned into LF, and the result is used
 * as a MessageFormat pattern. Its placeholders receive the app name plus two more strings that
 * depend on which text is shown.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class RegisterProtocolActivity extends BaseActivity {

	private TextView mTvProtocol;
	private int curType = 0;// 当前显示的文本类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		int title = getIntent().getIntExtra("title", 0);
		initTitle(title);
		mTvProtocol = (TextView) findViewById(R.id.tv_protocol);
		InputStream is = null;
		if (title == R.string.title_protocol) {// 协议
			curType = R.raw.protocol;
			is = getResources().openRawResource(R.raw.protocol);
		} else { // 电子签约使用说明
			curType = R.raw.introduce;
			is = getResources().openRawResource(R.raw.introduce);
		}
		// Bytes are read one at a time. The 8192 capacity is only a starting size, since the
		// buffer grows, and on an IOException the bytes read so far are still shown.
		ByteArrayBuffer baf = new ByteArrayBuffer(8192);
		int current = 0;
		try {
			while ((current = is.read()) != -1) {
				baf.append(current);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.printInfo(EncodingUtils.getString(baf.toByteArray(), "UTF8"));
		String protocolStr = EncodingUtils
				.getString(baf.toByteArray(), "UTF8").replaceAll("\r\n", "\n");
		if(curType == R.raw.protocol){
			mTvProtocol.setText(MessageFormat.format(protocolStr,
					getResources().getString(R.string.app_name),
					getResources().getString(R.string.company),
					getResources().getString(R.string.company_short)));
		}else{
			mTvProtocol.setText(MessageFormat.format(protocolStr,
					getResources().getString(R.string.app_name),
					getResources().getString(R.string.email),
					getResources().getString(R.string.website)));
		}
		
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

}
