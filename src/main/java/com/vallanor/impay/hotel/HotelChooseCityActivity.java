/*
 * Lets the user pick a city, from a sectioned list or by typing into an AutoCompleteTextView, and
 * returns the chosen City as the "city" extra with RESULT_OK. onCreate starts a worker thread that
 * reads and parses the bundled hotel_citylist resource into dataList, totalList and areaList, then
 * messages the handler. The handler builds the CityAdapter and totalList2. A floating letter
 * overlay, added directly to the window, follows scrolling and is removed on each path that
 * finishes through jumpToprew or the back key. isRunning keeps the handler from touching views
 * after onDestroy.
 */
package com.vallanor.impay.hotel;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.Area;
import com.vallanor.impay.flight.City;
import com.vallanor.impay.protocol.CityHotelResponse;
import com.vallanor.impay.ui.xinfutong.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

public class HotelChooseCityActivity extends ListActivity {
	List<Area> areaList;// 区域list
	private AutoCompleteTextView autoCompleteTextView;// 初始化AutoCompleteTextView
	private String[] hanzi, pinyin;
	ArrayList<String> resultList = new ArrayList<String>();// 存储区域对象
	List<City> dataList;// 存储除热门城市外的城市
	private List<String> hanzi_cities = new ArrayList<String>();// 存储城市对象
	private List<String> pinyin_cities = new ArrayList<String>();// 存储城市对象
	private List<City> totalList = new ArrayList<City>();// 所有城市数据结构
	private List<City> totalList2 = new ArrayList<City>();// 栏目数据列表
	private char currPin = '0';
	private ProgressDialog mProDialog = null;// 进度框对象
	private boolean isRunning = false;
	private CityAdapter adapter = null;// 列表适配器
	private Runnable mRunnable = null;// 工作线程对象
	private ListView listView;// 数据列表

