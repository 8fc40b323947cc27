/*
 * Runs the car-rental query screen, which collects the city, departure address, date, rental mode
 * and rental length, then hands them to the car list. The shared payInfo carries every request,
 * and its doAction value is the only thing handleResult uses to tell replies apart, so each path
 * sets doAction before it calls startActionForQZ or startActionForJson. In hour mode, each change
 * of length sends a distance request and the reply becomes the hint text. The city button sends a
 * JSON city request whose reply opens a picker, and picked values come back through
 * onActivityResult. Result code 128 is passed up to the caller and closes this screen.
 */
package com.vallanor.impay.tourism;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.protocol.CommonServiceCityResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * 功能：汽车租用查询页面
 * 类名：CarRentalQueryActivity
 */
public class CarRentalQueryActivity extends BaseActivity {

	private RelativeLayout mRlCity;
	private RelativeLayout mRlDate;
	private TextView mTvCity;
   	private Button btn_city;
	private EditText mEtDeparturePosition;
	private TextView mTvDepartureDate;
	
    private RelativeLayout mRlTime;
    private Button btn_drop_hour;
	private LinearLayout mLlMode;
	private TextView mTvRentTime;
	private TextView mTvRentTimeInterval;
	private TextView mTvHint;
	
	private Button mBtnNext;
	private Button mBtnHourRent;
	private Button mBtnDayRent;
	private Button mBtnDate;
	
	/**
	 * Choices for hour mode. Index 0 ("1") is the default set in onCreate and again whenever hour
	 * mode is picked, and the chosen text is stored as the hours value of the request.
	 */
	String[] hoursArr = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16"};
	/**
	 * Choices for day mode, offered only while the unit label reads as days.
	 */
	String[] daysArr = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
	
    /**
     * Filled from a successful city reply and handed to the city picker as the "city" extra.
     */
    private ArrayList<String> cityList = null;								//城市列表
    private CommonServiceCityResponse commonSrvCityResponse = null;
    
    /**
     * A single listener serves every clickable view here, and onClick branches on the clicked
     * view's id.
     */
    private ViewOnClickListener listener_v;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the date picker. Any other code, including 1 from the city picker and
		// 2 from the car list, sets the city when a non-blank "result" extra comes back.
		if(resultCode == RESULT_OK){
			if(data != null){
				if(requestCode == 0){
					if(!StringUtil.isBlank(data.getStringExtra("date")))
						mTvDepartureDate.setText(data.getStringExtra("date"));
				}else{
					if (!StringUtil.isBlank(data.getStringExtra("result")))
						mTvCity.setText(data.getStringExtra("result"));
				}
			}
		}else if(resultCode == 128){
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Description:Called when the activity is first created.
	 * @param savedInstanceState 包含先前保存的状态便于活动UI
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.car_rental_query);						// 设置布局文件
        
        initTitle(R.string.title_car_hire_query);						// 标题
		
		initNetwork();
		initNotice(Constants.INTRO_CODE_CARRENTAL);

	    // Keeps the keyboard hidden when the screen opens, so it does not cover the selection
	    // rows.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    listener_v = new ViewOnClickListener();
	    
	    mTvCity = (TextView)findViewById(R.id.tvcs_city_content);
	    mTvCity.setHint(R.string.hint_choose_city);
	    btn_city = (Button)findViewById(R.id.btnh_city);			//选择城市
	    btn_city.setOnClickListener(listener_v);
	    mEtDeparturePosition = (EditText)findViewById(R.id.car_rental_departure_position);	//出发地址
	    mEtDeparturePosition.setHint(R.string.hint_input_car_rental_departure_position);
	    mTvHint = (TextView) findViewById(R.id.tv_car_rental_hint);
	    mTvHint.setText("");

	    mTvDepartureDate = (TextView)findViewById(R.id.tvcs_param_content);	//用车日期
	    mRlCity = (RelativeLayout)findViewById(R.id.rlsub01);			//出发城市
	    mRlCity.setOnClickListener(listener_v);
	    mRlDate = (RelativeLayout)findViewById(R.id.rlsub02);			//出发日期
	    mRlDate.setOnClickListener(listener_v);
	    
