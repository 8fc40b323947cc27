/*
 * Lets the user fill in and submit a booking for one room type of a hotel passed in the launching
 * Intent. onCreate reads the hotel and room index, shows the stay dates, nights and price, and
 * builds one guest-name field per room. The add and reduce buttons keep the room count between 1
 * and 4 and rebuild those fields and the total. The arrival slot comes from a fixed list of
 * one-hour windows, and the contact name and phone can be filled from the system contacts picker
 * through onActivityResult. Confirming validates the form, sets payInfo's action to
 * YJHotelOrderPub, passes the booking parameters to AddHashMap and calls startAction. handleResult
 * then shows the server's outcome and closes the activity once the user acknowledges it.
 */
package com.vallanor.impay.hotel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.protocol.HotelGuaranteeRequestMessage;
import com.vallanor.impay.protocol.HotelGuaranteeResponseMessage;
import com.vallanor.impay.protocol.HotelOrderRequestMessage;
import com.vallanor.impay.protocol.HotelOrderResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class HotelFillTableActivity extends BaseActivity {
	//选择联系人的请求码
	private static int PICK_CONTACT_SUBACTIVITY = 3;
	
	private ButtonOnClickListener listener_btn;

	HotelGuaranteeRequestMessage hotelGuaranteeRequst;
	HotelGuaranteeResponseMessage hotelGuaranteeResponse;
	HotelOrderRequestMessage hotelOrderRequest;
	HotelOrderResponseMessage hotelOrderResponse;
	Thread thread;

	private TextView mTvHotelName;
	private AlwaysMarqueeTextView mTvHotelDetail01;
	private TextView mTvHotelDetail02;
	private TextView mTvHotelDetail03;
	private TextView mTvHotelDetail04;	//合计
	private TextView mTvHotelDetail05;
	private TextView mTvHotelArrivalTime;
	private TextView mTvHotelRoomNum;	//房间数 最少一间

	//抵店时间
	private RelativeLayout mRlTime;

	
	private RadioButton mBtnAdd;
	private RadioButton mBtnReduce;

	private Button mBtnOrder;
	private Button mBtnDrop;
	private Button btnmr_add;
	
	private LinearLayout container;

	/**
	 * 抵店时间 从14:00-23:59
	 */
	String[] comeTime = { "14:00-15:00", "15:00-16:00", "16:00-17:00",
			"17:00-18:00", "18:00-19:00", "19:00-20:00", "20:00-21:00",
			"21:00-22:00", "22:00-23:00", "23:00-23:59" };
	/**
	 * Stays -1 unless the Intent carries a roomIndex; room is only looked up when it is
	 * non-negative and inside the hotel's room list.
	 */
	private int roomIndex = -1;//订单房间下标
	private EditText mEtContact;//联系人
	private EditText mEtPhoneNum;//电话号码
	private int roomNum = 1;//房间数
	private int totalPrice = 0;//总价
	/**
	 * Index into comeTime; starts at 0 so the default slot shown in onCreate matches what confirm
	 * sends if the picker is never opened.
	 */
	private int adateIndex = 0;//抵店时间下标
	private Hotel hotel = null;//订单酒店
	private Room room = null;//订单房间
	private CreditCardInfo creditInfo = null;//信用卡对象
	private long day = 0;//天数
	private ArrayList<EditText> checkIns = new ArrayList<EditText>();//保存多房间入住人列表
	private boolean isSearching = false;
	private boolean isCheckGuarantee = false;
	private ProgressDialog mProDialog = null;
	private AccountInfo account = null;
	/**
	 * 判断两个日期相差天数
	 * @param date1
	 * @param date2
	 * @return
	 */
	static long betweenDay(String date1, String date2)
	{
		// Both strings must be yyyy-MM-dd; if either fails to parse, the exception is printed and
		// 0 is returned.
		long l = 0;
		try
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dDate = df.parse(date1);
			Date cDate = df.parse(date2);

			// The millisecond difference is divided by one day and truncated, so a check-out two
			// calendar days after check-in gives 2; a check-out earlier than check-in gives a
			// negative count.
			l = (cDate.getTime() - dDate.getTime()) / (24 * 60 * 60 * 1000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order);
		// Points BaseActivity's static acticityContext at this activity before initNetwork runs.
		BaseActivity.acticityContext = this;
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		// Vertical gradient from white at the top to light gray 20 pixels down, clamped to light
		// gray below that, painted into the title text.
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader); 
		tv_title.setText(R.string.title_hotel_fill_order);
		initNetwork();

		/**
		 * 键盘。弹出时，隐藏
		 */
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		listener_btn = new ButtonOnClickListener();

		mTvHotelName = (TextView) findViewById(R.id.tvh_hotelname);
		mTvHotelDetail01 = (AlwaysMarqueeTextView) findViewById(R.id.tvh_hotel_detail01);
		mTvHotelDetail02 = (TextView) findViewById(R.id.tvh_hotel_detail02);
		mTvHotelDetail03 = (TextView) findViewById(R.id.tvh_hotel_detail03);
		mTvHotelDetail04 = (TextView) findViewById(R.id.tvh_hotel_detail04);
		mTvHotelDetail05 = (TextView) findViewById(R.id.tvh_hotel_detail05);

		mTvHotelArrivalTime = (TextView) findViewById(R.id.tvh_hotel_arrival_time);
		mTvHotelArrivalTime.setText("到店时间      " + comeTime[0]);

		mRlTime = (RelativeLayout) findViewById(R.id.rlsub02);
		mRlTime.setOnClickListener(listener_btn);

		mTvHotelRoomNum = (TextView) findViewById(R.id.tvh_hotel_room_num);
		mBtnAdd = (RadioButton) findViewById(R.id.rdbtn_add_num);
		mBtnAdd.setOnClickListener(listener_btn);
		mBtnReduce = (RadioButton) findViewById(R.id.rdbtn_reduce);
		mBtnReduce.setOnClickListener(listener_btn);
		// Reduce starts checked because the room count starts at its minimum of 1.
		mBtnReduce.setChecked(true);

		mBtnOrder = (Button) findViewById(R.id.btn_add);
		mBtnOrder.setText(R.string.button_ok);
		mBtnOrder.setOnClickListener(listener_btn);

		mBtnDrop = (Button) findViewById(R.id.btn_drop);
		btnmr_add = (Button) findViewById(R.id.btnmr_add);
		mBtnDrop.setOnClickListener(listener_btn);
		btnmr_add.setOnClickListener(listener_btn);
		
		//联系人姓名
		mEtContact = (EditText) findViewById(R.id.eth_hotel_contact);
		mEtContact.setHint(R.string.hint_input_contact);
		//电话号码
		mEtPhoneNum = (EditText) findViewById(R.id.eth_hotel_phonenum);
		mEtPhoneNum.setHint(R.string.hint_input_phone_number);
		mTvHotelDetail03.setText("共计");
		
		//房间数
		mTvHotelRoomNum.setText("房间数  "+Integer.toString(roomNum));
		container = (LinearLayout) findViewById(R.id.llsub04);
		
		// payInfo may be null here; only when it exists are the phone from payInfo and the
		// realName setting used to prefill the contact fields.
		if(payInfo != null) {
			mEtPhoneNum.setText(payInfo.getPhoneNum());
			mEtContact.setText(mSettings.getString("realName", " "));
		}
		
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		roomIndex = getIntent().getIntExtra("roomIndex", -1);
		if(hotel != null && roomIndex > -1) {
			mTvHotelName.setText(hotel.getHotelName());
			Log.i("hotelname", hotel.getHotelName());

			if(roomIndex < hotel.getRooms().size()) {
				room = hotel.getRooms().get(roomIndex);
				// The average price must be an integer string, otherwise parseInt throws. With
				// roomNum still 1, this per-night price for one room is the starting total.
				totalPrice = Integer.parseInt(room.getAveragePrice());
				//两个日期之间的相差天数
				day = betweenDay(hotel.getIdate().substring(0, 10), hotel.getOdate().substring(0, 10));
				mTvHotelDetail01.setText(room.getRoomTypeName());
				// Shown total is nightly total times nights, e.g. price 300 for 3 nights gives
				// "￥900". Confirm later sends this text, minus the "￥", as totalprice.
				mTvHotelDetail04.setText("￥"+Integer.toString((int)(totalPrice*day)));
				String detailStr = hotel.getIdate().substring(0, 10);
				detailStr += "~";
				detailStr += hotel.getOdate().substring(0, 10);
				detailStr += "(";
			
				mTvHotelDetail02.setText(detailStr+roomNum+"间房"+day+"晚)");

			}
		}

		updateCheckInPersonUi();
	}

	/**
	 * 更新入住人信息
	 * 可以动态添加入住人信息
	 */
	private void updateCheckInPersonUi() {
		// Rebuilds the guest section from scratch: fresh fields replace the old ones, so names
		// typed earlier are not carried over, and checkIns always holds exactly roomNum fields in
		// room order.
		container.removeAllViews();
		checkIns.clear();
		for (int i = 0; i < roomNum; ++i) {
			View checkinView = getLayoutInflater().inflate(
					R.layout.hotel_checkins, null);
			
			EditText et = (EditText) checkinView
					.findViewById(R.id.hotel_checkin_person);
			et.setHint(R.string.hint_input_check_in_person);
			checkIns.add(et);

			View v = checkinView.findViewById(R.id.vDivision01);
			// The divider inside a row is hidden only on the last row, so none shows below the
			// final guest field.
			if (i == roomNum - 1) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
			container
					.addView(checkinView,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
			// A 5-pixel-high empty TextView is added after every row as vertical spacing.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 5);
			TextView textView = new TextView(this);
			textView.setLayoutParams(layoutParams);
			container.addView(textView);
		}
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Responses are handled only while payInfo's action is YJHotelOrderPub, the action set
		// just before the order request is started; a null JSON payload is ignored.
		if (payInfo.getDoAction().equals("YJHotelOrderPub") ) {
			if(xmlData.getJSONData() == null) {
				return ;
			}
			
			try {
				JSONObject json_jsondata = new JSONObject(
						xmlData.getJSONData());
				JSONObject resultBean = json_jsondata
						.getJSONObject("resultBean");
				
				// RESULT "0" means success; any other value shows the server's MSG. Both dialogs
				// finish the activity when OK is pressed, and a parse failure only prints the
				// exception, leaving the screen open.
				if (resultBean.getString("RESULT").equals("0")) {
					new AlertDialog.Builder(HotelFillTableActivity.this)
							.setTitle(R.string.hint_info)
							.setIcon(R.drawable.icon_success)
							.setMessage("预订成功")
							.setPositiveButton(R.string.button_ok,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											HotelFillTableActivity.this.finish();
										}
									}).show();
				} else {
					String msg = resultBean.getString("MSG");
					new AlertDialog.Builder(HotelFillTableActivity.this)
							.setTitle(R.string.hint_info)
							.setIcon(R.drawable.icon_failed).setMessage(msg)
							.setPositiveButton(R.string.button_ok,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											HotelFillTableActivity.this.finish();
										}
									}).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dispatches every click on this screen by view id: room count, arrival slot, contact picker
	 * and confirm.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rdbtn_add_num) {
				mBtnAdd.setChecked(true);
				mBtnReduce.setChecked(false);//false
				// Upper bound of 4 rooms; at 4 further clicks only toggle the radio buttons.
				if (roomNum < 4) {
					roomNum++;
					// totalPrice is the nightly price for all rooms, e.g. 2 rooms at 300 gives
					// 600, displayed as "￥1800" for 3 nights.
					totalPrice = roomNum * Integer.parseInt(room.getAveragePrice());
					mTvHotelRoomNum.setText("房间数  "+Integer.toString(roomNum));
					mTvHotelDetail04.setText("￥"+Integer.toString((int)(totalPrice*day)));
					updateCheckInPersonUi();
					
					day = betweenDay(hotel.getIdate().substring(0, 10), hotel.getOdate().substring(0, 10));
					String detailStr = hotel.getIdate().substring(0, 10);
					detailStr += "~";
					detailStr += hotel.getOdate().substring(0, 10);
					detailStr += "(";
				
					mTvHotelDetail02.setText(detailStr+roomNum+"间房"+day+"晚)");

				}
			} else if (v.getId() == R.id.rdbtn_reduce) { //减
				mBtnAdd.setChecked(false);
				mBtnReduce.setChecked(true);//true
				// Lower bound of 1 room, matching the at-least-one-room rule in the field comment.
				if (roomNum > 1) {
					roomNum--;
					totalPrice =  roomNum * Integer.parseInt(room.getAveragePrice());
					mTvHotelRoomNum.setText("房间数  "+Integer.toString(roomNum));
					mTvHotelDetail04.setText("￥"+Integer.toString((int)(totalPrice*day)));
					updateCheckInPersonUi();
					
					day = betweenDay(hotel.getIdate().substring(0, 10), hotel.getOdate().substring(0, 10));
					String detailStr = hotel.getIdate().substring(0, 10);
					detailStr += "~";
					detailStr += hotel.getOdate().substring(0, 10);
					detailStr += "(";
				
					mTvHotelDetail02.setText(detailStr+roomNum+"间房"+day+"晚)");
				}
			}  else if (v.getId() == R.id.rlsub02 || v.getId() == R.id.btn_drop) {
				new AlertDialog.Builder(HotelFillTableActivity.this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(comeTime, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The order request sends the chosen slot as the arrival window.
						adateIndex = which;
						String timeStr = "到店时间      " + comeTime[which];
						mTvHotelArrivalTime.setText(timeStr);
						dialog.dismiss();
					}
				}).show();

			} else if(v.getId() == R.id.btnmr_add) {
				// 实例化Intent
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// The chosen contact comes back to onActivityResult under request code 3.
				startActivityForResult(intent, PICK_CONTACT_SUBACTIVITY);
			} 
			else if (v.getId() == R.id.btn_add) { // 确认
				// Checks run in order, contact name, phone present, phone exactly 11 characters,
				// and only the first failing one is reported.
				if("".equals(mEtContact.getText().toString())) {
					Toast.makeText(
							HotelFillTableActivity.this,
							getResources().getString(R.string.msg_error_contact_is_null),
							Toast.LENGTH_SHORT).show();
				} else if("".equals(mEtPhoneNum.getText().toString())) {
					Toast.makeText(
							HotelFillTableActivity.this,
							getResources().getString(R.string.msg_error_contact_phonenum_is_null),
							Toast.LENGTH_SHORT).show();
				}  else if(mEtPhoneNum.getText().toString().length() != 11) {
					Toast.makeText(
							HotelFillTableActivity.this,
							getResources().getString(R.string.msg_error_contact_phonenum_length),
							Toast.LENGTH_SHORT).show();
				} else {
					String pname = "";//入住人
					try {
						// Any empty guest field shows a toast and returns before anything is sent.
						// Each name is URL-encoded in UTF-8, so a "|" inside a name becomes %7C
						// and cannot be confused with the separator.
						for(EditText et: checkIns){ 
							if (et.getText().toString().equals("")) {
								showToastInfo(
										HotelFillTableActivity.this,
										getResources().getString(R.string.msg_error_check_in_is_null),
										Toast.LENGTH_SHORT);
								return;
							}
							
							pname += URLEncoder.encode(et.getText().toString(), "utf-8");
							pname += "|"; 
						}
						
						// Drops the trailing separator, e.g. two guests A and B give "A|" then
						// "A|B|" and finally "A|B".
						if(!pname.equals(""))
						   pname = pname.substring(0, pname.length()-1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						// Setting the action first is what lets handleResult recognise the reply
						// to this request.
						payInfo.setDoAction("YJHotelOrderPub");
						// The bound phone number comes from settings and defaults to an empty
						// string.
						AddHashMap("cmobile", mSettings.getString("BINDPHONENUM", ""));
	                    AddHashMap("hotelid", hotel.getHotelId());
						// Free-text values such as names are URL-encoded in UTF-8, while ids and
						// the raw check-in and check-out dates are passed unchanged.
						AddHashMap("hotelname", URLEncoder.encode(hotel.getHotelName(), "utf-8"));
						AddHashMap("roomtypeid", room.getRoomTypeId());
						AddHashMap("roomtypename", URLEncoder.encode(room.getRoomTypeName(), "utf-8"));
						AddHashMap("rateplanid", room.getRatePlanId());
						AddHashMap("arrivedate", hotel.getIdate());
						AddHashMap("leavedate", hotel.getOdate());
						// The earliest and latest arrival are the chosen slot's ends on the check-in
						// day, e.g. "16:00-17:00" gives "yyyy-MM-dd 16:00" and "yyyy-MM-dd 17:00".
						AddHashMap("arrivetimeearly", hotel.getIdate().substring(0, 10) + " " + comeTime[adateIndex].substring(0, 5));
						AddHashMap("arrivetimelate", hotel.getIdate().substring(0, 10) + " " + comeTime[adateIndex].substring(6));
						// Sends the displayed total with its currency sign stripped, so the amount
						// sent is the one the user saw.
						AddHashMap("totalprice", mTvHotelDetail04.getText().toString().replace("￥", ""));
						AddHashMap("roomcount", roomNum+"");
						AddHashMap("guestnames", pname);
						AddHashMap("connectormobile", mEtPhoneNum.getText().toString());
						AddHashMap("connectorname", URLEncoder.encode(mEtContact.getText().toString(), "utf-8"));
						
						// Starts the request with a waiting message; the reply is handled in
						// handleResult.
						startAction(getResources().getString(R.string.msg_wait_to_query),true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
			}
		}
	}

	/**
	 * 
	 * 获得选择联系人返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// The picker's result is handled only for its own request code; a cancelled pick with null
		// data or a null URI leaves both fields untouched.
		if (requestCode == PICK_CONTACT_SUBACTIVITY) { 
			if(data != null) {
				Uri uriRet = data.getData();
				if (uriRet != null) {
					try {
						Cursor c = this.managedQuery(uriRet, null, null, null, null);
						// The first row of the picked contact supplies its _ID, which is then used
						// to look up that contact's phone rows.
						c.moveToFirst();
						
						String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
						//获得联系人的电话号码的cursor;  
						Cursor phones=getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[] { contactId }, null);  
						String phoneNumber = "";
						String phoneName = "";
						//只取第一个号码  
						if(phones.moveToNext()) {
							phoneNumber=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
							phoneName=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));  
						}
						
						phones.close(); 
						// Non-digits such as spaces, dashes and "+" are stripped, then anything
						// longer than 11 digits keeps only its last 11, e.g. a 13-digit result
						// drops its first two digits.
						phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
						// 如果电话号码是+86000000000
						if(phoneNumber.length() > 11) {
							phoneNumber = phoneNumber.substring(phoneNumber.length() -11);
						}
						
						mEtContact.setText(phoneName);
						mEtPhoneNum.setText(phoneNumber);
					} catch (Exception e) {
						// Any failure while reading the contact clears both fields rather than
						// leaving partial data.
						mEtContact.setText("");
						mEtPhoneNum.setText("");
						
					}
				}
			}
		} else if(resultCode == 128) {
			setResult(128);
			finish();
		}
		// The superclass handler runs for every result, after the branches above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
