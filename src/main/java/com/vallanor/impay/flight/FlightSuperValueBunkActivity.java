/*
 * Lets the user pick one cabin from lists passed in the launching Intent and returns the chosen
 * position. onCreate reads two parallel extras: the FlightCabinInfo list supplies prices and the
 * display map list is bound to the rows. It then marks row 0 and shows its hint. Each row tap
 * updates mLastChoosed, the radio images and the credit hint, and OK returns mLastChoosed with
 * result code 2. Both lists must share the same order, since one position indexes each.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightSuperValueBunkActivity extends Activity {

	private ListView mLvBunk; // ListView对象
	private Button btnOk;
	private TextView tv_hint;
	// 上次选择的舱位，默认是第一项
	private int mLastChoosed = 0;
	private SimpleAdapter listItemAdapter;

	private List<Map<String, Object>> cabinInfoMapList = null;
	private ArrayList<FlightCabinInfo> cabinInfoArrList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightsupervaluebunk);
		// Static field in BaseActivity, assigned again in onResume so it refers to this screen
		// whenever it comes back to the front.
		BaseActivity.acticityContext = this;

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Vertical gradient over the first 20 pixels of the title text, from white to light gray;
		// CLAMP keeps light gray below that.
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE,
				Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		tv_title.setText(R.string.title_flight_bunk_choose);

		btnOk = (Button) findViewById(R.id.btn_add);
		btnOk.setText(R.string.button_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reusing the launching Intent sends its extras back too; selectedId is the row
				// position, not a cabin id.
				Intent i = getIntent();
				Bundle data = new Bundle();
				data.putInt("selectedId", mLastChoosed);
				data.putBoolean("ifSelected", true);
				i.putExtras(data);
				setResult(2, i);
				finish();
			}
		});

		mLvBunk = (ListView) findViewById(R.id.lvfbc);
		tv_hint = (TextView) findViewById(R.id.tv_hint);

		cabinInfoArrList = (ArrayList<FlightCabinInfo>) getIntent()
				.getSerializableExtra("list");
		cabinInfoMapList = (ArrayList<Map<String, Object>>) getIntent()
				.getSerializableExtra("listForDisplay");

		initCanbinListView();

		changeRadioImg(mLastChoosed);
		changeHintText(mLastChoosed);
	}

	/**
	 * 初始化舱位ListView
	 */
	private void initCanbinListView() {
		// Each key in a row map feeds the view with the matching id; bunk_items_image holds a
		// drawable id that changeRadioImg rewrites.
		listItemAdapter = new SimpleAdapter(this, cabinInfoMapList,
				R.layout.list_items_bunk, new String[] { "bunk_items_bunk",
						"bunk_items_ticket", "bunk_items_price",
						"bunk_items_discount", "bunk_items_image" },
				new int[] { R.id.bunk_items_bunk, R.id.bunk_items_ticket,
						R.id.bunk_items_price, R.id.bunk_items_discount,
						R.id.bunk_items_image });

		cabinInfoMapList.size();

		// 添加并且显示
		mLvBunk.setAdapter(listItemAdapter);

		ListAdapter adapter = mLvBunk.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = adapter.getCount();
		// measure(0, 0) is an unspecified MeasureSpec, so each row reports its natural height.
		// Example: 3 rows of 60px with a 1px divider give 180 + 2 = 182px, enough to show every
		// row without the list scrolling.
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, mLvBunk);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = mLvBunk.getLayoutParams();
		params.height = totalHeight
				+ (mLvBunk.getDividerHeight() * (adapter.getCount() - 1));
		mLvBunk.setLayoutParams(params);

		mLvBunk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				changeRadioImg(position);
				mLastChoosed = position;
				changeHintText(mLastChoosed);
			}
		});
	}

	/**
	 * 改变所有舱位选择radio button图标
	 * 
	 * @param selectedItem
	 */
	private void changeRadioImg(int selectedItem) {
		if (selectedItem < 0) {
			return;
		}
		for (int i = 0; i < cabinInfoMapList.size(); i++) {
			// Rows must be HashMap instances or this cast fails; every row is rewritten, so only
			// the selected one shows the touched image.
			HashMap<String, Object> map = (HashMap<String, Object>) cabinInfoMapList
					.get(i);
			if (i == selectedItem) {
				map.put("bunk_items_image", R.drawable.select_btn_touch);
			} else {
				map.put("bunk_items_image", R.drawable.select_btn_normal);
			}
		}
		listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示信用增值多付的信用数量
	 * 
	 * @param selectedPos
	 */
	private void changeHintText(int selectedPos) {
		String hintTemplate = getResources().getString(
				R.string.hint_flight_super_value_credits);
		// Prices are numeric strings and the first cabin is the baseline. Example: base 800 and
		// selected 1000 give 200 extra and 2000 credits; a cheaper cabin gives 0 credits rather
		// than a negative count.
		int defaultCabinPrice = Integer.parseInt(cabinInfoArrList.get(0)
				.getPrice());
		int selectedCabinPrice = Integer.parseInt(cabinInfoArrList
				.get(selectedPos).getPrice());
		int increastedPrice = selectedCabinPrice - defaultCabinPrice;
		int credits = 0;
		if (increastedPrice >= 0) {
			credits = 10 * increastedPrice;
		}
		String hintText = MessageFormat.format(hintTemplate, selectedCabinPrice,
				credits);
		tv_hint.setText(hintText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext = this;
	}

}
