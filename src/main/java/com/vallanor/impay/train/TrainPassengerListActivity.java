/*
 * Shows the user's saved train passengers in a list, lets them tick passengers, and returns the
 * ticked ones to the caller. Each onResume sends GetHistoryLinkManInfo through BaseActivity's
 * startAction. handleResult then fills passengerList, re-ticks passengers that arrived in the
 * pInfoList extra and refreshes the adapter. Selection lives in each PassengerInfo's flag string,
 * "1" for ticked and "0" otherwise, and count tracks how many are ticked. A long press stores the
 * row in tag and opens a popup whose edit or delete entry acts on that row; a confirmed delete is
 * followed by a fresh query.
 */
package com.vallanor.impay.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;

/**
 * 火车票乘客信息 填充乘客列表 选择乘客（最多5个）
 */
public class TrainPassengerListActivity extends BaseActivity {

	private ListView lv_passenger;

	private PopupWindow popup;

	private View popView;

	private View footView;

	private ViewFlipper viewFilpper;

	private LayoutInflater layoutInflater;

	private ListView serviceListView;

	private Button btn_addPassenger;

	private Button btn_commit;

	private ButtonOnClickListener listener_btn;

	private MyAdapter adapter;

	/**
	 * Passengers from the latest query. The adapter holds this same list, so clearing or filling
	 * it here changes what the ListView shows after notifyDataSetChanged.
	 */
	private ArrayList<PassengerInfo> passengerList = new ArrayList<PassengerInfo>();

	/**
	 * Ticked passengers gathered when save is pressed and returned to the caller under the pList
	 * extra.
	 */
	private ArrayList<PassengerInfo> pList = new ArrayList<PassengerInfo>();

	/**
	 * Passengers the caller had already chosen; their ids are matched against each fresh query
	 * result to restore their ticks.
	 */
	private ArrayList<PassengerInfo> selectPList = new ArrayList<PassengerInfo>();

	private TextView tv_passenger_number;

	/**
	 * Position of the last long-pressed row, read by the popup actions as an index into
	 * passengerList; -1 until the first long press.
	 */
	private int tag = -1;

	/**
	 * Number of ticked passengers shown in the counter; it changes on every toggle and is
	 * recounted after each query.
	 */
	private int count = 0;

	private OnListItemClickListener list_itemListener = null;

