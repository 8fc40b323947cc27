package com.vallanor.impay.flight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 城市输入自动完成的适配器：按城市名、拼音或代码的开头匹配，最多列出maxMatch个
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private ArrayList<City> allCities;
	private ArrayList<City> matchCities = new ArrayList<City>();
	private int maxMatch;

	public AutoCompleteAdapter(Context context, ArrayList<City> cities, int maxMatch) {
		this.inflater = LayoutInflater.from(context);
		this.allCities = cities;
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return matchCities.size();
	}

	@Override
	public Object getItem(int position) {
		return matchCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(matchCities.get(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				ArrayList<City> list = new ArrayList<City>();
				String key = prefix == null ? "" : prefix.toString().toUpperCase();
				for (City city : allCities) {
					if (list.size() >= maxMatch) {
						break;
					}
					if (key.length() > 0 && (city.getName().startsWith(key) || startsWith(city.getPinyin(), key)
							|| startsWith(city.getCode(), key))) {
						list.add(city);
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				matchCities = (ArrayList<City>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((City) resultValue).getName();
			}
		};
	}

	private static boolean startsWith(String text, String key) {
		return text != null && text.toUpperCase().startsWith(key);
	}
}
