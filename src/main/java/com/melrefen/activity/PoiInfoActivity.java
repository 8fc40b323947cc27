/*
 * Shows business details for one POI whose id and place name arrive in the launching intent.
 * onCreate hides all four detail frames, shows a progress dialog and starts a thread. That thread
 * fetches a PoiInfo through PoiInfoImpl, stores it in a field and posts message 1 to handler.
 * handler runs on the main thread, closes the dialog and reveals only the frames whose data is
 * non-empty, or shows a timeout toast when nothing came back.
 */
package com.melrefen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.entity.PoiInfo;
import com.melrefen.service.PoiInfoService;
import com.melrefen.service.impl.PoiInfoImpl;

public class PoiInfoActivity extends Activity {

	/**
	 * onCreate replaces these defaults; getStringExtra yields null when an extra is absent.
	 */
	private String poiId = "";
	private String caPlace = "";
	private TextView title;

	private PoiInfoService poiInfoService;
	private PoiInfo poiInfo;
	private TextView bhours, busInfo, http, other;
	private LinearLayout poi_frame01, poi_frame02, poi_frame03, poi_frame04;
	/**
	 * Builds the "other" line from payment and feature text; as a field it starts empty only once,
	 * before the first lookup.
	 */
	private String otherString = "";
	
	private ImageView im1,im2,im3,im4;

	private ProgressDialog m_pDialog;
	private Thread mThread;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_poiinfo);

		this.context = this;

		// 接受业务点
		Intent intent = getIntent();
		poiId = intent.getStringExtra("poiId");
		caPlace = intent.getStringExtra("caPlace");

		title = (TextView) findViewById(R.id.tv_title);
		title.setText(caPlace);

		poi_frame01 = (LinearLayout) findViewById(R.id.poi_frame01);
		poi_frame02 = (LinearLayout) findViewById(R.id.poi_frame02);
		poi_frame03 = (LinearLayout) findViewById(R.id.poi_frame03);
		poi_frame04 = (LinearLayout) findViewById(R.id.poi_frame04);

		// Frames start hidden so no empty section shows before the lookup answers.
		poi_frame01.setVisibility(View.GONE);
		poi_frame02.setVisibility(View.GONE);
		poi_frame03.setVisibility(View.GONE);
		poi_frame04.setVisibility(View.GONE);

		m_pDialog = new ProgressDialog(this);
		m_pDialog.setMessage(getString(R.string.coupon_progress_tip));
		m_pDialog.setIndeterminate(false);
		m_pDialog.show();

		mThread = new Thread(new SearchHandler());
		mThread.start();

		// These lookups come after the thread starts, yet they are in place before handleMessage
		// uses them, because handler runs on the main thread and can only process the message
		// after onCreate returns.
		bhours = (TextView) findViewById(R.id.tvh_bhours_content);
		busInfo = (TextView) findViewById(R.id.tvh_busInfo_content);
		other = (TextView) findViewById(R.id.tvh_otherString_content);
	}

	/**
	 * Created during construction on the main thread, so it binds to the main looper and its
	 * callback may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Thread.currentThread().interrupt();
			if (m_pDialog != null && m_pDialog.isShowing()) {
				m_pDialog.dismiss();
			}
			if (poiInfo != null) {
				// 营业时间
				if (poiInfo.getBhours() != null
						&& !"".equals(poiInfo.getBhours())) {
					poi_frame01.setVisibility(LinearLayout.VISIBLE);
					bhours.setText(poiInfo.getBhours());
				} else {
					poi_frame01.setVisibility(LinearLayout.GONE);
				}

				// 其他商业信息
				if (poiInfo.getBusinfo() != null
						&& !"".equals(poiInfo.getBusinfo())) {

					poi_frame02.setVisibility(LinearLayout.VISIBLE);
					busInfo.setText(poiInfo.getBusinfo());
				} else {
					poi_frame02.setVisibility(LinearLayout.GONE);
				}

				// 其他
				if (poiInfo.getPayment() != null
						&& !"".equals(poiInfo.getPayment())) {
					// Payment works only as a flag: when it is non-empty, the fixed coupon_payment
					// string is added, not the payment value itself.
					otherString += context.getString(R.string.coupon_payment);

				}
				if (poiInfo.getTese() != null
						&& !"".equals(poiInfo.getTese())) {
					// Feature text is appended after a space; with no payment, tese "wifi" gives "
					// wifi" with a leading space.
					otherString += " " + poiInfo.getTese();
				}
				// Frame 4 shows when either part was added.
				if (otherString != null && !"".equals(otherString)) {
					poi_frame04.setVisibility(LinearLayout.VISIBLE);
					other.setText(otherString);
				} else {
					poi_frame04.setVisibility(LinearLayout.GONE);
				}

			} else {
				// A null result is reported as a timeout, whatever the cause.
				Toast.makeText(context,
						context.getString(R.string.coupon_timeout),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * 处理的内部类
	 */
	class SearchHandler implements Runnable {

		public void run() {
			// Runs off the main thread; poiInfo is written here and read by handler after the
			// message arrives, so the send must come last.
			poiInfoService = new PoiInfoImpl();
			poiInfo = poiInfoService.getPoiInfo(poiId);
			// The value 1 is never read; any message triggers the update.
			handler.sendEmptyMessage(1);
		}
	}
}
