/*
 * Books a day of car hire from the home grid. The query screen loads its hint from the server and
 * refuses to go on without a city. It then takes a city, a departure address, a date and time from
 * the departure screen and the day-rental option, and the list and order screens follow. The
 * amount is (600 + 100) × 1.5 = 1050 yuan, passed in fen as 105000.
 */
package com.vallanor.impay.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vallanor.impay.TravelTest;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;

import server.User;

public class CarRentalBookingTest extends TravelTest {

	@Test
	public void aDayOfCarHireIsBookedFromTheHomeGridAndPaid() throws Exception {
		User user = signIn("13800000016");
		CarRentalQueryActivity query = fromHome("租车", CarRentalQueryActivity.class);
		awaitReply(query);
		// The hint text comes from the first reply, so it is read only after awaitReply.
		assertTrue(((TextView) query.findViewById(R.id.tv_car_rental_hint)).getText().toString().contains("20公里"));

		click(query, R.id.btn_next);
		// Next is refused with a toast until a city has been picked on the city screen.
		assertEquals(query.getString(R.string.msg_error_city_not_available), lastToast());

		click(query, R.id.btnh_city);
		awaitReply(query);
		// The first city row is tapped inside the followed screen, and the choice comes back to
		// the query screen.
		follow(query, CommonSrvCityActivity.class, city -> tapRow(city.getListView(), 0));
		((EditText) query.findViewById(R.id.car_rental_departure_position)).setText("王府井大街1号");
		click(query, R.id.btncs_param);
		follow(query, CarRentalDepartureActivity.class, departure -> {
			((DatePicker) departure.findViewById(R.id.dp_date)).updateDate(2030, 0, 2);
			((TimePicker) departure.findViewById(R.id.tp_time)).setCurrentHour(9);
			((TimePicker) departure.findViewById(R.id.tp_time)).setCurrentMinute(30);
			click(departure, R.id.btn_ok);
		});
		// DatePicker months count from zero, so month 0 and day 2 show as 2030-01-02, joined with
		// the picked 09:30.
		assertEquals("2030-01-02 09:30", ((TextView) query.findViewById(R.id.tvcs_param_content)).getText().toString());
		click(query, R.id.btn_days_rental);
		click(query, R.id.btn_next);

		// The list asks the server for cars, so its first row is tapped only after the reply.
		CarRentalListActivity list = follow(query, CarRentalListActivity.class);
		awaitReply(list);
		tapRow((ListView) list.findViewById(R.id.lv_cs), 0);
		CarRentalOrderActivity order = follow(list, CarRentalOrderActivity.class);
		((EditText) order.findViewById(R.id.etcs_contact)).setText("张三");
		((EditText) order.findViewById(R.id.etcs_phonenum)).setText("13900001111");
		// one day of the Passat (600) with its driver (100), half again as deposit
		bookAndPay(order, R.id.btn_add, user, "0003000003", 105000);
	}
}
