/*
 * Lists the user's past hotel orders one server page at a time. onCreate sends the first
 * YJHotelOrderList request, keyed by the bound phone number. handleResult turns each reply into
 * HotelHistory objects, and setUi appends them to list_Total, which the adapter shows directly.
 * pageNum and totalPageNum are rewritten from every reply; they decide whether the next-page
 * footer stays and whether tapping it sends another request. Tapping an order opens
 * HotelOrderActivity with that order.
 */
package com.vallanor.impay.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 酒店历史订单查询
 * 
 */
public class HotelhistoryActivity extends BaseActivity {

	private ListView lv_history_hotel;
	private MyAdapter adapter;
	private View footView;

	/**
	 * Holds only the orders parsed from the latest reply; it is cleared before each parse and its
	 * contents are then copied into list_Total.
	 */
	ArrayList<HotelHistory> page = new ArrayList<HotelHistory>();
	/**
	 * Every order loaded so far, in arrival order; the adapter is built over this same list, so
	 * appending to it and notifying is enough to refresh the view.
	 */
	public ArrayList<HotelHistory> list_Total = new ArrayList<HotelHistory>();

	/**
	 * Next page number to request: the reply's page plus one, starting at 0 for the first request.
	 */
	public Integer pageNum = 0;
	public Integer totalPageNum = 0;

	private boolean isClickMore = false;

