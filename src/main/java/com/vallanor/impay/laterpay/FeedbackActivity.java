/*
 * Shows a remote feedback page in a WebView and links it to the app through a JavaScript bridge
 * named yjpay. onCreate sets up the WebView, builds a JSON object with the city, the bound phone
 * number and a network label, registers the bridge and loads the page under Constants.URL. When
 * the page calls getUserInfo, that JSON is passed back through the page's getUserInfoBack, but
 * only while the current page's host matches the host of Constants.URL. The static handler and
 * webView let other code push an order status into the page. The back key walks the WebView
 * history first.
 */
package com.vallanor.impay.laterpay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	/**
	 * Static so the static handler can reach it; it is null until onCreate assigns it, and a later
	 * instance of this activity replaces it.
	 */
	public static WebView webView;
	private static String orderId = "";
	/**
	 * Expects msg.obj to be a String status and sends it, with orderId, to the page's
	 * makeOrderBack as a JSON string in single quotes. A non-String obj or a null webView throws,
	 * and the exception is only printed.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String code;
			try {
				code = (String) msg.obj;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("status", code);
				jsonObject.put("orderId", orderId);
				webView.loadUrl("javascript:makeOrderBack('"
						+ jsonObject.toString() + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private Handler mHandler = new Handler();
	/**
	 * Network classes as numbered by getNetWorkType: 0 none, 1 mobile through a proxy, 2 slow
	 * mobile, 3 fast mobile, 4 Wi-Fi.
	 */
	public int NETWORKTYPE_INVALID = 0;
	public int NETWORKTYPE_WAP = 1;
	public int NETWORKTYPE_2G = 2;
	public int NETWORKTYPE_3G = 3;
	public int NETWORKTYPE_WIFI = 4;

	private int netWorkType = NETWORKTYPE_3G;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initNetwork();

		webView = (WebView) findViewById(R.id.webView1);
		initTitle("用户反馈");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The application cache is limited to 8 × 1024 × 1024 = 8,388,608 bytes and stored in the
		// app's cache directory.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Measured once here; the JSON sent to the page keeps this value for the life of the
		// activity.
		netWorkType = getNetWorkType();

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("location", Constants.CITY_NAME);
			jsonObject.put("userName", mSettings.getString("BINDPHONENUM", ""));
			if (netWorkType == NETWORKTYPE_2G) {
				jsonObject.put("netWorkState", "2G");
			} else if (netWorkType == NETWORKTYPE_3G) {
				jsonObject.put("netWorkState", "3G");
			} else if (netWorkType == NETWORKTYPE_WIFI) {
				jsonObject.put("netWorkState", "WIFI");
			} else {
				// Every other value, including none (0) and proxied mobile (1), is reported as
				// "3G"; e.g. with no connection the page receives netWorkState "3G".
				jsonObject.put("netWorkState","3G");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Bridge methods run on a WebView background thread, so each one posts its work to
		// mHandler, created on the main thread along with the activity, before it touches webView.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getUserInfo() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The reply goes only to a page whose host equals the host of
						// Constants.URL; with no current URL nothing is sent. String.valueOf turns
						// a null host into the text "null".
						String current = webView.getUrl();
						if (current == null
								|| !String.valueOf(Uri.parse(Constants.URL).getHost())
										.equals(Uri.parse(current).getHost())) {
							return;
						}
						System.out.println(jsonObject.toString());
						// The JSON is placed between single quotes as a JavaScript string
						// argument.
						webView.loadUrl("javascript:getUserInfoBack('"
								+ jsonObject.toString() + "')");
					}
				});
			}

			// 返回首页
			@JavascriptInterface
			public void goHome() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}

			// 下单
			@JavascriptInterface
			public void makeOrder(final String order) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (order != null) {
						}
					}
				});
			}
		}, "yjpay");

		webView.loadUrl(Constants.URL + "/newsManagePlatform/addFeedbackInit");

		// 接收请求
		webView.setWebViewClient(new MyWebViewClient());

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				Toast.makeText(FeedbackActivity.this, "onJsConfirm",
						Toast.LENGTH_LONG).show();
				// cancel() makes the page's confirm() return false; returning true tells the
				// WebView the dialog was handled here.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				try {
					new AlertDialog.Builder(FeedbackActivity.this)
							.setTitle("温馨提示")
							.setMessage(message)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// confirm() releases the page's alert() call, which
											// waits until its result is answered.
											result.confirm();
											dialog.dismiss();
										}
									}).show();
				} catch (Exception e) {

					e.printStackTrace();

				}
				// Returning true stops the WebView from showing its own alert dialog.
				return true;
			}
		});
	};

	/**
	 * 增加回退键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history while there is any. Only the first event of a press
		// counts, so holding the key does not rewind several pages. With no history the default
		// handling runs.
		if (webView.canGoBack()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取3g网络还是wifi网络还是无网络
	 *
	 * @return
	 */
	public int getNetWorkType() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		int mNetWorkType = NETWORKTYPE_3G;
		// Connected Wi-Fi gives 4. Connected mobile gives 1 when a proxy host is set, otherwise 3
		// or 2 by radio speed. Other connected types keep 3, and no active connection gives 0.
		if (info != null && info.isConnected()) {
			String type = info.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				if (StringUtils.isBlank(proxyHost)) {
					mNetWorkType = (isFastMobileNetwork(this) ? NETWORKTYPE_3G
							: NETWORKTYPE_2G);
				} else {
					mNetWorkType = NETWORKTYPE_WAP;
				}
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}

		return mNetWorkType;
	}

	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Radio types rated at about 100 kbps or less return false and faster ones true; any type
		// not listed falls to the default and counts as slow. Example: LTE returns true, so
		// getNetWorkType reports 3.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false; // ~ 14-64 kbps
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true; // ~ 400-1000 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true; // ~ 600-1400 kbps
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false; // ~ 100 kbps
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true; // ~ 2-14 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true; // ~ 700-1700 kbps
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true; // ~ 1-23 Mbps
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true; // ~ 400-7000 kbps
		case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
			return true; // ~ 1-2 Mbps
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
			return true; // ~ 5 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
			return true; // ~ 10-20 Mbps
		case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
			return false; // ~25 kbps
		case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
			return true; // ~ 10+ Mbps
		// Unknown
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return false;
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every navigation is loaded into the activity's own webView, then the base class's
			// answer is returned.
			webView.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * No startAction call is made in this activity, so there are no base-class replies to handle.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}
}
