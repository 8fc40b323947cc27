/*
 * Shows a Baidu map, geocodes the address in the city passed in the Intent, and moves the map to
 * the result with a single marker. onCreate initialises and starts the BMapManager before
 * initMapActivity and MKSearch.init, since both take the manager. geocode then answers
 * asynchronously through onGetAddrResult. The manager is started in onResume, stopped in onPause
 * and destroyed in onDestroy, and OverItemT holds the one marker item.
 */
package com.melrefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.config.DingdingUrl;

import java.util.ArrayList;
import java.util.List;

public class SearchMapActivity extends MapActivity {
	String keyString = DingdingUrl.baiduMapKey;
	MapView mapView = null;// 地图View;
	MKSearch mkSearch = null;
	/**
	 * Shared by the map view and the search; null after onDestroy, which onResume and onPause
	 * check.
	 */
	BMapManager manager;
	private double latitude = 0;
	private double longitude = 0;
	private double latitudeB = 0;
	private double longitudeB = 0;
	private int latitudeInt;
	private int longitudeInt;
	private int latitudeBInt;
	private int longitudeBInt;

	private String city;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_geo);

		Intent intent = this.getIntent();
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);

		latitudeB = intent.getDoubleExtra("latitudeB", 0);
		longitudeB = intent.getDoubleExtra("longitudeB", 0);

		city = intent.getStringExtra("city");
		address = intent.getStringExtra("address");

		// Converts degrees to integer microdegrees, truncating toward zero; e.g. 39.915 becomes
		// 39915000, and an absent extra gives 0.
		latitudeInt = (int) (latitude * 1E6);
		longitudeInt = (int) (longitude * 1E6);

		latitudeBInt = (int) (latitudeB * 1E6);
		longitudeBInt = (int) (longitudeB * 1E6);

		manager = new BMapManager(this);
		// 如果使用地图SDK，请初始化地图Activity
		manager.init(keyString, new MKGeneralListener() {

			@Override
			public void onGetNetworkState(int iError) {

			}

			@Override
			public void onGetPermissionState(int iError) {
				// 300: 授权Key错误
				if (iError == 300) {
					Toast.makeText(SearchMapActivity.this, "注册的key有错误，请核实！！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		manager.start();

		initMapActivity(manager);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mkSearch = new MKSearch();

		mkSearch.init(manager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {

			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

				// An error code and a missing result lead to the same failure toast.
				if (error != 0 || res == null) {
					Toast.makeText(SearchMapActivity.this, "解析失败",
							Toast.LENGTH_LONG).show();
					return;
				}
				// 找到地址信息，MKPoiInfo中获得了经纬度
				if (res != null) {
					// Only the first POI is used, and the map animates to its point.
					if (res.getCurrentNumPois() > 0) {
						MKPoiInfo info = res.getAllPoi().get(0);
						GeoPoint pt = info.pt;
						mapView.getController().animateTo(pt);
						String strInfo = String.format("纬度：%f 经度：%f\r\n", pt
								.getLatitudeE6() / 1e6, pt.getLongitudeE6()
								/ 1e6);
					}
				}

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// 错误号可参考MKEvent中的定义
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(SearchMapActivity.this, str,
							Toast.LENGTH_LONG).show();
					return;
				}
				// 将地图移动至该点
				mapView.getController().animateTo(res.geoPt);
				// Degrees are shown with six decimals, e.g. a latitudeE6 of 39915000 gives
				// 39.915000.
				String strInfo = String.format("纬度：%f 经度：%f\r\n",
						res.geoPt.getLatitudeE6() / 1e6, res.geoPt
								.getLongitudeE6() / 1e6);
				Toast.makeText(SearchMapActivity.this, strInfo,
						Toast.LENGTH_LONG).show();

				// 通过打点的方式标注当前位置
				Drawable marker = getResources().getDrawable(
						R.drawable.iconmarka);
				// The marker needs bounds before it is drawn; here they are its own intrinsic
				// size.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
						.getIntrinsicHeight());
				// Clearing first keeps a single marker even if several results arrive.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(
						new OverItemT(marker, SearchMapActivity.this, res.geoPt,
								res.strAddr));
			}
		});

		// 根据地址查询经纬度
		mkSearch.geocode(address, city);

	}

	/**
	 * Overlay holding exactly one item, the geocoded point with its address as title.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		public OverItemT(Drawable marker, Context context, GeoPoint pt,
				String addr) {
			// boundCenterBottom puts the marker's bottom centre on the point, so the pin tip sits
			// on the location.
			super(boundCenterBottom(marker));
			mGeoList.add(new OverlayItem(pt, addr, null));
			// populate must follow adding the item, since it reads size and createItem to build
			// the overlay.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		/**
		 * Returning false reports that no item was snapped to; the method only logs.
		 */
		@Override
		public boolean onSnapToItem(int x, int y, Point snapPoint,
				MapView snapMapView) {
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling the manager after destroy keeps onResume and onPause from using it.
		if (manager != null) {
			manager.destroy();
			manager = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (manager != null) {
			manager.start();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (manager != null) {
			manager.stop();
		}
	}

	/**
	 * MapActivity requires this answer; false because no route is drawn.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
