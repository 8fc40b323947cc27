/*
 * Order form for one chosen rental car. onCreate reads the CarRental and PayInfo extras, works out
 * the price from the hourly or daily rate and fills the summary views. ViewOnClickListener either
 * opens CarRentalFeeActivity with the same data or checks the contact fields, writes them and the
 * deposit-inclusive price into PayInfo, and sends the reservation. handleResult turns PayInfo into
 * a payment request, opens CommonPayMethodActivity and finishes with result 128, so the car list
 * closes as well.
 */
package com.vallanor.impay.tourism;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 租车订单填写页
 * 
 */
public class CarRentalOrderActivity<T> extends BaseActivity {

	private LinearLayout mLlFee;

	private TextView mTvName;

	private TextView mTvAmount;

	private TextView mTvHours;
	
	private TextView mTvDate;
	
	private TextView mTvStartAddress;
	
	private TextView mTvPayAmount;

	private EditText mEtContactName;

	private EditText mEtContactNumber;

	private EditText mEtReq;

	private Button mBtnOrder;
	
	/**
	 * Base total before the deposit. It is set only in onCreate, and only when both extras are
	 * present.
	 */
	private int amount = 0;
	
	/**
	 * Number of hours or days. It is parsed from the same getHours value in both modes.
	 */
	private int count = 0;
	
	/**
	 * amount times 1.5. This is the figure shown with "(含押金)" and sent as the order price.
	 */
	private double payAmount = 0;

	private CarRental cr = null;
	
