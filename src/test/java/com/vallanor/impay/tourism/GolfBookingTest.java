/*
 * Books a round of golf from the home grid through the shared service screens: the city first,
 * then the course list, the course detail and the golf order. It also checks that the list's
 * update button sends a new search without opening any screen. The price expected for the booking
 * depends on tomorrow's weekday.
 */
package com.vallanor.impay.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.vallanor.impay.TravelTest;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.Calendar;

import org.junit.Test;

import server.User;

public class GolfBookingTest extends TravelTest {

	@Test
	public void aRoundOfGolfIsBookedFromTheHomeGridAndPaid() throws Exception {
		User user = signIn("13800000018");
		CommonSrvQueryActivity query = fromHome("高尔夫", CommonSrvQueryActivity.class);

		click(query, R.id.btn_add);
		// Add is refused with a toast until a city is chosen.
		assertEquals(query.getString(R.string.msg_error_city_not_available), lastToast());

		click(query, R.id.btnh_city);
		awaitReply(query);
		follow(query, CommonSrvCityActivity.class, city -> tapRow(city.getListView(), 0));
		click(query, R.id.btn_add);

		CommonSrvListActivity list = follow(query, CommonSrvListActivity.class);
		awaitReply(list);
		tapRow((ListView) list.findViewById(R.id.lv_cs), 0);
		// Tapping a course first asks the server, so the detail screen is followed only after this
		// second reply.
		awaitReply(list);
		CommonServiceDetailActivity detail = follow(list, CommonServiceDetailActivity.class);
		// the list's update button searches again rather than reopening the course
		shadowOf(list).clearNextStartedActivities();
		click(list, R.id.btn_add);
		awaitReply(list);
		assertNull(shadowOf(list).getNextStartedActivity());
		// The booking starts from the detail screen that was opened before the update, which is
		// still there.
		click(detail, R.id.btn_add);
		GolfOrderActivity order = follow(detail, GolfOrderActivity.class);
		((EditText) order.findViewById(R.id.etcs_contact)).setText("张三");
		((EditText) order.findViewById(R.id.etcs_phonenum)).setText("13900001111");
		Calendar playDay = Calendar.getInstance();
		playDay.add(Calendar.DATE, 1);
		// Tomorrow's day picks the price: 128000 on Saturday or Sunday, otherwise 88000, that is
		// 1280 or 880 yuan in fen.
		boolean weekend = playDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || playDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		bookAndPay(order, R.id.btn_add, user, "0003000002", weekend ? 128000 : 88000);
	}
}
