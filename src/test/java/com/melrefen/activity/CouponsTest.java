/*
 * Drives the coupon screens against the shared wallet server. Before each test, the coupon URLs
 * and the geocoder are pointed at the server, one city's data is stored once, and the last known
 * GPS location is fixed. The tests start screens, follow the intents they launch and wait on the
 * main looper for replies. They cover choosing a city, district and circle from the home grid,
 * paging the coupon list, a coupon's details and merchants, a merchant's info and its map
 * position.
 */
package com.melrefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.melrefen.config.DingdingUrl;
import com.vallanor.impay.AppTest;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Coupons: a city, its coupons, a coupon's details, its merchants, a merchant's info and the map. */
public class CouponsTest extends AppTest {

	@Before
	public void makeCouponData() {
		// The DingdingUrl fields are static, so each test resets them to this server.
		DingdingUrl.cityUrl = server.url() + "/coupon/api/city.xml";
		DingdingUrl.apiUrl = server.url() + "/coupon/";
		System.setProperty("baidu.geocoder", server.url() + "/geocoder");
		// The server is shared across tests, so the check on 杭州 keeps the data from being added a
		// second time.
		if (!server.coupons.data.toString().contains("杭州")) {
			server.coupons.add("city.xml", "{city:'杭州',cityNo:'571',districts:[{district:'西湖区',circle:'[湖滨][龙翔桥]'}]}");
			server.coupons.add("couponListService.do", "{cityNo:'571',district:'西湖区',circle:'湖滨',"
					+ "coupon:{dis_id:'7',dis_place:'湖滨茶铺',dis_intro:'奶茶优惠',dis_clicks:'5'},merchantsCount:'1',"
					+ "vCoupons:[{dis_id:'8',dis_title:'奶茶第二杯半价',dis_startdate:'2024.01.01',dis_expdate:'2024.12.31',"
					+ "dis_desc:'第二杯半价<br />限周末---888'},{dis_id:'9',dis_title:'果茶八折'}],"
					+ "merchants:[{ca_place:'湖滨茶铺',ca_address:'湖滨路2号',ca_tel:'0571-8888',ca_refpoi:'P7',ca_x:120.16,ca_y:30.26}]}");
			server.coupons.add("getpoiinfobyid.do", "{id:'P7',bhours:'09:00-21:00',businfo:'7路湖滨站',payment:'1',tese:'桂花奶茶'}");
		}
		// Merchant distances are measured from here: the merchant at latitude 30.26 lies 0.01
		// degree north, about 1.11 km away.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.16);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void picksACityAreaAndCircleFromTheHomeGrid() {
		DingdingActivity dingding = tap(signIn(server, "13566000001", 0), "丁丁优惠", DingdingActivity.class);

		dingding.findViewById(R.id.btnh_city).performClick();
		// peek leaves the intent queued, so follow can still take it below, while request keeps a
		// copy for receiveResult.
		waitUntil(() -> shadowOf(dingding).peekNextStartedActivity() != null);
		Intent request = shadowOf(dingding).peekNextStartedActivity();
		CityListActivity cities = follow(dingding, CityListActivity.class);
		ListView list = cities.getListView();
		int hangzhou = 0;
		// Finds 杭州's position in the city list.
		while (!"杭州".equals(list.getAdapter().getItem(hangzhou))) {
			hangzhou++;
		}
		list.performItemClick(null, hangzhou, hangzhou);
		// Hands the city screen's result back to the home screen as if that screen had finished.
		shadowOf(dingding).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

		dingding.findViewById(R.id.btnh_area).performClick();
		// Item 1 of the area dialog gives the circle 湖滨, taken from the district's circle string
		// '[湖滨][龙翔桥]'.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("湖滨", ((TextView) dingding.findViewById(R.id.tvh_circle_content)).getText().toString());
		dingding.findViewById(R.id.btn_add).performClick();
		ResultListActivity result = follow(dingding, ResultListActivity.class);
		// The result list receives the chosen city number and district as extras.
		assertEquals("571", result.getIntent().getStringExtra("cityNo"));
		assertEquals("西湖区", result.getIntent().getStringExtra("spinnerSelected2"));
	}

	/** The coupon list of 杭州's 湖滨, loaded, as DingdingActivity opens it. */
	private ResultListActivity coupons() {
		// The same extras the home screen puts on its intent.
		Intent intent = new Intent().putExtra("spinnerSelected", "杭州").putExtra("spinnerSelected2", "西湖区")
				.putExtra("spinnerSelected3", "湖滨").putExtra("cityNo", "571");
		ResultListActivity result = start(ResultListActivity.class, intent);
		// The adapter is set once the list data has loaded.
		waitUntil(() -> result.getListAdapter() != null);
		return result;
	}