	private ViewOnClickListener listener_v = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_rental_order);

		initTitle(R.string.title_hotel_fill_order);
		
		// Keeps the keyboard hidden when the form first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		listener_v = new ViewOnClickListener();

		// 费用明细
		mLlFee = (LinearLayout) findViewById(R.id.llsub01);
		mLlFee.setOnClickListener(listener_v);
		
		mTvName = (TextView) findViewById(R.id.tvcs_name);

		mTvAmount = (TextView) findViewById(R.id.tv_param01_content);

		mTvPayAmount = (TextView) findViewById(R.id.tv_param02_content);

		mTvDate = (TextView) findViewById(R.id.tv_param03_content);
		
		mTvHours = (TextView) findViewById(R.id.tv_param04_content);
		
		mTvStartAddress = (TextView) findViewById(R.id.tv_param05_content);
		
		mEtContactName = (EditText) findViewById(R.id.etcs_contact);
		mEtContactName.setHint(R.string.hint_input_contact);
		
		mEtContactNumber = (EditText) findViewById(R.id.etcs_phonenum);
		mEtContactNumber.setHint(R.string.hint_input_phone_number);

		mEtReq = (EditText) findViewById(R.id.etcs_request);
		mEtReq.setHint(R.string.hint_order_feedback);
		
		mBtnOrder = (Button) findViewById(R.id.btn_add);
		mBtnOrder.setText(R.string.button_order);
	
		mBtnOrder.setOnClickListener(listener_v);

		/**
		 * 获取选择的车辆租赁的信息
		 */
		cr = (CarRental) getIntent().getSerializableExtra("carRental");
		/**
		 * 获取整个输入的信息
		 */
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		
		initNetwork();
	
		// When either extra is missing, both totals stay 0 and the summary views keep their layout
		// text.
		if (null != cr && null != payInfo) 
		{
			/**
			 * 租车的数量
			 */
			count = Integer.parseInt(payInfo.getCarRentalEx().getHours());
			// count comes from getHours in both branches, so in daily mode that value is read as a
			// number of days.
			if(getResources().getString(R.string.button_hours_rental).equals(payInfo.getCarRentalEx().getUseCarMode()))
			{
				// The hourly total is hourly price × count + driver fee + night fee, for example
				// 50 × 4 + 20 + 10 = 230. All four must be plain integer strings, because
				// Integer.parseInt is used.
				LogUtil.printInfo("hours");
				/**
				 * 每小时的价格*时间+服务费+夜间费
				 */
				amount = Integer.parseInt(cr.getHoursPrice()) * count + Integer.parseInt(cr.getDriverServiceFee()) + Integer.parseInt(cr.getNightPrice());
				/**
				 * 设置小时数
				 */
				mTvHours.setText(payInfo.getCarRentalEx().getHours() + this.getResources().getString(R.string.text_hour));
			}
			else
			{
				// The daily total is day price × count + driver fee, with no night fee, for
				// example 200 × 3 + 50 = 650.
				LogUtil.printInfo("days");
				/**
				 * 每天的价格乘天数+服务费
				 */
				amount = Integer.parseInt(cr.getDayPrice()) * count + Integer.parseInt(cr.getDriverServiceFee());
				/**
				 * 设置天数数
				 */
				mTvHours.setText(payInfo.getCarRentalEx().getHours() + this.getResources().getString(R.string.text_day));
			}
			// For example, amount 230 gives 345.0. Double.toString turns that into "345.0" before
			// MoneyEncoder formats it for display.
			payAmount = amount * 1.5;
			/**
			 * 整合了这些参数的总金额:amount
			 */
			mTvAmount.setText(MoneyEncoder.EncodeFormat(Integer.toString(amount)));
			/**
			 * 支付的金额
			 */
			mTvPayAmount.setText(MoneyEncoder.EncodeFormat(Double.toString(payAmount)) + "(含押金)");
			/**
			 * 车型的名称
			 */
			mTvName.setText(cr.getCarName());
			/**
			 * 开车时间
			 */
			mTvDate.setText(payInfo.getCarRentalEx().getUseCarTime());
			/**
			 * 出发地
			 */
			mTvStartAddress.setText(payInfo.getCarRentalEx().getStartAddress());

		}
	}
	
	@Override
	protected void onDestroy() {
		if(null != cr)
		{
			cr.clear();
		}
		cr = null;
		listener_v = null;
		clear();	
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
		// The amount to pay is taken from the reply's cash amount, not from payAmount, and the
		// reply's order id becomes the order description.
		payInfo.setDoAction("SubmitOrder");
		payInfo.setProductType("租车预定");
		payInfo.setTransactAmount(MoneyEncoder.decodeFormat(xmlData.getCashAmt()));
		payInfo.setMerchantId("0003000003");
		payInfo.setProductId("0000000000");
		payInfo.setOrderDesc(xmlData.getOrderId());
		
		Intent intent = new Intent();
		intent.setClass(this, CommonPayMethodActivity.class);
		intent.putExtra("payInfo", payInfo);
		// The payment page is started and this page then finishes at once with 128. Its result is
		// therefore not received here, and the list page closes on seeing 128.
		startActivityForResult(intent, 0);
		setResult(128);
		finish();
	}

	/**
	 * 费用明细与下单按钮的点击事件
	 */
	class ViewOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			// Hides the soft keyboard before either action, but only when the window has a decor
			// view with a token.
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
			    InputMethodManager imgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// The fee detail row opens CarRentalFeeActivity with the same car and PayInfo, and
			// this page stays open.
			if (v.getId() == R.id.llsub01) {
				
				Intent intent = new Intent(CarRentalOrderActivity.this,
						CarRentalFeeActivity.class);
				
				intent.putExtra("payInfo", payInfo);
				
				intent.putExtra("carRental", cr);
				
				startActivity(intent);

			} else if (v.getId() == R.id.btn_add)
			{
				// 联系人
				if ("".equals(mEtContactName.getText().toString())) 
				{
					// The checks run in order and stop at the first failure: empty name, then
					// empty phone, then a phone whose length is not exactly 11 characters. A
					// 10-digit number therefore gets the length toast.
					Toast.makeText(
							CarRentalOrderActivity.this,
							getResources().getString(R.string.msg_error_contact_is_null),
							Toast.LENGTH_SHORT).show();
				}
				// 联系人手机
				else if ("".equals(mEtContactNumber.getText().toString())) 
				{
					Toast.makeText(
							CarRentalOrderActivity.this,
							getResources().getString(R.string.msg_error_contact_phonenum_is_null),
							Toast.LENGTH_SHORT).show();
				} 
				else if(mEtContactNumber.getText().toString().length() != 11)
				{
					Toast.makeText(
							CarRentalOrderActivity.this,
							getResources().getString(R.string.msg_error_contact_phonenum_length),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					/**
					 * 汽车预定
					 */
					payInfo.setDoAction("RentjfpayCarReservation");
					/**
					 * 车辆名称
					 */
					payInfo.getCarRentalEx().setCarName(cr.getCarName());
					/**
					 * 联系人姓名
					 */
					payInfo.getCarRentalEx().setPassengerName(mEtContactName.getText().toString());
					/**
					 * 联系人联系电话
					 */
					payInfo.getCarRentalEx().setPassengerPhone(mEtContactNumber.getText().toString());
					/**
					 * 意见反馈
					 */
					payInfo.getCarRentalEx().setFeedBack(mEtReq.getText().toString());
					/**
					 * 转换金额的格式
					 */
					payInfo.getCarRentalEx().setPrice(MoneyEncoder.encodeToPost(MoneyEncoder.EncodeFormat(Double.toString(payAmount))));
					
					payInfo.getCarRentalEx().setCompany(cr.getCompany());
					
					// Sends the reservation described by payInfo, using the doAction set above. On
					// this page, handleResult is where a reply's order id and cash amount become a
					// payment request.
					startActionForQZ(getResources().getString(
							R.string.msg_wait_to_order));
				}
			}
		}
		
	}

}
