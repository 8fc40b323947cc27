/*
 * Lists the gifts the user sent within the date range passed in the "startDate" and "endDate"
 * extras. Each onResume calls getRequestData, which sets the JFGetSenderTradeInfo action with the
 * phone number and the dates stripped of dashes through the inherited request helpers. The list is
 * therefore fetched again whenever the screen returns to the front, including on the way back from
 * a detail screen. handleResult turns the JSON "list" of a "0000" reply into GiftBig objects in
 * bigList, which MyAdapter shares by reference and renders as rows. Tapping a row opens
 * GiftBagMyGiveDetailAcivity with that GiftBig.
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
import android.widget.ImageView;
import android.widget.ListView;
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
 * 赠送的礼包列表
 * 
 */
public class GiftBagMyGiveListAcivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView list_give_gift;
	private ArrayList<GiftBig> bigList;
	private MyAdapter adapter;
	/**
	 * Divider made visible only once a non-empty list has arrived.
	 */
	private View line;
	private String startDate = "";
	private String endDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gift_give_list);
		initTitle("我送的礼包");
		initNetwork();
		startDate = this.getIntent().getStringExtra("startDate");
		endDate = this.getIntent().getStringExtra("endDate");

		bigList = new ArrayList<GiftBig>();
		list_give_gift = (ListView) this.findViewById(R.id.list_give_gift);
		line = this.findViewById(R.id.line);
		list_give_gift.setOnItemClickListener(this);
		adapter = new MyAdapter(this, bigList);
		list_give_gift.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getRequestData();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		try {
			// RESPONSE_CODE
			if (xmlData.getResultValue().equals("0000")) {
				
				// Cleared before parsing so that the repeat request from onResume replaces the
				// rows instead of appending duplicates. The adapter holds this same list, so it
				// sees the change on the next notify.
				bigList.clear();
				String data = xmlData.getJSONData();
				System.out.println("jsonData:" + data);
				
				if (data != null) {
					JSONObject jsonObject = new JSONObject(data);
					JSONArray array = jsonObject.getJSONArray("list");
					// An empty result shows the toast and closes the screen, returning to the
					// date-range screen that started it.
					if (array.length() == 0) {
						showToastInfo(GiftBagMyGiveListAcivity.this,
								"没有查到数据", Toast.LENGTH_SHORT);
						finish();

					} else {
						line.setVisibility(View.VISIBLE);
						for (int i = 0; i < array.length(); i++) {
							// Every key is required. A missing key throws, and the catch
							// drops the rest of the response and refreshes the adapter.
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
			// Also reached when the reply cannot be parsed or has no "list" key. Because bigList
			// was cleared first, the view then shows only the rows added before the failure.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Intent intent = new Intent(GiftBagMyGiveListAcivity.this,
				GiftBagMyGiveDetailAcivity.class);
		// position indexes bigList directly, which is why getItemId can return a constant. The
		// detail screen reads this extra back with getSerializableExtra.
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
			// A null list and an empty list both report zero rows.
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
			// Recycled rows reuse the ViewHolder stored in the tag, so any field not set on every
			// call keeps the previous row's value.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gift_mygive_list_item,
						null);
				viewHolder.give_gift_icon = (ImageView) convertView
						.findViewById(R.id.give_gift_icon);
				viewHolder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				viewHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GiftBig map = list.get(position);
			viewHolder.tv_money.setText(MoneyEncoder.EncodeFormat(map.getBagamount()));
			viewHolder.tv_phone.setText(map.getRecever());
			// The name column is always blanked; only the receiver's phone identifies the
			// recipient.
			viewHolder.tv_name.setText("");

			// States "0" and "1", both unopened per the note above, get the closed-bag background;
			// every other state gets the open one.
			if (map.getState().equals("0") || map.getState().equals("1")) {
				viewHolder.give_gift_icon
						.setBackgroundResource(R.drawable.gift_big_colse);
			} else {
				viewHolder.give_gift_icon
						.setBackgroundResource(R.drawable.gift_big_open);
			}

			// An 8-character send date is shown as yyyy.MM.dd; other lengths leave tv_date as it
			// was.
			if (map.getSendbagdate().length() == 8)
				viewHolder.tv_date.setText(map.getSendbagdate().subSequence(0,
						4)
						+ "."
						+ map.getSendbagdate().subSequence(4, 6)
						+ "."
						+ map.getSendbagdate().subSequence(6, 8));

			return convertView;
		}

		class ViewHolder {
			ImageView give_gift_icon;
			TextView tv_phone;
			TextView tv_money;
			TextView tv_name;
			TextView tv_date;
		}

	}

	private void getRequestData() {
		// The yyyy-MM-dd texts from the range screen are sent as yyyyMMdd once replaceAll removes
		// the dashes.
		payInfo.setDoAction("JFGetSenderTradeInfo");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("startDate", startDate.replaceAll("-", ""));
		AddHashMap("endDate", endDate.replaceAll("-", ""));
		startAction(
				getResources().getString(R.string.msg_wait_to_query), false);
	}
}