	@Test
	public void listsCouponsPageByPage() {
		String api = DingdingUrl.apiUrl;
		// Nothing is expected to answer on port 1, so the load fails and shows the network-error
		// toast.
		DingdingUrl.apiUrl = "http://localhost:1/";
		ResultListActivity failed = start(ResultListActivity.class, new Intent().putExtra("cityNo", "571"));
		waitUntil(() -> "获取数据失败，请检查网络".equals(lastToast()));
		// Calls the scroll handler on a list whose load failed; any exception here fails the test.
		failed.onScrollStateChanged(failed.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Restored so that the next loads reach the server.
		DingdingUrl.apiUrl = api;

		ResultListActivity result = coupons();
		ListView list = result.getListView();
		assertEquals(1, result.getListAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("湖滨茶铺", ((TextView) row.findViewById(R.id.text_item_1)).getText().toString());
		// The count comes from merchantsCount '1'.
		assertEquals("适用商户：1家", ((TextView) row.findViewById(R.id.text_item_3)).getText().toString());

		DingdingUrl.apiUrl = "http://localhost:1/";
		// With the failing URL, loadMore shows the error toast; once the URL is restored, the next
		// call reports that the last page has been reached.
		result.loadMore(null);
		waitUntil(() -> "获取数据失败，请检查网络".equals(lastToast()));
		DingdingUrl.apiUrl = api;
		result.loadMore(null);
		waitUntil(() -> "已经是最后一页了".equals(lastToast()));
	}

	/** From the coupon list to the details of its first coupon, and on to its merchants. */
	private MerchantListActivity merchants() {
		ResultListActivity result = coupons();
		result.getListView().performItemClick(null, 0, 0);
		CouponsListActivity couponList = follow(result, CouponsListActivity.class);
		// The coupon's vCoupons list holds two entries.
		assertEquals(2, couponList.getListAdapter().getCount());
		couponList.getListView().performItemClick(null, 0, 0);
		CouponDetailsActivity details = follow(couponList, CouponDetailsActivity.class);
		assertEquals("奶茶第二杯半价", text(details, R.id.coupon_title_content));
		// The start and end dates are joined by a dash after the label.
		assertEquals("有效期：2024.01.01-2024.12.31", text(details, R.id.coupon_validDate_content));
		// The description's <br /> becomes a line break, and the part from --- onward is dropped.
		assertEquals("第二杯半价\n限周末", text(details, R.id.coupon_detail_content));
		details.findViewById(R.id.coupon_site_content).performClick();
		MerchantListActivity merchants = follow(details, MerchantListActivity.class);
		waitUntil(() -> merchants.getListAdapter() != null);
		return merchants;
	}

	@Test
	public void opensACouponsDetailsAndItsMerchants() {
		MerchantListActivity merchants = merchants();
		ListView list = merchants.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("地址：湖滨路2号", ((TextView) row.findViewById(R.id.ca_address)).getText().toString());
		assertEquals("电话：0571-8888", ((TextView) row.findViewById(R.id.ca_tel)).getText().toString());
		// From here at (30.25, 120.16) to the merchant at (30.26, 120.16) is 0.01 degree of
		// latitude, about 1.11 km.
		assertTrue(((TextView) row.findViewById(R.id.km)).getText().toString().startsWith("1.11"));
	}

	@Test
	public void opensAMerchantsInfo() {
		MerchantListActivity merchants = merchants();
		merchants.getListView().performItemClick(null, 0, 0);
		// Item 2 of the merchant dialog opens the info screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		PoiInfoActivity info = follow(merchants, PoiInfoActivity.class);
		// The info screen fetches the POI named by the merchant's ca_refpoi, so the test waits
		// until its hours text is filled.
		waitUntil(() -> text(info, R.id.tvh_bhours_content).length() > 0);
		assertEquals("湖滨茶铺", text(info, R.id.tv_title));
		assertEquals("09:00-21:00", text(info, R.id.tvh_bhours_content));
		assertEquals("7路湖滨站", text(info, R.id.tvh_busInfo_content));
		// payment '1' shows as 可刷卡, followed by the tese text.
		assertEquals("可刷卡 桂花奶茶", text(info, R.id.tvh_otherString_content));
	}

	@Test
	public void searchesTheMerchantOnTheMap() {
		MerchantListActivity merchants = merchants();
		merchants.getListView().performItemClick(null, 0, 0);
		// Item 1 of the merchant dialog opens the map.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SearchMapActivity map = follow(merchants, SearchMapActivity.class);
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// The map has one overlay once the merchant has been placed.
		waitUntil(() -> view.getOverlays().size() == 1);
		// ca_y gives the latitude and ca_x the longitude, each printed to six decimals.
		assertEquals("纬度：30.260000 经度：120.160000\r\n", lastToast());
	}
}
