/*
 * Shows the details of one order picked on the list screen. onCreate reads the orderId,
 * orderAmount and orderSeat extras and sends a YJAriOrderDetailQuery for that order. handleResult
 * takes the order id and the first segment's route, flight number and date from the reply. The
 * amount and the state shown come from the extras, not from the reply.
 */
package com.vallanor.impay.flight;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FlightOrderMessageActivity extends BaseActivity {
	private TextView flight_city;
	private TextView flight_order;
	private TextView flight_date_tv;
	private TextView flight_name_tv;
	private TextView flight_state;
	private TextView flight_money;
	private String orderid;
	private String startCity;
	private String endCity;
	private String flight_name;
	private String flight_date;
	private String orderAmount;
	private String orderSeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_order_message);
		initTitle("机票订单详情");
		initNetwork();
		String orderId = getIntent().getStringExtra("orderId");
		orderAmount = getIntent().getStringExtra("orderAmount");
		// Holds the order's STATE value from the list screen despite its name, and it is shown in
		// flight_state.
		orderSeat = getIntent().getStringExtra("orderSeat");
		flight_city = (TextView) findViewById(R.id.flight_city);
		flight_order = (TextView) findViewById(R.id.flight_order);
		flight_date_tv = (TextView) findViewById(R.id.flight_date);
		flight_name_tv = (TextView) findViewById(R.id.flight_name);
		flight_state = (TextView) findViewById(R.id.flight_state);
		flight_money = (TextView) findViewById(R.id.flight_money);
		// Without an orderId no request is sent, and the views keep their layout contents.
		if (orderId != null) {
			orderlistrequest1(orderId);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

		if (xmlData.getJSONData() == null) {
			return;
		}
		// The action was set by orderlistrequest1, and only replies to it are handled.
		if (payInfo.getDoAction().equals("YJAriOrderDetailQuery")) {
			try {
				JSONParser parser = new JSONParser();
				Object param = xmlData.getJSONData();
				Object obj = null;
				// The reply data is treated as a JSON text string and parsed here.
				obj = parser.parse((String) param);
				if (obj != null
						&& ((JSONObject) obj).containsKey("resultBean")) {
					JSONObject resultBean = (JSONObject) (((JSONObject) obj)
							.get("resultBean"));
					if (resultBean != null
							&& resultBean.containsKey("RESULT")) {
						// Only RESULT "0" fills the views. Any other value shows the failure
						// toast, and a reply without RESULT shows nothing.
						if (resultBean.get("RESULT").equals("0")) {
							orderid = (String) resultBean.get("ORDERID");
							JSONArray jsonArray = (JSONArray) resultBean.get("ORDER_BUSINESS");
							// only the first segment is shown
							if (jsonArray.size() > 0) {
								JSONObject startJson = (JSONObject) jsonArray.get(0);
								startCity = (String) startJson.get("DEP");
								endCity = (String) startJson.get("ARR");
								flight_name = (String) startJson.get("FLIGHT");
								flight_date = (String) startJson.get("GO_DATE");
							}
							flight_city.setText(startCity + "-" + endCity);
							flight_order.setText(orderid);
							flight_date_tv.setText(flight_date);
							// Shows the airline name followed by the flight number. For example,
							// "CA1234" shows the name mapped to "CA", then "-CA1234". When no
							// airline matches, the text starts with "-".
							flight_name_tv.setText(FlightQryInfo
									.getFlihtName(flight_name)
									+ "-"
									+ flight_name);
							flight_state.setText(orderSeat);
							flight_money.setText(orderAmount);
						} else {
							showToastInfo(this, "获取详情失败", Toast.LENGTH_SHORT);
						}
					}
				}
			} catch (ParseException e1) {
				// A parse failure is only logged, and the views stay unchanged.
				e1.printStackTrace();
			}

		}

	}

	private void orderlistrequest1(String orderId) {
		// The action name is set before the request so that handleResult can recognise the reply.
		payInfo.setDoAction("YJAriOrderDetailQuery");
		AddHashMap("c_mobile", payInfo.getPhoneNum());
		AddHashMap("orderId", orderId);
		startAction(
				getResources().getString(R.string.msg_wait_to_load),
				false);
	}

}
