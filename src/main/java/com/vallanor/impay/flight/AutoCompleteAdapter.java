/*
 * Filters a fixed item list by prefix as the user types and shows the matches in a one-line
 * dropdown. The filtering step builds a new match list from allItems; the publish step swaps it
 * into matchItems on the UI thread and refreshes the view. getCount, getItem and getView read only
 * matchItems, and names supplies the strings to match against, casting each item to City unless a
 * subclass overrides it.
 */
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
	private ArrayList<?> allItems;
	private ArrayList<Object> matchItems = new ArrayList<Object>();
	private int maxMatch;

	public AutoCompleteAdapter(Context context, ArrayList<?> items, int maxMatch) {
		this.inflater = LayoutInflater.from(context);
		this.allItems = items;
		this.maxMatch = maxMatch;
	}

	/**
	 * 输入内容要匹配的文字，第一个为显示的名称
	 */
	protected String[] names(Object item) {
		City city = (City) item;
		return new String[] { city.getName(), city.getPinyin(), city.getCode() };
	}

	@Override
	public int getCount() {
		return matchItems.size();
	}

	@Override
	public Object getItem(int position) {
		return matchItems.get(position);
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
		((TextView) convertView).setText(names(matchItems.get(position))[0]);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				ArrayList<Object> list = new ArrayList<Object>();
				// Both the key and each name are upper-cased, so matching ignores case; a null or
				// empty prefix gives an empty key and no matches.
				String key = prefix == null ? "" : prefix.toString().toUpperCase();
				for (Object item : allItems) {
					for (String name : names(item)) {
						// The break adds an item only once even if several of its names match. For
						// example, the key BJ matches the code BJS and adds that city although its
						// name does not match. Once maxMatch items are listed, later items are
						// skipped; a maxMatch of 0 or less yields none.
						if (list.size() < maxMatch && key.length() > 0 && name != null && name.toUpperCase().startsWith(key)) {
							list.add(item);
							break;
						}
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
				matchItems = (ArrayList<Object>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return names(resultValue)[0];
			}
		};
	}
}
