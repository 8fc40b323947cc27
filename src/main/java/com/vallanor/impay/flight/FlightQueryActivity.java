/*
 * Collects a flight search from the user and starts the results screen with it. onCreate binds
 * each row's label and button to a listener, then initUI fills in a default route and dates. The
 * city and airline pickers are started for a result, and onActivityResult writes the choice back
 * into the labels and code fields, using nQueryType to know which picker ran. Both dates share the
 * mYear/mMonth/mDay trio, which updateDisplay turns into label text and each date picker
 * overwrites. On query, the label texts are checked, packed into a FlightQryInfo and sent to
 * FlightInfoActivity.
 */
package com.vallanor.impay.flight;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.AirlineCompanyUtils;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.utils.TimeZoneUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.Calendar;
import java.util.Date;

public class FlightQueryActivity extends BaseActivity{
	/**
	 * Year, zero-based month as Calendar and DatePicker use it, and day of the date last set by
	 * initUI or by either date picker; one trio serves both the departure and return labels.
	 */
	private int mYear, mMonth, mDay;
	private Button mBtnDepartCity, mBtnArrivalCity, mBtnReturnDate,
			mBtnBunk, mBtnDepartTime, mBtnAirCompany, mBtnFlightQuery,btn_flight_order;
    private TextView tv_depart_date,tv_return_date, tv_depart_city,tv_arrive_city,tv_bunk, tv_depart_time,tv_air_company,mBtnSingleFlight,
            mBtnDoubleFlight,mTvArriveCity;
    /**
     * Choices for the cabin dialog; the chosen entry is copied as is into tv_bunk.
     */
    private String[] bunkArr={ "不限制", "经济舱", "商务舱", "头等舱" };
    /**
     * Choices for the departure-period dialog; at query time the chosen text is passed to
     * TimeZoneUtils.getCodeByName to get its code.
     */
    private String[] timeZoneArr={ "不限制", "上午12点之前", "中午12点到下午6点", "下午6点以后" };
	private SharedPreferences mSettings;
	
	private FlightQryInfo flightQryInfo = null;

	/**
	 * Which picker was started last: 2 for departure city, 1 for arrival city, 5 for airline.
	 * onActivityResult branches on it because every startActivityForResult here uses request code
	 * 0.
	 */
	private int nQueryType=0;
	private String ftype="1";  //1:单程   2：往返
	
