package com.vallanor.impay.train;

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
 * 车站输入自动完成的适配器：按站名或简拼的开头匹配，最多列出maxMatch个
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private ArrayList<TrainCity> allCities;
	private ArrayList<TrainCity> matchCities = new ArrayList<TrainCity>();
	private int maxMatch;

	public AutoCompleteAdapter(Context context, ArrayList<TrainCity> cities, int maxMatch) {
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
		((TextView) convertView).setText(matchCities.get(position).getStationName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				ArrayList<TrainCity> list = new ArrayList<TrainCity>();
				String key = prefix == null ? "" : prefix.toString().toUpperCase();
				for (TrainCity city : allCities) {
					if (list.size() >= maxMatch) {
						break;
					}
					if (key.length() > 0 && (city.getStationName().startsWith(key)
							|| city.getFirstCode().toUpperCase().startsWith(key))) {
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
				matchCities = (ArrayList<TrainCity>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((TrainCity) resultValue).getStationName();
			}
		};
	}
}
