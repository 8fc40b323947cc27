/*
 * Lists train stations for the user to pick as a departure or arrival city and returns the choice
 * to the caller. onResume requests the station list every time the screen resumes. handleResult
 * splits the response into hot cities and letter groups and builds two parallel lists: totalList
 * feeds the adapter and the autocomplete box, and totalList2 mirrors the adapter's rows so a
 * clicked position can be mapped back to a city. A floating overlay added to the window shows the
 * current section while the list scrolls, and it is removed on both exit paths.
 */
package com.vallanor.impay.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.flight.Airport;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.parser.ParseException;

public class TrainChooseCityActivity extends BaseActivity {
	private ListView listView;
	private TextView overlay;//归类的字母 
	private AutoCompleteTextView autoCompleteTextView;  	
	private List<TrainCity> cities;
	private List<String> hanzi_cities = new ArrayList<String>();
	private List<String> pinyin_cities = new ArrayList<String>();
	/**
	 * totalList holds the grouped cities without headers. It is cleared and refilled in place by
	 * handleResult, so the autocomplete adapter built in onCreate keeps referring to this same
	 * list object.
	 */
	private List<TrainCity> totalList = new ArrayList<TrainCity>();
	/**
	 * totalList2 must line up row for row with TrainCityAdapter's rows: a placeholder, the hot
	 * cities, then a header entry before each new first letter followed by that letter's cities.
	 */
	private List<TrainCity> totalList2 = new ArrayList<TrainCity>();
	private ArrayList<TrainCity> trainCitys;//解析后的城市列表
	private String[] hanzi;
	private String[] pinyin;
	private int cityType;
	/**
	 * Holds the first letter of the last group added in handleListData; a new header is inserted
	 * whenever a city's first code differs from it.
	 */
	private char currPin = '0';//声母分割标志
	
	private String[] sortCityKey;

	private List<TrainCity> hotCity;
	
	//跳转相关变量
	Intent intent;
	Bundle bundle;
	List<Airport> airPortList;
	List<TrainCity> dataList;
	
