/*
 * Stand-in for Apache Cordova 2.x (org.apache.cordova.DroidGap), which no registry serves: an Activity that shows
 * the page in a WebView below the views the app adds to root, creates the plugins that res/xml/config names and
 * routes the page's cordova.exec(success, fail, service, action, args) calls to them. When a page has loaded it
 * gets the small cordova object (exec, define, require) and the deviceready event; results reach the page's
 * callbacks through cordova.callbackFromNative.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class DroidGap extends Activity implements CordovaInterface {

	private static final String CORDOVA_JS = "(function(){if(window.cordova)return;var calls={},modules={},n=0;"
			+ "window.cordova={exec:function(ok,fail,service,action,args){var id=service+(n++);calls[id]={ok:ok,fail:fail};"
			+ "_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
			+ "callbackFromNative:function(id,ok,message){var c=calls[id];if(!c)return;delete calls[id];var f=ok?c.ok:c.fail;if(f)f(message);},"
			+ "define:function(name,factory){var m={exports:{}};factory(cordova.require,m.exports,m);modules[name]=m.exports;},"
			+ "require:function(name){return modules[name];}};"
			+ "var e=document.createEvent('Events');e.initEvent('deviceready',false,false);document.dispatchEvent(e);})();";

	protected LinearLayout root;
	protected WebView appView;

	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	private CordovaPlugin activityResultCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		setContentView(root);
		loadPlugins();
	}

	public void loadUrl(String url) {
		if (appView == null) {
			appView = new WebView(this);
			appView.getSettings().setJavaScriptEnabled(true);
			appView.addJavascriptInterface(new Bridge(), "_cordovaNative");
			appView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String page) {
					view.loadUrl("javascript:" + CORDOVA_JS);
				}
			});
			root.addView(appView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		appView.loadUrl(url);
	}

	/** Runs script in the page, from any thread. */
	public void sendJavascript(final String script) {
		runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl("javascript:" + script);
			}
		});
	}

	/** What the page's cordova.exec calls: service is a plugin name of res/xml/config, args a JSON array. */
	public class Bridge {
		@JavascriptInterface
		public void exec(final String service, final String action, final String callbackId, final String args) {
			runOnUiThread(new Runnable() {
				public void run() {
					CallbackContext callback = new CallbackContext(callbackId, DroidGap.this);
					CordovaPlugin plugin = plugins.get(service);
					try {
						// An unknown service or action reaches the page's error function with this
						// text; Cordova answers with its class-not-found or invalid-action status
						// instead.
						if (plugin == null || !plugin.execute(action, args, callback)) {
							callback.error("no action " + service + "." + action);
						}
					} catch (Exception e) {
						callback.error(String.valueOf(e.getMessage()));
					}
				}
			});
		}
	}

	/** res/xml/config: <plugins><plugin name="Service" value="plugin class"/></plugins>. */
	private void loadPlugins() {
		int id = getResources().getIdentifier("config", "xml", getPackageName());
		if (id == 0) {
			return;
		}
		try {
			XmlResourceParser xml = getResources().getXml(id);
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					CordovaPlugin plugin = (CordovaPlugin) Class.forName(xml.getAttributeValue(null, "value")).newInstance();
					// Cordova sets this through initialize(cordova, webView); this stub only sets
					// the field, and plugins get no webView.
					plugin.cordova = this;
					plugins.put(xml.getAttributeValue(null, "name"), plugin);
				}
			}
			xml.close();
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/config", e);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
