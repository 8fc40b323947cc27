/*
 * Shows the car models returned by a rental search in a list and lets the user pick one to order.
 * onCreate builds the views, reads the PayInfo extra and starts a request. handleResult parses the
 * reply into CarRental objects, and setUi hands them to the inner MyAdapter, which draws each row
 * and loads car pictures through AsyncImageLoader. Tapping a row opens CarRentalOrderActivity with
 * the chosen car and the same PayInfo. A result code of 128 from that page closes this one too and
 * passes 128 upward. The update button repeats the request and reuses the existing adapter.
 */
package com.vallanor.impay.tourism;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.protocol.CarRentalSearchResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * 租车车型列表
 * 
 */
public class CarRentalListActivity extends BaseActivity {

	private LinearLayout mLlDate;

	private ListView mLvCommonService;

	private Button btn_update;

	/**
	 * Holds the list from the latest successful reply; it is null until one arrives and is emptied
	 * in onDestroy.
	 */
	private ArrayList<CarRental> carRentalsList = null;
	
	/**
	 * Replaced by a new message object on every handleResult call, so nothing parsed from an
	 * earlier reply is kept.
	 */
	private CarRentalSearchResponseMessage carRentalSearchResponse;

	/**
	 * Created by the first setUi call and reused after that; set to null in onDestroy.
	 */
	MyAdapter adapter = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 下单页完成后一并关闭本页
		if(resultCode == 128){
			// Passing 128 on lets the activity that opened this list close in the same way.
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_service_list);

		initTitle(R.string.title_car_hire_detail);

