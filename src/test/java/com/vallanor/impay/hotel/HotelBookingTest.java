/*
 * Books a hotel room from the home grid and checks the hotel search form against the server and
 * its recorded orders. The first test rejects bad date pairs, chooses a city, goes down the hotel
 * list, detail, room and booking form, then reads the booked hotel back from the history screen.
 * The second test swaps the shared static `HandSignActivity.cityLocationInfo` for its own values
 * and restores it in a `finally`. It checks the city field when no city can be named, and that
 * searching a chosen city sends an empty latitude.
 */
package com.vallanor.impay.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.TravelTest;
import com.vallanor.impay.data.HotelQueryInfo;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.ui.tyb.HandSignActivity;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Order;

public class HotelBookingTest extends TravelTest {

	@Test
	public void aRoomIsBookedInAChosenCityAndShowsInTheHistory() throws Exception {
		signIn("13800000015");
		// Both location providers are turned off, so the search screen gets no position and the
		// city comes only from the chooser.
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		HotelSearchActivity search = fromHome("酒店预订", HotelSearchActivity.class);

		TextView checkIn = (TextView) search.findViewById(R.id.tvh_checkin_content);
		TextView checkOut = (TextView) search.findViewById(R.id.tvh_checkout_content);
		// The two dates are swapped, so check-out comes before check-in. Then check-in is set to
		// equal check-out, which is the original check-in, and that is rejected too. Setting
		// check-out back to `out` restores both original dates.
		CharSequence out = checkOut.getText();
		checkOut.setText(checkIn.getText());
		checkIn.setText(out);
		click(search, R.id.btn_add);
		assertEquals(search.getString(R.string.msg_error_checkout_early_than_checkin), lastToast());
		checkIn.setText(checkOut.getText());
		click(search, R.id.btn_add);
		assertEquals(search.getString(R.string.msg_error_checkout_early_than_checkin), lastToast());
		checkOut.setText(out);

		click(search, R.id.btnh_city);
		follow(search, HotelChooseCityActivity.class, cities -> {
			// The city list is filled after a load finishes, so tapping before its adapter exists
			// would find no row.
			waitUntil(() -> cities.getListView().getAdapter() != null);
			tapRow(cities.getListView(), 1);
		});
		click(search, R.id.btn_add);

		HotelListActivity hotels = follow(search, HotelListActivity.class);
		awaitReply(hotels);
		tapRow((ListView) hotels.findViewById(R.id.lv_hotel), 1);
		HotelDetailActivity detail = follow(hotels, HotelDetailActivity.class);
		awaitReply(detail);
		click(detail, R.id.btn_add);
		HotelRoomActivity rooms = follow(detail, HotelRoomActivity.class);
		((LinearLayout) rooms.findViewById(R.id.llsub02)).getChildAt(0).findViewById(R.id.room_btn_order).performClick();
		HotelFillTableActivity fill = follow(rooms, HotelFillTableActivity.class);
		((EditText) ((LinearLayout) fill.findViewById(R.id.llsub04)).findViewById(R.id.hotel_checkin_person)).setText("张三");
		((EditText) fill.findViewById(R.id.eth_hotel_contact)).setText("张三");
		((EditText) fill.findViewById(R.id.eth_hotel_phonenum)).setText("13900001111");
		// This row opens a list dialog. Item 2 is the arrival window that the order records as
		// 16:00 to 17:00 on the check-in day.
		click(fill, R.id.rlsub02);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(fill, R.id.btn_add);
		awaitReply(fill);
		assertEquals("预订成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Orders are appended on the server, so the last entry is the booking just made.
		Order order = server.orders.get(server.orders.size() - 1);
		// The first ten characters of the check-in text are the day, to which the two arrival
		// times are appended.
		String day = checkIn.getText().toString().substring(0, 10);
		assertEquals(day + " 16:00", order.info.get("arrivetimeearly"));
		assertEquals(day + " 17:00", order.info.get("arrivetimelate"));

		click(search, R.id.btn_hotel_query);
		HotelhistoryActivity history = follow(search, HotelhistoryActivity.class);
		awaitReply(history);
		ListView list = (ListView) history.findViewById(R.id.lv_history_hotel);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("北京国贸商务酒店", row.getText().toString());
	}

	@Test
	public void aCityTheGeocoderCannotNameIsNotShownAndAChosenCityIsSearchedWithoutTheLocation() {
		signIn("13800000020");
		// The static location is shared by every screen, so it is saved here and restored in the
		// `finally`, keeping other tests unaffected.
		LocationInfo located = HandSignActivity.cityLocationInfo;
		HandSignActivity.cityLocationInfo = new LocationInfo(); // no fix yet: the geocoder names no city
		try {
			HotelSearchActivity search = fromHome("酒店预订", HotelSearchActivity.class);
			// The search screen shows a dialog while it looks up the city, and the field is read
			// only after that dialog closes.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(search.getString(R.string.hint_current_city), text(search, R.id.tvh_city_content));

			// A position is set only after the screen has opened. The search for a chosen city
			// still sends an empty latitude, as the final assertion shows.
			HandSignActivity.cityLocationInfo = new LocationInfo("31.24", "121.49");
			click(search, R.id.btnh_city);
			follow(search, HotelChooseCityActivity.class, cities -> {
				waitUntil(() -> cities.getListView().getAdapter() != null);
				tapRow(cities.getListView(), 1);
			});
			click(search, R.id.btn_add);
			// The started intent is read without launching the list screen, so only the query it
			// carries is checked.
			Intent list = shadowOf(search).getNextStartedActivityForResult().intent;
			assertEquals("", ((HotelQueryInfo) list.getSerializableExtra("HotelQueryInfo")).getCityLat());
		} finally {
			HandSignActivity.cityLocationInfo = located;
		}
	}
}
