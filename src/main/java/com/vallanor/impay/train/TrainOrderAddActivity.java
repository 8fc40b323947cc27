/*
 * Fills in a train ticket order and hands it off to payment. The chosen train comes from the
 * launching intent, and only seats flagged reservable are listed. The user picks one seat class,
 * collects passengers from a passenger list screen and sets a ticket recipient, either typed in or
 * picked from contacts. Submitting validates these and sends an order request. seatName, price and
 * pInfoList are shared by the seat click handler, the total price display and the passenger
 * request string, so a seat choice changes the price of every passenger. When handleResult gets
 * JSON, the order is turned into payment info and passed to the payment screen.
 */
package com.vallanor.impay.train;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.vallanor.impay.utils.FormatUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.simple.parser.ParseException;

public class TrainOrderAddActivity extends BaseActivity {

	private ListView lvSeat;
	private ListView lvPassenger;
	private TextView trainNo, departCity, departDate, arrCity, departTime,
			arrTime;
	private TextView tvPrice, tvPriceAll;
	private TrainInfo trainInfo;
	private TrianSeatAdapter seatAdapter;
	private ArrayList<SeatInfo> seatInfos;
	private ArrayList<SeatInfo> seatInfoNew;
	private String departure_date_value;
	private String sendTrainInfo;
	private Button btnSubmit;
	private RelativeLayout rlAddPassender;
	private EditText etRecvPhoneName;// 收票人姓名
	private EditText etRecvPhoneNumber;// 收票人手机号
	private ArrayList<PassengerInfo> pInfoList;
	private TrainPassengerOrderAdapter passengerOrderAdapter;
	/**
	 * Request code for the contacts picker. It separates that result from the passenger list
	 * screen, which is started with request code 0 in onActivityResult.
	 */
	private static int PICK_CONTACT_SUBACTIVITY = 3;
	private String seatName;
	private String trainBookDate;
	private String totalPrice;
	/**
	 * Starts as "0.00" so changeTotalPrice can parse it if passengers come back before a seat is
	 * picked. In that case only the 20 per ticket surcharge is counted.
	 */
	private String price = "0.00";
	private String insureCost = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_passenger_order);
		initNetwork();
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		lvSeat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list shows seatInfoNew, but the loop below resets state on seatInfos. This
				// works because seatInfoNew holds the same objects taken from seatInfos. State "1"
				// marks the single selected seat, and all others are set to "0".
				SeatInfo seatInfo = (SeatInfo) lvSeat
						.getItemAtPosition(position);
				String indexStr = seatInfo.getName();
				// price is taken before the early return, so clicking the already selected seat
				// still reloads its price but skips the total update.
				price = seatInfo.getPrice();
				if (seatInfo.getState().equals("1")) {
					return;
				} else {
					seatInfo.setState("1");
					seatName = seatInfo.getName();
					int index = 0;
					// 其他坐席取消选中
					for (int i = 0; i < seatInfos.size(); i++) {
						SeatInfo Info = seatInfos.get(i);
						if (!indexStr.equals(Info.getName())) {
							Info.setState("" + index);
						}
					}
				}
				seatAdapter.notifyDataSetChanged();
				// Recomputes the total for the current passenger count, so picking a seat after
				// adding passengers updates the sum.
				changeTotalPrice(price, pInfoList.size());
			}
		});
		btnSubmit.setOnClickListener(clickListener);
		findViewById(R.id.btnmr_add).setOnClickListener(clickListener);
		findViewById(R.id.rlft1_sub04).setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlft1_sub04:// 添加乘客信息
				Intent intent = new Intent(TrainOrderAddActivity.this,
						TrainPassengerListActivity.class);
				intent.putExtra("pInfoList", pInfoList);
				startActivityForResult(intent, 0);
				break;
			case R.id.btnmr_add:// 通讯录选择联系人
				Intent intent1 = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent1, PICK_CONTACT_SUBACTIVITY);
				break;
			case R.id.btn_train_submit: // 提交
				// Checks run in this order: a seat is selected, both recipient fields are filled,
				// the name passes the Chinese name check, and there are 1 to 5 passengers. The
				// first failure shows a dialog and stops.
				int index = 0;
				for (int i = 0; i < seatInfos.size(); i++) {
					SeatInfo Info = seatInfos.get(i);
					if (Info.getState().equals("1")) {
						index = 1;
					}
				}
				if (index == 0) {
					new AlertDialog.Builder(TrainOrderAddActivity.this)
							.setTitle("提示信息")
							.setMessage("错误：请选择坐席")
							.setPositiveButton("确定", null)
							.show();
					return;
				}

				if (etRecvPhoneName.getText().toString().equals("")
						|| etRecvPhoneNumber.getText().toString().equals("")) {
					new AlertDialog.Builder(TrainOrderAddActivity.this)
							.setTitle("提示信息")
							.setMessage("错误：请添加联系人信息")
							.setPositiveButton("确定", null)
							.show();
					return;
				}
				if (!StringUtils.checkChineseName(etRecvPhoneName.getText()
						.toString())) {
					new AlertDialog.Builder(TrainOrderAddActivity.this)
							.setTitle("提示信息")
							.setMessage(
									getResources().getString(
											R.string.check_chinese_not_match))
							.setPositiveButton("确定", null)

							.show();
					return;
				}
				if (pInfoList.size() == 0) {
					new AlertDialog.Builder(TrainOrderAddActivity.this)
							.setTitle("提示信息")
							.setMessage("错误：请添加乘客信息")
							.setPositiveButton("确定", null)
							.show();
					return;
				}
				if (pInfoList.size() > 5) {
					new AlertDialog.Builder(TrainOrderAddActivity.this)
							.setTitle("提示信息")
							.setMessage("错误：一次最多只能买5张票")
							.setPositiveButton("确定", null)
							.show();
					return;
				}

				// Safe to build here only because the size check above ensures at least one
				// passenger; getPassenageInfo trims a trailing caret and fails on an empty list.
				String str = getPassenageInfo();

				payInfo.setDoAction("SaveTrainOrderInfo");
				AddHashMap("trainInfo", sendTrainInfo);
				AddHashMap("passenageInfo", str);
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				try {
					// The recipient is sent as URL-encoded name, "|", then number. If encoding
					// throws, contactInfo is left out of the request.
					AddHashMap(
							"contactInfo",
							URLEncoder.encode(etRecvPhoneName.getText()
									.toString(), "utf-8")
									+ "|"
									+ etRecvPhoneNumber.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				AddHashMap("expInfo", "0|||||");
				startAction(getResources()
						.getString(R.string.msg_wait_to_load), false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets the ListView height to the full height of its rows so it shows every item without
	 * scrolling. Each row is measured with unspecified size (0, 0). One divider is added per item:
	 * 3 rows of 60px with 1px dividers gives 180 + 3 = 183.
	 */
	private void updateLayout(BaseAdapter adapter, ListView lv) {

		// 计算所有子项的高度
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, lv);
			listItem.measure(0, 0); // 计算子项的高度
			totalHeight += listItem.getMeasuredHeight(); // 累加所有子项的高度
		}
		LogUtil.printInfo("totalHeight="+Integer.toString(totalHeight));
		// 获取ListView的布局参数
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// 修改ListView的高度为子项总高度 + 所有分隔线高度
		params.height = totalHeight + lv.getDividerHeight() * (lv.getCount());
		// 把最后的高度设置给ListView
		lv.setLayoutParams(params);
	}

	private void initData() {
		trainInfo = (TrainInfo) getIntent().getSerializableExtra("trainBook");
		trainBookDate = getIntent().getStringExtra("trainBookDate");
		departure_date_value = getIntent().getStringExtra(
				"departure_date_value");
		insureCost = getIntent().getStringExtra("INSURE_COST");

		if (trainInfo != null) {
			try {
				// Request format is trainNo|date|encoded departure station|encoded arrival
				// station|departure time|arrival time. The date is the raw extra value.
				sendTrainInfo = trainInfo.getTrainNo() + "|"
						+ departure_date_value + "|"
						+ URLEncoder.encode(trainInfo.getDepStation(), "utf-8")
						+ "|"
						+ URLEncoder.encode(trainInfo.getArrStation(), "utf-8")
						+ "|" + trainInfo.getGoTime() + "|"
						+ trainInfo.getToTime();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			seatInfos = new ArrayList<SeatInfo>();
			pInfoList = new ArrayList<PassengerInfo>();
			seatInfoNew = new ArrayList<SeatInfo>();
			// Only trains starting with G or D get a type label. Other numbers leave the view's
			// layout text unchanged.
			String str = trainInfo.getTrainNo().substring(0, 1);
			if (str.equals("G")) {
				trainNo.setText(trainInfo.getTrainNo() + "(高铁)");
			} else if (str.equals("D")) {
				trainNo.setText(trainInfo.getTrainNo() + "(动车)");
			}
			departCity.setText(trainInfo.getDepStation());
			departDate.setText(departure_date_value);
			arrCity.setText(trainInfo.getArrStation());
			departTime.setText(trainInfo.getGoTime());
			arrTime.setText(trainInfo.getToTime());
			seatInfos = trainInfo.getSeats();
			for (int i = 0; i < seatInfos.size(); i++) {
				LogUtil.printInfo(seatInfos.get(i).getReserve()+"========="+trainInfo.getTrainNo()+"=========="+seatInfos.get(i).getName());
				SeatInfo info = seatInfos.get(i);
				// Only seats whose reserve flag is "1" are offered. Unavailable classes stay in
				// seatInfos but never appear in the list.
				if(info.getReserve().equals("1")){
					seatInfoNew.add(info);
				}
			}
			seatAdapter = new TrianSeatAdapter(getApplicationContext(),
					seatInfoNew, R.layout.list_items_train_order);
			lvSeat.setAdapter(seatAdapter);

			if (pInfoList.size() != 0) {
				showPassengerLv();
			}
			updateLayout(seatAdapter, lvSeat);
		}
		// Prefills the recipient with the account phone number and the stored real name, which
		// falls back to a single space when none is saved.
		if (payInfo != null) {
			etRecvPhoneNumber.setText(payInfo.getPhoneNum());
			etRecvPhoneName.setText(mSettings.getString("realName", " "));
		}

	}

	/**
	 * Builds a new adapter over the shared pInfoList each time and resizes the list to fit it.
	 */
	private void showPassengerLv() {
		lvPassenger.setVisibility(View.VISIBLE);
		passengerOrderAdapter = new TrainPassengerOrderAdapter(this, pInfoList);
		lvPassenger.setAdapter(passengerOrderAdapter);
		updateLayout(passengerOrderAdapter, lvPassenger);
	}

	private void initView() {
		initTitle("订单填写");
		trainNo = (TextView) findViewById(R.id.tv_train_no);
		departCity = (TextView) findViewById(R.id.depart_city);
		departDate = (TextView) findViewById(R.id.depart_date);
		arrCity = (TextView) findViewById(R.id.arr_city);
		departTime = (TextView) findViewById(R.id.depart_time);
		arrTime = (TextView) findViewById(R.id.arr_time);
		lvSeat = (ListView) findViewById(R.id.lv_train_seat);
		lvPassenger = (ListView) findViewById(R.id.lv_train_passenger);
		lvPassenger.setVisibility(View.GONE);
		btnSubmit = (Button) findViewById(R.id.btn_train_submit);
		tvPrice = (TextView) findViewById(R.id.train_price);
		tvPriceAll = (TextView) findViewById(R.id.train_price_all);
		etRecvPhoneName = (EditText) findViewById(R.id.et_recv_phoneName);
		etRecvPhoneNumber = (EditText) findViewById(R.id.et_recv_phoneNumber);
	}

	/**
	 * 获取乘客相关信息
	 */
	private String getPassenageInfo() {
		// Each passenger becomes type|name|pidType|pid|mobile|seatName|price|5|5|insureCost. Text
		// fields are URL-encoded, and every passenger gets the same seat and price. Records are
		// joined by "^", so two passengers give "rec1^rec2" after the trailing "^" is cut off at
		// the end.
		String str = "";
		for (int i = 0; i < pInfoList.size(); i++) {
			PassengerInfo info = pInfoList.get(i);

			try {
				str = str
						+ URLEncoder.encode(info.getType(), "utf-8")
						+ "|"
						+ URLEncoder.encode(info.getName(), "utf-8")
						+ "|"
						+ URLEncoder.encode(info.getPidType(), "utf-8") 
						+ "|"
						+ info.getPid()
						+ "|"
						+ info.getMobileNo()
						+ "|"
						+ URLEncoder.encode(seatName, "utf-8")
						+ "|"
						+ price
						+ "|"
						+ "5"
						+ "|"
						+ "5"
						+ "|"
						+ insureCost;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			str = str + "^";
		}
		str = str.substring(0, str.length() - 1);
		LogUtil.printInfo("str=" + str);
		return str;
	}

	// ------------------------------------------------------------------
	/*
	 * 添加乘客
	 */
	class TrainPassengerOrderAdapter extends BaseAdapter {

		/**
		 * The list passed in is pInfoList itself, so removing an entry from pInfoList also changes
		 * what this adapter shows.
		 */
		private ArrayList<PassengerInfo> passengerInfos;

		private final LayoutInflater inflater;

		public TrainPassengerOrderAdapter(Context context,
				ArrayList<PassengerInfo> pList) {
			inflater = LayoutInflater.from(context);
			this.passengerInfos = pList;
		}

		public void changeData(ArrayList<PassengerInfo> pList) {
			setPassengerInfos(pList);
			notifyDataSetChanged();
		}

		public void setPassengerInfos(ArrayList<PassengerInfo> passengerInfos) {
			this.passengerInfos = passengerInfos;
		}

		@Override
		public int getCount() {
			return passengerInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return passengerInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return passengerInfos.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PassengerInfo passengerInfo;
			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// given. Recycled rows reuse the cached holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_passenger_order, null);
				holder.tv_param1 = (TextView) convertView
						.findViewById(R.id.tv_param1);
				holder.tv_param2 = (TextView) convertView
						.findViewById(R.id.tv_param2);
				holder.tv_param_content1 = (TextView) convertView
						.findViewById(R.id.tv_param_content1);
				holder.tv_param_content2 = (TextView) convertView
						.findViewById(R.id.tv_param_content2);
				holder.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			passengerInfo = passengerInfos.get(position);
			holder.tv_param1.setText(passengerInfo.getName());
			holder.tv_param_content1.setText(passengerInfo.getMobileNo());
			holder.tv_param2.setText(passengerInfo.getPidType());
			// IDs longer than 10 characters keep the first 6 and last 4 characters, with a star
			// for each character in between. An 18-character ID becomes 6 characters, 8 stars and
			// 4 characters. Shorter IDs are shown in full.
			String identity = passengerInfo.getPid();
			if (identity.length() > 10) {
				int num = identity.length() - 10;
				identity = identity.substring(0, 6);
				for (int j = 0; j < num; j++) {
					identity = identity + "*";
				}
				identity = identity
						+ passengerInfo.getPid().substring(
								passengerInfo.getPid().length() - 4,
								passengerInfo.getPid().length());
			}
			holder.tv_param_content2.setText(identity);
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View arg0) {
					// Removes this passenger object from the shared list, then removePList
					// refreshes the list and the total.
					pInfoList.remove(passengerInfo);
					removePList();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_param1;
			TextView tv_param2;
			TextView tv_param_content1;
			TextView tv_param_content2;
			/** 点击删除 */
			ImageView iv_delete;
		}

	}

	// ------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT_SUBACTIVITY) {
			if (data != null) {
				Uri uriRet = data.getData();
				if (uriRet != null) {
					try {
						// Reads the picked contact's _ID, then looks up that contact's first phone
						// row and takes the number and display name from it. The number is
						// normalised, and anything over 11 characters keeps only the last 11, so
						// 13 characters lose their first 2. Any exception clears both fields.
						Cursor c = managedQuery(uriRet, null, null, null, null);
						c.moveToFirst();
						String contactId = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts._ID));
						String phoneNumber = "";
						String phoneName = "";
						Cursor phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { contactId }, null);

						if (phones.moveToNext()) {
							phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phoneName = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						}

						phones.close();
						phoneNumber = FormatUtils.toPhoneNumber(phoneNumber);
						if (phoneNumber.length() > 11)
							phoneNumber = phoneNumber.substring(phoneNumber
									.length() - 11);

						etRecvPhoneName.setText(phoneName);
						etRecvPhoneNumber.setText(phoneNumber);
					} catch (Exception e) {
						etRecvPhoneName.setText("");
						etRecvPhoneNumber.setText("");
					}
				}
			}
		} else if (RESULT_OK == resultCode) {
			if (data != null) {
				ArrayList<PassengerInfo> pList = (ArrayList<PassengerInfo>) data
						.getSerializableExtra("pList");
				// Clears and refills the same list object instead of replacing it, so the adapter
				// and the delete handlers keep pointing at the current passengers.
				pInfoList.clear();
				pInfoList.addAll(pList);
				showPassengerLv();
				tvPrice.setText(price + "元(票价)*" + pInfoList.size() + "人");
				changeTotalPrice(price, pInfoList.size());
			}
		}else if(128 == resultCode){
			setResult(128);
			finish();
		}
	}

	/**
	 * Hides the passenger list when the last entry is deleted. Otherwise it rebinds, resizes and
	 * re-enables the add-passenger row. The total is recomputed in both cases.
	 */
	private void removePList() {
		if (pInfoList.size() == 0) {
			lvPassenger.setVisibility(View.GONE);
		} else {
			passengerOrderAdapter.changeData(pInfoList);
			lvPassenger.setAdapter(passengerOrderAdapter);
			updateLayout(passengerOrderAdapter, lvPassenger);
			 
			findViewById(R.id.rlft1_sub04).setClickable(true);
		} 
		changeTotalPrice(price, pInfoList.size());
		
	}

	private void changeTotalPrice(String price, int index) {
		
		// The price is split at its "." into whole and fraction parts, so it is expected to
		// contain a dot followed by two digits.
		int priceInt = Integer.parseInt(price.substring(0,price.indexOf(".")));
		int priceIntLast = Integer.parseInt(price.substring(price.indexOf(".")+1,price.length()));
		
		// Adds 20 to each ticket's whole part and works in hundredths. For "50.50" with 2
		// passengers: (70*100+50)*2 = 14100, and 14100 / 100.0 gives "141.0".
		totalPrice = ((priceInt+20)*100L+priceIntLast)*index/100.0 + "";
		tvPrice.setText(price + "元(票价)*" + pInfoList.size() + "人");
		// A zero fraction is dropped, so "141.0" shows as "141元". With 1 passenger the same price
		// gives 7050 / 100.0 = "70.5", which is shown as "70.5元".
		if(Integer.parseInt(totalPrice.substring(totalPrice.indexOf(".")+1,totalPrice.length())) == 0){
			tvPriceAll.setText(totalPrice.substring(0,totalPrice.indexOf(".")) + "元");
		} else {
			tvPriceAll.setText(totalPrice + "元");
		}
		
		findViewById(R.id.train_price_1).setVisibility(View.VISIBLE);
		findViewById(R.id.train_price_2).setVisibility(View.VISIBLE);
	}

	

	@Override
	protected void onDestroy() {

		
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Runs only when the response has JSON. A parse error is printed and the same response
		// object is still used for the payment fields.
		if (xmlData.getJSONData() != null) {
			TrainOrderResponse orderResponse = new TrainOrderResponse();
			try {
				orderResponse.parseBody(xmlData.getJSONData());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			orderResponse.getLocalId();
			orderResponse.getOrderId();
			orderResponse.getAmount();
			// The order amount is formatted by MoneyEncoder before going into payInfo. The order
			// id becomes the order description, and the merchant and product ids are fixed values.
			String pay_amount = MoneyEncoder.EncodeFormat(orderResponse
					.getAmount().toString());

			// 代码层填写支付信息
			payInfo.setProductType("火车票订单");
			payInfo.setTransactAmount(pay_amount);
			payInfo.setMerchantId("0004000004");
			payInfo.setProductId("0000000000");
			payInfo.setOrderDesc(orderResponse.getOrderId());
			Intent intent = new Intent();
			intent.setClass(this, CommonPayMethodActivity.class);
			intent.putExtra("payInfo", payInfo);
			// Starts payment with request code 0, the same code the passenger list screen uses.
			startActivityForResult(intent, 0);
		}
	}
}
