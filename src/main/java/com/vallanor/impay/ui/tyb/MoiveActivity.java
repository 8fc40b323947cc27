/*
 * Exposes a static handler bound to the main looper. It shows the String in each message's obj as
 * a long toast, using the application context, so any thread can post to it without an activity
 * reference.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 电影购票：影票支付成功后，付款页把刷卡器的打印信息（影票凭证）交给 handler 显示
 */
public class MoiveActivity extends BaseActivity {

	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// obj must be a String, or the cast fails.
			Toast.makeText(JfpalApplication.context, (String) msg.obj, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
