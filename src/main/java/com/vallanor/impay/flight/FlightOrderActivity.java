/*
 * Collects contact and itinerary-delivery details for a flight booking whose base parameters
 * arrive through the launching Intent. It posts the booking as a form-encoded HTTP request on a
 * worker thread, then sends the user to a payment screen. Two buttons start the request: one
 * validates the form and adds delivery fields, the other sends only delivery type "0". The worker
 * stores the parsed booking model and error text in fields, then signals the main-thread handler
 * with code 1 (success), 2 (server error or exception) or 3 (empty reply). On success the handler
 * compares the server total with the expected amount, shows a dialog, and on confirm builds a
 * PayInfo, opens the payment screen and finishes with result 128.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.FlightBookingRequest;
import com.vallanor.impay.protocol.FlightBookingResponse;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FlightOrderActivity extends Activity {
	private Button mBtnEMS, mBtnMail, mBtnCity, mBtnOrder, mBtnOrderDirect;
	private TextView mTvEMS, mTvMail, tv_city;
	private EditText mEtDeliveryAddress, mEtDeliveryPostCode, mEtContactName,
			mEtContactPhone;
	private SharedPreferences mSettings;
	/**
	 * Set to "1" by the express listener and "2" by the registered-mail listener; the direct-order
	 * button forces "0". If neither option is tapped, ordering with delivery still sends "0" next
	 * to the address fields.
	 */
	private String deliveryType = "0";// 1为快递，2为挂号信，0为直接购买
	private ProgressDialog mProDialog = null;
	private Thread thread;
	/**
	 * ticketBookingParams is the form body from the Intent that every request starts with;
	 * deliveryParams is rebuilt in orderFlight on each delivery order.
	 */
	private String ticketBookingParams, deliveryParams, expressFeeDesc,
			letterFeeDesc;
	/**
	 * bookingModel and errorMsg are written on the worker thread before the handler message is
	 * sent, and the handler reads them on the main thread.
	 */
	private FlightBookingModel bookingModel;
	private String errorMsg;
	/**
	 * Parsed with Integer.parseInt in the handler, so the Intent extra must hold a whole-number
	 * string.
	 */
	private String bookingTotalMoney;
	/**
	 * Defaults to "0" when the extra is absent. It sets the minimum amount in the price check and
	 * is the charged amount whenever cabin info was passed in.
	 */
	private String payWithSuperValue = "0";
	/**
	 * If either cabin info is non-null, the payment uses payWithSuperValue and the remark suffix
	 * "|1" instead of the server total and "|0".
	 */
	private FlightCabinInfo svCabinInfo = null;
	private FlightCabinInfo svCabinReturnInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_ltinerary);
		BaseActivity.acticityContext=this;
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		// The gradient runs from white at y=0 to light gray at y=20, and CLAMP keeps light gray
		// below that height.
		Shader mShader = new LinearGradient(0, 0, 0, 20,
				Color.WHITE, Color.LTGRAY,
				Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(mShader);
		tv_title.setText(R.string.title_fill_contact_info);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		bookingTotalMoney = getIntent().getStringExtra(
				"bookingGoFlightVo.totalMoney");
		ticketBookingParams = getIntent().getStringExtra(
				"ticketBookingParamsStr");
		expressFeeDesc = getIntent().getStringExtra("expressFeeDesc");
		letterFeeDesc = getIntent().getStringExtra("letterFeeDesc");

		mEtDeliveryAddress = (EditText) findViewById(R.id.etfl_contact_address);
		mEtDeliveryPostCode = (EditText) findViewById(R.id.etfl_contact_post);
		mTvEMS = (TextView) findViewById(R.id.tvfl_ems);
		mTvEMS.setText("快递：" + expressFeeDesc);
		mTvMail = (TextView) findViewById(R.id.tvfl_mail);
		mTvMail.setText("挂号信：" + letterFeeDesc);
		mEtContactName = (EditText) findViewById(R.id.etfl_contact_name);
		mEtContactPhone = (EditText) findViewById(R.id.etfl_contact_phone);
		// Both contact extras must be present, because calling toString on a missing one throws
		// and onCreate fails.
		mEtContactName.setText(getIntent().getSerializableExtra("contactName")
				.toString());
		mEtContactPhone.setText(getIntent()
				.getSerializableExtra("contactPhone").toString());

		// 初始化行程单邮寄城市
		mBtnCity = (Button) this.findViewById(R.id.btnfl_contact_city);
		tv_city = (TextView) this.findViewById(R.id.tvfl_contact_city_content);

		mBtnEMS = (Button) this.findViewById(R.id.btnfl_ems);

		mBtnMail = (Button) this.findViewById(R.id.btnfl_mail);

		mBtnOrder = (Button) this.findViewById(R.id.btnfl_order);
		mBtnOrder.setOnClickListener(listener_order);
		mBtnOrderDirect = (Button) this.findViewById(R.id.btnfl_order_direct);
		mBtnOrderDirect.setOnClickListener(listener_order_direct);

		// 注册监听事件
		mBtnEMS.setOnClickListener(listener_ems);
		mTvEMS.setOnClickListener(listener_ems);
		mBtnMail.setOnClickListener(listener_mail);
		mTvMail.setOnClickListener(listener_mail);
		mBtnCity.setOnClickListener(listener_city);
		tv_city.setOnClickListener(listener_city);
		// Saves the name to SETTINGINFOS when the field loses focus. An empty field is skipped, so
		// clearing it leaves the previously saved name in place.
		mEtContactName
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						EditText eText = (EditText) v;
						if ((!hasFocus) && !eText.getText().toString().equals("")) {
							mSettings = FlightOrderActivity.this
									.getSharedPreferences("SETTINGINFOS",
											MODE_PRIVATE);
							mSettings.edit()
									.putString("contactName",
											eText.getText().toString())
									.commit();
						}
					}
				});
		mEtContactPhone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						EditText eText = (EditText) v;
						if ((!hasFocus) && !eText.getText().toString().equals("")) {
							mSettings = FlightOrderActivity.this
									.getSharedPreferences("SETTINGINFOS",
											MODE_PRIVATE);
							mSettings.edit()
									.putString("contactPhone",
											eText.getText().toString())
									.commit();
						}
					}
				});
		
		// The cabin extras are optional, and null leaves the fields at their null defaults.
		Object obj = getIntent().getSerializableExtra("flightSvCabinInfo");
		   if(obj != null)
		   	svCabinInfo = (FlightCabinInfo)obj;
		Object objReturn = getIntent().getSerializableExtra("flightSvCabinReturnInfo");
		   if(objReturn != null)
		   	svCabinReturnInfo = (FlightCabinInfo)objReturn;
		payWithSuperValue = getIntent().getStringExtra("payWithSuperValue");
		if(payWithSuperValue == null)
			payWithSuperValue = "0";
	}

	private View.OnClickListener listener_ems = new View.OnClickListener() {
		public void onClick(View view) {
			deliveryType = "1";
			mBtnEMS.setBackgroundResource(R.drawable.select_btn_touch);
			mBtnMail.setBackgroundResource(R.drawable.select_btn_normal);
		}
	};

	private View.OnClickListener listener_mail = new View.OnClickListener() {
		public void onClick(View v) {
			deliveryType = "2";
			mBtnEMS.setBackgroundResource(R.drawable.select_btn_normal);
			mBtnMail.setBackgroundResource(R.drawable.select_btn_touch);
		}
	};

	private View.OnClickListener listener_city = new View.OnClickListener() {
		public void onClick(View view) {
			// Opens the city chooser with cityType 6 and request code 0. onActivityResult then
			// fills tv_city from the reply.
			Intent intentCity = new Intent(FlightOrderActivity.this,
					FlightChooseCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("cityType", 6);
			intentCity.putExtras(bundle);
			startActivityForResult(intentCity, 0);
		}
	};
	private View.OnClickListener listener_order = new View.OnClickListener() {
		public void onClick(View view) {
			// The checks run in order and the first failure shows a dialog and stops. The city
			// check compares the displayed text with the placeholder prompt, because the chosen
			// city code is kept only in tv_city's tag.
			if (mEtContactName.getText().toString().equals("")) {
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle(
						"提示信息").setMessage("错误：联系人不能为空！").setPositiveButton(
						"确定", null).show();
			} else if(!StringUtils.checkChineseName(mEtContactName.getText().toString())) {
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle("提示信息")
				.setMessage(getResources().getString(R.string.check_chinese_not_match))
				.setPositiveButton("确定", null).show();
			} else if (mEtContactPhone.getText().toString().equals("")) {
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle(
						"提示信息").setMessage("错误：联系电话不能为空！").setPositiveButton(
						"确定", null).show();
			} else if (tv_city.getText().toString().equals("点击选择城市")) {
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle(
						"提示信息").setMessage("错误：请选择行程单邮寄城市！").setPositiveButton(
						"确定", null).show();
			} else if (mEtDeliveryAddress.getText().toString().equals("")) {
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle(
						"提示信息").setMessage("错误：行程单邮寄地址不能为空！").setPositiveButton(
						"确定", null).show();
			} else if (mEtDeliveryPostCode.getText().toString().equals("")) {
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle(
						"提示信息").setMessage("错误：邮政编码不能为空！").setPositiveButton(
						"确定", null).show();
			} else {
				// Stores the validated contact fields together before the request starts, whatever
				// the focus listeners saved earlier.
				mSettings = FlightOrderActivity.this.getSharedPreferences(
						"SETTINGINFOS", MODE_PRIVATE);
				mSettings.edit()
						.putString("contactName",
								mEtContactName.getText().toString())
						.putString("contactPhone",
								mEtContactPhone.getText().toString()).commit();
				mProDialog = ProgressDialog.show(FlightOrderActivity.this,
						null, "正在提交订单,请稍后...");
				// The HTTP call runs off the main thread, and results come back only through
				// handler messages.
				thread = new Thread(new Runnable() {
					public void run() {
						orderFlight(ticketBookingParams, true);
					}
				});
				thread.start();
			}
		}
	};

	private View.OnClickListener listener_order_direct = new View.OnClickListener() {
		public void onClick(View view) {
			// This path skips all validation and sends no contact or address fields, only delivery
			// type "0".
			deliveryType = "0";
			mProDialog = ProgressDialog.show(FlightOrderActivity.this, null,
					"正在提交订单,请稍后...");
			thread = new Thread(new Runnable() {
				public void run() {
					orderFlight(ticketBookingParams, false);
				}
			});
			thread.start();
		}
	};

	/**
	 * Only resultCode is checked. Any RESULT_OK reply with data sets the city name as the text and
	 * the city code as the tag, and orderFlight reads that tag on the delivery path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK: {
			if (data != null) {
				Bundle bundle = data.getExtras();
				tv_city.setText(bundle.getString("deliveryCityName"));
				tv_city.setTag(bundle.getString("deliveryCityCode"));
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main looper and can
	 * touch views. The progress dialog is dismissed first for every message code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProDialog != null && mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			Thread.currentThread().interrupt();
			switch (msg.what) {
			case 1:
				// Example: server total 1200, bookingTotalMoney 1000 and payWithSuperValue "0"
				// give pay = 1000. Since 1200 > 1000, the dialog shows 1200 and an increase of
				// 200. A server total of 900 takes the else branch and shows max(1000, 900) =
				// 1000.
				int actualMoney = Integer.parseInt(bookingModel.getAllTotalMoney());
				int orderMoney = Integer.parseInt(bookingTotalMoney);
				int pay = Math.max(Integer.parseInt(payWithSuperValue), orderMoney);
				if (actualMoney > pay) {
					new AlertDialog.Builder(FlightOrderActivity.this)
					.setTitle(R.string.hint_info)
					.setMessage(
									"由于舱位价格变动,本订单实际需要支付"
											+ MoneyEncoder.EncodeFormat(""
													+ Math.max(pay,
															actualMoney))
											+ "元,"
											+ "增加了"
											+ MoneyEncoder
													.EncodeFormat(""
															+ (actualMoney - pay))
											+ "元")
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Device, IP and bound phone come from SETTINGINFOS, and an
									// empty string is used when a key was never saved.
									PayInfo payInfo = new PayInfo();
									SharedPreferences mSettings = getSharedPreferences(
											"SETTINGINFOS", MODE_PRIVATE);
									payInfo.setIMEI(mSettings.getString("imei", ""));
									payInfo.setIPAddress(mSettings.getString("ip_address", ""));
									payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM",""));
									payInfo.setProductType("机票预定");
									payInfo.setMerchantId("0001000005");
									payInfo.setProductId("0000000000");
									// With no cabin info the charged amount is the server total
									// with remark memberId|0. Otherwise it is payWithSuperValue
									// with remark memberId|1.
									if(svCabinInfo == null && svCabinReturnInfo == null){
										payInfo.setOrderDesc(bookingModel.getCode());
										payInfo.setOrderRemark(bookingModel.getMemberId()+"|0");
										payInfo.setTransactAmount(MoneyEncoder
										.EncodeFormat(bookingModel.getAllTotalMoney()));
									}
									else{
										payInfo.setOrderDesc(bookingModel.getCode());
										payInfo.setOrderRemark(bookingModel.getMemberId()+"|1");
										payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(payWithSuperValue));
									}
									
									Intent intent = new Intent();
									intent.setClass(FlightOrderActivity.this,
											CommonPayMethodActivity.class);
									intent.putExtra("payInfo", payInfo);
									startActivityForResult(intent, 0);
									
									// Result 128 is set and this screen finishes right after
									// launching payment, so the payment screen's result never
									// reaches this activity.
									FlightOrderActivity.this.setResult(128);
									FlightOrderActivity.this.finish();
								}
							}).show();
				} else {
					// Same PayInfo construction and exit as the price-increase branch, reached
					// when the server total does not exceed pay.
					new AlertDialog.Builder(FlightOrderActivity.this)
					.setTitle(R.string.hint_info)
					.setMessage(
							"机票预订成功,订单号:" + bookingModel.getCode() + ",价格合计:"
							+ Math.max(pay, actualMoney))
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									PayInfo payInfo = new PayInfo();
									SharedPreferences mSettings = getSharedPreferences(
											"SETTINGINFOS", MODE_PRIVATE);
									payInfo.setIMEI(mSettings.getString("imei", ""));
									payInfo.setIPAddress(mSettings.getString("ip_address", ""));
									payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM",""));
									payInfo.setProductType("机票预定");
									payInfo.setMerchantId("0001000005");
									payInfo.setProductId("0000000000");
									if(svCabinInfo == null && svCabinReturnInfo == null){
										payInfo.setOrderDesc(bookingModel.getCode());
										payInfo.setOrderRemark(bookingModel.getMemberId()+"|0");
										payInfo.setTransactAmount(MoneyEncoder
										.EncodeFormat(bookingModel.getAllTotalMoney()));
									}
									else{
										payInfo.setOrderDesc(bookingModel.getCode());
										payInfo.setOrderRemark(bookingModel.getMemberId()+"|1");
										payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(payWithSuperValue));
									}
									
									Intent intent = new Intent();
									intent.setClass(FlightOrderActivity.this,
											CommonPayMethodActivity.class);
									intent.putExtra("payInfo", payInfo);
									startActivityForResult(intent, 0);
									
									FlightOrderActivity.this.setResult(128);
									FlightOrderActivity.this.finish();
								}
							}).show();
				} 
				break;
			// errorMsg holds the server message. After an exception it keeps whatever was stored
			// earlier, which is null if no reply was ever parsed.
			case 2:
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle("提示信息")
						.setMessage("生成订单失败：" + errorMsg).setPositiveButton("确定",
								null).show();
				break;
			case 3:
				new AlertDialog.Builder(FlightOrderActivity.this).setTitle("提示信息")
						.setMessage("生成订单失败：网络异常").setPositiveButton("确定", null)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The body is params plus either the full delivery field set or just the delivery type. It is
	 * posted to the address from FlightBookingRequest, and the outcome is reported only through
	 * handler codes 1, 2 or 3.
	 */
	private void orderFlight(String params, boolean isDelivery) {
		FlightBookingRequest bookingRequest = new FlightBookingRequest();
		String path = bookingRequest.getRequsetString();
		String url;
		if (isDelivery) {
			// tv_city's tag must already be set here, because this runs before the try block.
			// listener_order's city check is what ensures a city was chosen.
			deliveryParams = ("&flightItineraryVo.catchUser="
					+ mEtContactName.getText().toString().trim()
					+ "&flightItineraryVo.mobile="
					+ mEtContactPhone.getText().toString().trim()
					+ "&flightItineraryVo.city="
					+ tv_city.getTag().toString()
					+ "&flightItineraryVo.address="
					+ mEtDeliveryAddress.getText().toString().trim()
					+ "&flightItineraryVo.postCode="
					+ mEtDeliveryPostCode.getText().toString().trim()
					+ "&flightItineraryVo.deliveryType=" + deliveryType + "&flightItineraryVo.isPromptMailCost=0");
			url = params + deliveryParams;
			Log.i("需要行程单的参数", "resquest url : " + path + "?" + url);
		} else {
			// Example: with isDelivery false the body becomes params +
			// "&flightItineraryVo.deliveryType=0".
			url = params + "&flightItineraryVo.deliveryType=" + deliveryType;
			Log.i("不需要行程单的参数", "resquest url : " + path + "?" + url);
		}
		Log.i("test", "resquest url : " + path + "?" + url);
		try {
			URL newpath = new URL(path);
			String params2 = url;
			Log.i("test", "params :" + params2);

			HttpURLConnection conn = (HttpURLConnection) newpath
					.openConnection();
			conn.setRequestMethod("POST");
			// Only a 120-second read timeout is set, and the connect timeout stays at the platform
			// default.
			conn.setReadTimeout(120 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// Content-Length is the byte length from getBytes() in the default charset, matching
			// the bytes written below.
			conn.setRequestProperty("Content-Length", String.valueOf(params2
					.getBytes().length));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(params2.getBytes());
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream bops = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// Copies the response in 1 KB chunks until read returns -1 at end of stream.
			while ((len = inputStream.read(buffer)) != -1) {
				bops.write(buffer, 0, len);
			}
			byte[] data = bops.toByteArray();
			inputStream.close();
			bops.close();
			String result = new String(data, "UTF-8");
			Log.i("test", "result : " + result);
			FlightBookingResponse bookingResponse = new FlightBookingResponse();
			// An empty body maps to code 3. result cannot be null here because it comes from new
			// String.
			if (result == null || "".equals(result)) {
				handler.sendEmptyMessage(3);
				return;
			} else {
				bookingResponse.parseResponse(result);
				String resultCode = bookingResponse.getResultCode();
				errorMsg = bookingResponse.getMessage();
				Log.i("test", "-----order end------");
				// A null or empty result code counts as success. bookingModel is assigned before
				// code 1 is sent so the handler sees it.
				if ("".equals(resultCode) || resultCode == null) {
					bookingModel = bookingResponse.getBookingModel();
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("test", "error  :  " + e.toString());
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Registers this activity again as BaseActivity.acticityContext on every resume, the same as
	 * onCreate does.
	 */
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext=this;
	}
}
