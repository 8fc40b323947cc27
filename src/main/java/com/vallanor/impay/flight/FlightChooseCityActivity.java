/*
 * Lets the user pick a city from a grouped list or by typing, then returns it to the caller.
 * initCityData reads the citylist raw resource into dataList and totalList. The grouped list uses
 * CityAdapter. handleListData builds totalList2 with the same letter grouping, so the scroll
 * listener can show the current initial in a floating overlay. A tap or an autocomplete pick
 * writes the city name, its codes and its airport into the caller's bundle under keys chosen by
 * cityType, sets RESULT_OK, removes the overlay and finishes.
 */
package com.vallanor.impay.flight;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PixelFormat;
import android.graphics.Shader;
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
import com.vallanor.impay.protocol.CityAirPortResponse;
import com.vallanor.impay.ui.xinfutong.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

/**
 * 机票填单选择城市列表
 * 
 */
public class FlightChooseCityActivity extends ListActivity {
	private ListView listView;
	/**
	 * Added straight to the window manager, not to the layout, so it has to be removed by hand
	 * before the activity finishes.
	 */
	private TextView overlay; // 对话框首字母textview
	private List<City> cities;

	private List<City> totalList = new ArrayList<City>();

	/**
	 * One entry per adapter row when there is no hot section: a placeholder City whose pinyin is
	 * the uppercase letter, then the cities of that group.
	 */
	private List<City> totalList2 = new ArrayList<City>();
	private int cityType;
	/**
	 * Separate from the adapter's own currPin; starting at '0' gives the first group a header here
	 * as well.
	 */
	private char currPin = '0';
	private AutoCompleteTextView autoCompleteTextView;
	List<City> dataList;
	Intent intent;
	Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hot_city);
		BaseActivity.acticityContext = this;
		TextView  tv_title = (TextView)findViewById(R.id.tv_title);
		Shader mShader = new LinearGradient(0, 0, 0, 20,
		        Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		    tv_title.getPaint().setShader(mShader);
		    tv_title.setText(R.string.title_choose_city);
		overlay = (TextView) View.inflate(this, R.layout.overlay, null);
		// Not focusable and not touchable, so the letter bubble floats over the list without
		// taking input.
		getWindowManager().addView(
				overlay,
				new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT));
		intent = getIntent();
		bundle = intent.getExtras();
		// Decides which bundle keys the result is written to: 2 for departure, 1 for arrival, 6
		// for delivery.
		cityType = bundle.getInt("cityType");

		listView = getListView();
		listView.setFastScrollEnabled(true);
		initCityData();
		// 自动完成
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.actv);

		// Draws from the same city list as the grouped list.
		final AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,
				(ArrayList) totalList, 10);
		autoCompleteTextView.setAdapter(adapter);
		// Suggestions start after a single typed character.
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						City citys = (City) adapter.getItem(position);
						jumpToprew1(citys);
					}
				});

		// dataList is set by initCityData just above; cities is passed as the hot list, and the
		// adapter adds a hot section only when it is non-null.
		listView.setAdapter(new CityAdapter(dataList, cities, this));
		handleListData();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts false, so the layout pass that calls onScroll before any scroll does not show
			// the overlay; once set by the first state change it stays true.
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
				if (visible) {
					// Guards the index, since firstVisibleItem can exceed totalList2 when the
					// adapter has more rows; the text is the first pinyin character in uppercase.
					if (totalList2.size() > firstVisibleItem) {
						overlay.setTextSize(70);
						overlay.setText(totalList2.get(firstVisibleItem)
								.getPinyin().toString().substring(0, 1)
								.toUpperCase());
						overlay.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Must run after initCityData has filled totalList, and like the adapter it assumes the cities
	 * are sorted by pinyin.
	 */
	private void handleListData() {
		for (City city : totalList) {
			char pin = city.getPinyin().charAt(0);
			if (pin != currPin) {
				// 添加一个空的city，使其成为一个字母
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
		// The adapter's getItem returns the city name for city rows and null for header rows, and
		// jumpToprew ignores null.
		String cityName = (String) l.getItemAtPosition(position);
		jumpToprew(cityName, position);
	}

	private void jumpToprew1(City citys) {
		// Any cityType other than 2, 1 or 6 adds no keys, but RESULT_OK is still returned.
		if (cityType == 2) {
			bundle.putString("departureCityName", citys.getName());
			bundle.putString("departureCityCode", citys.getCode());
			bundle.putString("departureAPCode", citys.getApCode());
			bundle.putString("departureAPPort", citys.getApName());
		} else if (cityType == 1) {
			bundle.putString("arrivalCityName", citys.getName());
			bundle.putString("arrivalCityCode", citys.getCode());
			bundle.putString("arrivalAPCode", citys.getApCode());
			bundle.putString("arrivalAPPort", citys.getApName());
		} else if (cityType == 6) {
			bundle.putString("deliveryCityName", citys.getName());
			bundle.putString("deliveryCityCode", citys.getCode());
		}
		intent.putExtras(bundle);
		// -1 equals Activity.RESULT_OK.
		setResult(-1, intent);
		// Removes the overlay added in onCreate before the window goes away.
		getWindowManager().removeView(overlay);
		finish();
	}

	private void jumpToprew(String cityName, int position) {
		if (cityName != null) {
			if (cityName.equals("热门城市")) {
				return;
			}
			String cityCode = "";
			String airportCode = "";
			String airportName = "";
			// position counts letter header rows too, so it runs ahead of the dataList index. It
			// is clamped to the last index, then the search walks back as far as index 0. The
			// first equal name found wins. If none matches, the codes stay empty strings.
			if (position >= dataList.size()) {
				position = dataList.size() - 1;
			}
			// 列表位置含字母标题行，向前查找同名城市
			if (cityName.equals(dataList.get(position).getName())) {
				cityCode = dataList.get(position).getCode();
				airportCode = dataList.get(position).getApCode();
				airportName = dataList.get(position).getApName();
			} else {
				for (int i = -1; position + i >= 0; i--) {
					if (cityName.equals(dataList.get(position + i).getName())) {
						cityCode = dataList.get(position + i).getCode();
						airportCode = dataList.get(position + i).getApCode();
						airportName = dataList.get(position + i).getApName();
						break;
					}
				}
			}
			// For this city the airport code and name from the lookup are replaced with fixed
			// values.
			if (cityName.equals("北京")) {
				airportCode = "PEK";
				airportName = "北京首都国际";
			}
			if (cityType == 2) {
				bundle.putString("departureCityName", cityName);
				bundle.putString("departureCityCode", cityCode);
				bundle.putString("departureAPCode", airportCode);
				bundle.putString("departureAPPort", airportName);
			} else if (cityType == 1) {
				bundle.putString("arrivalCityName", cityName);
				bundle.putString("arrivalCityCode", cityCode);
				bundle.putString("arrivalAPCode", airportCode);
				bundle.putString("arrivalAPPort", airportName);
			} else if (cityType == 6) {
				bundle.putString("deliveryCityName", cityName);
				bundle.putString("deliveryCityCode", cityCode);
			}
			intent.putExtras(bundle);
			setResult(-1, intent);
			getWindowManager().removeView(overlay);
			finish();
		}
	}

	/**
	 * 初始化城市数据
	 */
	private void initCityData() {
		String cityStr = "";
		InputStream is;
		try {
			is = getResources().openRawResource(R.raw.citylist);
			if (is == null) {
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		cityStr = readCity(is);

		String jsonStr = new String(cityStr);
		CityAirPortResponse capre = new CityAirPortResponse();
		try {
			// A parse error is only printed; the city list is still read from the response
			// afterwards.
			capre.parseResponse(jsonStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dataList = new ArrayList<City>();
		// Replaces the empty list made on the line above, so dataList and the adapter use whatever
		// list the response holds.
		dataList = capre.getCityList();
		totalList.addAll(dataList);
	}

	/**
	 * Joins all lines with no separator between them, which suits a single JSON document; returns
	 * null for an empty stream or on any read error.
	 */
	private static String readCity(InputStream is) {
		String temp = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			temp = br.readLine();
			String line;
			while ((line = br.readLine()) != null) {
				temp = temp + line;
			}
		} catch (Exception e) {
			temp = null;
		}
		return temp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also removes the overlay before finishing, then passes the event on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getWindowManager().removeView(overlay);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext = this;
	}
}
