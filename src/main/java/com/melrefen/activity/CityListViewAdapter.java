/*
 * Feeds a ListView from an array of city names. Each row uses the platform's one-line text layout
 * to show the name at its position, and the item id is the position itself.
 */
package com.melrefen.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 城市列表适配器，行序与城市数组一致
 */
public class CityListViewAdapter extends BaseAdapter {
	private String[] cities;
	private LayoutInflater inflater;

	public CityListViewAdapter(Context context, String[] cities, ListView listView) {
		this.cities = cities;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The array must not be null; an empty array gives an empty list.
		return cities.length;
	}

	@Override
	public Object getItem(int position) {
		return cities[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows that scroll out are recycled through convertView, so a layout is inflated only when
		// no row is available to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(cities[position]);
		return convertView;
	}
}
