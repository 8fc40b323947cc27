/*
 * Shows a list of strings passed in the launching Intent and returns the tapped one to the caller.
 * The Intent's flags choose the source: 0 reads the "city" extra with a choose-city title, 1 reads
 * "area" with a choose-area title, and any other value reads "item" with the title from the
 * "title" extra. initDetailListView turns the list into single-key rows for a SimpleAdapter, and a
 * tap puts the chosen string under "result" and finishes with RESULT_OK.
 */
package com.vallanor.impay.tourism;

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

/**
 * 通用服务的城市选择列表界面
 * 
 * 
 */
public class CommonSrvCityActivity extends ListActivity {
	/**
	 * Indexed by click position, so its order must match the displayed rows.
	 */
	private ArrayList<String> dataList = null; // 可选项列表

	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>(); // 详细内容格式化List

	private Intent intent;// 意图

	private TextView tv_title;// 标题

	private ListView listView;

	/**
	 * listView 适配器
	 */
	private SimpleAdapter listItemAdapter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载布局文件
		setContentView(R.layout.hot_city);

		BaseActivity.acticityContext = this;
		
		this.tv_title = (TextView) this.findViewById(R.id.tv_title);
		Shader mShader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(mShader);

		listView = this.getListView();

		intent = getIntent();

		if (intent != null) {
			// Compares the whole flags value, so an Intent with any other flag set falls to the
			// generic branch.
			if (intent.getFlags() == 0) {
				this.dataList = intent.getStringArrayListExtra("city");
				this.tv_title.setText(R.string.title_choose_city);
			} else if (intent.getFlags() == 1) {
				this.dataList = intent.getStringArrayListExtra("area");
				this.tv_title.setText(R.string.hint_choose_area);
			} else {
				this.tv_title.setText(intent.getStringExtra("title"));
				this.dataList = intent.getStringArrayListExtra("item");
			}

			// 城市显示，初始化
			this.initDetailListView();
		}

		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Reuses the incoming Intent, so its original extras are returned together with
				// "result".
				intent.putExtra("result", dataList.get(arg2));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// 释放城市List
		if (dataList != null && !dataList.isEmpty()) {
			dataList.clear();
		}
		dataList = null;

		// 释放详细内容List
		if (detailMapList != null && !detailMapList.isEmpty()) {
			detailMapList.clear();
		}
		detailMapList = null;

		super.onDestroy();
	}

	/**
	 * 初始化城市显示列表
	 */
	private void initDetailListView() {

		if (detailMapList != null) {
			detailMapList.clear();
		}

		// dataList must be non-null here; one row is built per string, in order.
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", dataList.get(i));
			detailMapList.add(map);
		}

		if ((detailMapList == null) || (detailMapList.size() == 0)) {
			listView.setVisibility(View.GONE);
			return;
		}
		listView.setVisibility(View.VISIBLE);
		// Each row shows its string under "key" in tv_city.
		listItemAdapter = new SimpleAdapter(this, detailMapList, R.layout.list_items_cities, new String[] { "key" },
				new int[] { R.id.tv_city, R.id.hotel_detail_content });
		listView.setAdapter(listItemAdapter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared static field back at this screen whenever it returns to the front.
		BaseActivity.acticityContext = this;
	}

}
