/*
 * Flattens city lists into the strings shown by a sectioned city ListView. These are an optional
 * "热门城市" header followed by the hot-city names, then each city name, with an uppercase letter
 * header inserted whenever the first pinyin character changes. Header rows are told apart from
 * city rows only by their text, both when getView styles them and when getItem returns null for
 * them.
 */
package com.vallanor.impay.hotel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.flight.City;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private List<City> citys;
	private List<City> hotCity;
	private LayoutInflater lInFlater;
	private ArrayList<String> viewList;
	public Context context;
	/**
	 * Holds the first pinyin character of the last letter header cityPrass wrote. It starts at '0'
	 * so the first city gets a header.
	 */
	private char currPin;

	/**
	 *  遍历单一城市列表
	 * @param citys
	 * @param context
	 */
	public CityAdapter(List<City> citys, Context context) {

		this.citys = citys;
		lInFlater = LayoutInflater.from(context);
		this.context = context;
		currPin = '0';
		viewList = cityPrass();//城市数据整理	
		hotCity = null;
	}

	/**
	 * 遍历热点城市和非热点城市列表
	 * @param dataList
	 * @param hotCity
	 * @param context
	 */
	public CityAdapter( List<City> dataList,List<City> hotCity,
			Context context) {
		this.citys = dataList;
		lInFlater = LayoutInflater.from(context);
		this.context = context;
		currPin = '0';
		// hotCity must be set before cityPrass runs, or the hot-city section is left out.
		this.hotCity = hotCity;
		viewList = cityPrass();//城市数据整理
	}

	/**
	 *  the length of the list
	 */
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		// Any entry of one character or less, or "热门城市", counts as a header and yields null, so a
		// click on it can be ignored.
		return viewList.get(position).length() > 1&&!viewList.get(position).equals("热门城市") ? viewList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 *  遍历每一条数据
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so header styling never carries over into a city
		// row.
		LinearLayout lr = (LinearLayout) lInFlater.inflate(R.layout.city_row,
				null);
		TextView text = (TextView) lr.findViewById(R.id.city_row_text);
		// 字母或热门城市标题行
		if (viewList.get(position).length() <= 1||viewList.get(position).equals("热门城市")){
			text.setBackgroundResource(R.drawable.city_item_flag_bg);
			text.setTextColor(Color.WHITE);
			text.setPadding(15, 0, 0, 0);
			text.setTextSize(16.0f);
		}
		text.setText(viewList.get(position));
		return lr;
	}
	/**
	 * 把城市按首字母分组加入到数据结构中
	 * @return
	 */
	private ArrayList<String> cityPrass() {
		ArrayList<String> list = new ArrayList<String>();
		if (hotCity != null) {
			// 热门城市
			list.add("热门城市");
			for (City city : hotCity) {
				list.add(city.getName());
			}
		}
		// 遍历所有城市，拼音首字母作为标题行，城市名称作为子节点
		if (citys != null) {
			// Cities are expected in groups by first pinyin character. For pinyins "beijing",
			// "baoding", "chengdu" this gives "B", two names, "C", one name; an ungrouped list
			// would repeat a letter.
			for (City city : citys) {
				char pin = city.getPinyin().charAt(0);
				if (pin != currPin) {
					list.add(new String(pin + "").toUpperCase());
					currPin = pin;
				}
				list.add(city.getName());
			}
		}
		return list;
	}
}
