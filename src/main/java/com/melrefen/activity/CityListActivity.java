/*
 * Shows the city names passed in through the starting intent's "cityList" string array and returns
 * the tapped name to the caller. onCreate reads the array and builds the adapter only when the
 * array has at least one entry. The item click listener indexes the same array by position, so row
 * order must match array order. The chosen city goes back under the key "city" with result code
 * RESULT_OK, and then the activity finishes.
 */
package com.melrefen.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

public class CityListActivity extends ListActivity implements
		AbsListView.OnScrollListener {
	private CityListViewAdapter adapter;// 适配器
	private Bundle bundle;

	private String[] cityList;
	private ListView listView;
	private TextView title;
	// 进度对话框
	private ProgressDialog m_pDialog;

	/**
	 * The result code sent back is this field's value, 1, so the caller must compare the returned
	 * code against 1.
	 */
	int RESULT_OK = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_result_nobutton);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.coupon_city_list);
		m_pDialog = new ProgressDialog(CityListActivity.this);
		m_pDialog.setMessage(getString(R.string.coupon_progress_tip));
		m_pDialog.setIndeterminate(false);
		m_pDialog.show();
		bundle = new Bundle();

		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			cityList = bundle.getStringArray("cityList");
		}
		
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
		}

		listView = getListView();
		listView.setOnItemClickListener(new ItemClickListener());
		

		// With a null or empty array the adapter stays null and the list shows no rows.
		if (cityList != null && cityList.length > 0) {
			// 绑定适配器
			adapter = new CityListViewAdapter(this, cityList, listView);
		}
		setListAdapter(adapter);
	}

	// 点击触发某项
	private final class ItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String  city = cityList[position];

			Intent in = new Intent();
			Bundle bundleBack = new Bundle();
			bundleBack.putString("city", city);

			in.putExtras(bundleBack);
			setResult(RESULT_OK, in);
			finish();
			
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
