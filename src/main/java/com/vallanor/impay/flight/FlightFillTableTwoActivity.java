/*
 * Collects passenger and contact details for a flight booking, checks them, and then either books
 * the ticket or first fetches itinerary-delivery fees, depending on a toggle. onCreate builds one
 * input row per adult from the adultNum extra and pre-fills the contact fields from the
 * SETTINGINFOS preferences. The confirm button's tag picks the path: a worker thread runs
 * orderFlight or getDeliveryInfo, and each reports back through numbered messages to handler on
 * the UI thread. Handler cases 1 to 5 show results, open the payment or order screen, and pass
 * result code 128 back to the caller.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.DeliveryFeeSearchRequest;
import com.vallanor.impay.protocol.DeliveryFeeSearchResponseMessage;
import com.vallanor.impay.protocol.FlightBookingRequest;
import com.vallanor.impay.protocol.FlightBookingResponse;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ValidateUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared fields such as errorMsg, bookingModel, expressFeeDesc and letterFeeDesc are written on a
 * worker thread and read later in handler, after the message that follows the write.
 */
public class  FlightFillTableTwoActivity  extends Activity {
	private LinearLayout adultLayout;
	private LinearLayout childLayout;
	
	private FlightBookingModel bookingModel;
	
	private FlightInfo flightInfo = null;
	private FlightInfo flightReturnInfo = null;

	private FlightCabinInfo flightCabinInfo = null;
	private FlightCabinInfo flightCabinReturnInfo = null;

	/**
	 * svCabinInfo and svCabinReturnInfo come from optional intent extras. If either one is
	 * non-null, the order remark ends in "|1" and the payWithSuperValue extra is added.
	 */
	private FlightCabinInfo svCabinInfo = null;
	private FlightCabinInfo svCabinReturnInfo = null;

	private FlightQryInfo flightQryInfo = null;
	private String ftype = null;
		
	/**
	 * The order of these labels lines up with the codes in getCodeByCertName (0 to 7, then 9 for
	 * 其他). The trailing space in the fifth label is removed by trim() there.
	 */
	final String[] adultArr = { "身份证",  "护照", "军官证", 
			"港澳通行证 ", "回乡证", 
			"台胞证","国际海员证", "外国人永久居留证", "其他" };

	
	private Button mBtnLtinerary ;
	private TextView mTvLtinerary;
	private TextView mTvLtineraryDetail;
	private Button mBtnFT2Next;
	private EditText mEtContactName;
	private EditText mEtContactPhone;
	private SharedPreferences mSettings;
	
	/**
	 * The adultViews rows are read again by listener_next when the button is pressed. The parallel
	 * lists below hold the same rows' widgets in the same order.
	 */
	private ArrayList<View> adultViews = new ArrayList<View>();
	
	private List<TextView> adult_names = new ArrayList<TextView>();
	private List<EditText> adult_name_edit_texts = new ArrayList<EditText>();
	private List<TextView> adult_id_types = new ArrayList<TextView>();
	private List<Button> adult_id_type_buttons = new ArrayList<Button>();
	private List<TextView> adult_ids = new ArrayList<TextView>();
	private List<EditText> adult_id_edit_texts = new ArrayList<EditText>();
	
    private int adultNum = 0;
    private int childNum = 0;
    
    /**
     * Whether the itinerary option is switched on. It is kept in step with mBtnFT2Next's tag,
     * which is what listener_next actually checks.
     */
    private boolean mbLtinerary = false;
    
    /**
     * Shown before a worker thread starts, and dismissed at the top of handleMessage before any
     * case runs.
     */
    private ProgressDialog mProDialog = null;
    private Thread thread;
    
    Intent intent = null;

    String errorMsg;
    String ticketBookingParamsStr;
    /**
     * Read in handler cases 1 and 4 under the key bookingGoFlightVo.totalMoney.
     */
    HashMap<String, String> ticketBookingMap = new HashMap<String, String>();
    
    private String expressFeeDesc;
    private String letterFeeDesc;
    
	
	
