/*
 * Drives the flight booking screens from the home grid through the inherited helpers, where
 * `follow` picks up the screen the last action started and `awaitReply` waits for that screen's
 * server reply. The first test takes the query form through its date check, a city choice, the
 * flight and cabin lists and the order form, then pays and finds the order in the order list. The
 * second test posts eleven bookings straight to the server over HTTP, then checks how the order
 * list loads its second page.
 */
package com.vallanor.impay.flight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.TravelTest;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.User;

public class FlightBookingTest extends TravelTest {

	@Test
	public void aDiscountSeatIsBookedAndPaidFromTheHomeGridAndShowsInTheOrders() throws Exception {
		User user = signIn("13800000014");
		FlightQueryActivity query = fromHome("机票预订", FlightQueryActivity.class);
		// Round-trip mode turns on the return-date check. The alert asserted next expects today's
		// date to be rejected as a return date, which holds only while the form's departure date
		// is later than today.
		click(query, R.id.tvfq_double);
		((TextView) query.findViewById(R.id.tvfq_return_time_content)).setText(DateUtils.getStringByDate(new Date(), "yyyy-MM-dd"));
		click(query, R.id.btn_add);
		assertEquals("错误：返程日期早于出发日期!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Switching back to one-way drops the return-date check, so the next search gets past
		// validation once a departure city is chosen.
		click(query, R.id.tvfq_single);
		click(query, R.id.btnfq_depart_city);
		follow(query, FlightChooseCityActivity.class, cities -> tapRow(cities.getListView(), 1));
		click(query, R.id.btn_add);

		FlightInfoActivity flights = follow(query, FlightInfoActivity.class);
		// The flight list has no rows until the query reply arrives, so tapping row 0 must wait
		// for it.
		awaitReply(flights);
		tapRow((ListView) flights.findViewById(R.id.lvfi), 0);
		FlightChooseAirCompanyActivity cabins = follow(flights, FlightChooseAirCompanyActivity.class);
		ListView fares = (ListView) cabins.findViewById(R.id.lvfac);
		// Row 3 is the full-price first-class fare. Row 1, tapped next, is the 7.5 discount
		// economy fare that the booking comment prices.
		assertEquals("头等舱10.0折", ((TextView) fares.getAdapter().getView(3, null, fares).findViewById(R.id.aircompany_items_ptype)).getText().toString());
		tapRow((ListView) cabins.findViewById(R.id.lvfac), 1);
		// The default locale is saved, and the order form is opened and filled under the German
		// locale, which uses a comma as its decimal separator. The saved locale is put back right
		// after the passenger is added.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		FlightFillTableOneActivity order = follow(cabins, FlightFillTableOneActivity.class);

		addPassenger(order, "王五", "110101198502021234", "13900003333");
		Locale.setDefault(locale);

		((EditText) order.findViewById(R.id.et_recv_phoneName)).setText("张三");
		((EditText) order.findViewById(R.id.et_recv_phoneNumber)).setText("13900001111");
		// CA1501 economy at 7.5 of 10 (930), airport fee (50) and insurance (20)
		bookAndPay(order, R.id.btn_train_submit, user, "0001000005", 100000);

		// The order list is opened from the query screen, which stays underneath the booking
		// screens the whole time.
		click(query, R.id.btn_flight_order);
		FlightOrderListActivity orders = follow(query, FlightOrderListActivity.class);
		assertEquals("中国国际航空-CA1501", firstOrder(orders, R.id.tv_train_no));
		assertEquals("已出票", firstOrder(orders, R.id.tv_train_state));
	}

	@Test
	public void theOrderListPagesOnAndDropsItsNextPageRowAtTheLastPage() throws Exception {
		User user = signIn("13800000019");
		// The day of month cycles 1 to 9, so orders 10 and 11 reuse days 1 and 2. The list still
		// holds eleven orders.
		for (int i = 0; i < 11; i++) { // booked as the order form books, one page and one more
			HttpURLConnection booking = (HttpURLConnection) new URL(server.url() + "/jfpay").openConnection();
			booking.setDoOutput(true);
			booking.getOutputStream().write(("requestXml=<KSPay application=\"KDHWMakeAirOrder.Req\" phone=\"" + user.phone + "\" token=\""
					+ user.token + "\"><flight_info>CA1501|321|2027-01-0" + (i % 9 + 1) + "|PEK|PVG|PEK|PVG|07:30|09:45</flight_info>"
					+ "<seat_info>Y|100|1220</seat_info><passenageInfo>王五</passenageInfo></KSPay>").getBytes(StandardCharsets.UTF_8));
			// Reading the reply body makes each booking finish before the next one is sent and
			// before the list is opened.
			booking.getInputStream().readAllBytes();
		}
		FlightOrderListActivity orders = start(FlightOrderListActivity.class, new Intent());
		awaitReply(orders);
		ListView list = (ListView) orders.findViewById(R.id.lv_orderlist);
		// The first page shows ten orders, and row 10 is the next-page row, giving 11 rows. Page
		// two adds the one remaining order and drops the next-page row: 10 + 1 = 11.
		list.getAdapter().getView(10, null, list).findViewById(R.id.next_page).performClick();
		awaitReply(orders);
		assertEquals(11, list.getAdapter().getCount());
	}
}
