/*
 * Shows the user's stored function entries as a grid of icon tiles and returns the tapped entry to
 * the calling screen. onCreate loads the entries from the local database into datalist, and both
 * MyAdapter and the click listener index that one list by grid position. A tap flags the entry
 * with "1", writes it back, puts it on a result intent and closes the activity, so the caller gets
 * the chosen entry through its result handling.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.database.DataListView;
import com.vallanor.impay.database.DataManageList;
import com.vallanor.impay.laterpay.MyUtils;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

/**
 * 更多
 *
 */
public class MoreGridviewActivity extends BaseActivity {

	private GridView gridView1 = null;
	private ArrayList<DataListView> datalist;

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_gridview);
		initTitle(R.string.button_more);//更多

		gridView1 = (GridView) findViewById(R.id.gridView1);

		// The query may return null; an empty list keeps getCount and the click listener from
		// dereferencing null, and the grid then shows no tiles.
		datalist = DataManageList.queryNoData(this);
		if (datalist == null) {
			datalist = new ArrayList<DataListView>();
		}
		MyAdapter adapter1 = new MyAdapter();
		gridView1.setAdapter(adapter1);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The entry is read from datalist by position because the adapter's getItem always
				// returns null.
				DataListView datalistView = datalist.get(position);
				if (datalistView != null) {
					// The flag is set on the object before it is written back, so both the
					// database row and the extra carry the value "1".
					datalistView.setIsselect("1");
					DataManageList.updateOneDataCancel(MoreGridviewActivity.this, datalistView);
				}
				Intent intent = new Intent(MoreGridviewActivity.this, HomeActivity.class);
				if (datalistView != null) {
					intent.putExtra("datalist", datalistView);
				}
				// The intent only carries data back with result code 129; HomeActivity is not
				// started from here. If the tapped entry is null, the result has no "datalist"
				// extra.
				setResult(129, intent);
				finish();
			}
		});
	}

	/**
	 * Opens WaitToReleaseActivity and passes the given text under the "title" extra.
	 */
	public void showWaitingRelease(String title) {
		Intent it = new Intent(this, WaitToReleaseActivity.class);
		it.putExtra("title", title);
		startActivity(it);
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId are stubs; callers must go through datalist instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.menu_item, null);
				// 每行4个
				int width = (MyUtils.getScreenWidth(MoreGridviewActivity.this) - MyUtils.Dp2Px(MoreGridviewActivity.this, 1.0F) * 3) / 4;
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
				convertView.setLayoutParams(param);

				viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(viewHolder);
			} else {
				// A recycled tile already has its size and holder, so only its text and icon are
				// replaced below.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(datalist.get(position).getName());
			// The drawable is looked up by the entry's stored image name; an unknown name yields
			// id 0, and setBackgroundResource(0) leaves the tile with no background.
			int id = getResources().getIdentifier(datalist.get(position).getImage_name(), "drawable", getPackageName());
			viewHolder.icon.setBackgroundResource(id);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
		}
	}
}
