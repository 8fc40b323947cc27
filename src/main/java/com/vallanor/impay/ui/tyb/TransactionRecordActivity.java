/*
 * Loads the user's transaction list from the server in pages of ten and shows it in a ListView
 * with a next page footer; tapping a row opens TransactionRecordDetail. Each request sets the
 * action "GetJFPalDetail2" plus mobileNo and offset through AddHashMap, then calls startAction.
 * The reply arrives in handleResult, which passes the JSON text to setTransactionUI. That method
 * appends the page to transactionInfoList, the same list object the adapter holds, so
 * notifyDataSetChanged redraws every page received. The refresh button clears the list and
 * counters and asks again for offset 0.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransactionInfo;
import com.vallanor.impay.protocol.TransactionListResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;

public class TransactionRecordActivity extends BaseActivity {

	private ListView listView;
	private Button btn_update;
	private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private MyAdapter adapter;
	private View footView;
	/**
	 * Holds all pages received since the last reset; the adapter and the item click handler both
	 * index into it.
	 */
	private ArrayList<TransactionInfo> transactionInfoList = new ArrayList<TransactionInfo>();
	/**
	 * Running total of getTransactionCount over all replies since the last reset; a total of zero
	 * after a reply shows the no record toast.
	 */
	private int transactionNum = 0;
	/**
	 * Offset sent with the next page request; it grows by 10 after each reply whose running total
	 * is not zero, giving 0, 10, 20 and so on.
	 */
	private int currPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record);
		initTitle(R.string.title_transaction_record);

		initNetwork();
		initFootView();

		btn_update = (Button) findViewById(R.id.btn_add);
		btn_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currPage = 0;
				transactionNum = 0;
				transactionInfoList.clear();
				// Removing and then re-adding the footer brings it back if a last page reply
				// removed it, and leaves one copy if it was still present.
				listView.removeFooterView(footView);
				listView.addFooterView(footView);

				payInfo.setDoAction("GetJFPalDetail2");
				AddHashMap("offset", "0");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				startAction(getResources().getString(R.string.msg_wait_to_query), true);
			}
		});

		listView = (ListView) findViewById(R.id.lv_passenger);
		adapter = new MyAdapter(this, transactionInfoList);
		// The footer goes in before setAdapter, as older Android versions accept footers only
		// before an adapter is set.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The footer row's position equals the list size, so taps on it are ignored here;
				// the footer's own click handler loads the next page.
				if (arg2 >= transactionInfoList.size())
					return;
				Intent it = new Intent(TransactionRecordActivity.this, TransactionRecordDetail.class);
				// Sent as a Serializable under "transaction", the key TransactionRecordDetail
				// reads back.
				it.putExtra("transaction", (Serializable) transactionInfoList.get(arg2));
				startActivity(it);
			}
		});

		payInfo.setDoAction("GetJFPalDetail2");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("offset", "0");
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void onDestroy() {
		listView.removeFooterView(footView);
		clear();
		super.onDestroy();
	}

	private void initFootView(){
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));

		next_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payInfo.setDoAction("GetJFPalDetail2");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				// For example, after two non-empty replies currPage is 20, so "20" is sent.
				AddHashMap("offset", currPage + "");
				startAction(getResources().getString(R.string.msg_wait_to_query), true);
			}
		});

	}

	/**
	 * 显示交易记录
	 *
	 * @param resultStr
	 */
	private void setTransactionUI(String resultStr) {
		TransactionListResponse capre = new TransactionListResponse();
		try {
			capre.parseResponse(resultStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An isLast value of "1" marks the final page; removing the footer stops further page
		// requests.
		if (capre.getIsLast().equals("1"))
			listView.removeFooterView(footView);

		transactionNum += capre.getTransactionCount();

		listData.clear();
		if (transactionNum == 0) {
			Toast.makeText(this, getResources().getString(R.string.msg_error_no_transaction_record), Toast.LENGTH_SHORT).show();
		} else {
			// The offset always moves by 10, whatever number of records this reply held.
			currPage += 10;
			ArrayList<TransactionInfo> infos = capre.getTransactionInfoList();
			transactionInfoList.addAll(infos);
			// listData is rebuilt from the whole accumulated list each time, not only from the new
			// page.
			if (transactionInfoList != null && transactionInfoList.size() > 0) {
				for (int i = 0; i < transactionInfoList.size(); i++) {
					TransactionInfo trans = transactionInfoList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("method", trans.getTransName());
					map.put("date", trans.getTransDate());
					listData.add(map);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	class MyAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<TransactionInfo> arrayList;

		public MyAdapter(Context context, ArrayList<TransactionInfo> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so an empty screen shows only the footer.
			return arrayList != null && arrayList.size() > 0 ? arrayList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return arrayList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.list_item_record, null);
				viewHolder.rel_trans = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// A position equal to the list size hides the row content; other positions fill in
			// type, time and pay tag from that record.
			if (position == arrayList.size()) {
				viewHolder.rel_trans.setVisibility(View.GONE);
			} else {
				TransactionInfo transinfo = arrayList.get(position);
				viewHolder.tv_result.setText(transinfo.getPayTag());
				viewHolder.tv_time.setText(transinfo.getTransDate());
				viewHolder.tv_type.setText(transinfo.getTransName());
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout rel_trans;
			TextView tv_type;
			TextView tv_time;
			TextView tv_result;
			ImageView iv_split;
			ImageView iv_trans;
		}

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// The same JSON text is logged and then parsed into the list.
		LogUtil.printInfo(xmlData.getJSONData());
		setTransactionUI(xmlData.getJSONData());
	}
}
