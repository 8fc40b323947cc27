/*
 * Shows a lottery page bundled in the app's assets inside the inherited appView, with JavaScript
 * enabled and a Console object exposed to page scripts under the name console.
 */
package com.vallanor.impay.ui.tyb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.xml.EpaymentXMLData;

public class LotteryTicketActivity extends DroidBaseActivity{
	private Button btnAdd;
	WebView webView;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Also set in onResume, so BaseActivity.acticityContext points at this activity again
		// whenever it returns to the foreground.
		BaseActivity.acticityContext=this;
		super.loadUrl("file:///android_asset/web/www/apps/lottery/www/demo/index-alipay-native.html" );
		appView.getSettings().setJavaScriptEnabled(true);
		appView.addJavascriptInterface(new Console(),"console" );
		}

	@Override
	public void initTitle(String s){
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData)
	{

		
	}

	@Override
	protected void onResume() {
		BaseActivity.acticityContext=this;
		super.onResume();
	}

}
