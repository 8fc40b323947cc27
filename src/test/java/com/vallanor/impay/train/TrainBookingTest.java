/*
 * Books a second-class ticket on G2 for a passenger added on the spot, pays for it, then opens the
 * order list from the query screen. The arrival station comes from the station chooser, which must
 * ignore header rows. The order screen refuses to submit before a seat class is chosen. The 57300
 * paid is 573 yuan in fen.
 */
package com.vallanor.impay.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.TravelTest;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.User;

public class TrainBookingTest extends TravelTest {

	@Test
	public void aTicketForANewPassengerIsBookedAndPaidFromTheHomeGridAndShowsInTheOrders() throws Exception {
		User user = signIn("13800000008");
		TrainQueryActivity query = fromHome("火车票", TrainQueryActivity.class);
		click(query, R.id.tvtq_arrive_city_content);
		follow(query, TrainChooseCityActivity.class, stations -> {
			awaitReply(stations);
			// the hot-city header and the first letter's header are no choice
			tapRow((ListView) stations.findViewById(R.id.lv_train), 0);
			tapRow((ListView) stations.findViewById(R.id.lv_train), 7);
			// Tapping header rows leaves the chooser open. Only the station at position 2 closes
			// it and sets the arrival text.
			assertFalse(stations.isFinishing());
			tapRow((ListView) stations.findViewById(R.id.lv_train), 2);
		});
		assertEquals("北京南", ((TextView) query.findViewById(R.id.tvtq_arrive_city_content)).getText().toString());
		click(query, R.id.btn_train_search);
		// The search is sent from the query screen, and the train list is followed only once the
		// reply has come.
		awaitReply(query);

		TrainInfoActivity trains = follow(query, TrainInfoActivity.class);
		tapRow((ListView) trains.findViewById(R.id.lvfi), 0);
		TrainOrderAddActivity order = follow(trains, TrainOrderAddActivity.class);
		click(order, R.id.btn_train_submit);
		// A missing seat class is reported in an alert dialog, not a toast, so the message is read
		// from the latest dialog.
		assertEquals("错误：请选择坐席", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tapRow((ListView) order.findViewById(R.id.lv_train_seat), 2);

		addPassenger(order, "李四", "110101199001011234", "13900002222");

		((EditText) order.findViewById(R.id.et_recv_phoneName)).setText("张三");
		// G2's second class (553) with its service and insurance (20)
		bookAndPay(order, R.id.btn_train_submit, user, "0004000004", 57300);

		// After payment the query screen is still there to open the order list. Its first row is
		// the new order, already issued.
		click(query, R.id.btn_train_order);
		TrainOrderListActivity orders = follow(query, TrainOrderListActivity.class);
		assertEquals("G2", firstOrder(orders, R.id.tv_train_no));
		assertEquals("已出票", firstOrder(orders, R.id.tv_train_state));
	}
}
