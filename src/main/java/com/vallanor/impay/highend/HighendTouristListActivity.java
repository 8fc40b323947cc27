/*
 * Shows a list of high-end tour products. onCreate sets an action name and business type on
 * payInfo and calls startActionForJson. handleResult parses the JSON reply and, on result code
 * "0000", passes its list to setUi, which binds it to MyAdapter. Tapping a row opens
 * HighendTouristDetailActivity for a result. Result code 128, whether it comes back from there or
 * is set by the expired-client dialog, is passed upward so the whole chain of screens closes.
 */
package com.vallanor.impay.highend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.protocol.HtQueryResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class HighendTouristListActivity extends BaseActivity{
	private ListView mLvHt;
	MyAdapter adapter;
	private boolean isForMap = false;
	private HtQueryResponseMessage htQueryResponse;
	private ArrayList<HighendTourist> htsList = null;
	/**
	 * Only result code 128 is acted on: it is forwarded with setResult before finishing, so the
	 * screen that opened this one receives it too. Any other result leaves this list open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==128){
			setResult(128);
			HighendTouristListActivity.this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.highend_tourist_list);
		acticityContext = this;
		mLvHt = (ListView)findViewById( R.id.lv_ht );
		// The clicked row's HighendTourist comes from MyAdapter.getItem and is passed whole as the
		// "ht" extra. requestCode 0 is not checked in onActivityResult.
		mLvHt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					HighendTourist  ht=(HighendTourist) parent.getItemAtPosition(position);
					Intent intent = new Intent(HighendTouristListActivity.this, HighendTouristDetailActivity.class);
					intent.putExtra("ht", ht);
					startActivityForResult(intent, 0);
			}
		});
		initTitle(R.string.title_highend_tourist_query);
		initNetwork();
		// payInfo is configured after initNetwork and before startActionForJson, so the request is
		// made with this action name and the "ht" business type.
		payInfo.setDoAction("TourqueryHighByType");
		payInfo.getCommonServiceEx().setBusinessType("ht");
		startActionForJson(getResources().getString(R.string.msg_wait_to_load), true);
	}
	
	@Override
	protected void onDestroy() {
		// htsList is the same list object MyAdapter was given, so clearing it also empties the
		// adapter's data. The shared image cache in AsyncImageLoader is emptied as well.
		if (htsList != null && !htsList.isEmpty())
			htsList.clear();
		clear();
		AsyncImageLoader.clearImageMap();
		super.onDestroy();
	}
	
	/**
	 * Back always ends the screen with RESULT_OK and reports the key as handled; other keys get
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 装载数据
	 * @param list_Total 查询出来的数据
	 * @param toTop 是否滚动到顶部，false代表不滚动，true代表滚动
	 */
	private void setUi(List<HighendTourist> list_Total, boolean toTop) {
		// An empty result still falls through and binds an empty list, so the toast is the only
		// sign that nothing matched.
		if (list_Total.size() == 0) {
			Toast.makeText(HighendTouristListActivity.this, "没有符合条件的酒店，请重新进行查询",
					Toast.LENGTH_SHORT).show();
		}
		// The adapter is created once and keeps the list it was first given. Later calls only ask
		// it to redraw, and toTop also moves the selection to the first row.
		if (adapter == null) {
			mLvHt.getFooterViewsCount();
			adapter = new MyAdapter(HighendTouristListActivity.this, list_Total);
			mLvHt.setAdapter(adapter);
		} else {
			if (toTop) {
				if (!"".equals(adapter) && adapter != null) {
					adapter.notifyDataSetChanged();
					mLvHt.setSelection(0);
				}
			} else {
				if (!"".equals(adapter) && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		LogUtil.printInfo("list_Total的大小是" + list_Total.size());
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		String resultStr = xmlData.getJSONData();
		htQueryResponse = new HtQueryResponseMessage();
		if (StringUtils.isBlank(resultStr)) {
			Toast.makeText(this,
					getResources().getString(R.string.msg_error_net_no_response),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				htQueryResponse.parseResponse(resultStr);
				// Result "0000" shows the list. "0002" shows a dialog whose confirm button ends
				// this screen with code 128. Any other code shows the message text from the reply.
				if ("0000".equals(htQueryResponse
						.getResultCode())) {
					htsList = htQueryResponse.getHtsList();
					setUi(htsList,false);
					
				} else if ("0002"
						.equals(htQueryResponse.getResultCode())) {
					new AlertDialog.Builder(HighendTouristListActivity.this)
							.setTitle("提示信息")
							.setMessage(R.string.msg_error_client_expired)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											setResult(128);
											finish();
										}
									}).show();
				} else {
					Toast.makeText(HighendTouristListActivity.this,
							htQueryResponse.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(
						HighendTouristListActivity.this,
						getResources().getString(
								R.string.msg_error_net_no_response),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<HighendTourist> arrayList;

		public MyAdapter(Context context, List<HighendTourist> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView can hold this adapter before any data
			// exists.
			return arrayList != null && arrayList.size() > 0 ? arrayList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and cached in a ViewHolder stored as the
			// row's tag, so a recycled convertView skips the findViewById lookups.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.highend_tourist_list_item, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.area = (TextView) convertView.findViewById(R.id.area);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				viewHolder.price = (TextView) convertView.findViewById(R.id.price);
				viewHolder.price_text = (TextView) convertView
						.findViewById(R.id.price_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			HighendTourist ht = arrayList.get(position);//从数据集中取出一个ht
			viewHolder.title.setText(ht.getProductName());
			if ("".equals(ht.getStartTime()) || ht.getStartTime() == null) {
				viewHolder.area.setText("");
			} else {
				viewHolder.area.setText(ht.getStartTime());
			}
			if (isForMap) {
				String distance="";
				if (distance == null || "".equals(distance)) {
					viewHolder.distance.setVisibility(View.GONE);
				} else {
					double distanceDou = Double.valueOf(distance);
					if (distanceDou < 1000) {
						viewHolder.distance.setText("距离：" + distance + "米");
					} else {
						int distanceInt = (int) Math.ceil(distanceDou / 1000);
						viewHolder.distance.setText("距离：" + distanceInt + "千米");
					}
					viewHolder.distance.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.distance.setVisibility(View.GONE);
			}
			// A price that is null, empty or the literal text "null" is hidden with INVISIBLE,
			// which keeps its space in the row layout.
			if (ht.getPrice() == null || "".equals(ht.getPrice())
					|| "null".equals(ht.getPrice())) {
				viewHolder.price.setVisibility(View.INVISIBLE);
			} else {
				String price = MoneyEncoder.decodeFormat(ht.getPrice());
				// Drops the last three characters and removes commas, so a formatted value of
				// "1,280.00" is shown as "1280".
				viewHolder.price.setText(price.substring(0, price.length() - 3).replace(",", ""));
				viewHolder.price.setVisibility(View.VISIBLE);
			}
			// The ImageView is tagged with the URL after spaces are removed. When an image arrives
			// later, the callback finds the view by that tag in mLvHt, so a row recycled for
			// another URL no longer matches and does not get the wrong picture.
			if (!"".equals(ht.getPicPath()) && ht.getPicPath() != null) {
				String url = ht.getPicPath().replace(" ", "");
				viewHolder.icon.setTag(url);
				Bitmap bmpDefaut = AsyncImageLoader.loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) mLvHt
										.findViewWithTag(imageUrl);
								if (imageDrawable != null
										&& imageViewByTag != null) {
									imageViewByTag.setBackgroundDrawable(
											new BitmapDrawable(imageDrawable));
								}
							}
						});
				// If loadDrawable returns no bitmap straight away, the default picture is shown
				// until the callback replaces it.
				if (bmpDefaut == null) {
					viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
				} else {
					viewHolder.icon.setBackgroundDrawable(
							new BitmapDrawable(bmpDefaut));
				}
			} else {
				// Clearing the tag keeps this recycled row from being found by a callback still
				// pending for its earlier URL.
				viewHolder.icon.setTag(null);
				viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView area;
			TextView distance;
			TextView price;
			TextView price_text;
		}
	}
}
