/*
 * Hosts a shop web page in a WebView and connects it to the native payment flow. onCreate sets up
 * the WebView and builds a JSON object with the city, the bound phone number and a network label.
 * It registers a script object named "yjpay" whose methods post their work to the UI thread
 * through mHandler. When the page calls makeOrder, the amount and order id are read, the WebView
 * is rewound to its first history entry, and CommonPayMethodActivity is started with payInfo. The
 * static handler later reports a status back to the page through makeOrderBack, together with the
 * order id kept in the static orderId field.
 */
package com.vallanor.impay.ui.tyb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingActivity extends BaseActivity {

	private static final String SHOP_URL = "http://www.shop.example/?Visitor=APP";
	/**
	 * Holds the last order id that makeOrder parsed, so the static handler can echo it back to the
	 * page. It stays empty until the first order arrives.
	 */
	private static String orderId = "";
	/**
	 * msg.obj must be a String status. Any failure is printed and ignored, including a wrong type
	 * or a WebView that has not been created yet. For example, status "00" with orderId "A1" makes
	 * the page run makeOrderBack('{"status":"00","orderId":"A1"}').
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String status=(String)msg.obj;
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("status", status);
				jsonObject.put("orderId", orderId);
				webView_movie
				.loadUrl("javascript:makeOrderBack('"
						+ jsonObject.toString() + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Static so the static handler can reach it. onCreate assigns the WebView of the most recently
	 * created instance.
	 */
	public static WebView webView_movie;
	/**
	 * Created on the thread that builds the activity. The bridge methods post to it so that
	 * WebView calls run on the UI thread instead of the thread the script call arrives on.
	 */
	private Handler mHandler = new Handler();


	// 网络类型
	public int NETWORKTYPE_INVALID = 0;
	/**
	 * These codes, together with NETWORKTYPE_INVALID, are what getNetWorkType returns. onCreate
	 * compares the result against the literals 2, 3 and 4, so changing these values breaks the
	 * label mapping.
	 */
	public int NETWORKTYPE_WAP = 1;
	public int NETWORKTYPE_2G = 2;
	public int NETWORKTYPE_3G = 3;
	public int NETWORKTYPE_WIFI = 4;

	/**
	 * Starts at 3 and is replaced in onCreate by the result of getNetWorkType.
	 */
	private int netWorkType = 3;



	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_layout);
		initNetwork();

		 String title=getIntent().getStringExtra("title");
		webView_movie = (WebView) findViewById(R.id.webView_movie);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setText(title);
		WebSettings webSettings = webView_movie.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
		webView_movie.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		/**
		 * 设置Application Caches 缓存目录
		 */
		webView_movie.getSettings().setDomStorageEnabled(true);
		// The cache limit is 8 × 1024 × 1024 = 8,388,608 bytes, kept under the app's cache
		// directory.
		webView_movie.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView_movie.getSettings().setAppCachePath(appCachePath);
		webView_movie.getSettings().setAllowFileAccess(true);
		webView_movie.getSettings().setAppCacheEnabled(true);
		netWorkType = getNetWorkType();

		//获取用户信息
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("location", Constants.CITY_NAME);
			jsonObject.put("userName", mSettings.getString("BINDPHONENUM", ""));
			// Result 2 gives "2G", 3 gives "3G" and 4 gives "WIFI". Anything else, including 0 (no
			// network) and 1 (WAP), is also reported as "3G".
			if (netWorkType == 2) {
				jsonObject.put("netWorkState", "2G");
			} else if (netWorkType == 3) {
				jsonObject.put("netWorkState", "3G");
			} else if (netWorkType == 4) {
				jsonObject.put("netWorkState", "WIFI");
			} else
				jsonObject.put("netWorkState", "3G");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Page script reaches these methods as yjpay.getUserInfo(), yjpay.makeOrder(text) and
		// yjpay.goHome(). The JSON object is built once in onCreate, so later network changes are
		// not reflected.
		webView_movie.addJavascriptInterface(new Object() {

			public void getUserInfo() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The reply is sent only while the WebView's current host equals the
						// shop's host. Otherwise the call is dropped without any answer to the
						// page.
						if (!isShopPage()) {
							return;
						}
						System.out.println(jsonObject.toString());
						// The JSON text is placed inside single quotes in a javascript: URL, so
						// the page's callback receives it as a string.
						webView_movie.loadUrl("javascript:getUserInfoBack('"
								+ jsonObject.toString() + "')");
					}
				});
			}

			public void makeOrder(final String order) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// order must be JSON with string fields "amt" and "orderid", for example
						// {"amt":"12.50","orderid":"A1"}. Bad JSON or a missing field throws, the
						// exception is swallowed, and no payment starts. orderId is assigned
						// before addOrderInfo, so the later handler reply carries it.
						if(order!=null && isShopPage()){
                           
							try {
								 JSONObject jsonObject = new JSONObject(order);
								  String amt = jsonObject.getString("amt");
								  orderId = jsonObject.getString("orderid");
								 addOrderInfo(amt, orderId);
							} catch (Exception e) {
							}
                          
						}
					}
				});

			}

			public void goHome() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						// goHome only shows a short toast; it does not navigate.
						showToastInfo(ShoppingActivity.this, "gohome",
								Toast.LENGTH_SHORT);
					}
				});

			}
		}, "yjpay");

		// 商城
		webView_movie.loadUrl(SHOP_URL);

		webView_movie.setWebViewClient(new MyWebViewClient());
		webView_movie.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				// 注意，当返回true的时候会截断web页面上的这些对话框，当你返回false的时候就对话框可以正常运行。而且正常运行的时候，URL的控制都失效了
				Toast.makeText(ShoppingActivity.this, "onJsConfirm",
						Toast.LENGTH_LONG).show();
				// Every page confirm() is cancelled, so the page sees false, and a long toast
				// appears instead. Returning true stops the WebView from showing its own dialog.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				try {
					// The page's alert text is shown in a native dialog. The script stays blocked
					// until the button calls result.confirm().
					new AlertDialog.Builder(ShoppingActivity.this).setTitle("温馨提示").setMessage(message)
							.setPositiveButton("确定", 
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
											dialog.dismiss();
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	/**
	 * Returns false when the WebView has no current URL. A URL without a host also fails the
	 * comparison, because equals(null) is false.
	 */
	private boolean isShopPage() {
		String url = webView_movie.getUrl();
		return url != null
				&& Uri.parse(SHOP_URL).getHost().equals(Uri.parse(url).getHost());
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link inside this same WebView, which keeps navigation within the
			// activity.
			webView_movie.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of Back steps back through web history while there is any. Repeats from
		// a held key, and Back with no history left, fall through to the default handling.
		if (webView_movie.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			webView_movie.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}


	/**
	 * 获取当前的网络状态 0：没有网络 1：wap网络 2：2G网络 3：3G网络 4：WIFI网络
	 * 
	 * @return
	 */
	public int getNetWorkType() {
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();

		// Stays 3 when the connection is up but its type name is neither WIFI nor MOBILE.
		int mNetWorkType = 3;

		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			String typeName = activeNetInfo.getTypeName();

			if (typeName.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				// A mobile connection with a blank default proxy host is classed 3G or 2G by radio
				// type; one with a proxy host is classed WAP. For example, HSDPA with no proxy
				// gives 3, and GPRS with no proxy gives 2.
				mNetWorkType = StringUtils.isBlank(proxyHost) ? (isFastMobileNetwork(this) ? NETWORKTYPE_3G
						: NETWORKTYPE_2G)
						: NETWORKTYPE_WAP;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}

		return mNetWorkType;
	}

	/**
	 * Counts EVDO 0/A/B, HSDPA, HSPA, HSUPA, HSPAP, UMTS, EHRPD and LTE as fast. 1xRTT, CDMA,
	 * EDGE, GPRS, IDEN, unknown and any other type count as slow.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		boolean isFast = false;
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			isFast = false; // ~ 50-100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			isFast = false; // ~ 14-64 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			isFast = false; // ~ 50-100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			isFast = true; // ~ 400-1000 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			isFast = true; // ~ 600-1400 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			isFast = false; // ~ 100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			isFast = true; // ~ 2-14 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			isFast = true; // ~ 700-1700 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			isFast = true; // ~ 1-23 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			isFast = true; // ~ 400-7000 kbps
			break;
		/*
		 * Above API level 7, make sure to set android:targetSdkVersion to
		 * appropriate level to use these
		 */
		case TelephonyManager.NETWORK_TYPE_EHRPD: // API level 11
			isFast = true; // ~ 1-2 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // API level 9
			isFast = true; // ~ 5 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP: // API level 13
			isFast = true; // ~ 10-20 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN: // API level 8
			isFast = false; // ~25 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_LTE: // API level 11
			isFast = true; // ~ 10+ Mbps
			break;
		// Unknown
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			isFast = false;
		}

		return isFast;
	}

	@SuppressLint("NewApi")
	private void addOrderInfo(String amt, String orderId) {

		if (webView_movie.canGoBack()) {
			// Stepping by minus the current index jumps to the first history entry. At index 3 the
			// step is -3, which lands on index 0.
			webView_movie.goBackOrForward(-webView_movie.copyBackForwardList().getCurrentIndex());
		}

		// Fixed action, product type, merchant and product ids are set, along with the
		// MoneyEncoder-formatted amount and the order id as the description. payInfo is then sent
		// as the "payInfo" extra with request code 0.
		payInfo.setDoAction("SubmitOrder");
		payInfo.setProductType("eshop");
		payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(amt));
		payInfo.setMerchantId("0001000003");
		payInfo.setProductId("0000030001");
		payInfo.setOrderDesc(orderId);
		Intent intent = new Intent();
		intent.setClass(this, CommonPayMethodActivity.class);
		intent.putExtra("payInfo", payInfo);
		startActivityForResult(intent, 0);
	}
}