	    mRlTime = (RelativeLayout)findViewById(R.id.rlssub05);
	    mRlTime.setOnClickListener(listener_v);
	    btn_drop_hour = (Button) findViewById(R.id.btn_drop_hour);		//租用时长
	    btn_drop_hour.setOnClickListener(listener_v);
	    
	    mLlMode = (LinearLayout) findViewById(R.id.llsub);
	    mTvRentTime = (TextView) findViewById(R.id.tv_car_rental_time);
	    mTvRentTimeInterval = (TextView) findViewById(R.id.tv_car_rental_time_interval);
	    // The screen starts in hour mode with 1 hour. Other code reads the mode by comparing this
	    // unit label with the text_hour string, so the label doubles as the mode flag.
	    mTvRentTime.setText(hoursArr[0]);
	    mTvRentTimeInterval.setText(R.string.text_hour);

	    mBtnNext = (Button)findViewById(R.id.btn_next);					// 下一步
        mBtnNext.setOnClickListener(listener_v);
		
        mBtnHourRent = (Button) findViewById(R.id.btn_hours_rental);	//时租
        mBtnHourRent.setOnClickListener(listener_v);
        
        mBtnDayRent = (Button) findViewById(R.id.btn_days_rental);			//日租
        mBtnDayRent.setOnClickListener(listener_v);
        
        mBtnDate = (Button)findViewById(R.id.btncs_param);
        mBtnDate.setOnClickListener(listener_v);
        
		// Sets doAction before starting the request, so that handleResult routes the reply to the
		// distance branch and the hint shows the distance for the default 1 hour.
		payInfo.setDoAction("RentgetDistanceByHours");		//自驾车时长和里程
		payInfo.getCarRentalEx().setHours(mTvRentTime.getText().toString());
		
