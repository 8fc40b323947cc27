/*
 * Lets the user pick a date range and opens a gift list for it. The intent extra "type" chooses
 * between sent gifts (1) and received gifts (2), which sets both the title and the list activity
 * that gets started. onCreate seeds the end date with today and the start date with thirty days
 * earlier. Each date is kept as year/month/day fields and written into its TextView by
 * updateDisplay. Tapping a date opens a DatePickerDialog that starts from those fields; its
 * callback stores the pick and rewrites the text. The look button reads both texts back, checks
 * them, and passes them on as the "startDate" and "endDate" extras.
 */
package com.vallanor.impay.giftbag;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.Calendar;
import java.util.Date;

public class GiftBagMyGiveAcivity extends BaseActivity implements View.OnClickListener
{

	private Button btn_mygift_look;
	private TextView edit_end_date;
	private TextView edit_start_date;
	private int type=1; // 1 送的礼包  2 收到的礼包
	/**
	 * End-date parts. mMonth is zero-based, as Calendar and DatePickerDialog use it, and
	 * updateDisplay adds one when showing it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Start-date parts, with the same zero-based month as the end-date fields.
	 */
	private int mYearStart;
	private int mMonthStart;
	private int mDayStart;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_my_give);
		// Any value other than 1 or 2 leaves the title unset, and the look button then only
		// validates and starts no activity.
		type=getIntent().getIntExtra("type", 1);
		if(type==1)
		{
			initTitle("送的礼包");
		}else if(type==2)
		{
			initTitle("收到的礼包");
		}
		btn_mygift_look=(Button)findViewById(R.id.btn_mygift_look);
		edit_end_date=(TextView)findViewById(R.id.edit_end_date);
		edit_start_date=(TextView)findViewById(R.id.edit_start_date);
		//结束日期
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		
		//开始日期
		
		Calendar d = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, so thirty days back from early in a
		// month lands in the previous month.
		d.add(Calendar.DATE, -30);
		  //年
	    mYearStart = d.get(Calendar.YEAR);
	    //月
	   mMonthStart = d.get(Calendar.MONTH);
	    //本月第几天
	    mDayStart = d.get(Calendar.DATE);


		// Both texts must be filled here because onClick compares the displayed strings, not the
		// int fields.
		updateDisplay(edit_start_date,mYearStart, mMonthStart, mDayStart);
		updateDisplay(edit_end_date,mYear, mMonth, mDay);
		
		btn_mygift_look.setOnClickListener(this);
		edit_end_date.setOnClickListener(this);
		edit_start_date.setOnClickListener(this);
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.edit_start_date:
			alertStartDateDialog(edit_start_date);
			break;
		case R.id.edit_end_date:
			alertDateDialog(edit_end_date);
			break;
		case R.id.btn_mygift_look:
			// checkin_date_value holds the end date and checkout_date_value holds the start date.
			String checkin_date_value = edit_end_date.getText().toString();
			String checkout_date_value = edit_start_date.getText().toString();
			String todayString=DateUtils.getStringByDate(new Date(),"yyyy-MM-dd");
			// Plain string comparison orders these dates correctly only because updateDisplay
			// zero-pads month and day to the same yyyy-MM-dd pattern used for today.
			if(checkin_date_value.compareTo(todayString)>0)
			{
				showToastInfo(GiftBagMyGiveAcivity.this, "截至日期不能大于今天", Toast.LENGTH_SHORT);
				break;
			}


			// Equal start and end dates pass, because only a negative compareTo is rejected.
			if(checkin_date_value.compareTo(checkout_date_value)<0)
			{
				showToastInfo(GiftBagMyGiveAcivity.this, "截至日期不能小于起始日期", Toast.LENGTH_SHORT);
				break;
			}
			if(type==1)
			{
				 Intent intent = new Intent(GiftBagMyGiveAcivity.this,GiftBagMyGiveListAcivity.class);
	             intent.putExtra("startDate", checkout_date_value);
	             intent.putExtra("endDate", checkin_date_value);
				 this.startActivityForResult(intent, 0);
				 
			}else if(type==2){
				// 进入我收到的礼包列表
				 Intent intent = new Intent(GiftBagMyGiveAcivity.this,GiftBagMyReceivedListAcivity.class);
	             intent.putExtra("startDate", checkout_date_value);
	             intent.putExtra("endDate", checkin_date_value);
				 this.startActivityForResult(intent, 0);
			}
			break;
		}
		
	}
	private void alertDateDialog(final TextView  tv) 
	{

		// The dialog opens on the last chosen end date, and onDateSet stores the zero-based month
		// unchanged.
		new DatePickerDialog(GiftBagMyGiveAcivity.this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) 
			{
				mYear=year;
				mMonth=monthOfYear;
				mDay=dayOfMonth;
				updateDisplay(tv,mYear, mMonth, mDay);
			}
		}, mYear, mMonth, mDay).show();

	}
	private void alertStartDateDialog(final TextView  tv) 
	{

		// Same as alertDateDialog, but it reads and writes the start-date fields so the two
		// pickers never share state.
		new DatePickerDialog(GiftBagMyGiveAcivity.this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth)
			{
				mYearStart=year;
				mMonthStart=monthOfYear;
				mDayStart=dayOfMonth;
				updateDisplay(tv,mYearStart, mMonthStart, mDayStart);
			}
		}, mYearStart, mMonthStart, mDayStart).show();

	}
/**
 * Builds year-MM-dd with month and day padded to two digits: month index 2 and day 5 become "03"
 * and "05", while month index 10 and day 21 become "11" and "21". The year is written as it is.
 */
private void updateDisplay(TextView tv,int year,int month,int day)
{
	String strMonth=Integer.toString(month+1);
	if(strMonth.length()==1)
	{
		strMonth="0";
		strMonth+=Integer.toString(month+1);
	}
	String strDay=Integer.toString(day);
	if(strDay.length()==1)
	{
		strDay="0";
		strDay+=Integer.toString(day);
	}
	String strDate=year+"-"+strMonth+"-"+strDay;
	tv.setText(strDate);
}
}