		// The shared layout's add button is relabelled as an update button, and it sends the same
		// request as onCreate.
		btn_update = (Button) findViewById(R.id.btn_add);
		btn_update.setText(R.string.button_update);
		btn_update.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActionForJson(getResources().getString(
						R.string.msg_wait_to_load), true);
			}
		});

		mLlDate = (LinearLayout) findViewById(R.id.llsub01);
		// The date row of the shared layout is not used on this page.
		mLlDate.setVisibility(View.GONE);

		mLvCommonService = (ListView) findViewById(R.id.lv_cs);
		mLvCommonService.setFastScrollEnabled(true);

		// payInfo carries the search criteria, including the hourly or daily mode that getView
		// reads for every row, so it must be set before any row is drawn.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");

		initNetwork();

		startActionForJson(getResources().getString(R.string.msg_wait_to_load),
				true);

		// 选择车型时的点击事件
		mLvCommonService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 传过来的每一栏都是一个cr对象
				CarRental cr = (CarRental) arg0.getItemAtPosition(arg2);
				// The chosen car and the unchanged PayInfo are forwarded. Request code 0 is never
				// checked; onActivityResult looks only at the result code.
				Intent intent = new Intent(CarRentalListActivity.this,
						CarRentalOrderActivity.class);
				intent.putExtra("carRental", cr);
				
				intent.putExtra("payInfo", payInfo);

				startActivityForResult(intent, 0);

			}
		});
	}

	@Override
	protected void onDestroy() {
		// 清除所有车型信息
		if(null!=carRentalsList)
		{
			if (!carRentalsList.isEmpty()) {
				carRentalsList.clear();
			}
		}
		adapter = null;

		// The static image map of AsyncImageLoader is cleared as this list goes away.
		AsyncImageLoader.clearImageMap();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private void setUi(List<CarRental> arrayList, boolean changePage) {

		// An empty list still goes through the adapter path below, so the list shows no rows
		// together with the toast.
		if (arrayList.size() == 0) {
			Toast.makeText(this, "没有符合条件的车型，请重新进行查询",
					Toast.LENGTH_SHORT).show();
		}

		// The first result creates the adapter and binds it to the list instance passed at that
		// time. Later calls bind the new list instance and notify it.
		if (adapter == null) {
			mLvCommonService.getFooterViewsCount();
			adapter = new MyAdapter(CarRentalListActivity.this, arrayList);
			mLvCommonService.setAdapter(adapter);
		} else {
			// The adapter keeps the very list instance passed in. Because handleResult passes
			// carRentalsList, clearing that list in onDestroy also empties the adapter's data.
			adapter.arrayList = arrayList;
			// changePage only adds the jump back to the first row; handleResult always passes
			// false.
			if (changePage) {
				if (!"".equals(adapter) && adapter != null) {
					adapter.notifyDataSetChanged();
					// 当页面发生跳转时，始终跳到第一个item
					mLvCommonService.setSelection(0);
				}
			} else {
				if (!"".equals(adapter) && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		LogUtil.printInfo("list_Total的大小是" + arrayList.size());
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

		// A blank reply (null, empty or only whitespace by StringUtils.isBlank) shows the
		// no-response toast and leaves the current rows as they are.
		String resultStr = xmlData.getJSONData();// 获取汽车列表信息
		carRentalSearchResponse = new CarRentalSearchResponseMessage();
		CarRentalSearchResponseMessage pageBean = carRentalSearchResponse;
		if (StringUtils.isBlank(resultStr)) {
			Toast.makeText(this,
					getResources().getString(R.string.msg_error_net_no_response),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				carRentalSearchResponse.parseResponse(resultStr);

				// Only result code "0000" loads the list. Any other code shows the reply's own
				// message and keeps the current rows.
				if ("0000".equals(pageBean.getResultCode())) {

					carRentalsList = pageBean.getcommonServicesList();

					setUi(carRentalsList, false);

				} else {
					Toast.makeText(this, pageBean.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

			} catch (ParseException e) {
				// A reply that fails to parse gets the same toast as a blank reply.
				e.printStackTrace();
				Toast.makeText(this,
						getResources().getString(R.string.msg_error_net_no_response),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	class MyAdapter extends BaseAdapter {

		private Context context;

		private List<CarRental> arrayList;

		public MyAdapter(Context context, List<CarRental> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		/**
		 * Returns 0 when the list is null, so a missing list shows no rows.
		 */
		public int getCount() {

			return arrayList != null && arrayList.size() > 0 ? arrayList.size()
					: 0;
		}

		public Object getItem(int position) {
			return arrayList.get(position);
		}

		public long getItemId(int position) {

			// Row clicks read the car by position through getItemAtPosition, so item ids are not
			// relied on.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled: a new row is inflated, and its child views are cached in a
			// ViewHolder tag, only when convertView is null.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.car_rental_list_item, null);

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.number = (TextView) convertView
						.findViewById(R.id.number);
				viewHolder.driver_price = (TextView) convertView
						.findViewById(R.id.driver_price);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.over_price = (TextView) convertView
						.findViewById(R.id.over_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only even positions are given a transparent background here; odd positions keep
			// whatever background the row view already has.
			if (position % 2 == 0) { // 设置背景色
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			CarRental carRental = arrayList.get(position);
			/** 车型名称 */
			viewHolder.title.setText(carRental.getCarName());
			/** 可乘人数 */
			if (!"".equals(carRental.getMostPeople()) && carRental.getMostPeople() != null) {
				// Runs when the passenger count is neither empty nor null. The else branch clears
				// the text so that a recycled row shows no old count.
				viewHolder.number.setText("可乘人数:" + carRental.getMostPeople()
						+ "人");
			} else {
				viewHolder.number.setText("");
			}
			// The three price texts are set only when the hourly price is non-empty and not the
			// literal "null". Otherwise these views are cleared.
			if (carRental.getHoursPrice() != null
					&& !"".equals(carRental.getHoursPrice())
					&& !"null".equals(carRental.getHoursPrice())) 
			{
				/** 租车费(小时/天) */
				if(getResources().getString(R.string.button_hours_rental).equals(payInfo.getCarRentalEx().getUseCarMode()))
				{
					// Hourly mode is detected by comparing the stored use-car mode with the hourly
					// button's label string. Any other value shows the day price, so a day price
					// of 200 reads "200元/天".
					viewHolder.price.setText(carRental.getHoursPrice() + "元/小时");
				}
				else
				{
					viewHolder.price.setText(carRental.getDayPrice() + "元/天");
				}
				/** 驾驶员服务费 */
				viewHolder.driver_price.setText("驾驶员服务费:"
						+ carRental.getDriverServiceFee() + "元/次");
				/** 超公里费 */
				viewHolder.over_price.setText("超公里费:"
						+ carRental.getOverDistancePrice() + "元/次");
			} else {
				viewHolder.price.setText("");
				viewHolder.driver_price.setText("");
				viewHolder.over_price.setText("");
			}

			if (!"".equals(carRental.getPicPath()) && carRental.getPicPath() != null) {
				// 去除空格
				String url = carRental.getPicPath().replace(" ", "");
				// The cleaned URL becomes the ImageView's tag so the callback can find the view by
				// it. If the row has since been reused for another car, findViewWithTag no longer
				// matches this URL and the picture is not applied.
				viewHolder.icon.setTag(url);
				Bitmap bitmap = AsyncImageLoader.loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {

								ImageView imageViewByTag = (ImageView) mLvCommonService
										.findViewWithTag(imageUrl);
								if (imageDrawable != null
										&& imageViewByTag != null) {
									imageViewByTag
											.setBackgroundDrawable(new BitmapDrawable(
													imageDrawable));
								}
							}
						});

				// When loadDrawable returns null, the default image is shown, and the callback may
				// replace it later.
				if (bitmap == null) {
					viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
				} else {
					viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(
							bitmap));
				}
			} else {
				// Clearing the tag stops a pending callback for a URL this row showed before from
				// finding this view.
				viewHolder.icon.setTag(null);
				viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
			}
			return convertView;
		}

		class ViewHolder {

			ImageView icon;

			TextView price;

			TextView over_price;

			TextView driver_price;

			TextView title;

			TextView number;
		}

	}

}
