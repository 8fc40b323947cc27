/*
 * Feeds a ListView with one text row per entry of a flat string list. The list holds an optional
 * "热门城市" header and the hot-city names, then each city name, grouped under a one-letter uppercase
 * header taken from its pinyin initial. cityPrass builds that list once in the constructor, and
 * getCount, getItem and getView all index it. Header rows get a title style and return null from
 * getItem, so clicks on them carry no city name.
 */
package com.vallanor.impay.flight;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表的适配器
 * 
 */
public class CityAdapter extends BaseAdapter {
	private LayoutInflater lInFlater;
	public Context context;

	private List<City> citys;
	private List<City> hotCity;
	private ArrayList<String> viewList;
	/**
	 * Last pinyin initial emitted, starting at '0' so that the first letter group gets a header;
	 * cityPrass advances it as it goes.
	 */
	private char currPin;

	public CityAdapter(List<City> citys, Context context) {
		this.citys = citys;
		lInFlater = LayoutInflater.from(context);
		this.context = context;
		this.currPin = '0';
		// hotCity is still null at this point, so this constructor builds a list without the
		// hot-city section.
		this.viewList = cityPrass();
		this.hotCity = null;
	}

	public CityAdapter(List<City> dataList, List<City> hotCity, Context context) {
		this.citys = dataList;
		lInFlater = LayoutInflater.from(context);
		this.context = context;
		this.currPin = '0';
		this.hotCity = hotCity;
		this.viewList = cityPrass();
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		// A header is any entry of length one or the "热门城市" label, so a one-character city name
		// would also read as a header and return null.
		return viewList.get(position).length() > 1
				&& !viewList.get(position).equals("热门城市") ? viewList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used.
		LinearLayout lr = (LinearLayout) lInFlater.inflate(
				R.layout.city_row, null);
		TextView text = (TextView) lr.findViewById(R.id.city_row_text);
		// 字母标题行和“热门城市”标题行使用标题样式
		if (viewList.get(position).length() <= 1
				|| viewList.get(position).equals("热门城市")) {
			text.setBackgroundResource(R.drawable.city_item_flag_bg);
			text.setTextColor(Color.WHITE);
			text.setPadding(15, 0, 0, 0); // 设置左padding为15
			text.setTextSize(16);
		}
		text.setText(viewList.get(position));
		return lr;
	}

	/**
	 * With null citys only the hot section, if any, is returned; with both null the list is empty
	 * and getCount is 0.
	 */
	private ArrayList<String> cityPrass() {
		ArrayList<String> list = new ArrayList<String>();
		if (hotCity != null) {
			list.add("热门城市");
			for (City city : hotCity) {
				list.add(city.getName());
			}
		}
		if (citys != null) {
			for (City city : citys) {
				// Grouping assumes citys is sorted by pinyin, e.g. initials a, a, b give "A",
				// name, name, "B", name; each pinyin must be non-empty for charAt(0).
				char pin = city.getPinyin().charAt(0);
				if (pin != currPin) {
					list.add(new String(pin + "").toUpperCase());
					currPin = pin;
				}
				list.add(city.getName());
			}
		} else {

			return list;
		}

		return list;
	}
}
