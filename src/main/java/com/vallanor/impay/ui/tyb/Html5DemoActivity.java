/*
 * Opens a bundled HTML5 page from the app's assets in a JavaScript-enabled web view and exposes a
 * Console object to its scripts as "console". The activity registers itself as BaseActivity's
 * shared static context on create and on every resume.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

public class Html5DemoActivity extends DroidBaseActivity {
	WebView webView;
	private Button btnAdd;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in onResume so the shared static context points at this screen whenever it
        // returns to the foreground.
        BaseActivity.acticityContext=this;
        
        super.loadUrl("file:///android_asset/web/www/apps/demohtml5/www/remotehtml/index.html");
        String chr = null;
		LogUtil.printInfo("HTML5 demo: " + chr);
        
        appView.getSettings().setJavaScriptEnabled(true);
        
        // Page scripts reach the Console object's exposed methods under the JavaScript name
        // "console".
        appView.addJavascriptInterface(new Console(), "console");
    }

	@Override
	public void initTitle(String title) {
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

	@Override
	protected void onResume(){
		BaseActivity.acticityContext = this;
		super.onResume();
	}
	
}