	private TrainCityAdapter trainCityAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_city_train);
		initNetwork();
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title); 
		listView = (ListView)findViewById(R.id.lv_train);
		tv_title.setText(R.string.title_choose_city);
		overlay = (TextView) View.inflate(this, R.layout.overlay, null);
		// The overlay is a separate window view that cannot be touched or focused, so it floats
		// over the list without taking input. It must be removed from the WindowManager before the
		// activity goes away, which jumpToprew and onKeyDown both do.
		getWindowManager().addView(overlay, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT));
		
		intent = getIntent();
		bundle = intent.getExtras();
		// cityType decides which result keys jumpToprew writes: 2 for departure and 1 for arrival.
		cityType = bundle.getInt("cityType");
		// 启用快速滚动
		listView.setFastScrollEnabled(true);
		autoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.actv); 
		// 设置输入多少个字符后开始提示
		autoCompleteTextView.setThreshold(0); 		
		final AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, (ArrayList<TrainCity>) totalList, 10);
		autoCompleteTextView.setAdapter(adapter);
		// 监听AutoCompleteTextView事件  
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			//监听选中的选项事件  
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
				TrainCity citys = (TrainCity) adapter.getItem(position);  
			    autoCompleteTextView.setText(citys.getStationName());
			    jumpToprew(citys);
			}  
		});  
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// visible stays false until the first scroll state change, so onScroll calls made
			// while the list is first laid out do not show the overlay.
			boolean visible;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				visible = true;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					overlay.setVisibility(View.INVISIBLE);
				}
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (visible == true) {
					// The size check keeps firstVisibleItem inside totalList2, which is empty
					// until data arrives. Positions below hotCity.size() show "热门"; otherwise the
					// overlay shows the entry's first code in upper case, but only when it starts
					// with A to Z.
					if (totalList2.size() > firstVisibleItem) {
						if (firstVisibleItem < hotCity.size()) {
							overlay.setText("热门");
							overlay.setTextSize(25);
						} else if ((totalList2.get(firstVisibleItem)
								.getFirstCode().charAt(0) <= 'Z')
								&& totalList2.get(firstVisibleItem)
										.getFirstCode().charAt(0) >= 'A') {
							overlay.setTextSize(70);
							overlay.setText(totalList2.get(firstVisibleItem)
									.getFirstCode().toString().toUpperCase());
						}
						overlay.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is looked up in totalList2 rather than in the adapter because both
				// lists put their rows in the same order.
				TrainCity citys = totalList2.get(position);
				jumpToprew(citys);
			}
		});
	}
	
	@Override
	protected void onResume(){
		// The request is sent on every resume, so the list is rebuilt each time and handleResult
		// must reset its state first.
		payInfo.setDoAction("GetStationHouseList");
    	AddHashMap("houseFlag", mSettings.getString("houseFlag", "1"));
    	startAction(getResources().getString(R.string.msg_wait_to_load), true);
		super.onResume();
	}

	private void initData0() {  }
	
	
	private void handleListData(){
		 //处理listview中数据的显示
		TrainCity c0 = new TrainCity();
		c0.setStationName("");
		totalList2.add(c0);
		TrainCity c;
        totalList2.addAll(hotCity);
		for (TrainCity t : totalList) {
			// Headers are inserted based on the order of totalList, so each letter gets one header
			// only if its cities are contiguous. For example, first codes a, a, b give the rows A,
			// city, city, B, city.
			char pin = t.getFirstCode().charAt(0);
			if (pin != currPin) {
				c = new TrainCity();
				c.setFirstCode((pin + "").toUpperCase());
				totalList2.add(c);
				currPin = pin;
			}
			totalList2.add(t);
		}
	}
	
	
	
	private void jumpToprew(TrainCity citys){
		if(citys != null ){
				// Entries with no name, such as the leading placeholder (empty name) and the
				// header entries (name never set), are ignored, so clicking a header row does
				// nothing.
				if(citys.getStationName() != null && citys.getStationName().length() > 0 && !citys.getStationName().equals("热门城市")){
    				// Any other cityType still returns RESULT_OK, but without adding any city keys
    				// to the bundle.
    				if (cityType == 2) {
    					bundle.putString("departureCityName",citys.getStationName());
    					bundle.putString("departureCityCode",citys.getCode());
    				} else if(cityType == 1){
    					bundle.putString("arrivalCityName",citys.getStationName());
    					bundle.putString("arrivalCityCode",citys.getCode());
    				}
    				intent.putExtras(bundle);
    				setResult(Activity.RESULT_OK, intent);
    				getWindowManager().removeView(overlay);
    				finish();
				} 
			}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes the overlay and finishes here, and then the key event is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {				
				finish();
				getWindowManager().removeView(overlay);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 解析返回的数据
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		CityTrainResponse response = new CityTrainResponse(this);
		try {
			response.parseBody(xmlData.getJSONData());
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		// Both lists and currPin are reset because each resume triggers a new response; without
		// the reset the rows would be appended again.
		totalList.clear();
		totalList2.clear();
		currPin = '0';
		trainCitys = new ArrayList<TrainCity>();// 解析数据后的城市列表
		HashMap<String, ArrayList<TrainCity>> result = new HashMap<String, ArrayList<TrainCity>>();
		result = response.getResultMap();
		
		//取出城市列表
		Set<String> resultSet = result.keySet();
		Iterator<String> it = resultSet.iterator();
		int m = 0;
		String cityKey = null;
		sortCityKey = new String [resultSet.size()];
		while(it.hasNext()){						
			cityKey = it.next();		
			sortCityKey[m] = cityKey;
			m++;
		}
		// The keys are sorted in natural string order, and the group whose key sorts last is taken
		// as the hot cities; every other group is appended to totalList in key order.
		Arrays.sort(sortCityKey);
		
		//排序后最后一组为热门城市
		hotCity = result.get(sortCityKey[sortCityKey.length - 1]);
		for(int j = 0;j < sortCityKey.length - 1;j++){
			dataList = result.get(sortCityKey[j]);
			totalList.addAll(dataList); 			
		}
		handleListData();
		
		// The adapter gets the same totalList and hotCity that handleListData used, so its rows
		// match totalList2 position for position.
		trainCityAdapter = new TrainCityAdapter(totalList,hotCity,this);
		listView.setAdapter(trainCityAdapter);
	}

}
