/*
 * Shows one hotel order passed in as the HotelHistory extra hotel. onCreate shows the stored total
 * and order time right away, then asks the server for the order's state with action
 * YJHotelGetStatePub and the order id. handleResult fills name, amount, address, phone, status,
 * order number, room count and room type from resultBean.DATA when RESULT is 0, and shows a
 * failure toast otherwise.
 */
package com.vallanor.impay.hotel;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONObject;

public class HotelOrderActivity extends BaseActivity {
	/***
	 * 酒店名称
	 */
	private TextView tvh_name;
	/***
	 * 订单金额
	 */
	private TextView tvh_money_content;
	/***
	 * 酒店地址
	 */
	private TextView tv_address;
	/***
	 * 酒店电话
	 */
	private TextView tv_tel;
	/***
	 * 订单状态
	 */
	private TextView tv_state;
	/***
	 * 订单号
	 */
	private TextView tv_order_id;
	/***
	 * 房间数
	 */
	private TextView tv_room;
	/**
	 * 房型
	 */
	private TextView tv_room_type;
	private TextView tv_jine;

	private HotelHistory hotelHistory = null;
	/**
	 * 金额显示bar的支付时间
	 */
	private TextView tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_detail);
		BaseActivity.acticityContext = this;
		this.initNetwork();
		tvh_name = (TextView) this.findViewById(R.id.tvh_name);
		tvh_money_content = (TextView) this.findViewById(R.id.tvh_money_content);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_tel = (TextView) this.findViewById(R.id.tv_tel);
		tv_state = (TextView) this.findViewById(R.id.tv_state);
		tv_order_id = (TextView) this.findViewById(R.id.tv_order_id);
		tv_room = (TextView) this.findViewById(R.id.tv_room);
		tv_room_type = (TextView) this.findViewById(R.id.tv_room_type);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		hotelHistory = (HotelHistory) getIntent().getSerializableExtra("hotel");
		if (hotelHistory != null) {
			// The stored total is shown until the server reply replaces it with SumPrice.
			tvh_money_content.setText("￥" + hotelHistory.getTotalprice());
			// Time is shown only when the date has eight characters and the time six, read as
			// yyyyMMdd and HHmmss. They become yyyy-MM-dd  HH:mm, with the seconds dropped.
			if (hotelHistory.getOrderdate().length() == 8 && hotelHistory.getOrdertime().length() == 6)
				tv_time.setText(hotelHistory.getOrderdate().substring(0, 4) + "-"
						+ hotelHistory.getOrderdate().substring(4, 6) + "-"
						+ hotelHistory.getOrderdate().substring(6, 8) + "  "
						+ hotelHistory.getOrdertime().substring(0, 2) + ":"
						+ hotelHistory.getOrdertime().substring(2, 4));
		}
		addRequestHotelHistory();

	}

	private void addRequestHotelHistory() {
		// Without the extra no request is sent, and the screen keeps only its layout text.
		if (hotelHistory != null) {
			payInfo.setDoAction("YJHotelGetStatePub");
			AddHashMap("orderId", hotelHistory.getOrderid());
			startAction(getResources().getString(R.string.msg_wait_to_query), true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext = this;
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// The reply is read as resultBean.RESULT, then resultBean.DATA on success. getString and
		// getInt throw on a missing key; the exception is printed, and fields set before it keep
		// their new values.
		if (payInfo.getDoAction().equals("YJHotelGetStatePub") && xmlData.getJSONData() != null) {
			try {
				JSONObject json = new JSONObject(xmlData.getJSONData());
				JSONObject resultBean = json.getJSONObject("resultBean");
				int reuslt = resultBean.getInt("RESULT");
				if (reuslt == 0) {
					JSONObject data = resultBean.getJSONObject("DATA");
					tvh_name.setText(data.getString("HotelName"));
					// SumPrice is read as an int, so the amount shows without decimals.
					tvh_money_content.setText("￥" + data.getInt("SumPrice"));
					tv_address.setText(data.getString("HotelAddress"));
					tv_tel.setText(data.getString("HotelPhone"));
					tv_state.setText(data.getString("ClientStatusDesc"));
					tv_order_id.setText(data.getString("OrderNo"));
					tv_room.setText(data.getInt("RoomCount") + "");
					tv_room_type.setText(data.getString("RoomTypeName"));
				} else {
					showToastInfo(this, "获取详细信息失败", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