		startActionForQZ(getResources().getString(R.string.msg_wait_to_load));		
	}
	
    @Override
    protected void onDestroy() {
    	// Releases the list and the listener before clear() and the superclass teardown.
    	if (cityList != null)
    		cityList.clear();
    	cityList = null;
    	listener_v = null;

    	clear();

    	System.gc();

    	super.onDestroy();
    }
    
	/**
	 * Description:后退键单击事件
	 * @param keyCode 键号
	 * @param event
	 * @return true/false 按下后退键 true/false
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK rather than 128, so the caller stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Description:内部类 实现点击事件的监听器
	 * 类名：CarRentalQueryActivity
	 */
	class ViewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
        	// 隐藏输入法
        	View view = getWindow().peekDecorView(); 
        	if (view != null && view.getWindowToken() != null) { 
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
        	}
        	// While isRunning is true, clicks still hide the keyboard but are otherwise ignored,
        	// so no second request starts during one in progress.
        	if(isRunning)
        		return;
        	// Switching to hour mode resets the length to 1 and asks again for the distance.
        	// Switching to day mode sends no request and shows a fixed hint instead.
        	if (v.getId() == R.id.btn_hours_rental){		//时租
        		
        	    mTvRentTime.setText(hoursArr[0]);
        	    
        	    mTvRentTimeInterval.setText(R.string.text_hour);	//选中小时
        	    mBtnHourRent.setTextColor(getResources().getColor(
						R.color.FONT_BROWN));
        		mBtnHourRent
						.setBackgroundResource(R.drawable.tab_single);
				mBtnDayRent.setTextColor(Color.WHITE);
				mBtnDayRent.setBackgroundDrawable(null);
				
				payInfo.setDoAction("RentgetDistanceByHours");
				payInfo.getCarRentalEx().setHours(mTvRentTime.getText().toString());
				startActionForQZ(getResources().getString(R.string.msg_wait_to_load));
        	} else if (v.getId() == R.id.btn_days_rental) {		//日租			
        		// Day mode writes nothing to payInfo here; the day count is stored only when Next
        		// is pressed.
        		mTvRentTime.setText(daysArr[0]);
            	mTvRentTimeInterval.setText(R.string.text_day);		//选中天
				mBtnHourRent.setTextColor(Color.WHITE);
				mBtnHourRent.setBackgroundDrawable(null);
				mBtnDayRent.setTextColor(getResources().getColor(
						R.color.FONT_BROWN));
				mBtnDayRent
						.setBackgroundResource(R.drawable.tab_single);
				mTvHint.setText(R.string.hint_car_rental_days_expense);
        	} else if(v.getId() == R.id.rlssub05 || v.getId() == R.id.btn_drop_hour) {				//租用时长
       			// The unit label decides which list the dialog offers.
       			if (getResources().getString(R.string.text_hour).equals(mTvRentTimeInterval.
       					getText().toString())){
           			new AlertDialog.Builder(CarRentalQueryActivity.this)
           	        .setTitle(R.string.msg_please_choose)
           	        .setIcon(android.R.drawable.ic_dialog_info)
           	     	.setItems(hoursArr, new DialogInterface.OnClickListener() {
               			
               			@Override
               			public void onClick(DialogInterface dialog, int which) {
               				// which is an index into hoursArr, so picking which=2 shows "3" and
               				// sends hours "3". The hint is cleared until the new distance reply
               				// fills it.
               				mTvRentTime.setText(hoursArr[which]);
               				dialog.dismiss();
               				
               				payInfo.setDoAction("RentgetDistanceByHours");
               				payInfo.getCarRentalEx().setHours(mTvRentTime.getText().toString());
               				mTvHint.setText("");
               				startActionForQZ(getResources().getString(R.string.msg_wait_to_load));
               			}
               		})
               		.show();
    	       	} else {
			       new AlertDialog.Builder(CarRentalQueryActivity.this)
			       .setTitle(R.string.msg_please_choose)
			       .setIcon(android.R.drawable.ic_dialog_info)
			    	.setItems(daysArr, new DialogInterface.OnClickListener() {
			    			         		
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    			// Picking a day count only updates the text; no request is sent and
			    			// the day-expense hint stays.
			    			mTvRentTime.setText(daysArr[which]);
			    			dialog.dismiss();					
			    		}
			    	})
			    	.show();
    	       	}
            } else if(v.getId() == R.id.rlsub01 || v.getId() == R.id.btnh_city) {	//出发城市
            	// The business type "hc" goes with the city request. startActionForJson delivers a
            	// JSON reply that handleResult parses in its non-distance branch.
            	payInfo.setDoAction("RentqueryCarCity");							//汽车租用城市
        			
                payInfo.getCarRentalEx().setBusinessType("hc");
                startActionForJson(getResources().getString(R.string.msg_wait_to_load),true);
            } else if(v.getId() == R.id.rlsub02 || v.getId() == R.id.btncs_param) {	//出发日期
	        	Intent intent = new Intent(CarRentalQueryActivity.this, CarRentalDepartureActivity.class);
				// Request code 0 is what onActivityResult matches to read the "date" extra.
				startActivityForResult(intent, 0);
            } else if (v.getId() == R.id.btn_next){					//汽车租用
				// Checks city, then address, then date. The first blank field shows its own toast
				// and nothing is sent.
				if (StringUtils.isBlank(mTvCity.getText()
						.toString())) {

					Toast.makeText(
							CarRentalQueryActivity.this,
							getResources().getString(
									R.string.msg_error_city_not_available),
							Toast.LENGTH_SHORT)
							.show();
				} else if (StringUtils.isBlank(mEtDeparturePosition
						.getText().toString())) {

					Toast.makeText(
							CarRentalQueryActivity.this,
							getResources()
									.getString(
											R.string.msg_error_departure_position_is_null),
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(mTvDepartureDate
						.getText().toString())) {

					Toast.makeText(
							CarRentalQueryActivity.this,
							getResources()
									.getString(
											R.string.msg_error_departure_date_is_null),
							Toast.LENGTH_SHORT).show();
				} else {
					payInfo.setDoAction("RentgetCarInfo");		//租车列表
					payInfo.getCarRentalEx()
							.setCity(
									mTvCity.getText()
											.toString());
					payInfo.getCarRentalEx()
							.setStartAddress(
									mEtDeparturePosition
											.getText()
											.toString());
					payInfo.getCarRentalEx()
							.setUseCarTime(
									mTvDepartureDate
											.getText()
											.toString());
					// The mode text sent is the matching button label, chosen by the same
					// unit-label test.
					if(getResources().getString(R.string.text_hour).equals(mTvRentTimeInterval.getText().toString())){
						payInfo.getCarRentalEx()
							.setUseCarMode(
									getResources().getString(R.string.button_hours_rental));	//时租
					} else {
						payInfo.getCarRentalEx()
							.setUseCarMode(
									getResources().getString(R.string.button_days_rental));		//日租
					}
					// The hours field holds the count in either unit. For example, day mode with 5
					// picked sends hours "5" together with the day-rental label as the mode.
					payInfo.getCarRentalEx().setHours(mTvRentTime.getText().toString());
					Intent intent = new Intent(CarRentalQueryActivity.this,
							CarRentalListActivity.class);
					intent.putExtra("payInfo", payInfo);
					// Request code 2. A 128 result from the list closes this screen too; any other
					// result goes to the city branch of onActivityResult.
					startActivityForResult(intent, 2);
				}
       				
            } 
			
		}
	
	}
	
	/**
	 * Description:处理里程查询及城市列表查询的返回结果
	 * @param xmlData 返回参数xmlData
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData){
    	// Any doAction other than the distance action is treated as the city-list reply.
    	if("RentgetDistanceByHours".equals(payInfo.getDoAction())){
    		// A null result value means no response. "0002" asks the user to confirm and then
    		// closes with 128, "0000" fills the hint, and any other code changes nothing.
    		if(xmlData.getResultValue() == null) {
    			Toast.makeText(
						CarRentalQueryActivity.this,
						getResources().getString(
								R.string.msg_error_net_no_response),
						Toast.LENGTH_SHORT).show();
    		} else if("0002".equals(xmlData.getResultValue())) {
				new AlertDialog.Builder(this).setTitle("提示信息").setMessage(
						R.string.msg_error_client_expired).setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(128);
								finish();
							}
						}).show();
			} else if(xmlData.getResultValue().equals("0000")){
				// The returned distance is passed as argument 0 to MessageFormat, which formats
				// the hour-expense hint string with it.
				mTvHint.setText(MessageFormat.format(getResources().getString(R.string.hint_car_rental_hours_expense), xmlData.getDistance()));
			}
    	} else {
			String resultStr = xmlData.getJSONData();
			// A fresh response object is built for each reply, so results from an earlier parse
			// never carry over.
			commonSrvCityResponse = new CommonServiceCityResponse();
			if (StringUtils.isBlank(resultStr)) {
				
				Toast.makeText(CarRentalQueryActivity.this,
						getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
			} else {
				try {
					commonSrvCityResponse.parseResponse(resultStr);
					// "0000" opens the city picker with request code 1, "0002" shows the expiry
					// dialog, and any other code shows the server's own message.
					if("0000".equals(commonSrvCityResponse.getResultCode())){
						cityList = commonSrvCityResponse.getCityList();
						Intent intent = new Intent(CarRentalQueryActivity.this,
								CommonSrvCityActivity.class);
						intent.putStringArrayListExtra("city", cityList);
						// Resets the intent flags to none before the picker starts.
						intent.setFlags(0);
						startActivityForResult(intent, 1);
					}else if("0002".equals(commonSrvCityResponse.getResultCode())){
						new AlertDialog.Builder(this).setTitle("提示信息")
								.setMessage(R.string.msg_error_client_expired)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												setResult(128);
												finish();
											}
										})
								.show();
					}else {
						Toast.makeText(CarRentalQueryActivity.this,
								commonSrvCityResponse.getMessage(), Toast.LENGTH_SHORT)
								.show();

					}
				} catch (ParseException e) {
					// A reply that cannot be parsed as JSON gets the same toast as no response.
					e.printStackTrace();
					Toast.makeText(
							CarRentalQueryActivity.this,
							getResources().getString(
									R.string.msg_error_net_no_response),
							Toast.LENGTH_SHORT).show();
				}	
			}
    	}
	}

}
