/*
 * Lists the traffic fines of one car, whose city, plate and other identifiers arrive as launch
 * extras. Every resume sends a TrafficSeaFiOrder query with those identifiers. handleResult then
 * refills fineList, the same list object the adapter draws from, and asks the list to redraw.
 * Tapping a row opens the detail screen with that record and the same car identifiers.
 */
package com.vallanor.impay.laterpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFineActivity extends BaseActivity implements View.OnClickListener {

	FineAdapter adapter;
	/**
	 * Shared with FineAdapter by reference, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<TrafficFineRecord> fineList = new ArrayList<TrafficFineRecord>();
	HashMap<String, String> cityMap;
	ListView lvFine;
	Button btnAdd;

	/**
	 * 返回按钮
	 */
	Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fine);
		initTitle("我的罚单");
		initNetwork();

		lvFine = (ListView) findViewById(R.id.lvFine);

		btnAdd = (Button) findViewById(R.id.btn_add);

		// 隐藏添加button
		btnAdd.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText("返回");
		btnBack.setOnClickListener(this);

		adapter = new FineAdapter(MyFineActivity.this, fineList);

		lvFine.setAdapter(adapter);

		// The activity must be started with extras; the five values are kept in fields for both
		// the query and the detail screen.
		Bundle bundle = this.getIntent().getExtras();
		cityId = bundle.getString("cityId");
		carNumber = bundle.getString("carNumber");
		carCode = bundle.getString("carCode");
		carDriveNumber = bundle.getString("carDriveNumber");
		carOwner = bundle.getString("carOwner");

		lvFine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TrafficFineRecord record = fineList.get(position);
				Intent intent = new Intent(MyFineActivity.this, MyFineDetailsActivity.class);
				intent.putExtra("record", record);
				intent.putExtra("cityId", cityId);
				intent.putExtra("carNumber", carNumber);
				intent.putExtra("carCode", carCode);
				intent.putExtra("carDriveNumber", carDriveNumber);
				intent.putExtra("carOwner", carOwner);
				startActivity(intent);
			}
		});
	}

	String cityId;
	String carNumber;
	String carCode;
	String carDriveNumber;
	String carOwner;

	@Override
	protected void onResume() {
		// The query runs on every resume, including the return from the detail screen, but only
		// when city and plate are both present; the other three values are sent as read.
		if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(carNumber)) {
			payInfo.setDoAction("TrafficSeaFiOrder");
			AddHashMap("cityId", cityId);
			AddHashMap("carNumber", carNumber);
			AddHashMap("carCode", carCode);
			AddHashMap("carDriveNumber", carDriveNumber);
			AddHashMap("carOwner", carOwner);
			startAction(getResources().getString(R.string.msg_wait_to_query),
					true);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (payInfo.getDoAction().equals("TrafficSeaFiOrder")) {

			try {
				String json = xmlData.getJSONData();
				System.out.println(json);
				if (json != null && !json.equals("")) {
					JSONObject obj = new JSONObject(json);
					// The reply nests a JSON object inside the resultBean string, and its RESULT
					// field decides between the record list and the ERROR_MSG text.
					String resultBean = obj.getString("resultBean");
					JSONObject resObj = new JSONObject(resultBean);
					String result = resObj.getString("RESULT");
					if (result != null && result.equals("0000")) {
						JSONArray listJson = resObj.getJSONArray("recordList");
						// The list is cleared only on success, so an error reply keeps the rows
						// from the previous query on screen.
						fineList.clear();
						if (listJson.length() > 0) {
							for (int i = 0; i < listJson.length(); i++) {
								JSONObject item = listJson.getJSONObject(i);
								TrafficFineRecord t = new TrafficFineRecord();
								// Every key is required, since a missing one throws JSONException,
								// which ends the loop; the rows read so far are still shown.
								t.setSecondaryUnicode(item.getString("secondaryUnicode"));
								t.setFineTime(item.getString("fineTime"));
								t.setPlace(item.getString("place"));
								t.setReason(item.getString("reason"));
								t.setFineAmt(item.getString("fineAmt"));
								t.setDegree(item.getString("degree"));
								t.setLatefine(item.getString("latefine"));
								t.setLanProcess(item.getString("lanProcess"));
								fineList.add(t);
							}
						}
					} else {
						showToast(resObj.getString("ERROR_MSG"));
					}

					// Skipped for a null or empty reply, which leaves the list as it was.
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing resultBean, RESULT, recordList or ERROR_MSG key also lands here before
				// any clearing, so the old rows stay.
				adapter.notifyDataSetChanged();


			}

			System.out.println();
		}
	}

	class FineAdapter extends BaseAdapter {

		private ArrayList<TrafficFineRecord> list;
		private Context context;
		LayoutInflater inflater;

		public FineAdapter(Context con, ArrayList<TrafficFineRecord> list) {
			this.context = con;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler looks records up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A view is inflated only when no recycled row is given. A recycled row reuses the
			// holder kept in its tag, so the findViewById lookups run once per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.traffic_fine_list_item, null);

				viewHolder.tvId = (TextView) convertView.findViewById(R.id.tvId);
				viewHolder.tvDate = (TextView) convertView
						.findViewById(R.id.tvDate);
				viewHolder.tvPlace = (TextView) convertView
						.findViewById(R.id.tvPlace);
				viewHolder.tvAmount = (TextView) convertView
						.findViewById(R.id.tvAmount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			TrafficFineRecord fine = list.get(position);
			viewHolder.tvId.setText(fine.getSecondaryUnicode());
			viewHolder.tvDate.setText(fine.getFineTime());
			viewHolder.tvPlace.setText(fine.getPlace());
			// The amount is shown with a yuan sign after MoneyEncoder converts the stored fineAmt.
			viewHolder.tvAmount.setText("￥"
					+ MoneyEncoder.decode2UnitYuan(fine.getFineAmt()));
			return convertView;
		}

		class ViewHolder {
			TextView tvId, tvDate, tvPlace, tvAmount;
		}

	}

}