	private ListView listView;
	/**
	 * Backs the popup's SimpleAdapter under the key "key"; index 0 is edit and index 1 is delete,
	 * matching the positions checked in OnListItemClickListener.
	 */
	private List<Map<String, Object>> serviceMapList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_passenger);
		initTitle(R.string.title_passenger_info);
		initNetwork();
		initFootView();

		list_itemListener = new OnListItemClickListener();

		listener_btn = new ButtonOnClickListener();
		tv_passenger_number = (TextView) findViewById(R.id.tv_passenger_number);
		// The counter text takes count as argument 0 and the total number of passengers as
		// argument 1.
		tv_passenger_number.setText(MessageFormat.format(getResources().getString(R.string.text_passenger_number), count, passengerList.size()));
		btn_addPassenger = (Button) findViewById(R.id.btn_add_passenger);
		btn_addPassenger.setOnClickListener(listener_btn);
		btn_commit = (Button) findViewById(R.id.btn_add);
		btn_commit.setText(R.string.button_save);
		btn_commit.setOnClickListener(listener_btn);
		lv_passenger = (ListView) findViewById(R.id.lv_passenger);
		lv_passenger.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row is recorded before the popup opens, because the popup's item positions
				// are only 0 and 1 and do not say which passenger was pressed.
				tag = arg2;
				initServiceList();
				showFunction();
				return true;
			}

		});
		lv_passenger.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				PassengerInfo info = (PassengerInfo) lv_passenger.getItemAtPosition(arg2);
				// Tapping a row toggles the same flag as its checkbox, so count stays in step
				// whichever one the user uses.
				if (info.getFlag().equals("0")) {
					count++;
					info.setFlag("1");
				} else {
					count--;
					info.setFlag("0");
				}
				adapter.notifyDataSetChanged();
				tv_passenger_number.setText(MessageFormat.format(getResources().getString(R.string.text_passenger_number), count, passengerList.size()));
			}
		});
		// Read in onCreate, before onResume sends the first query, so it is in place when the
		// first result arrives.
		selectPList = (ArrayList<PassengerInfo>) getIntent().getSerializableExtra("pInfoList");

	}

	@Override
	protected void onDestroy() {
		if (passengerList != null) {
			passengerList.clear();
		}
		passengerList = null;
		super.onDestroy();
	}

	/**
	 * Linear search for the first passenger whose id equals the given one; returns null when none
	 * matches.
	 */
	private PassengerInfo getBeanById(String id) {
		PassengerInfo p = null;
		for (Iterator iterator = passengerList.iterator(); iterator.hasNext();) {
			p = (PassengerInfo) iterator.next();
			if (p.getId().equals(id)) {
				return p;
			}

		}
		return null;
	}

	/** 启动onResume时，启动请求乘客列表接口 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a passenger added or edited in
		// TrainAddPassengerActivity appears without extra handling.
		queryPassengerInfo();
	}

	/**
	 * 删除乘客接口
	 * */
	private void deletePassengerInfo(int i) {
		payInfo.setDoAction("DeleteLinkManInfo");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		// The index comes from tag, so it must still point into the current passengerList.
		AddHashMap("linkManNum", passengerList.get(i).getId());
		startAction(getResources().getString(R.string.msg_wait_to_delete), false);
	}

	/**
	 * 查询乘客接口
	 * */
	private void queryPassengerInfo() {
		// Both lists are emptied before the request so the result's addAll does not stack onto old
		// entries.
		if (passengerList != null && passengerList.size() > 0) {
			passengerList.clear();
		}
		if (pList != null && pList.size() > 0) {
			pList.clear();
		}
		payInfo.setDoAction("GetHistoryLinkManInfo");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		startAction(getResources().getString(R.string.msg_wait_to_query), false);
	}

	private void updateUI() {
		// Creates the adapter over passengerList on first use. Later calls only notify it, because
		// the list reference is shared, and set it on the ListView again.
		if (adapter == null) {
			adapter = new MyAdapter(this, passengerList);
			lv_passenger.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			lv_passenger.setAdapter(adapter);
		}
		tv_passenger_number.setText(MessageFormat.format(getResources().getString(R.string.text_passenger_number), count, passengerList.size()));
	}

	/**
	 * 处理接口返回数据
	 * 
	 * @param xmlData
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// The branch is chosen by the action last set on payInfo, which is the request that
		// produced this result.
		if (payInfo.getDoAction().equals("GetHistoryLinkManInfo")) {
			LogUtil.printInfo(xmlData.getJSONData());
			TrainPassengerResponse passengerResponse = new TrainPassengerResponse();
			try {
				passengerResponse.parseBody(xmlData.getJSONData());
				passengerList.addAll(passengerResponse.getTrainPassengers());
				// the list is rebuilt, so the selection count starts over
				count = 0;
				// Example: if two of the caller's three earlier picks are still in the query
				// result, those two are flagged and count ends at 2.
				for (PassengerInfo p : selectPList) {
					PassengerInfo passengerInfo = p;
					if (getBeanById(passengerInfo.getId()) != null) {
						getBeanById(passengerInfo.getId()).setFlag("1");
						count++;

					}
				}
				updateUI();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (payInfo.getDoAction().equals("DeleteLinkManInfo")) {
			new AlertDialog.Builder(this).setTitle(R.string.hint_info).setMessage(R.string.msg_success_delete)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The refresh starts only after the user closes the success dialog.
							isRunning = false;
							queryPassengerInfo();
						}
					}).show();
		}
	}

	/**
	 * Rebuilt on each long press so the popup always gets exactly these two actions, in this
	 * order.
	 */
	private void initServiceList() {
		if (serviceMapList != null) {
			serviceMapList.clear();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "修改乘客信息");
		serviceMapList.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("key", "删除乘客信息");
		serviceMapList.add(map1);

	}

	/**
	 * The cancel view closes the popup. Its listener reads popup only when clicked, so it works
	 * once showFunction has created one.
	 */
	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.list_item_button_reverse, null);
		View next_page = footView.findViewById(R.id.tv_cancel);
		next_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
	}

	void showFunction() {
		LogUtil.printError("show");
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_assistant, null);
		// A new focusable, full-screen popup is built on every call and shown at the bottom of
		// rlContainer.
		popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this, R.drawable.animation_in_from_bottom));
		viewFilpper.setFlipInterval(600000);
		popup.setFocusable(true);
		popup.showAtLocation((View) findViewById(R.id.rlContainer), Gravity.BOTTOM, 0, 0);
		viewFilpper.startFlipping();

		serviceListView = (ListView) popView.findViewById(R.id.listView2);
		// footView is inflated again for each popup so it never keeps the parent of an earlier
		// list. The check stops it from being added twice to the same list.
		if (serviceListView.getFooterViewsCount() == 0) {
			initFootView();
			serviceListView.addFooterView(footView);
		}
		serviceListView.setOnItemClickListener(list_itemListener);
		serviceListView.setSelector(R.color.TRANSPRENT);
		SimpleAdapter itemAdapter = new SimpleAdapter(this, serviceMapList, R.layout.list_item_button, new String[] { "key" }, new int[] { R.id.tv_bank_service });
		serviceListView.setAdapter(itemAdapter);

		// 计算适配器中元素的总高度，设置ListView的高度显示适配器元素
		int totalHeight = 0;
		int i = 0;
		View listItem = itemAdapter.getView(i, null, serviceListView); // 取第一个子项View
		listItem.measure(0, 0); // 计算子项View 的宽高
		// Height is estimated from the first row only: with rows 48 px high and two actions, 48 ×
		// (2 + 1 for the footer) = 144.
		totalHeight += listItem.getMeasuredHeight() * (itemAdapter.getCount() + 1); // 按第一个子项的高度估算所有子项和底部视图的总高度
		ViewGroup.LayoutParams params = serviceListView.getLayoutParams();
		// The ListView's getCount includes the footer, so with 1 px dividers and 3 entries the
		// height becomes 144 + 3 = 147.
		params.height = totalHeight + serviceListView.getDividerHeight() * (serviceListView.getCount()); // listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		serviceListView.setLayoutParams(params);
	}

	/**
	 * Binds each PassengerInfo to a row showing name, mobile number, ID type and masked ID number,
	 * with a checkbox that follows the flag.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;

		private List<PassengerInfo> arrayList;

		public MyAdapter(Context context, List<PassengerInfo> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the ListView shows no rows.
			return (arrayList != null && arrayList.size() > 0) ? arrayList.size() : 0;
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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder vh;
			if (contentView == null) {
				vh = new ViewHolder();
				contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_passenger, null);
				vh.tv_param1 = (TextView) contentView.findViewById(R.id.tv_param1);
				vh.tv_param2 = (TextView) contentView.findViewById(R.id.tv_param2);
				vh.tv_param_content1 = (TextView) contentView.findViewById(R.id.tv_param_content1);
				vh.tv_param_content2 = (TextView) contentView.findViewById(R.id.tv_param_content2);
				vh.check = (CheckBox) contentView.findViewById(R.id.checkBox1);
				vh.check.setOnClickListener(listener_btn);
				contentView.setTag(vh);
			} else {
				vh = (ViewHolder) contentView.getTag();
			}
			// The position is stored on the checkbox so ButtonOnClickListener can find the
			// passenger. A recycled view gets its new position here.
			vh.check.setTag(position);
			PassengerInfo passenger = arrayList.get(position);
			if (passenger.getFlag().equals("1")) {
				vh.check.setChecked(true);
			} else {
				vh.check.setChecked(false);
			}
			vh.tv_param1.setText(passenger.getName());
			vh.tv_param_content1.setText(passenger.getMobileNo());
			vh.tv_param2.setText(passenger.getPidType());
			// 证件号只显示前6位和后4位，中间用*代替
			String identity = passenger.getPid();
			// Numbers of 10 characters or fewer are shown as they are. For an 18-character number,
			// the first 6 characters, 8 asterisks and the last 4 characters are kept, so the
			// length stays 18.
			if(identity.length()>10){
				int num = identity.length()-10;
				identity = identity.substring(0, 6);
				for(int i=0;i<num;i++){
					identity += "*";
				}
				identity +=passenger.getPid().substring(passenger.getPid().length()-4, passenger.getPid().length());
			}
			vh.tv_param_content2.setText(identity);
			return contentView;
		}

		class ViewHolder {
			TextView tv_param1;
			TextView tv_param2;
			TextView tv_param_content1;
			TextView tv_param_content2;
			CheckBox check;
		}

	}

	/**
	 * Shared by the add button, the save button and every row's checkbox, which are told apart by
	 * view id.
	 */
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_add_passenger) {
				Intent it = new Intent(TrainPassengerListActivity.this, TrainAddPassengerActivity.class);
				// The add screen receives the current passenger list.
				it.putExtra("pList", passengerList);
				TrainPassengerListActivity.this.startActivity(it);
			} else if (v.getId() == R.id.btn_add) {
				pList.clear();
				for (PassengerInfo p : passengerList) {
					String mobileNo = String.valueOf(p.getMobileNo());
					LogUtil.printInfo(mobileNo + "=====" + p.getFlag() + "======" + p.getName());
					if (p.getFlag().equals("1")) {
						pList.add(p);
					}
				}
				// Save accepts 1 to 5 ticked passengers. Otherwise it shows a hint and stays on
				// this screen.
				if (pList.size() == 0) {
					Toast.makeText(TrainPassengerListActivity.this, getResources().getString(R.string.hint_please_choose_passenger_first), Toast.LENGTH_SHORT).show();
				} else if (pList.size() > 5) {
					Toast.makeText(TrainPassengerListActivity.this, getResources().getString(R.string.hint_please_choose_passenger_limit), Toast.LENGTH_SHORT).show();
				} else {
					// The result is put into the launching intent, so that intent's other extras
					// go back to the caller as well.
					Intent it = TrainPassengerListActivity.this.getIntent();
					it.putExtra("pList", pList);
					TrainPassengerListActivity.this.setResult(RESULT_OK, it);
					TrainPassengerListActivity.this.finish();
				}
			} else if (v.getId() == R.id.checkBox1) {
				// Reads the position set in getView and toggles the flag the same way a row tap
				// does.
				int i = (Integer) v.getTag();
				PassengerInfo info = (PassengerInfo) lv_passenger.getItemAtPosition(i);
				if (info.getFlag().equals("0")) {
					count++;
					info.setFlag("1");
				} else {
					count--;
					info.setFlag("0");
				}
				adapter.notifyDataSetChanged();
				tv_passenger_number.setText(MessageFormat.format(getResources().getString(R.string.text_passenger_number), count, passengerList.size()));
			}
		}

	}

	/**
	 * Handles taps on the popup's action rows; the cancel footer has its own click listener.
	 */
	class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			// Position 0 opens the add screen with the long-pressed passenger for editing.
			// Position 1 asks for confirmation before deleting that passenger.
			if (arg2 == 0) {
				Intent it = new Intent(TrainPassengerListActivity.this, TrainAddPassengerActivity.class);
				it.putExtra("passenger", passengerList.get(tag));
				TrainPassengerListActivity.this.startActivity(it);
			} else if (arg2 == 1) {
				new AlertDialog.Builder(TrainPassengerListActivity.this).setTitle(R.string.hint_info).setMessage(R.string.hint_delete)
						.setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deletePassengerInfo(tag);
							}
						}).show();
			}
		}
	}

}