	private TextView overlay;// 字母下方透明的文本框
	private List<City> cities;// 热门城市数据结构

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_city);
		BaseActivity.acticityContext = this;
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE,
				Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		tv_title.setText(R.string.title_choose_city);
		// The overlay is added to the WindowManager rather than the layout, so it stays attached
		// until removeView is called. Because it is neither focusable nor touchable, it never
		// takes input from the list beneath it.
		overlay = (TextView) View.inflate(this, R.layout.overlay, null);
		getWindowManager().addView(
				overlay,
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT));

		listView = this.getListView();
		listView.setFastScrollEnabled(true);
		
		autoCompleteTextView = (AutoCompleteTextView)this.findViewById(R.id.actv);// 初始化AutoCompleteTextView
		
		hanzi = hanzi_cities.toArray(new String[hanzi_cities.size()]);
		pinyin = pinyin_cities.toArray(new String[pinyin_cities.size()]);
		autoCompleteTextView.setThreshold(0);
		// This adapter is given totalList while it is still empty; the worker thread later fills
		// that same list object.
		final AutoCompleteAdapterHotel adapter = 
		new AutoCompleteAdapterHotel(this, (ArrayList<City>) totalList,10);
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				City city =(City)adapter.getItem(position);
				autoCompleteTextView.setText(city.getName());
				jumpToprew(city);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// visible becomes true only after the first scroll state change, so scroll callbacks
			// that arrive before the user moves the list do not show the overlay.
			boolean visible;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				visible = true;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					overlay.setVisibility(View.INVISIBLE);
				}
			}

			// firstVisibleItem参数为当前顶部的item条目索引 以及visibleItemCount为屏幕内显示的item条目数
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (visible) {
					// The letter is the first pinyin character of the totalList2 entry at the top
					// visible index. Until the handler has built totalList2, the size check skips
					// this.
					if (totalList2.size() > firstVisibleItem) {
						overlay.setTextSize(70.0f);// 文本框内字母的大小
						overlay.setText(totalList2.get(firstVisibleItem)
								.getPinyin().toString().substring(0, 1)
								.toUpperCase());
						overlay.setVisibility(View.VISIBLE);
					}
				}
			}

		});

		isRunning = true;
		mProDialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.msg_wait_to_load));
		mRunnable = new getCityInfo();
		Thread thread = new Thread(mRunnable);
		thread.start();

	}

	@Override
	protected void onDestroy() {
		if (dataList != null)
			dataList.clear();
		if (areaList != null)
			areaList.clear();
		hanzi_cities.clear();
		pinyin_cities.clear();
		resultList.clear();
		totalList.clear();
		totalList2.clear();
		adapter = null;
		isRunning = false;
		super.onDestroy();
	}

	/**
	 * Runs off the main thread. All view work waits for the handler message, whose code is not
	 * checked.
	 */
	class getCityInfo implements Runnable {
		public void run() {
			initCityData();
			handler.sendEmptyMessage(100);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Thread.currentThread().interrupt();
			if (isRunning) {
				if (mProDialog != null && mProDialog.isShowing())
					mProDialog.dismiss();
				// If initCityData returned early, dataList is still null and CityAdapter skips the
				// lettered section.
				adapter = new CityAdapter(dataList, cities,
						HotelChooseCityActivity.this);
				listView.setAdapter(adapter);
				handleListData();
				isRunning = false;
			}
		}
	};

	/**
	 * Builds totalList2 from totalList, inserting a pinyin-only City before each new uppercase
	 * first letter, which is the same grouping CityAdapter uses for its rows.
	 */
	private void handleListData() {
		for (City city : totalList) {
			char pin = city.getPinyin().toUpperCase().charAt(0);
			if (pin != currPin) {
				City c = new City();
				c.setPinyin(new String(pin + "").toUpperCase());
				totalList2.add(c);
				currPin = pin;
			}
			totalList2.add(city);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// CityAdapter.getItem gives the city name, or null for a header row, which jumpToprew then
		// ignores.
		String cityName = (String) l.getItemAtPosition(position);
		jumpToprew(cityName, position);
	}

	private void jumpToprew(City citys) {
		Intent intent = this.getIntent();
		intent.putExtra("city", citys);
		this.setResult(RESULT_OK, intent);
		getWindowManager().removeView(overlay); // 释放悬浮字母框
		finish();
	}

	/**
	 * Adapter positions also count header rows. For a city in the lettered section, the position
	 * is therefore at or past its index in dataList, and the loop walks back toward the start of
	 * dataList looking for the name.
	 */
	private void jumpToprew(String cityName, int position) {
		if (cityName == null || cityName.equals("热门城市"))
			return;
		// With dataList [A1, A2, B1] and no hot cities, the rows are "A", A1, A2, "B", B1. B1 at
		// position 4 is clamped to 2 and matches with i at 0. A2 at position 2 misses, and the
		// loop stops at i = -1.
		int i = 0;
		if (position >= dataList.size())
			position = dataList.size() - 1;
		if (!cityName.equals(dataList.get(position).getName())) {
			for (i = -1; position + i >= 0; i--) {
				if (cityName.equals(dataList.get(position + i).getName()))
					break;
			}
		}
		// Areas of the chosen city whose type is "1" are appended to resultList as
		// "name,code,type" strings.
		for (Area area : areaList) {
			if (area != null) {
				if (cityName.equals(area.getCityName())) {
					if (area.getAreaType().equals("1")) {
						String areaInfo = area.getAreaName();
						areaInfo += ",";
						areaInfo += area.getAreaCOde();
						areaInfo += ",";
						areaInfo += area.getAreaType();
						resultList.add(areaInfo);
					}
				}
			}
		}
		Intent intent = this.getIntent();
		intent.putExtra("city", dataList.get(position + i));
		this.setResult(RESULT_OK, intent);
		getWindowManager().removeView(overlay); // 释放悬浮字母框
		finish();
	}

	private void initCityData() {
		InputStream is;
		// If the resource cannot be opened, the method returns early, leaving dataList and
		// areaList null and totalList empty.
		try {
			is = this.getResources().openRawResource(R.raw.hotel_citylist);
			if (is == null) {
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		String cityStr = readCity(is);
		CityHotelResponse capre = new CityHotelResponse();
		try {
			capre.parseResponse(cityStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dataList = new ArrayList<City>();
		dataList = capre.getCityList();// 获取城市的list
		// Adding into totalList, rather than replacing it, updates the list the autocomplete
		// adapter already holds.
		totalList.addAll(dataList);
		areaList = new ArrayList<Area>();
		areaList = capre.getAreaList();// 获取区域对象的list
	}

	/**
	 * Lines are joined with no separator. Null is returned for an empty resource or on any read
	 * error.
	 */
	private static String readCity(InputStream is) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String temp = br.readLine();
			String line = "";
			while ((line = br.readLine()) != null) {
				temp += line;
			}
			br.close();

			return temp;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * The overlay is removed before finishing on back, and the key is then still passed on to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getWindowManager().removeView(overlay); // 释放悬浮字母框
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each return to the foreground points BaseActivity.acticityContext back at this activity, as
	 * onCreate does.
	 */
	protected void onResume() {
		BaseActivity.acticityContext = this;
		super.onResume();
	}

}
