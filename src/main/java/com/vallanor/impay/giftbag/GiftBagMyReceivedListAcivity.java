/*
 * Shows the gifts the user received in the given date range as a grid. It follows the same cycle
 * as the sent list: onResume calls getRequestData for the JFGetRecverTradeInfo action, and
 * handleResult fills the shared bigList from the "list" array of a "0000" reply and notifies
 * MyAdapter. An empty array shows a toast and closes the screen. Tapping a cell opens
 * GiftBagReceiveDetailAcivity with that GiftBig. Cells differ from sent-list rows in showing the
 * sender's phone and a state text, and in hiding the divider of the last cell when the count is
 * odd.
 */
package com.vallanor.impay.giftbag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收到礼包列表
 * 
 */
public class GiftBagMyReceivedListAcivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Grid fed by MyAdapter; onItemClick receives the cell position, which is an index into
	 * bigList.
	 */
	private GridView list_receive_gift;
	private MyAdapter adapter;
	private String startDate = "";
	private String endDate = "";
	private ArrayList<GiftBig> bigList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gift_receive_list);
		initTitle("收到的礼包");
		initNetwork();
		startDate = this.getIntent().getStringExtra("startDate");
		endDate = this.getIntent().getStringExtra("endDate");

		bigList = new ArrayList<GiftBig>();
		list_receive_gift = (GridView) this.findViewById(R.id.list_receive_gift);
		list_receive_gift.setOnItemClickListener(this);
		adapter = new MyAdapter(this, bigList);
		list_receive_gift.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getRequestData();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// A reply whose result value is not "0000" skips all parsing and leaves the previous cells
		// on screen.
		try {
			// RESPONSE_CODE
			if (xmlData.getResultValue().equals("0000")) {
				
				// Cleared first so that the repeat request from each onResume replaces cells
				// rather than appending duplicates.
				bigList.clear();
				String data = xmlData.getJSONData();
				System.out.println("jsonData:" + data);
				
				if (data != null) {
					JSONObject jsonObject = new JSONObject(data);
					JSONArray array = jsonObject.getJSONArray("list");
					// No gifts in the range: the toast is shown and the screen finishes, going
					// back to the range picker.
					if (array.length() == 0) {
						showToastInfo(GiftBagMyReceivedListAcivity.this,
								"没有查到数据", Toast.LENGTH_SHORT);
						finish();

					} else {
						for (int i = 0; i < array.length(); i++) {
							// Every key is required. A missing one throws, and the catch
							// below drops the rest of the response and refreshes the adapter.
							JSONObject obj = (JSONObject)array.get(i);
							GiftBig b = new GiftBig();
							b.setBagamount(obj.getString("bagamount"));
							b.setBagid(obj.getString("bagid"));
							b.setState(obj.getString("status"));
							b.setGiftpicid(obj.getString("giftpicid"));
							b.setSendbagdate(obj.getString("sendbagdate"));
							b.setSendbagtime(obj.getString("sendbagtime"));
							b.setOpenbagtime(obj.getString("openbagtime"));
							b.setOpenbagdate(obj.getString("openbagdate"));
							b.setSendworid(obj.getString("sendworid"));
							b.setPlanonintoaccountdate(obj
									.getString("planonintoaccountdate"));
							b.setRecever(obj.getString("recever"));
							b.setSender(obj.getString("sender"));
							b.setOrderid(obj.getString("orderid"));
							bigList.add(b);
						}
						adapter.notifyDataSetChanged();
					}

				}

			}
		} catch (Exception e) {
			// A parse failure after the clear leaves only the cells added before it.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Intent intent = new Intent(GiftBagMyReceivedListAcivity.this,
				GiftBagReceiveDetailAcivity.class);
		// Passes the whole GiftBig as a Serializable extra under "giftBig".
		intent.putExtra("giftBig", bigList.get(position));
		this.startActivityForResult(intent, 0);

	}

	// 0 未打开 1 未打开 2 已打开 3 已入账

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private Context context;
		private ArrayList<GiftBig> list;

		public MyAdapter(Context con, ArrayList<GiftBig> list) {
			this.context = con;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (list != null && list.size() > 0) {
				return list.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled cell keeps its ViewHolder in the tag, so findViewById runs only once for
			// each inflated cell.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.gift_receive_list_item, null);
				viewHolder.receive_gift_icon = (ImageView) convertView
						.findViewById(R.id.receive_gift_icon);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				viewHolder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
				viewHolder.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);
				viewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GiftBig map = list.get(position);
			viewHolder.tv_money.setText(MoneyEncoder.EncodeFormat(map.getBagamount()));
			// Received gifts show the sender's phone, whereas the sent list shows the receiver's
			// phone.
			viewHolder.tv_phone.setText(map.getSender());
			
			// "0" and "1" are both unopened, "2" is opened and "3" is credited; other values set
			// no text.
			if(map.getState().equals("0"))
			{
				viewHolder.tv_state.setText("未打开");
			}else if(map.getState().equals("1"))
			{
				viewHolder.tv_state.setText("未打开");
			}else if(map.getState().equals("2"))
			{
				viewHolder.tv_state.setText("已打开");
			}else if(map.getState().equals("3"))
			{
				viewHolder.tv_state.setText("已入账");
			}

			// Unopened states get the closed-bag background; every other state gets the open one.
			if (map.getState().equals("0") || map.getState().equals("1")) {
				viewHolder.receive_gift_icon
						.setBackgroundResource(R.drawable.gift_big_colse);
			} else {
				viewHolder.receive_gift_icon
						.setBackgroundResource(R.drawable.gift_big_open);
			}

			// Only an 8-character send date is reformatted to yyyy.MM.dd.
			if (map.getSendbagdate().length() == 8)
				viewHolder.tv_date.setText(map.getSendbagdate().subSequence(0,
						4)
						+ "."
						+ map.getSendbagdate().subSequence(4, 6)
						+ "."
						+ map.getSendbagdate().subSequence(6, 8));
			// 两列网格中，单独占一行的最后一项不显示分隔线
			if(position==list.size()-1&&list.size()%2==1)
			{
				// With 5 items only position 4 hides its divider; with 4 items every cell shows
				// it.
				viewHolder.line.setVisibility(View.GONE);
			}else
			{
				// Set back to visible explicitly because a recycled cell may come from a position
				// where the divider was hidden.
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Holds the cell's views so they are looked up once per inflated cell.
		 */
		class ViewHolder {
			ImageView receive_gift_icon;
			TextView viewHolder;
			TextView tv_money;
			TextView tv_state;
			TextView tv_phone;
			TextView tv_date;
			View line;
		}

	}

	/**
	 * Same parameters as the sent list under the JFGetRecverTradeInfo action, with the dates sent
	 * as yyyyMMdd.
	 */
	private void getRequestData() {
		payInfo.setDoAction("JFGetRecverTradeInfo");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("startDate", startDate.replaceAll("-", ""));
		AddHashMap("endDate", endDate.replaceAll("-", ""));
		startAction(
				getResources().getString(R.string.msg_wait_to_query), false);
	}
}
