/*
 * Shows the train notice text from a raw resource. onCreate reads the resource one byte at a time
 * into a growing buffer, decodes the bytes as UTF-8, turns CRLF line breaks into LF and puts the
 * result in the TextView.
 */
package com.vallanor.impay.train;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class TrainProtocolActivity extends BaseActivity {

	private TextView mTvProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		initTitle(R.string.title_train_protocol);
		
		mTvProtocol=(TextView) findViewById(R.id.tv_protocol);
		
		
		InputStream is = getResources().openRawResource(R.raw.train_notice);
		// 8192 is only the starting capacity; the buffer grows as bytes are appended.
		ByteArrayBuffer bb = new ByteArrayBuffer(8192);  
		int current=0;
		try {
			while((current=is.read())!=-1){
			    bb.append(current);  
			}
		} catch (IOException e) {
			// On a read error, the bytes read so far are still decoded and shown.
			e.printStackTrace();
		} 
		
		LogUtil.printInfo(EncodingUtils.getString(bb.toByteArray(), "UTF8"));
		mTvProtocol.setText(EncodingUtils.getString(bb.toByteArray(), "UTF8").replaceAll("\r\n", "\n"));
		
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

}
