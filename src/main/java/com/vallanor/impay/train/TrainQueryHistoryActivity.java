/*
 * Lists the train routes saved in the SETTINGINFOS preferences. When one is tapped, its departure
 * and arrival stations go back to the caller with RESULT_OK.
 */
package com.vallanor.impay.train;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.apache.commons.lang.StringUtils;

/**
 * 火车票查询历史：列出设置中"TrainHistory"保存的"出发-到达"线路，选中后把dep、arr返回查询页
 */
public class TrainQueryHistoryActivity extends ListActivity {

	private String[] routes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String history = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE).getString("TrainHistory", "");
		// A blank setting gives an empty list, because splitting "" would otherwise produce one
		// empty row.
		routes = StringUtils.isBlank(history) ? new String[0] : history.split(",");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, routes));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// An entry "A-B" gives dep "A" and arr "B"; anything after a second dash is dropped.
		String[] route = routes[position].split("-");
		Intent intent = new Intent();
		intent.putExtra("dep", route[0]);
		intent.putExtra("arr", route[1]);
		setResult(RESULT_OK, intent);
		finish();
	}
}
