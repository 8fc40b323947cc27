/*
 * Collects passengers and a contact for one chosen flight cabin, checks them, and sends a flight
 * order request; when the reply carries an amount it opens the payment screen. The flight and
 * cabin arrive as intent extras in onCreate, which also computes the per-passenger price.
 * pInfoList is shared by the click handler, onActivityResult, the row delete buttons and the price
 * total, and the adapter holds that same list object. Passengers are replaced wholesale from the
 * passenger list screen's result, and the contact can be filled from the phone's contact picker.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.train.PassengerInfo;
import com.vallanor.impay.train.TrainOrderResponse;
import com.vallanor.impay.train.TrainPassengerListActivity;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.vallanor.impay.utils.FormatUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.simple.parser.ParseException;

/**
 * 机票填写页面
 */
public class FlightFillTableOneActivity extends BaseActivity {

	private EditText etRecvPhoneName, etRecvPhoneNumber;
	private TrainPassengerOrderAdapter passengerOrderAdapter;
	private ListView lvPassenger;
	private Button btnSubmit;
	private ArrayList<PassengerInfo> pInfoList;
	private TextView depart_city, depart_date, arr_city, depart_time, arr_time,
			tv_jianji, tv_ranyou, tv_baoxian, tv_price,tv_flight_no;
	/**
	 * Per-passenger price as a two-decimal string; it stays "0.00" when flightInfo is absent or
	 * any fare field fails to parse in onCreate, and the total then shows 0.
	 */
	private String price = "0.00";
	private TextView tvPrice;
	private TextView tvPriceAll;// 代表总价
	private String totalPrice, seatName;
	/**
	 * Request code for the contact picker. The passenger screen and the payment screen both use 0,
	 * so both of their results land in the else branch of onActivityResult.
	 */
	private static int PICK_CONTACT_SUBACTIVITY = 3;
	private FlightInfo flightInfo = null;
	private FlightInfoDetail flightCabinInfo = null;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// Checks run in order: both contact fields non-empty, the name passes the Chinese-name
			// check, then 1 to 4 passengers. Each failure shows a dialog and breaks out of the
			// switch without sending anything.
			case R.id.btn_train_submit: {
				// 添加提交数据 检测乘客信息和联系人信息
				if (!(etRecvPhoneName.getText().toString().equals(""))
						&& !(etRecvPhoneNumber.getText().toString().equals(""))) {

					if (!StringUtils.checkChineseName(etRecvPhoneName.getText()
							.toString())) {
						new AlertDialog.Builder(FlightFillTableOneActivity.this)
								.setTitle("提示信息")
								.setMessage(
										getResources()
												.getString(
														R.string.check_chinese_not_match))
								.setPositiveButton("确定", null).show();

						break;
					}

					if (pInfoList.size() == 0) {
						// 还没有添加乘客
						new AlertDialog.Builder(FlightFillTableOneActivity.this)
								.setTitle("提示信息").setMessage("错误：请添加乘客信息")
								.setPositiveButton("确定", null).show();

						break;
					} else if (pInfoList.size() > 4) {
						// 乘客数大于4个
						new AlertDialog.Builder(FlightFillTableOneActivity.this)
								.setTitle("提示信息").setMessage("错误：一次最多只能买4张票")
								.setPositiveButton("确定", null).show();

						break;
					}
					// Fields are queued with AddHashMap after setting the action, and startAction
					// sends them. An exception before startAction, such as a null cabin, is only
					// printed and no request starts.
					try {
						String str = getPassenageInfo();// 构建乘客信息
						payInfo.setDoAction("KDHWMakeAirOrder");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						AddHashMap("flight_info", getFlightInfo());
						// Seat field is seat|zk|price_cost in that order.
						AddHashMap("seat_info", flightCabinInfo.getSeat()
								+ "|" + flightCabinInfo.getZk() + "|"
								+ flightCabinInfo.getPrice_cost());
						// Name and number are each URL-encoded in UTF-8, so a '|' typed into
						// either becomes %7C and cannot break the field split.
						AddHashMap(
								"contactInfo",
								URLEncoder.encode(etRecvPhoneName.getText()
										.toString(), "utf-8")
										+ "|"
										+ URLEncoder.encode(
												etRecvPhoneNumber.getText()
														.toString(), "utf-8"));
						AddHashMap("passenageInfo", str);
						// Fixed value: a 0 followed by five empty fields.
						AddHashMap("expInfo", "0|||||");
						startAction(
								getResources().getString(
										R.string.msg_wait_to_load), false);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// 联系人信息未填
					new AlertDialog.Builder(FlightFillTableOneActivity.this)
							.setTitle("提示信息").setMessage("错误：请添加联系人信息")
							.setPositiveButton("确定", null).show();

					break;
				}
				break;
			}
			case R.id.btnmr_add: {
				// Opens the system contact picker; the choice comes back under
				// PICK_CONTACT_SUBACTIVITY.
				intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent,
						PICK_CONTACT_SUBACTIVITY);
				break;
			}
			case R.id.rlft1_sub04: {
				// 添加乘客相关操作事件
				intent = new Intent(FlightFillTableOneActivity.this,
						TrainPassengerListActivity.class);
				// Passes the current list so the passenger screen starts from it; the edited list
				// returns under the "pList" extra.
				intent.putExtra("pInfoList", pInfoList);
				startActivityForResult(intent, 0);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The contact result is handled whatever the resultCode is. A cancelled pick comes back
		// with no data and changes nothing.
		if (requestCode == PICK_CONTACT_SUBACTIVITY) {
			if (data != null) {
				Uri uri = data.getData();
				String contactNumber = "";
				String contactName = "";
				if (uri != null) {
					try {
						// Reads the contact ID from the picked URI, then queries the phone table
						// for rows with that contact ID.
						Cursor c = managedQuery(uri, null, null, null, null);
						c.moveToFirst();
						String contactId = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts._ID));
						Cursor phone = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { contactId }, null);
						// Only the first phone row is used; the loop breaks after one.
						while (phone.moveToNext()) {
							contactNumber = phone.getString(phone
									.getColumnIndex("data1"));
							contactName = phone.getString(phone
									.getColumnIndex("display_name"));
							break;
						}
						phone.close();
						// After normalizing, keeps only the last 11 characters. For example, a
						// 13-character number loses its first two.
						contactNumber = FormatUtils.toPhoneNumber(contactNumber);
						if (contactNumber.length() > 11) {
							contactNumber = contactNumber.substring(contactNumber.length()-11);
						}
						etRecvPhoneName.setText(contactName);
						etRecvPhoneNumber.setText(contactNumber);
					} catch (Exception e) {
	 			    	etRecvPhoneName.setText("");
		   	 			etRecvPhoneNumber.setText("");
					}
				}
			}
		} else {
			if (Activity.RESULT_OK == resultCode) {
				if (data != null) {
					// 添加数据
					ArrayList<PassengerInfo> pList = (ArrayList<PassengerInfo>) data
							.getSerializableExtra("pList");

					// Fills the existing list in place, so the adapter, which holds this same
					// object, sees the new contents.
					pInfoList.clear();
					pInfoList.addAll(pList);
					showPassengerLv();
					tvPrice.setText("");
					changeTotalPrice(price, pInfoList.size());
				}
			} else if (128 == resultCode) {
				setResult(128);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_fill_table1);
		BaseActivity.acticityContext = this;
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Vertical gradient across the title text's first 20 pixels, clamped beyond that.
		Shader shader = new LinearGradient(0.0F, 0.0F, 0.0F, 20.0F, -1,
				-3355444, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		initNetwork();
		tv_title.setText(R.string.title_fill_passager_info);
		flightInfo = (FlightInfo) getIntent().getSerializableExtra("flightInfo");
		flightCabinInfo = (FlightInfoDetail) getIntent().getSerializableExtra("flightCabinInfo");
		tv_flight_no = (TextView) findViewById(R.id.tv_flight_no);
		depart_city = (TextView) findViewById(R.id.depart_city);
		depart_date = (TextView) findViewById(R.id.depart_date);
		arr_city = (TextView) findViewById(R.id.arr_city);
		depart_time = (TextView) findViewById(R.id.depart_time);
		arr_time = (TextView) findViewById(R.id.arr_time);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_jianji = (TextView) findViewById(R.id.tv_jianji);
		tv_ranyou = (TextView) findViewById(R.id.tv_ranyou);
		tv_baoxian = (TextView) findViewById(R.id.tv_baoxian);
		// Starts empty and is filled only from the passenger screen's result.
		pInfoList = new ArrayList<PassengerInfo>();
		try {
			if (flightInfo != null) {
				tv_flight_no.setText(FlightQryInfo.getFlihtName(flightInfo.getFlight())+"-"+flightInfo.getFlight());
				depart_city.setText(flightInfo.getStartCity());
				depart_date.setText(flightInfo.getDate());
				arr_city.setText(flightInfo.getEndCity());
				depart_time.setText(flightInfo.getGo_time());
				arr_time.setText(flightInfo.getTo_time());
				tv_price.setText("销售价:"+flightCabinInfo.getPrice_sale());//用户支付机票金额，不包含燃油费和机建费
				tv_jianji.setText("机建费："+flightInfo.getJj());
				tv_ranyou.setText("燃油费："+flightInfo.getRy());
				tv_baoxian.setText(flightInfo.getText() + ":"
						+ flightInfo.getInsure());
				
				//总额=票价+机建费+燃油费+保险费
				int oSum=Integer.valueOf(flightCabinInfo.getPrice_sale()).intValue()+Integer.valueOf(flightInfo.getJj()).intValue()
					+Integer.valueOf(flightInfo.getRy()).intValue()+Integer.valueOf(flightInfo.getInsure()).intValue();
				// Every fare field must parse as a whole number. For example, sale 800, jj 50, ry
				// 0 and insure 20 give oSum 870 and price "870.00". A decimal value throws, and
				// the catch leaves price at "0.00".
				price =decodeFormat(String.valueOf(oSum));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lvPassenger = (ListView) findViewById(R.id.lv_passenger);
		lvPassenger.setVisibility(View.GONE);
		findViewById(R.id.btnmr_add).setOnClickListener(clickListener);
		findViewById(R.id.rlft1_sub04).setOnClickListener(clickListener);
		etRecvPhoneName = (EditText) findViewById(R.id.et_recv_phoneName);
		etRecvPhoneNumber = (EditText) findViewById(R.id.et_recv_phoneNumber);
		btnSubmit = (Button) findViewById(R.id.btn_train_submit);
		tvPrice = (TextView) findViewById(R.id.train_price);
		tvPriceAll = (TextView) findViewById(R.id.train_price_all);
		// Default contact: the phone number from payInfo and the saved "realName", which falls
		// back to a single space.
		if (null != payInfo) {
			etRecvPhoneNumber.setText(payInfo.getPhoneNum());
			etRecvPhoneName.setText(mSettings.getString("realName", " "));
		}
		btnSubmit.setOnClickListener(clickListener);

		if (pInfoList.size() != 0) {
			showPassengerLv();
		}
	}

	/**
	 * Builds a new adapter over the shared list and sizes the ListView to fit all of its rows.
	 */
	private void showPassengerLv() {
		lvPassenger.setVisibility(View.VISIBLE);
		passengerOrderAdapter = new TrainPassengerOrderAdapter(this, pInfoList);
		lvPassenger.setAdapter(passengerOrderAdapter);
		updateLayout(passengerOrderAdapter, lvPassenger);
	}

	/**
	 * 乘客信息
	 * @return
	 */
	private String getPassenageInfo() {
		// Builds one 14-field record per passenger in the order of the comment below, with the
		// birth date sent empty. Name, ID type and insurance name are URL-encoded, while the ID
		// and the amounts are sent raw.
		String str="";
		for (int i = 0; i < pInfoList.size(); i++) {
			PassengerInfo pInfo = pInfoList.get(i);
			//成人类型|乘客姓名|证件类型|证件号|出生日期|销售价|政策价|燃油费|机建费|保险名称-保险单价-保险费用|0|0|0|0
			try {
				str+="adu|"+URLEncoder.encode(pInfo.getName(), "utf-8")
						+"|"+URLEncoder.encode(pInfo.getPidType(), "utf-8")+"|"+pInfo.getPid()+"|"+""
						+"|"+flightCabinInfo.getPrice_sale()+"|"+flightCabinInfo.getPrice_stand()+"|"+flightInfo.getRy()+"|"+flightInfo.getJj()
						+"|"+URLEncoder.encode(flightInfo.getText(), "utf-8")+"-"+flightInfo.getInsure()+"-"+flightInfo.getInsure_cost()
						+"|0|0|0|0";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Appends a '^' after every record, including the last one.
			str+="^";
		}
		// Drops the trailing '^', so two passengers give "adu|…|0|0|0|0^adu|…|0|0|0|0". An empty
		// list would make this substring throw; the submit handler only calls this method with 1
		// to 4 passengers.
		str = str.substring(0, str.length()-1);
		LogUtil.printInfo("str="+str);
		return str;
	}
	
	/**
	 * Builds nine '|'-separated fields, with carrier and city names URL-encoded. If anything
	 * throws, it returns "".
	 */
	private String getFlightInfo() {
		String str="";
		try {
			//航班号|承运航空|飞行日期|起飞机场编码|到达机场编码|起飞机场名称|到达机场名称|起飞时间|到达时间
			str=flightInfo.getFlight()+"|"+URLEncoder.encode(flightInfo.getPtype(), "utf-8")+"|"+flightInfo.getDate()
					+"|"+flightInfo.getDep()+"|"+flightInfo.getArr()+"|"+URLEncoder.encode(flightInfo.getStartCity(), "utf-8")
					+"|"+URLEncoder.encode(flightInfo.getEndCity(), "utf-8")
					+"|"+flightInfo.getGo_time()+"|"+flightInfo.getTo_time();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return str;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static context is set again on every resume as well as in onCreate.
		BaseActivity.acticityContext = this;
	}

	/**
	 * 处理后台响应上来的数据
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// A reply without JSON is ignored silently.
		if (xmlData.getJSONData() == null)
			return;
		TrainOrderResponse orderInfo = new TrainOrderResponse();
		try {
			// A parse failure is only printed, and processing continues with the response object.
			orderInfo.parseBody(xmlData.getJSONData());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		orderInfo.getLocalId();
		orderInfo.getOrderId();
		orderInfo.getAmount();
		// A null amount counts as failure, and the server's message is shown as a toast.
		if (null == orderInfo.getAmount()) {
			showToastInfo(FlightFillTableOneActivity.this,
					orderInfo.getMSG(), Toast.LENGTH_SHORT);
		} else {
			// 现在跳转到支付页面
			String pay_amount = MoneyEncoder.EncodeFormat(orderInfo
					.getAmount().toString());
			payInfo.setProductType("飞机票订单");
			payInfo.setTransactAmount(pay_amount);
			// Fixed merchant and product IDs; the order ID is used as the order description.
			payInfo.setMerchantId("0001000005");
			payInfo.setProductId("0000000000");
			payInfo.setOrderDesc(orderInfo.getOrderId());
			Intent it = new Intent();
			it.setClass(FlightFillTableOneActivity.this,
					CommonPayMethodActivity.class);
			it.putExtra("payInfo", payInfo);
			// Request code 0, so the payment screen's result code 128 also closes this screen
			// through onActivityResult.
			startActivityForResult(it, 0);
		}

	}

	/**
	 * 乘客列表变化后刷新列表和总价
	 */
	private void removePList() {
		// Runs after a row is deleted. An empty list hides the ListView; otherwise the adapter is
		// rebound and the height re-measured. The total is refreshed either way.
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

	/**
	 * 改变下面的通分支付相关数据
	 * 
	 */
	private void changeTotalPrice(String price, int tickNum) {
		// Uses only the whole-number part before '.', times the current list size; the tickNum
		// argument does not feed the result. For example, "870.00" with 3 passengers shows
		// "2610元". price must contain a '.'.
		int intPrice = Integer.parseInt(price.substring(0, price.indexOf(".")));
		Integer.parseInt(price.substring(price.indexOf(".") + 1,
				price.length()));
		int tempTickNum = pInfoList.size();

		totalPrice = String.valueOf(tempTickNum * intPrice);
		tvPriceAll.setText(totalPrice+"元");
		// Reveals the two price rows once a total exists.
		findViewById(R.id.train_price_1).setVisibility(View.VISIBLE);
		findViewById(R.id.train_price_2).setVisibility(View.VISIBLE);
	}

	/**
	 * Measures each row unconstrained and sums the heights plus one divider per item. It then sets
	 * that as the ListView height so every row is shown at once.
	 */
	private void updateLayout(BaseAdapter adapter, ListView listView) {
		int totalHeight = 0;
		for (int index = 0; index < adapter.getCount(); index++) {
			View listItem = adapter.getView(index, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		LogUtil.printInfo("totalHeight=" + Integer.toString(totalHeight));
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * listView.getCount());
		listView.setLayoutParams(params);
	}
	public String decodeFormat(String amount) {
		String temp = "";
		try {
			// US symbols keep '.' as the decimal separator, which changeTotalPrice splits on. The
			// pattern gives at least one integer digit and exactly two decimals, so "870" becomes
			// "870.00". Unparseable input returns "".
			DecimalFormat df = new DecimalFormat("#####0.00", new DecimalFormatSymbols(Locale.US));
			temp = df.format(Double.valueOf(amount));
		} catch (Exception e) {

		}
		return temp;
	}

	/**
	 * Shows each passenger's name, mobile, ID type and masked ID. Its delete icon removes the
	 * passenger from the activity's list.
	 */
	class TrainPassengerOrderAdapter extends BaseAdapter {
		private ArrayList<PassengerInfo> passengerInfos;
		private final LayoutInflater inflater;

		public TrainPassengerOrderAdapter(Context context,
				ArrayList<PassengerInfo> pList) {
			this.inflater = LayoutInflater.from(context);
			// Keeps the passed list itself, not a copy.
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
			ViewHolder viewholder;
			// Inflates and caches the child views in a ViewHolder tag only for a new row; recycled
			// rows reuse the tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_passenger_order, null);
				viewholder.tv_param1 = (TextView) convertView
						.findViewById(R.id.tv_param1);
				viewholder.tv_param2 = (TextView) convertView
						.findViewById(R.id.tv_param2);
				viewholder.tv_param_content1 = (TextView) convertView
						.findViewById(R.id.tv_param_content1);
				viewholder.tv_param_content2 = (TextView) convertView
						.findViewById(R.id.tv_param_content2);
				viewholder.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final PassengerInfo passengerInfo = passengerInfos.get(position);

			viewholder.tv_param1.setText(passengerInfo.getName());
			viewholder.tv_param_content1.setText(passengerInfo.getMobileNo());
			viewholder.tv_param2.setText(passengerInfo.getPidType());
			//遮盖身份证中间位
			String cardNO = passengerInfo.getPid();
			// IDs longer than 10 characters keep the first 6 and last 4 characters, with stars in
			// between. For example, 18 characters become 6 + 8 stars + 4. IDs of 10 or fewer are
			// shown in full.
			if(cardNO.length()>10){
				int iCount = cardNO.length()-10;
				cardNO = cardNO.substring(0,6);
				for(int i=0;i<iCount;i++){
					cardNO+="*";
				}
				cardNO+=passengerInfo.getPid()
						.substring(
								passengerInfo.getPid().length() - 4,
								passengerInfo.getPid().length());
			}
			viewholder.tv_param_content2.setText(cardNO);
			// A fresh listener on each bind captures this row's passenger. ArrayList.remove drops
			// the first element equal to it, and the list and total are then refreshed.
			viewholder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 添加相关点击事件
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
			ImageView iv_delete;
		}
	}
}
