/*
 * Shows a fixed list of city names for choosing where to pay public utility bills. It is a
 * ListActivity rather than a BaseActivity, but it stores itself in the static
 * BaseActivity.acticityContext each time it resumes. initDetailListView turns dataList into
 * one-entry maps for a SimpleAdapter. Only a tap on the first row opens PublicUtilityPayActivity;
 * taps on other rows do nothing.
 */
package com.vallanor.impay.ui.tyb;

import android.app.ListActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicUtilityCityActivity extends ListActivity {
	private ArrayList<String> dataList = null;
	private SimpleAdapter listItemAdapter;
	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>();
	private TextView tv_title;
	private Intent intent;
	private ListView listView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_city);

		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_choose_city);
		// The title text fades from white at y = 0 to light gray at y = 20 px, and CLAMP keeps
		// light gray below that.
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY,
				Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		
		listView = this.getListView();
		// 城市列表LIST
		dataList = new ArrayList<String>();

		// The order in which cities are added sets their positions, and the click handler acts
		// only on position 0.
		dataList.add("上海");
		dataList.add("沈阳");
		initDetailListView();
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Only position 0 opens the payment screen.
				if (position == 0) {
					Intent it = new Intent(PublicUtilityCityActivity.this, PublicUtilityPayActivity.class);
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Both lists are cleared and dropped before the superclass finishes teardown.
		if (dataList != null && !dataList.isEmpty()) {
			dataList.clear();
		}
		dataList = null;

		if (detailMapList != null && !detailMapList.isEmpty()) {
			detailMapList.clear();
		}
		detailMapList = null;
		super.onDestroy();
	}



	/**
	 * 城市列表
	 */
	private void initDetailListView() {
		// The maps are rebuilt from dataList on each call, so entries never pile up.
		if (detailMapList != null) {
			detailMapList.clear();
		}
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Each row's map holds the city name under "key", the one name the adapter reads.
			map.put("key", dataList.get(i));
			detailMapList.add(map);
		}
		// An empty city list hides the list view rather than showing an empty list.
		if (detailMapList == null || detailMapList.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			listItemAdapter = new SimpleAdapter(this, detailMapList,
					R.layout.list_items_cities, new String[] { "key" },
					new int[] { R.id.tv_city, R.id.hotel_detail_content });
			listView.setAdapter(listItemAdapter);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume points the shared static context at this activity.
		BaseActivity.acticityContext = this;

	}
}
