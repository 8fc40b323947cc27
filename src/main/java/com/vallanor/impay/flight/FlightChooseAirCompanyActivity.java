/*
 * Shows one flight's summary and lists its cabin offers so that the user can pick one. onCreate
 * reads the FlightInfo passed under "flightQryInfo", fills the header fields, and turns each
 * FlightInfoDetail into a map of three display strings for a SimpleAdapter. Tapping a row passes
 * the flight and the matching detail on to FlightFillTableOneActivity. A result code of 0x80
 * coming back makes this screen return the same code and close, so a chain of screens can be shut
 * together.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 机票选择航空公司界面
 * 
 */
public class FlightChooseAirCompanyActivity extends Activity{
	private TextView tv_flight_no;// 航班编号
	private TextView depart_city;// 起飞城市
	private TextView depart_date;// 起飞日期
	private TextView arr_city;// 到达城市
	private TextView depart_time;// 起飞时间
	private TextView arr_time;// 到达时间
	private FlightInfo flightInfo;
	private SimpleAdapter listItemAdapter;// 列表适配器
	private ListView mLvAirCompany;
	Intent intent;
	Bundle bundle;
	private String[] airlineCompanyArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightaircompanychoose1);
		// Shared static reference, set again in onResume so it points at this activity whenever it
		// comes back to the front.
		BaseActivity.acticityContext = this;
		TextView  tv_title = (TextView)findViewById(R.id.tv_title);
		// Vertical gradient from white to light gray over the first 20 pixels of the title text;
		// CLAMP holds the end colour beyond that.
		Shader mShader = new LinearGradient(0, 0, 0, 20,
		        Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		    tv_title.getPaint().setShader(mShader);
		    tv_title.setText(R.string.title_flight);
		intent = getIntent();
		bundle = intent.getExtras();
		// Requires extras to be present; only the fields below are guarded by the null check on
		// flightInfo.
		flightInfo = (FlightInfo) bundle.getSerializable("flightQryInfo");
		tv_flight_no = (TextView) findViewById(R.id.tv_flight_no);
		depart_city = (TextView) findViewById(R.id.depart_city);
		depart_date = (TextView) findViewById(R.id.depart_date);
		arr_city = (TextView) findViewById(R.id.arr_city);
		depart_time = (TextView) findViewById(R.id.depart_time); // 起飞时间
		arr_time = (TextView) findViewById(R.id.arr_time); // 到达时间
		mLvAirCompany = (ListView) findViewById(R.id.lvfac);
		if (flightInfo != null) {
			// Shows the name that FlightQryInfo.getFlihtName gives for the flight number, then a
			// dash and the number itself.
			tv_flight_no.setText(FlightQryInfo.getFlihtName(flightInfo.getFlight()) + "-"
					+ flightInfo.getFlight());
			depart_city.setText(flightInfo.getStartCity());
			depart_date.setText(flightInfo.getDate());
			arr_city.setText(flightInfo.getEndCity());
			depart_time.setText(flightInfo.getGo_time());
			arr_time.setText(flightInfo.getTo_time());
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 生成适配器的Item
																								// 和动态数组对应的元素
		if(flightInfo != null &&flightInfo.getFlightInfoDetails() !=null) {
			for (int i = 0; i < flightInfo.getFlightInfoDetails().size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// zk must be a decimal integer string; for "75", 75 / 10 = 7 and 75 % 10 = 5, so
				// the label ends in "7.5折". Empty or "0" gets "无优惠" instead.
				if(!flightInfo.getFlightInfoDetails().get(i).getZk().equals("") && !flightInfo.getFlightInfoDetails().get(i).getZk().equals("0")) {
					map.put("aircompany_items_ptype", FlightInfoDetail
							.getSeatTypeStrgetSeatTypeStringing(flightInfo.getFlightInfoDetails().get(i).getSeat()) 
							+ Integer.valueOf(flightInfo.getFlightInfoDetails().get(i).getZk()) / 10 + "."
							+ Integer.valueOf(flightInfo.getFlightInfoDetails().get(i).getZk()) % 10 +"折");
				} else {
					map.put("aircompany_items_ptype", FlightInfoDetail
							.getSeatTypeStrgetSeatTypeStringing(flightInfo.getFlightInfoDetails().get(i).getSeat()) 
							+ "无优惠");
				}
				map.put("aircompany_items_num", FlightInfoDetail
						.getNumFlightDetail(flightInfo.getFlightInfoDetails().get(i).getCount()));
				// Sale price is shown unchanged after the yuan sign.
				map.put("aircompany_items_money", "￥" + flightInfo.getFlightInfoDetails().get(i).getPrice_sale());
				
				listItem.add(map);
			}
		}
		// The key array and the id array are matched by position, so each key's string lands in
		// the TextView at the same index.
		listItemAdapter = new SimpleAdapter(this, listItem, // 数据源 
				R.layout.list_items_aircompany, // ListItem的XML实现
				// 动态数组与ListItem对应的子项
				new String[] { "aircompany_items_ptype", "aircompany_items_num", "aircompany_items_money" },
				// ListItem的XML文件里面的三个TextView ID
				new int[] {R.id.aircompany_items_ptype, R.id.aircompany_items_num, R.id.aircompany_items_money});

		// 添加并且显示
		mLvAirCompany.setAdapter(listItemAdapter);
		mLvAirCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			    Bundle bundle = new Bundle();
			    Intent intent = new Intent(FlightChooseAirCompanyActivity.this, FlightFillTableOneActivity.class);
			    bundle.putSerializable("flightInfo",flightInfo);
			    // arg2 is the tapped row, which is the same index as the detail it was built from;
			    // the detail is passed as "flightCabinInfo".
			    bundle.putSerializable("flightCabinInfo",(Serializable) flightInfo.getFlightInfoDetails().get(arg2));
			    intent.putExtras(bundle);
			    // Request code 0; whatever comes back is handled in onActivityResult.
			    startActivityForResult(intent, 0);
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext = this;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on the result code, not the request code, and every code other than 0x80
		// is ignored.
		switch(resultCode){
		case 0x80:
			setResult(0x80);
			finish();
			break;
		}
	}
}