	 /**
	  * Codes and airport name for each end of the route, filled by initUI and onActivityResult and
	  * copied into FlightQryInfo at query time; the labels hold only the display names.
	  */
	 String departureCityCode = null;
	 String departureAirportCode = null;
	 String departureAPName = null;
	 String arrivalCityCode = null;
	 String arrivalAirportCode = null;
	 String arrivalAPName = null;

	
	/**
	 * Wires each row so its label and button share one listener, then hides the return row and
	 * lets initUI fill the defaults; the date labels get their listeners from initUI, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightquery);
		// Stores this screen in the shared static so other code can reach the current activity;
		// onResume sets it again after returning from another screen.
		BaseActivity.acticityContext=this;

        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        // Vertical gradient from white to light gray across the first 20 pixels of the title text;
        // CLAMP keeps the end colors outside that band.
        Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
        tv_title.getPaint().setShader(shader);
        tv_title.setText(R.string.title_flight);
        // 出发城市
        mTvArriveCity=(TextView)findViewById(R.id.tvfq_return_time);
        tv_depart_city = (TextView) findViewById(R.id.tvfq_depart_city_content);
        tv_depart_city.setOnClickListener(listener_fq_departCity);
        mBtnDepartCity = (Button) findViewById(R.id.btnfq_depart_city);
        mBtnDepartCity.setOnClickListener(listener_fq_departCity);

        //航班订单
        btn_flight_order = (Button)findViewById(R.id.btn_flight_order);
        btn_flight_order.setOnClickListener(listener_history);

        // 目的地城市
        tv_arrive_city = (TextView) findViewById(R.id.tvfq_arrive_city_content);
        tv_arrive_city.setOnClickListener(listener_fq_arrivalCity);
        mBtnArrivalCity = (Button) findViewById(R.id.btnfq_arrive_city);
        mBtnArrivalCity.setOnClickListener(listener_fq_arrivalCity);

        //出发日期
        tv_depart_date=(TextView)findViewById(R.id.tvfq_depart_time_content);

        //返程日期
        tv_return_date=(TextView)findViewById(R.id.tvfq_return_time_content);
        // Gets no click listener of its own; only tv_return_date opens the picker, through
        // alertDateDialog.
        mBtnReturnDate = (Button) findViewById(R.id.btnfq_return_time);

        //单程
        mBtnSingleFlight=(TextView)findViewById(R.id.tvfq_single);
        mBtnSingleFlight.setOnClickListener(listener_fq_single);

        //往返
        mBtnDoubleFlight=(TextView)findViewById(R.id.tvfq_double);
        mBtnDoubleFlight.setOnClickListener(listener_fq_double);

		// 座舱信息
        tv_bunk=(TextView)findViewById(R.id.tvfq_bunk_info_content);
        tv_bunk.setOnClickListener(listener_fq_bunk);
        mBtnBunk=(Button)findViewById(R.id.btnfq_bunk_info);
        mBtnBunk.setOnClickListener(listener_fq_bunk);

        // 出发时段
        tv_depart_time = (TextView)findViewById(R.id.tvfq_depart_period_content);
        tv_depart_time.setOnClickListener(listener_fq_departtime);
		mBtnDepartTime = (Button) findViewById(R.id.btnfq_depart_period);
		mBtnDepartTime.setOnClickListener(listener_fq_departtime);

		// 航空公司
        tv_air_company=(TextView)findViewById(R.id.tvfq_air_company_content);
        tv_air_company.setOnClickListener(listener_fq_aircompany);
		mBtnAirCompany = (Button) findViewById(R.id.btnfq_air_company);
		mBtnAirCompany.setOnClickListener(listener_fq_aircompany);

        // 查询按钮
		mBtnFlightQuery = (Button) findViewById(R.id.btn_add);
		mBtnFlightQuery.setOnClickListener(listener_fq_query);
        mBtnFlightQuery.setText(R.string.button_query);
        // Start in one-way mode, matching ftype "1", so the return-date row is hidden.
        mTvArriveCity.setVisibility(View.GONE);
        mBtnReturnDate.setVisibility(View.GONE);
        tv_return_date.setVisibility(View.GONE);


        // Must run after all views are bound, since it writes into the labels and attaches the
        // date listeners.
        initUI();

    }
    private void initUI()
    {
        //出发城市
        tv_depart_city.setText("北京首都");
        // The tag mirrors the city code; the query reads the code fields, not the tag.
        tv_depart_city.setTag("010");
        departureCityCode="010";
        departureAirportCode = "PEK";
        departureAPName ="北京首都";
        //到达城市
        tv_arrive_city.setText("上海浦东");
        tv_arrive_city.setTag("100000002194");
        arrivalCityCode ="100000002194" ;
        arrivalAirportCode ="PVG" ;
        arrivalAPName = "上海浦东";

        //出发时间
        Calendar c = Calendar.getInstance();
        // The default departure is tomorrow, so the default passes the not-before-today check in
        // the query.
        c.add(Calendar.DATE, 1);

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // updateDisplay reads the fields, so they must be set before each call; after the second
        // call they hold the return date, which both pickers then open on.
        updateDisplay(tv_depart_date);
        // 返回时间为出发后一天，跨月跨年由Calendar处理
        c.add(Calendar.DATE, 1);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        //返回时间
        updateDisplay(tv_return_date);

        // Attached here rather than in onCreate; each call to initUI, including from the tab
        // listeners, replaces the previous listener on the same label.
        alertDateDialog(tv_depart_date);
        alertDateDialog(tv_return_date);

    }
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;

        // Back reports RESULT_OK to the caller before closing, so the caller handles it as a
        // normal finish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_OK);
            finish();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    //单程查询
    private View.OnClickListener listener_fq_single = new View.OnClickListener() {

        public void onClick(View arg0)
        {
            // initUI runs first, so switching tabs resets both cities and both dates to their
            // defaults; the cabin, period and airline labels keep their values.
            initUI();

            ftype="1";
            mTvArriveCity.setVisibility(View.GONE);
            mBtnReturnDate.setVisibility(View.GONE);
            tv_return_date.setVisibility(View.GONE);

            // Highlights the chosen tab with brown text and the tab background, and clears the
            // other tab.
            mBtnSingleFlight.setTextColor(getResources().getColor(R.color.FONT_BROWN));
            mBtnSingleFlight.setBackgroundResource(R.drawable.tab_single);
            mBtnDoubleFlight.setTextColor(Color.WHITE);
            mBtnDoubleFlight.setBackgroundDrawable(null);

        }
    };

    //往返查询
    private View.OnClickListener listener_fq_double = new View.OnClickListener() {

        public void onClick(View arg0)
        {
            initUI();

            // Value "2" turns on the return-date check in the query.
            ftype="2";
            mTvArriveCity.setVisibility(View.VISIBLE);
            mBtnReturnDate.setVisibility(View.VISIBLE);
            tv_return_date.setVisibility(View.VISIBLE);

            mBtnSingleFlight.setTextColor(Color.WHITE);
            mBtnSingleFlight.setBackgroundDrawable(null);
            mBtnDoubleFlight.setTextColor(getResources().getColor(R.color.FONT_BROWN));
            mBtnDoubleFlight.setBackgroundResource(R.drawable.tab_single);
        }
    };
    // 出发城市
    private View.OnClickListener listener_fq_departCity = new View.OnClickListener() {

        public void onClick(View arg0)
        {
            // Recorded before launch so onActivityResult knows to update the departure fields.
            nQueryType = 2;
            Intent intentCity = new Intent(FlightQueryActivity.this,
                    FlightChooseCityActivity.class);
            Bundle bundle = new Bundle();
            // Same picker screen as for the arrival city; cityType tells it which end is being
            // chosen, 2 here and 1 for arrival.
            bundle.putInt("cityType", 2);
            intentCity.putExtras(bundle);

            startActivityForResult(intentCity, 0);

        }
    };

    // 航班订单
    private View.OnClickListener listener_history = new View.OnClickListener() {

        public void onClick(View arg0)
        {
            Intent intentCity = new Intent(FlightQueryActivity.this,
                    FlightOrderListActivity.class);
            // nQueryType is left as it was, and onActivityResult still branches on that value for
            // this screen's result.
            startActivityForResult(intentCity, 0);
        }
    };

    // 目的地城市
    private View.OnClickListener listener_fq_arrivalCity = new View.OnClickListener() {

        public void onClick(View arg0)
        {
            nQueryType = 1;
            Intent intentCity = new Intent(FlightQueryActivity.this,
                    FlightChooseCityActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("cityType", 1);
            intentCity.putExtras(bundle);
            startActivityForResult(intentCity, 0);
        }
    };

    //座舱信息
    private View.OnClickListener listener_fq_bunk = new View.OnClickListener() {

        public void onClick(View arg0)
        {
        	// A list dialog: tapping an entry sets the label and closes it; which is the tapped
        	// index into bunkArr.
        	new AlertDialog.Builder(FlightQueryActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
            .setItems(bunkArr, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                   tv_bunk.setText(bunkArr[which]);
                    dialog.dismiss();
                }
            }).show();
           

        }
    };
  //出发时段
    private View.OnClickListener listener_fq_departtime = new View.OnClickListener() {

        public void onClick(View arg0)
        {
        	new AlertDialog.Builder(FlightQueryActivity.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
            .setItems(timeZoneArr, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                   // Same list-dialog pattern as the cabin row; which indexes timeZoneArr.
                   tv_depart_time.setText(timeZoneArr[which]);
                    dialog.dismiss();
                }
            }).show();
           
            
           
        }
    };
       // 航空公司
        private View.OnClickListener listener_fq_aircompany = new View.OnClickListener() {

            public void onClick(View arg0)
            {
                nQueryType = 5;
                
              	   Intent intentCompany = new Intent(FlightQueryActivity.this,
                          FlightChooseAirCompanyActivity.class);  
              	   Bundle bundle = new Bundle();
              	  
              	   // The bundle is empty, so the airline screen gets no arguments; a choice comes
              	   // back under the key AirCompany.
              	   intentCompany.putExtras(bundle);
              	   startActivityForResult(intentCompany, 0);
      
                   
             	
            }
        };
        //查询按钮
        private View.OnClickListener listener_fq_query = new View.OnClickListener() {

            public void onClick(View arg0)
            {
                // Resets the stored CHOOSEFLIGHT value to 0 before every search; commit writes
                // synchronously, so the value is saved before the next screen starts.
                mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
               mSettings.edit().putInt("CHOOSEFLIGHT",0).commit();
				//单次搜索 传递参数
                flightQryInfo = new FlightQryInfo();
				 String departure_city_value = tv_depart_city.getText().toString();
	        	 String arrival_city_value = tv_arrive_city.getText().toString(); 
				 // Labels read as "date weekday", and the split keeps only the yyyy-MM-dd part.
				 // The return date is read even in one-way mode, but only the ftype "2" check uses
				 // it.
				 String departure_date_value = tv_depart_date.getText().toString().split(" ")[0];
	        	 String arrival_date_value = tv_return_date.getText().toString().split(" ")[0]; 

                 // Rejects the search while a city label still shows its prompt text instead of a
                 // chosen city.
                 if (departure_city_value.equals("请选择出发城市"))
                 {
                     new AlertDialog.Builder(FlightQueryActivity.this).setTitle("提示信息").setMessage("请选择出发城市!")
                             .setPositiveButton("确定", null).show();
                     return;
                 }
                 if (arrival_city_value.equals("请选择到达城市"))
                 {
                     new AlertDialog.Builder(FlightQueryActivity.this).setTitle("提示信息").setMessage("请选择到达城市!")
                             .setPositiveButton("确定", null).show();
                     return;
                 }

                 // Compares display names only; the codes are not checked.
                 if(departure_city_value.equals(arrival_city_value))
                 {
                     new AlertDialog.Builder(FlightQueryActivity.this).setTitle("提示信息").setMessage("错误：出发城市与到达城市不能是同一个城市!")
                             .setPositiveButton("确定", null).show();
                     return;
                 }

                 // Zero-padded yyyy-MM-dd strings sort the same way as the dates they name, so
                 // plain compareTo works: yesterday gives a negative result and is rejected, while
                 // today gives 0 and passes.
                 String today = DateUtils.getStringByDate(new Date(),"yyyy-MM-dd");

                 if(departure_date_value.compareTo(today)<0)
                 {
                     new AlertDialog.Builder(FlightQueryActivity.this).setTitle("提示信息").setMessage("错误：出发时间不能早于今天!")
                             .setPositiveButton("确定", null).show();
                     return;
                 }

                 if(ftype.equals("2"))
                 {
                     // Only a return strictly before departure is rejected; the same day for both
                     // passes, since compareTo gives 0.
                     if(departure_date_value.compareTo(arrival_date_value)>0)
                     {
                         new AlertDialog.Builder(FlightQueryActivity.this).setTitle("提示信息").setMessage("错误：返程日期早于出发日期!")
                                 .setPositiveButton("确定", null).show();
                         return;
                     }
                 }

                 flightQryInfo.setDepartureCity(departure_city_value);
                 flightQryInfo.setDepartureCityCode(departureCityCode);
                 flightQryInfo.setDepartureAirportCode(departureAirportCode);
                 flightQryInfo.setDepartureAirport(departureAPName);
                 flightQryInfo.setDepartureDate(departure_date_value);
				 
                 flightQryInfo.setArrivalCity(arrival_city_value);
                 flightQryInfo.setArrivalCityCode(arrivalCityCode);
                 flightQryInfo.setArrivalAirportCode(arrivalAirportCode);
                 flightQryInfo.setArrivalAirport(arrivalAPName);
                 
                 String airlineCompany = tv_air_company.getText().toString();
                 flightQryInfo.setAirlineCompany(airlineCompany);
                 // Both the airline's display name and the code looked up from it are stored.
                 flightQryInfo.setAirlineCompanyCode(AirlineCompanyUtils.getCodeByName(airlineCompany));
                 
                 String timeZone = tv_depart_time.getText().toString();
                 // For the departure period only the looked-up code is stored, not the label text.
                 flightQryInfo.setTimeZone(TimeZoneUtils.getCodeByName(timeZone));

                Intent intent = new Intent();
                // FlightQryInfo travels as an Intent extra, so it must be a type putExtra accepts,
                // such as Serializable or Parcelable.
                intent.putExtra("flightQryInfo", flightQryInfo);
                Log.d("flightQryInfo", ""+String.valueOf(flightQryInfo));
                intent.setClass(FlightQueryActivity.this, FlightInfoActivity.class);
                // Uses request code 0 like every other launch; if that screen ends with result
                // 128, onActivityResult closes this one too.
                startActivityForResult(intent, 0);
            }
        };
        //显示日期
        private void updateDisplay(TextView btn)
        {
            String strMonth;
            String strDay;
            // Month is zero-based, hence the +1. Single digits get a leading zero: mMonth 0 and
            // mDay 5 give "01" and "05", keeping the fixed-width form that the query compares as
            // text.
            strMonth = Integer.toString(mMonth + 1);
            if (1 == strMonth.length())
            {
                strMonth = "0";
                strMonth += Integer.toString(mMonth + 1);
            }
            strDay = Integer.toString(mDay);
            if (1 == strDay.length())
            {
                strDay = "0";
                strDay += Integer.toString(mDay);
            }
            String strDate =mYear + "-" + strMonth + "-"  + strDay ;
            // Appends the weekday after a space; the query strips it again with split(" ").
            strDate += " "+DateUtils.getWeek(strDate);
            
            btn.setText(strDate);
        }
        private void alertDateDialog(final TextView btn)
        {
            // Each tap opens a new dialog preset to the shared date fields; choosing a date
            // overwrites them and redraws only the tapped label.
            btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    new DatePickerDialog(FlightQueryActivity.this, new DatePickerDialog.OnDateSetListener()
                    {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                        {
                            mYear = year;
                            mMonth = monthOfYear;
                            mDay = dayOfMonth;
                            updateDisplay(btn);
                        }

                    }, mYear, mMonth, mDay).show();
                }
            });
        }
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
     // Dispatch is on resultCode, not requestCode, because every launch uses request code 0.
     switch (resultCode)
     {
         case RESULT_OK:
         {

             if (data != null)
             {
                 Bundle bundle = data.getExtras();
                 // nQueryType names the picker that was started; any value other than 2 or 1 is
                 // treated as an airline result.
                 if (nQueryType==2)
                 {
                     tv_depart_city.setText(bundle.getString("departureCityName"));
                     tv_depart_city.setTag(bundle.getString("departureCityCode"));
                     departureCityCode = bundle.getString("departureAPCode");
                     departureAirportCode = bundle.getString("departureCityCode");
                     departureAPName = bundle.getString("departureAPPort");
                 }
                 else if(nQueryType==1)
                 {
                     tv_arrive_city.setText(bundle.getString("arrivalCityName"));
                     tv_arrive_city.setTag(bundle.getString("arrivalCityCode"));
                     arrivalCityCode = bundle.getString("arrivalAPCode");
                     arrivalAirportCode = bundle.getString("arrivalCityCode");
                     arrivalAPName = bundle.getString("arrivalAPPort");
                 }
                 else
                     tv_air_company.setText(bundle.getString("AirCompany"));
             }
             
         }
             break;
         
         // Result 128 from a child is passed on to this screen's caller and this screen closes, so
         // that code unwinds the whole chain of screens.
         case 128:
         {
             setResult(resultCode);
             finish();
         }
         break;
         
         default:
            // Any other result, such as RESULT_CANCELED from backing out of a picker, resets the
            // airline label to its no-restriction value.
            tv_air_company.setText("不限制");
                 break;
     }
}
@Override
protected void onResume() {
	super.onResume();
	// Points the shared activity context back at this screen once it returns to the front.
	BaseActivity.acticityContext=this;
}
@Override
protected void handleResult(EpaymentXMLData xmlData) {
}
}