	private ViewOnClickListener listener_v = null;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_guarantee);
		// Stores this activity in BaseActivity's shared static field; onResume sets it again so
		// the field follows whichever of these activities is in front.
		BaseActivity.acticityContext = this;
		initTitle("历史订单");

		initNetwork();

		listener_v = new ViewOnClickListener();
		lv_history_hotel = (ListView) findViewById(R.id.lv_history_hotel);
		lv_history_hotel.setFastScrollEnabled(true);

		lv_history_hotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The footer sits after the orders, so its position equals list_Total.size();
				// positions at or past that size are not orders and are ignored.
				if (arg2 >= list_Total.size())
					return;
				HotelHistory hotelHistory = list_Total.get(arg2);

				Intent intent = new Intent(HotelhistoryActivity.this,
						HotelOrderActivity.class);

				intent.putExtra("hotel", hotelHistory);
				startActivityForResult(intent, 0);
			}
		});

		// The first request goes out before the footer is inflated; setUi needs footView to be
		// non-null by the time a reply arrives.
		seachListResqone();

		// 初始化下一页
		initFootView();
	};

	/**
	 * 初始化下一页
	 */

	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		next_page.setOnClickListener(listener_v);
	}

	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.next_page) {

				isClickMore = true;
				// Example: after a reply with page 1 and total 3, pageNum is 2, so 2 <= 3 and
				// another page is requested.
				if (pageNum <= totalPageNum) {
					seachListResqone();
				}

			}
		}
	}

	/**
	 * 查询酒店历史订单
	 */
	private void seachListResqone() {

		// handleResult checks this action name to recognise the reply, so the two strings must
		// match.
		payInfo.setDoAction("YJHotelOrderList");
		// 设置查询信息
		AddHashMap("cmobile", mSettings.getString("BINDPHONENUM", ""));
		// The page number is sent as text, e.g. "0" for the first request.
		AddHashMap("page", pageNum + "");// 页码
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void onResume() {
		BaseActivity.acticityContext = this;
		super.onResume();

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (payInfo.getDoAction().equals("YJHotelOrderList")) {
			if (xmlData.getJSONData() != null) {
				try {
					JSONObject jsonObjectd = new JSONObject(
							xmlData.getJSONData());
					JSONObject jsReault = jsonObjectd
							.getJSONObject("resultBean");

					// Both counters are updated before RESULT is checked, so even a no-more-data
					// reply moves the page position. Example: page "0" and total "3" leave pageNum
					// 1 and totalPageNum 3.
					totalPageNum = Integer.valueOf(jsReault.getString("total"));
					pageNum = Integer.valueOf(jsReault.getString("page")) + 1;

					// Only RESULT "0" is parsed; any other value shows the no-more-data toast and
					// leaves the list as it is.
					if (jsReault.getString("RESULT").equals("0")) {
						// 订单数组
						JSONArray orderList = jsReault.getJSONArray("orderList");
						page.clear();
						if (orderList != null && orderList.length() > 0) {
							for (int i = 0; i < orderList.length(); i++) {
								// Every field is read with getString, which throws when a key is
								// missing; the catch then skips the rest of this reply, and orders
								// already added to page are not shown.
								HotelHistory hotelHistory = new HotelHistory();
								hotelHistory.setRoomcount(orderList
										.getJSONObject(i).getString("roomcount"));
								hotelHistory.setArrivedate(orderList
										.getJSONObject(i).getString("arrivedate"));
								hotelHistory.setHotelid(orderList
										.getJSONObject(i).getString("hotelid"));
								hotelHistory.setHotelname(orderList
										.getJSONObject(i).getString("hotelname"));
								hotelHistory.setLeavedate(orderList
										.getJSONObject(i).getString("leavedate"));
								hotelHistory.setRoomtypeid(orderList
										.getJSONObject(i).getString("roomtypeid"));
								hotelHistory
										.setRoomtypename(orderList
												.getJSONObject(i).getString(
														"roomtypename"));
								hotelHistory
										.setTotalprice(orderList
												.getJSONObject(i).getString(
														"totalprice"));
								hotelHistory.setOrderid(orderList
										.getJSONObject(i).getString("orderid"));
								hotelHistory.setOrderdate(orderList
										.getJSONObject(i).getString("orderdate"));
								hotelHistory.setOrdertime(orderList
										.getJSONObject(i).getString("ordertime"));

								page.add(hotelHistory);
							}
						}

						// 处理结果
						if (page != null && page.size() > 0) {
							// An empty orderList leaves page empty, so the list and footer stay
							// untouched.
							setUi(page);
						}

					} else {
						showToastInfo(this, "没有更多数据", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 处理结果
	 */
	private void setUi(List<HotelHistory> arrayList) {

		// Appends rather than replaces, so pages accumulate in request order.
		list_Total.addAll(arrayList);

		if (adapter == null) {
			// Older ListView versions accept footers only before setAdapter, so the footer goes on
			// before the adapter is first attached.
			if (lv_history_hotel.getFooterViewsCount() == 0) {
				lv_history_hotel.addFooterView(footView);
			}

			adapter = new MyAdapter(this, list_Total);
			lv_history_hotel.setAdapter(adapter);
		} else {
			// 刷新界面
			adapter.notifyDataSetChanged();
		}

		// Example: pageNum 3 against totalPageNum 3 removes the footer; pageNum 2 keeps it or adds
		// it back.
		if (pageNum >= totalPageNum) {// 隐藏更多按钮
			lv_history_hotel.removeFooterView(footView);
		} else {
			if (lv_history_hotel.getFooterViewsCount() == 0) {
				lv_history_hotel.addFooterView(footView);
			}
		}

	}

	/**
	 * Adapter over the list it is given; setUi passes list_Total itself, so later appends appear
	 * after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		private List<HotelHistory> arrayList;

		public MyAdapter(Context context, List<HotelHistory> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return (arrayList != null && arrayList.size() > 0) ? arrayList
					.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return arrayList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// All rows report id 0; the click handler works from positions, not ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when no old row is passed in.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// The context must be an Activity for this cast to work; setUi passes the activity
				// itself.
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.hotel_history_item, null);

				// 初始化
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				viewHolder.roomtypename = (TextView) convertView
						.findViewById(R.id.roomtypename);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			HotelHistory hotel = arrayList.get(position);
			viewHolder.title.setText(hotel.getHotelname());
			// Shows the stay as arrival date, the separator 至, then departure date.
			viewHolder.tv_date.setText(hotel.getArrivedate() + "至"
					+ hotel.getLeavedate());
			viewHolder.roomtypename.setText(hotel.getRoomtypename());
			// The total price is shown as the received text behind a yuan sign, with no
			// reformatting.
			viewHolder.price.setText("￥" + hotel.getTotalprice());

			return convertView;
		}

		class ViewHolder {

			TextView title;
			TextView tv_date;
			TextView roomtypename;
			TextView price;

		}
	}

}
