/*
 * Shows a list of merchants passed in through the launching intent, with each row's distance from
 * the device's position. onCreate reads the merchant list and city, then initAdapter shows a
 * progress dialog and starts a repeating location client. Each location callback stores the
 * coordinates and calls setLoactionValue, which closes the dialog and builds a fresh
 * MerchantListViewAdapter from the list and those coordinates. Tapping a row copies that
 * merchant's phone, position, POI id, place and address into activity fields. The option then
 * picked in a dialog reads those fields to dial, open SearchMapActivity, or open PoiInfoActivity.
 */
package com.melrefen.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.entity.Merchant;

import java.util.List;

/**
 * 商户列表页
 */
@SuppressWarnings({ "unchecked", "unused", "deprecation" })
public class MerchantListActivity extends ListActivity {

	// 数据对象
	private List<Merchant> list;
	private MerchantListViewAdapter adapter;
	private ListView listView;
	private TextView title;
	// Phone of the last tapped merchant; the dialog listeners read it, so onItemClick must set it
	// before showing the dialog.
	private String tel;
	// Device coordinates from the last location callback; they stay 0.0 until a non-null location
	// arrives.
	private double latitude;
	private double longitude;
	// Merchant coordinates set on each row tap: latitudeB comes from getCa_y and longitudeB from
	// getCa_x.
	private double latitudeB;
	private double longitudeB;
	// POI id and place name of the last tapped merchant, forwarded to PoiInfoActivity.
	private String poiId;
	private String caPlace;
	private String address;

	// 上下文
	private Context context;

	// City from the launching intent, passed on unchanged to SearchMapActivity.
	private String city;

	private ProgressDialog m_pDialog;

	private LocationClient mLocationClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_result);

		this.context = this;

		title = (TextView) findViewById(R.id.tv_title);
		title.setText(this.getString(R.string.coupon_merchant_title));

		Intent intent = getIntent();
		list = null;
		// The unchecked cast is not verified here; the adapter and the click handler both index
		// into this list, so it must be a present List<Merchant>.
		list = (List<Merchant>) intent.getSerializableExtra("merchants");
		city = intent.getStringExtra("city");
		// No adapter is set here; one is attached later from the location callback, so the list
		// shows no rows until the first callback.
		this.initAdapter();

		listView = getListView();

		listView.setOnItemClickListener(new ItemClickListener());
	}

	private void initAdapter() {
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setMessage(context.getString(R.string.coupon_progress_tip));
		m_pDialog.setIndeterminate(false);
		m_pDialog.show();

		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置网络优先
		option.setProdName("Dingding");// 设置产品线名称
		// Requests a location every 5000 ms, so callbacks keep coming until one delivers a
		// non-null location and stop() is called.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		mLocationClient.registerLocationListener(new BDLocationListener() {

			/**
			 * 定位请求回调接口
			 * 
			 * @param location
			 *            定位结果
			 */
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null result keeps the previous coordinates and leaves the client running, but
				// the list is still rebuilt below, so the dialog closes either way.
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					mLocationClient.stop();
				}
				setLoactionValue();

			}

			/**
			 * 周边POI回调接口，此处不处理
			 * 
			 * @param poiLocation
			 *            定位结果
			 */
			public void onReceivePoi(BDLocation poiLocation) {
			}

		});
	}

	private void setLoactionValue() {
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
		}
		// Double.MIN_VALUE in either coordinate is treated as no usable position: the user is
		// warned, and the adapter then leaves the distance blank.
		if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
			Toast.makeText(context,
					context.getString(R.string.coupon_checkLocation),
					Toast.LENGTH_LONG).show();
		}
		// A new adapter is built on every callback, so each callback redraws all rows with the
		// coordinates it carried.
		adapter = new MerchantListViewAdapter(context, list, latitude,
				longitude);

		setListAdapter(adapter);
	}

	/**
	 * ListView Item点击监听器
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Options when the merchant has a phone: index 0 dials, 1 opens the map and 2 opens POI
		 * details, matching the three-entry infos array.
		 */
		DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intentDial = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:" + tel));
					startActivity(intentDial);
					break;
				case 1:
					// 地图显示
					Intent intent = new Intent();
					// The map screen gets both ends: the device position as latitude/longitude and
					// the merchant position as latitudeB/longitudeB.
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitudeB", latitudeB);
					intent.putExtra("longitudeB", longitudeB);
					intent.putExtra("city", city);
					intent.putExtra("address", address);
					intent.setClass(MerchantListActivity.this, SearchMapActivity.class);
					startActivity(intent);
					break;
				case 2:
					Intent intentOther = new Intent();
					intentOther.putExtra("poiId", poiId);
					intentOther.putExtra("caPlace", caPlace);
					intentOther.setClass(MerchantListActivity.this,
							PoiInfoActivity.class);
					startActivity(intentOther);
					break;

				}
			}
		};
		/**
		 * Same actions without the dial entry, so every index shifts down by one: 0 opens the map
		 * and 1 opens POI details.
		 */
		DialogInterface.OnClickListener onselectNoTel = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 地图显示
					Intent intent = new Intent();
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitudeB", latitudeB);
					intent.putExtra("longitudeB", longitudeB);
					intent.putExtra("city", city);
					intent.putExtra("address", address);
					intent.setClass(MerchantListActivity.this, SearchMapActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intentOther = new Intent();
					intentOther.putExtra("poiId", poiId);
					intentOther.putExtra("caPlace", caPlace);
					intentOther.setClass(MerchantListActivity.this,
							PoiInfoActivity.class);
					startActivity(intentOther);
					break;

				}
			}
		};

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ListView ad = (ListView) adapterView;
			// position indexes the same list the adapter shows, because the adapter was built from
			// this list.
			Merchant merchant = list.get(position);

			tel = merchant.getCa_tel();
			latitudeB = merchant.getCa_y();
			longitudeB = merchant.getCa_x();

			poiId = merchant.getCa_refpoi();
			caPlace = merchant.getCa_place();
			address = merchant.getCa_address();
			// A null or empty phone picks the two-entry dialog; for example, a merchant with phone
			// "" sees only map and details, and tapping the first entry opens the map.
			if (merchant.getCa_tel() != null && !"".equals(merchant.getCa_tel())) {
				String[] infos = { context.getString(R.string.coupon_call)
						+ merchant.getCa_tel(),
						context.getString(R.string.coupon_view_map),
						context.getString(R.string.coupon_other) };
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.btn_star)
						.setTitle(context.getString(R.string.coupon_query))
						.setItems(infos, onselect).create();
				dialog.show();
			} else {
				String[] infos = { context.getString(R.string.coupon_view_map),
						context.getString(R.string.coupon_other) };
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.btn_star)
						.setTitle(context.getString(R.string.coupon_query))
						.setItems(infos, onselectNoTel).create();
				dialog.show();
			}
		}
	}
}
