/*
 * Background service that, each time it is started, fetches pending updates from the server and
 * shows them as a status-bar notification. onStartCommand fills a PayInfo request from settings
 * and starts a worker thread. The thread posts the "ClientPullService" action, parses the JSON
 * reply into a ServicePullInfo and hands it to the handler on the main thread, which builds the
 * notification. onBind returns null, so the service can only be started, not bound.
 */
package com.vallanor.impay.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.ServicePullInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.PullServiceResponse;
import com.vallanor.impay.ui.tyb.ImPayActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;

public class ServicePullData extends Service {

	/**
	 * Reset at the start of each pull and filled with HttpsUtils' last exception message when a
	 * pull fails.
	 */
	private String strException = "";
	public EpaymentXMLData mEXMLData = null;
	private HttpsUtils mHttpsUtil;
	private NotificationManager mNotificationManager;
	private Notification notification;
	private PendingIntent contentIntent;
	private PayInfo payInfo;
	private boolean isRemember = false;

	@Override
	public void onCreate() {
		super.onCreate();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Setup runs on every start command, and each start launches another pull thread, so
		// repeated starts can run pulls that share mEXMLData and strException.
		mHttpsUtil = HttpsUtils.getInstance();
		initNetwork();
		new Thread(new UpdateClientHandler()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	class UpdateClientHandler implements Runnable {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				strException = "";
				mEXMLData = mHttpsUtil.HttpsPost(true, payInfo.getDoAction(),
						payInfo);

				// A null response, or a reply with no update info, ends the pull without a
				// message, so no notification appears.
				if (mEXMLData != null) {
					String jsonStr;
					jsonStr = mEXMLData.getJSONData();
					PullServiceResponse pullInfo = new PullServiceResponse();
					pullInfo.parseResponse(jsonStr);
		
					ServicePullInfo servicePullInfo = pullInfo.getUpdateInfo();

					if (servicePullInfo != null) {
						// Message type 264; the handler does not check it and casts obj directly.
						msg.what = 264;// 消息类型
						msg.obj = servicePullInfo;
						myUpdateMessageHandler.sendMessage(msg);
					}
				}

			} catch (Exception e) {
				strException = mHttpsUtil.getExceptionMsg();
			}
		}
	}

	Handler myUpdateMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ServicePullInfo servicePullInfo = (ServicePullInfo) msg.obj;
			creatNotFicationManager(servicePullInfo);

		}

	};

	/**
	 * Shows the notification with fixed title and text; the ServicePullInfo argument is not read.
	 */
	private void creatNotFicationManager(ServicePullInfo servicePullInfo) {

		// 获取系统的NotificationManager服务
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		int icon = R.drawable.icon; // 通知的图标

		CharSequence tickerText = "新的消息来了啊"; // 此处显示的是通知在状态栏的显示的信息

		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

		// 用上面的属性初始化 Nofification
		notification = new Notification(icon, tickerText, when);
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Context context = getApplicationContext(); // 上下文
		CharSequence contentTitle = "My Notification"; // 通知栏标题
		CharSequence contentText = "Hello World!"; // 通知栏内容

		Intent notificationIntent = new Intent(this, ImPayActivity.class); // 点击该通知后要跳转的Activity
		// When Constants.IS_APP_OUT is set, the PendingIntent wraps an empty Intent instead of the
		// ImPayActivity intent.
		if (Constants.IS_APP_OUT) {
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		} else {
			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
		}

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// 把Notification传递给 NotificationManager
		mNotificationManager.notify(0, notification);

	}

	/**
	 * Reuses one PayInfo across starts and overwrites its fields each time from the shared
	 * settings.
	 */
	public void initNetwork() {
		if (payInfo == null)
			payInfo = new PayInfo();
		payInfo.setIMEI(BaseActivity.mSettings.getString("imei", ""));
		payInfo.setIPAddress(BaseActivity.mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum(BaseActivity.mSettings.getString("BINDPHONENUM", ""));
		payInfo.setDoAction("ClientPullService");
		payInfo.setParam(new ArrayList<HashMap<String, Object>>());
		// Overrides the bound phone number set above, so the request is sent with an empty phone
		// number.
		payInfo.setPhoneNum("");
		isRemember = BaseActivity.mSettings.getBoolean("REMEMBER", false);
	}

}