	/**
	 * Only the resultCode is checked, so a 128 from any child screen closes this screen and passes
	 * 128 up. This lets a whole chain of booking screens close together once payment or ordering
	 * is finished.
	 */
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,    Intent  data) { 
	    switch(resultCode){  
	        case 128:
	            setResult(128);
	            finish();
	    } 
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_fill_table2);
		BaseActivity.acticityContext = this;
		
	    TextView tv_title=(TextView)findViewById(R.id.tv_title);
    	// A vertical gradient from white to light gray over the first 20 pixels of the title text.
    	// CLAMP keeps the gray for anything below that.
    	Shader shader=new LinearGradient(0, 0, 0, 20, 0xFFFFFFFF,  0xFFCCCCCC, Shader.TileMode.CLAMP);
    	tv_title.getPaint().setShader(shader);

    	tv_title.setText(R.string.title_fill_passager_info);
		
		// Keeps the soft keyboard hidden when the screen opens, even though there are edit fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Both passenger counts must be present as extras whose toString() parses as an int. If
		// either is missing or not numeric, an exception is thrown here and creation stops.
		String str = getIntent().getSerializableExtra("adultNum").toString();
		adultNum = Integer.parseInt(str);
		str = getIntent().getSerializableExtra("childNum").toString();
		childNum = Integer.parseInt(str);
		
		mBtnLtinerary = (Button)findViewById(R.id.btnft2_ltinerary);
		mTvLtinerary = (TextView)findViewById(R.id.tvft2_ltinerary);
		mTvLtineraryDetail = (TextView)findViewById(R.id.tvft2_ltinerary_detail);
		mBtnFT2Next = (Button)findViewById(R.id.btn_add); 
		mBtnFT2Next.setTag("确认订单");
		mBtnFT2Next.setText(R.string.button_ok);
		
		mTvLtineraryDetail.setVisibility(View.GONE);
		
		mBtnLtinerary.setOnClickListener(listener_btn_ltinerary);
		mTvLtinerary.setOnClickListener(listener_btn_ltinerary);
		
		mBtnFT2Next.setOnClickListener(listener_next);

		mEtContactName = (EditText)findViewById(R.id.etft2_contact_name);
		mEtContactPhone = (EditText)findViewById(R.id.etft2_contact_phone);

		mSettings = this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		mEtContactName.setText(mSettings.getString("contactName", ""));
		mEtContactPhone.setText(mSettings.getString("contactPhone", ""));
		
		adultLayout = (LinearLayout)findViewById(R.id.llft2_adult);
		childLayout = (LinearLayout)findViewById(R.id.llft2_child);
		
		LayoutInflater inflater = getLayoutInflater();
		
		if (adultNum > 0) {
			adultLayout.setVisibility(View.VISIBLE);
		}

		// Only the child section's visibility depends on childNum; no child rows are inflated in
		// this method.
		if (childNum > 0) {
			childLayout.setVisibility(View.VISIBLE);
		}

		//add_adult view
		for (int i = 0; i < adultNum; i++) {
			//inflater添加View至LinearLayout
			View adultView = inflater.inflate(R.layout.flight_adultinfo, null);
			// Row i in adultViews and index i in each widget list belong to the same passenger.
			// For example, with adultNum = 2 each list ends up with 2 entries.
			adultViews.add(adultView);
			TextView adult_name = (TextView)adultView.findViewById(R.id.tvfai_name);
			EditText adult_name_edit_text = (EditText)adultView.findViewById(R.id.etfai_name);
			TextView adult_id_type = (TextView)adultView.findViewById(R.id.tvfai_idtype);
			Button adult_id_type_button = (Button)adultView.findViewById(R.id.btnfai_idtype);
			TextView adult_id = (TextView)adultView.findViewById(R.id.tvfai_id);
			EditText adult_id_edit_text  = (EditText)adultView.findViewById(R.id.etfai_id);
			
			TextView adult_idtype_content = (TextView)adultView.findViewById(R.id.tvfai_idtype_content);

			adult_names.add(adult_name);
			adult_name_edit_texts.add(adult_name_edit_text);
			adult_id_types.add(adult_id_type);
			adult_id_type_buttons.add(adult_id_type_button);
			adult_ids.add(adult_id);
			adult_id_edit_texts.add(adult_id_edit_text);
			
			//添加布局
			adultLayout.addView(adultView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// After each row, a 5-pixel-high empty TextView is added as a spacer, so adultLayout
			// holds 2 × adultNum children.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
			TextView view = new TextView(this);
			view.setLayoutParams(params);
			adultLayout.addView(view);
			
			// adult_idtype_content is captured separately for each loop iteration, so a row's
			// chooser only updates that row's label. The label and the button below open the same
			// chooser.
			adult_idtype_content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    new AlertDialog.Builder(FlightFillTableTwoActivity.this)
					.setTitle("证件类型")
					.setItems(adultArr, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							adult_idtype_content.setText(adultArr[which]);
					 }  //end OnClickListener
					}).show();  //end items
			}  //END CLICK
			});

			adult_id_type_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    new AlertDialog.Builder(FlightFillTableTwoActivity.this)
					.setTitle("证件类型")
					.setItems(adultArr, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							adult_idtype_content.setText(adultArr[which]);
					 }  //end OnClickListener
					}).show();  //end items
			}  //END CLICK
			});
		}  //end   add adult view for

		// When a contact field loses focus and is not empty, its value is saved to preferences
		// right away. The next launch then pre-fills it (see the getString calls above). Empty
		// values are never written, so an older saved value survives.
		mEtContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
			    EditText e = (EditText)arg0;
			    if (!hasFocus) {
			        if(!e.getText().toString().equals("")){
			        	mSettings = FlightFillTableTwoActivity.this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
			        	mSettings.edit().putString("contactName", e.getText().toString()).commit();
			        }
			    }
			}
		});
		mEtContactPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
			    EditText e = (EditText)arg0;
			    if (!hasFocus) {
			        if(!e.getText().toString().equals("")){
			        	mSettings = FlightFillTableTwoActivity.this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
			        	mSettings.edit().putString("contactPhone", e.getText().toString()).commit();
			        }
			    }
			}
		});
		
		
		// The cast requires the extra, if present, to be a FlightCabinInfo. An absent extra leaves
		// the field null.
		Serializable svInfo = getIntent().getSerializableExtra("flightSvCabinInfo");
		if(svInfo != null){
			FlightCabinInfo fcInfo = (FlightCabinInfo)svInfo;
			svCabinInfo = fcInfo;
		}
		Serializable svReturnInfo = getIntent().getSerializableExtra("flightSvCabinReturnInfo");
		if(svReturnInfo != null){
			FlightCabinInfo fcInfo = (FlightCabinInfo)svReturnInfo;
			svCabinReturnInfo = fcInfo;
		}
				
	}
	
	/**
	 * As written this returns an empty string, so orderFlight posts just
	 * "&flightItineraryVo.deliveryType=0". The delivery path passes the same empty string on as
	 * ticketBookingParamsStr.
	 */
	private String prepareTicketBookingParams(){
		return "";
	}
	
	/**
	 * Runs on a worker thread started by listener_next. A blank response, a non-blank server
	 * message, or any exception sends message 5. Only a clean parse stores the two fee
	 * descriptions and sends 4.
	 */
	private void getDeliveryInfo(){
		
		DeliveryFeeSearchRequest request = new DeliveryFeeSearchRequest();
		DeliveryFeeSearchResponseMessage response = new DeliveryFeeSearchResponseMessage();
		request.setSource("abhecard");

		try {
			String resultStr = request.excute();
			if(!StringUtils.isBlank(resultStr)){
				response.parseResponse(resultStr);
				errorMsg = response.getMessage();
				if(StringUtils.isBlank(errorMsg)){
					expressFeeDesc = response.getExpressFeeDesc();
					letterFeeDesc = response.getLetterFeeDesc();
					
					handler.sendEmptyMessage(4);
				}
				else{
					handler.sendEmptyMessage(5);
				}

			}
			else{
				handler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(5);
		}
				
			
	}
	
	/**
	 * Runs on a worker thread. It POSTs the form-encoded parameters to the path given by
	 * FlightBookingRequest and reads the whole reply. It sends 3 for an empty reply, 2 for a
	 * non-empty result code or any exception, and 1 after storing bookingModel.
	 */
	private void orderFlight(){
		String param = prepareTicketBookingParams();
		param += "&flightItineraryVo.deliveryType=0";
		FlightBookingRequest bookingRequest = new FlightBookingRequest();
		String path = bookingRequest.getRequsetString();
		
        URL url;
        
        try {
            String data = param;  
            url = new URL(path);
            byte[] buffer = null;
            
            // 新建一个URL连接
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();  
                // 设置请求的方法为"POST"，默认是GET
                conn.setRequestMethod("POST");  
              //添加读取超时设置
              conn.setReadTimeout(120000);
                // Post 请求不能使用缓存  
                conn.setDoOutput(true);  
                conn.setUseCaches(false);  
                conn.setRequestProperty("Connection", "Keep-Alive");  
                conn.setRequestProperty("Charset", "UTF-8");  
                // Both Content-Length and the bytes written use getBytes() with the platform
                // default charset, so the declared length matches what is sent.
                conn.setRequestProperty("Content-Length", String.valueOf(data  
                        .getBytes().length));  
  
                conn.setRequestProperty("Content-Type",  
                        "application/x-www-form-urlencoded");  
                
     
                OutputStream outStream = conn.getOutputStream();
                outStream.write(data.getBytes());
                
                // 获得响应的字节流
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
              // 将该字节流存储到缓冲区buffer中
                   byte[] buf = new byte[1024];
                   int len = 0;
              
                   // Copies the reply in chunks of up to 1024 bytes until read() returns -1 at the
                   // end of the stream.
                   while ((len = inStream.read(buf)) != -1) {
                       outSteam.write(buf, 0, len);
                   }
                   buffer = outSteam.toByteArray();
                   inStream.close();
                   outSteam.close();

			
			// 把最后结果通过UTF-8转化为字符串
			String jsonStr = new String(buffer, "UTF-8");
			FlightBookingResponse response = new FlightBookingResponse();
			if(jsonStr==null || "".equals(jsonStr)){
				handler.sendEmptyMessage(3);
				return;
			}
			response.parseResponse(jsonStr);
			
			// A non-empty result code means the booking failed, and errorMsg carries the server's
			// text into the message 2 dialog.
			String errorStr = response.getResultCode();
			errorMsg = response.getMessage();
			if(!"".equals(errorStr) && errorStr != null){
				handler.sendEmptyMessage(2);
				return;
			}
			//generate order information
			bookingModel = response.getBookingModel();				
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} 		
	}
	
	/**
	 * Toggles the itinerary option. The button's tag decides which request listener_next starts,
	 * so the tag text must exactly match the literal compared there.
	 */
	private View.OnClickListener listener_btn_ltinerary = new View.OnClickListener() {
		public void onClick(View v) {
		    if(mbLtinerary == false) {
		    	mBtnLtinerary.setBackgroundResource(R.drawable.select_btn_touch);
		    	mbLtinerary = true;
		    	mTvLtineraryDetail.setVisibility(View.VISIBLE);
		    	
		    	mBtnFT2Next.setTag("填写行程单配送信息");
		    }
		    else {
		    	mBtnLtinerary.setBackgroundResource(R.drawable.select_btn_normal);
				mbLtinerary = false;
				mTvLtineraryDetail.setVisibility(View.GONE);
				
				mBtnFT2Next.setTag("确认订单");
			}
		}
	};
	
	/**
	 * Checks each adult row in order, then the contact fields, and stops at the first failure with
	 * an alert. If all checks pass, it saves the contact details and starts one of the two
	 * background requests.
	 */
	private View.OnClickListener listener_next = new View.OnClickListener() {
		public void onClick(View v) {
			//确认乘机人信息
			Constants.adultList.clear();
			for(View adultView : adultViews){
				String adultPersonName = ((EditText)adultView.findViewById(R.id.etfai_name)).getText().toString();
				String adultPersonType = ((TextView)adultView.findViewById(R.id.tvfai_idtype_content)).getText().toString();
				String certNo = ((EditText)adultView.findViewById(R.id.etfai_id)).getText().toString();
				
				// Because of trim(), a name made only of spaces counts as empty.
				if(adultPersonName.trim().equals("") || adultPersonName==null){
					new AlertDialog.Builder(FlightFillTableTwoActivity.this)
									.setTitle("提示信息")
									.setMessage("错误:成人姓名不能为空!")
									.setPositiveButton("确定", null)
									.show();
				    
					return;
				}
				else if(!ValidateUtil.valiName(adultPersonName)){
					new AlertDialog.Builder(FlightFillTableTwoActivity.this)
									.setTitle("提示信息")
									.setMessage("错误:成人姓名格式不正确!")
									.setPositiveButton("确定", null)
									.show();
					return;
				}
				else if(certNo.equals("")){
					new AlertDialog.Builder(FlightFillTableTwoActivity.this)
									.setTitle("提示信息")
									.setMessage("错误:乘机人证件号码不能为空!")
									.setPositiveButton("确定", null)
									.show();
					return;
				}
				else{
					// The ID-number format is checked only when the chosen type is 身份证; other
					// document types only need a non-empty number.
					if(adultPersonType.trim().equals("身份证")){
						if(!ValidateUtil.valiID(certNo)){
							new AlertDialog.Builder(FlightFillTableTwoActivity.this)
											.setTitle("提示信息")
											.setMessage("错误:身份证号码格式不正确!")
											.setPositiveButton("确定", null)
											.show();
							return;
						}
					}
					
					FlightPassengerVo flightPassengerVo = new FlightPassengerVo();
					flightPassengerVo.setId("");
					flightPassengerVo.setType("01");
					flightPassengerVo.setCertNo(certNo);
					flightPassengerVo.setName(adultPersonName);
					// If the label text matches none of the known names, the cert type is stored
					// as an empty string.
					flightPassengerVo.setCertType(getCodeByCertName(adultPersonType));
					// Passengers are appended to the shared Constants.adultList one row at a time
					// as each row passes. A later failing row returns with the earlier rows
					// already appended, and the list is emptied again at the start of each press.
					Constants.adultList.add(flightPassengerVo);
				}	
			}
			
			//确认联系人信息
			if(mEtContactName.getText().toString().equals("")){
				new AlertDialog.Builder(FlightFillTableTwoActivity.this)
								.setTitle("提示信息")
								.setMessage("错误:联系人不能为空!")
								.setPositiveButton("确定", null)
								.show();
			    
				return;
			}
			else if(!StringUtils.checkChineseName(mEtContactName.getText().toString())){
				new AlertDialog.Builder(FlightFillTableTwoActivity.this)
								.setTitle("提示信息")
								.setMessage(getResources().getString(R.string.check_chinese_not_match))
								.setPositiveButton("确定", null)
								.show();
				return;
			}
			else if(mEtContactPhone.getText().toString().equals("")){
				new AlertDialog.Builder(FlightFillTableTwoActivity.this)
								.setTitle("提示信息")
								.setMessage("错误:联系电话不能为空!")
								.setPositiveButton("确定", null)
								.show();
				return;
			}
			else if(mEtContactPhone.getText().length()!=11){
				new AlertDialog.Builder(FlightFillTableTwoActivity.this)
								.setTitle("提示信息")
								.setMessage("错误:联系电话有误!")
								.setPositiveButton("确定", null)
								.show();
				return;
			}
			else{
				
				// The contact details are saved again here, because focus-change saving does not
				// happen if the user presses the button while still typing in a field.
				mSettings = FlightFillTableTwoActivity.this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
	        	mSettings.edit().putString("contactName", mEtContactName.getText().toString())
	        					.putString("contactPhone", mEtContactPhone.getText().toString())
	    						.commit();
			}
			
			// The tag was set in onCreate and by the itinerary toggle; this value selects the
			// delivery-fee lookup.
			if(mBtnFT2Next.getTag().equals("填写行程单配送信息")){
				ticketBookingParamsStr = prepareTicketBookingParams();
				mProDialog = ProgressDialog.show(FlightFillTableTwoActivity.this, null, "正在获取行程单信息,请稍后...");
				thread=new Thread(new Runnable() {
					public void run() {
						getDeliveryInfo();
					}					
				});
				thread.start(); 
			}
			else{
				mProDialog = ProgressDialog.show(FlightFillTableTwoActivity.this, null, "正在提交订单,请稍后...");
				thread=new Thread(new Runnable() {
					public void run() {
						orderFlight();
					}					
				});
				thread.start(); 
			}
			
		
		}
	};
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there.
	 * That makes it safe to show dialogs and start activities from the worker threads' messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mProDialog != null ){
				if (mProDialog.isShowing()) {
					mProDialog.dismiss();
				}
			}
			Thread.currentThread().interrupt();
			switch(msg.what){
				case 1:{
					// Both totals must be integer strings. The map lookup must find the key, or
					// parseInt throws.
					int iTotalPrice = Integer.parseInt(bookingModel.getAllTotalMoney());
					int iTotalPrice2 = Integer.parseInt(ticketBookingMap.get("bookingGoFlightVo.totalMoney"));
					
					// The compare value is the larger of payToUs() and the stored total. For
					// example, with a booked total of 1200, a stored total of 1000 and payToUs()
					// of 0, the compare value is 1000. Since 1200 > 1000, the price-change dialog
					// shows 1200 and an increase of 200.
					int iTotalPriceCompare = (payToUs() > iTotalPrice2)?payToUs():iTotalPrice2;
					
					if (iTotalPrice > iTotalPriceCompare) {
						new AlertDialog.Builder(FlightFillTableTwoActivity.this)
						.setTitle(R.string.hint_info)
						.setMessage("由于舱位价格变动,本订单实际需要支付"+MoneyEncoder.EncodeFormat(
								String.valueOf((iTotalPriceCompare > iTotalPrice)?iTotalPriceCompare:iTotalPrice))+"元,"+
								"增加了"+MoneyEncoder.EncodeFormat(Integer.toString(iTotalPrice-iTotalPriceCompare))+"元")
						.setPositiveButton(R.string.button_ok, 
								new DialogInterface.OnClickListener() {								
							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences mSettings;
								PayInfo payInfo = new PayInfo();
								mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
								payInfo.setIMEI(mSettings.getString("imei", ""));
					        	payInfo.setIPAddress(mSettings.getString("ip_address", ""));
					        	payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
					        	payInfo.setProductType("机票预定");
					    		payInfo.setMerchantId("0001000005");
					    		payInfo.setProductId("0000000000");
					    		
					    		// With no special cabin extras, the booking model's total is
					    		// charged with the remark suffix "|0". Otherwise payToUs() is
					    		// charged with "|1".
					    		if(svCabinInfo == null && svCabinReturnInfo == null){
					    			payInfo.setOrderDesc(bookingModel.getCode());
						    		payInfo.setOrderRemark(bookingModel.getMemberId()+"|0");
						    		payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(bookingModel.getAllTotalMoney()));
					    		}
					    		else{
					    			payInfo.setOrderDesc(bookingModel.getCode());
						    		payInfo.setOrderRemark(bookingModel.getMemberId()+"|1");
						    		payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(payToUs()+""));
					    		}
					    		
								Intent intent = new Intent();
								intent.setClass(FlightFillTableTwoActivity.this, CommonPayMethodActivity.class); 
								intent.putExtra("payInfo", payInfo);		
								startActivityForResult(intent,0);		
								
								// The payment screen is started and this screen then finishes with
								// 128 straight away. The caller's onActivityResult closes it in
								// turn, leaving the payment screen in front.
								setResult(128);
			   	        		finish();
							}
						}).show();					
					}
					else {
						new AlertDialog.Builder(FlightFillTableTwoActivity.this)
						.setTitle(R.string.hint_info)
						.setMessage("机票预订成功,订单号:"+bookingModel.getCode()+
								",价格合计:"+Math.max(iTotalPriceCompare, iTotalPrice))
						.setPositiveButton(R.string.button_ok, 
								new DialogInterface.OnClickListener() {								
							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences mSettings;
								PayInfo payInfo = new PayInfo();
								mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
								payInfo.setIMEI(mSettings.getString("imei", ""));
					        	payInfo.setIPAddress(mSettings.getString("ip_address", ""));
					        	payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
					        	payInfo.setProductType("机票预定");
					    		payInfo.setMerchantId("0001000005");
					    		payInfo.setProductId("0000000000");
					    		
					    		if(svCabinInfo == null && svCabinReturnInfo == null){
					    			payInfo.setOrderDesc(bookingModel.getCode());
						    		payInfo.setOrderRemark(bookingModel.getMemberId()+"|0");
						    		payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(bookingModel.getAllTotalMoney()));
					    		}
					    		else{
					    			payInfo.setOrderDesc(bookingModel.getCode());
						    		payInfo.setOrderRemark(bookingModel.getMemberId()+"|1");
						    		payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(payToUs()+""));
					    		}
								
								Intent intent = new Intent();
								intent.setClass(FlightFillTableTwoActivity.this, CommonPayMethodActivity.class); 
								intent.putExtra("payInfo", payInfo);		
								startActivityForResult(intent,0);	
								
								setResult(128);
			   	        		finish();
							}
						}).show();
					}
				}
				break;
				case 2:{
					new AlertDialog.Builder(FlightFillTableTwoActivity.this)
					.setTitle("提示信息")
					.setMessage("生成订单失败："+errorMsg+",请重试")
					.setPositiveButton("确定", null)
					.show();
				}
				break;
				case 3:{
					new AlertDialog.Builder(FlightFillTableTwoActivity.this)
					.setTitle("提示信息")
					.setMessage("生成订单失败：网络异常,请重试")
					.setPositiveButton("确定", null)
					.show();
				}
				break;
				case 4: {
					//填写联系信息
					intent = new Intent();
					intent.putExtra("bookingGoFlightVo.totalMoney", ticketBookingMap.get("bookingGoFlightVo.totalMoney"));
					intent.putExtra("ticketBookingParamsStr", ticketBookingParamsStr);
					intent.putExtra("expressFeeDesc", expressFeeDesc);
					intent.putExtra("letterFeeDesc", letterFeeDesc);
					intent.putExtra("contactName", mEtContactName.getText().toString());
					intent.putExtra("contactPhone", mEtContactPhone.getText().toString());
					
					//增加超级值代付
					if(svCabinInfo != null || svCabinReturnInfo != null){
						intent.putExtra("payWithSuperValue", payToUs()+"");
					}	
					intent.putExtra("flightSvCabinInfo", svCabinInfo);
					intent.putExtra("flightSvCabinReturnInfo", svCabinReturnInfo);
					intent.setClass(FlightFillTableTwoActivity.this, FlightOrderActivity.class);
					startActivityForResult(intent,0);
				}
				break;
				case 5:{
					new AlertDialog.Builder(FlightFillTableTwoActivity.this)
					.setTitle("提示信息")
					.setMessage("获取行程单信息失败："+ (StringUtils.isBlank(errorMsg) ? "服务器异常" : errorMsg) +",请重试")
					.setPositiveButton("确定", null)
					.show();
				}
				break;
				default:
					break;
			}
		}
		
	};
	
	/**
	 * As written this always returns 0, so max(payToUs(), x) in case 1 reduces to x for any
	 * non-negative x.
	 */
	private int payToUs(){
		long payWithSuperValue =0;

		return (int)payWithSuperValue;
	}
	
	/**
	 * Maps a document-type label to its numeric code. For example, "港澳通行证 " is trimmed and
	 * matches, giving "3". 其他 must match exactly, since it is compared without trim. Any other
	 * label gives an empty string.
	 */
	private String getCodeByCertName(String certName){
		String cert = "";
		if("身份证".equals(certName.trim())){
			cert = "0";
	    }
	    else if("护照".equals(certName.trim())){
	    	cert = "1";
	    }
	    else if("军官证".equals(certName.trim())){
	    	cert = "2";
	    }
	    else if("港澳通行证".equals(certName.trim())){
	    	cert = "3";
	    }
	    else if("回乡证".equals(certName.trim())){
	    	cert = "4";
	    }
	    else if("台胞证".equals(certName.trim())){
	    	cert = "5";
	    }
	    else if("国际海员证".equals(certName.trim())){
	    	cert = "6";
	    }
	    else if("外国人永久居留证".equals(certName.trim())){
	    	cert = "7";
	    }
	    else if("其他".equals(certName)){
	    	cert = "9";
	    }
		
		return cert;
	}
	
	/**
	 * The shared static context is set again each time this screen returns to the front, so it
	 * points here whenever this screen is showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext = this;
	}
	

}
