/*
 * Shows paged hotel search results for the criteria passed in as the HotelQueryInfo extra.
 * onCreate copies those criteria into searchRequest, and searchReqonseHotel posts them under the
 * action YJHotelSearchPub through BaseActivity. handleResult parses the reply, moves pageNum and
 * totalPageNum forward and hands the page to setUi, which appends it to list_Total, the same list
 * MyAdapter reads. A footer bar asks for the next page while pageNum is below totalPageNum.
 * Tapping a row opens HotelDetailActivity, and a child result of 128 closes this screen with that
 * same code.
 */
package com.vallanor.impay.hotel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.HotelQueryInfo;
import com.vallanor.impay.protocol.HotelSearchRequestMessage;
import com.vallanor.impay.protocol.HotelSearchResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HotelListActivity extends BaseActivity {
	MyAdapter adapter;
	private Button mBtnSort;
	private View footView;
	private ListView mLvHotel;
	/**
	 * Search criteria. When the starting intent carried none, no search is sent and the list stays
	 * empty.
	 */
	private HotelQueryInfo hotelQueryInfo = null;
	private TextView mTvCheckInDate;
	private TextView mTvCheckOutDate;
	private ViewOnClickListener listener_v = null;
	private ProgressDialog mProDialog = null;
	HotelSearchRequestMessage searchRequest;
	HotelSearchResponseMessage searchResponse;
	/**
	 * Last page of hotels parsed by handleResult.
	 */
	ArrayList<Hotel> page = new ArrayList<Hotel>();
	/**
	 * Every hotel shown so far. MyAdapter holds this same list object, so it must be changed in
	 * place (clear, addAll) rather than replaced, followed by notifyDataSetChanged.
	 */
	public ArrayList<Hotel> list_Total = new ArrayList<Hotel>();
	/**
	 * Next page number to request. handleResult sets it to the server's current page plus one, and
	 * searchReqonseHotel sends it as the page parameter.
	 */
	public Integer pageNum = 0;
	/**
	 * Page count reported by the server; setUi compares it with pageNum to decide whether the
	 * footer stays.
	 */
	public Integer totalPageNum = 0;
	boolean isClickMore = false;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 128 is passed on to the caller and this screen finishes; the request check below
		// still runs in the same call.
		if(128==resultCode)
		{
			setResult(128);
			finish();
		}
		// Request 1 with result 1 replaces the whole list. list_Total is cleared first so setUi
		// shows only the returned hotels, and the paging counters and query come from the same
		// extras, so later next-page requests continue from there.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null && data.getExtras()!=null) {
				Object retObj =data.getExtras().get("hotelList");
				if (retObj != null) {
					ArrayList<Hotel> retList = (ArrayList<Hotel>) retObj;
					list_Total.clear();
					this.pageNum =(Integer)data.getExtras().get("pageNum");
					this.totalPageNum =(Integer)data.getExtras().get("totalPageNum");
					this.hotelQueryInfo = (HotelQueryInfo)data.getExtras().get("hotelQueryInfo");
					this.setUi(retList);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Keeps the shared static BaseActivity.acticityContext pointing at this screen whenever it
		// returns to the foreground, as onCreate also does.
		BaseActivity.acticityContext = this;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AsyncImageLoader.clearImageMap();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list);
		BaseActivity.acticityContext = this;
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		// Vertical gradient from white at y=0 to light gray at y=20 pixels, clamped beyond that,
		// painted into the title text.
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		tv_title.setText(R.string.text_query_result);
		initNetwork();
		// Must exist before initFootView, which attaches it to the next-page button.
		listener_v = new ViewOnClickListener();
		searchRequest = new HotelSearchRequestMessage();
		hotelQueryInfo = (HotelQueryInfo) getIntent().getSerializableExtra("HotelQueryInfo");
		mTvCheckInDate = (TextView) findViewById(R.id.tvh_checkin);
		mTvCheckOutDate = (TextView) findViewById(R.id.tvh_checkout);
		mBtnSort = (Button) findViewById(R.id.btn_add);
		// The sort button is hidden on this screen.
		mBtnSort.setVisibility(View.GONE);
		mLvHotel = (ListView) findViewById(R.id.lv_hotel);
		mLvHotel.setFastScrollEnabled(true);// 设置快速滑动
		mLvHotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Hotel hotel = (Hotel) parent.getItemAtPosition(position);
				if (hotel == null)
					return;
				// The detail screen gets the stay dates cut to their first ten characters, so both
				// stored dates need at least ten characters.
				hotel.setOdate(hotelQueryInfo.getCheckOutDate().substring(0, 10));
				hotel.setIdate(hotelQueryInfo.getCheckInDate().substring(0, 10));
				Intent intent = new Intent(HotelListActivity.this, HotelDetailActivity.class);
				intent.putExtra("hotel", hotel);
				HotelListActivity.this.startActivityForResult(intent, 0);
			}

		});
		if (hotelQueryInfo != null) {
			mTvCheckInDate.setText("入住:" + hotelQueryInfo.getCheckInDate().substring(0, 10));
			mTvCheckOutDate.setText("离店:" + hotelQueryInfo.getCheckOutDate().substring(0, 10));
			// Criteria are copied into searchRequest before the first request, which reads them
			// back from there.
			packagePostData();
			this.searchReqonseHotel();
		}
		// 初始化下一页按钮
		initFootView();
	}

	/**
	 * Copies the query into searchRequest once, while pageNum is still 0. Later pages bypass this
	 * by reading the pageNum field directly in searchReqonseHotel.
	 */
	private void packagePostData() {
		searchRequest.setCityLongitude(hotelQueryInfo.getCityLon());// 城市的经度
		searchRequest.setCityLatitude(hotelQueryInfo.getCityLat());// 城市的纬度
		searchRequest.setCheckInDate(hotelQueryInfo.getCheckInDate());// 选择入住日期
		searchRequest.setCheckOutDate(hotelQueryInfo.getCheckOutDate());// 选择离开日期
		searchRequest.setStar(hotelQueryInfo.getStar()); // 设置查询的酒店星级
		searchRequest.setCityName(hotelQueryInfo.getCityName());// 城市名称
		searchRequest.setHighPrice(hotelQueryInfo.getHighPrice());// 最高房价
		searchRequest.setLowPrice(hotelQueryInfo.getLowPrice());// 最低房价
		searchRequest.setKeyword(hotelQueryInfo.getKeyword());// 酒店名称的关键字
		searchRequest.setKeyword_street(hotelQueryInfo.getKeyword_street());// 商业街的关键字
		searchRequest.setPageSize(25);// 每页显示的条数
		searchRequest.setPageNum(pageNum);// 页数
	}

	/**
	 * Sends one search for page pageNum. City name, hotel keyword and street keyword are
	 * URL-encoded as UTF-8 and must not be null, since URLEncoder.encode rejects null. UTF-8 is a
	 * charset every Java platform supports, so the catch is not expected to run.
	 */
	private void searchReqonseHotel() {
		try {
			payInfo.setDoAction("YJHotelSearchPub");
			AddHashMap("cityname", URLEncoder.encode(searchRequest.getCityName(), "UTF-8"));
			AddHashMap("checkindate", searchRequest.getCheckInDate());
			AddHashMap("checkoutdate", searchRequest.getCheckOutDate());
			AddHashMap("hotelname", URLEncoder.encode(searchRequest.getKeyword(), "UTF-8"));
			AddHashMap("areaname", URLEncoder.encode(searchRequest.getKeyword_street(), "UTF-8"));
			AddHashMap("starcode", searchRequest.getStar() + "");
			AddHashMap("page", pageNum + "");
			// Posts the parameters collected by AddHashMap and shows the wait message;
			// handleResult checks for this same action name before reading the reply.
			this.startAction(getResources().getString(R.string.msg_wait_to_query), true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only inflates the footer; setUi decides when it is attached to or removed from the list.
	 */
	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		next_page.setOnClickListener(listener_v);
	}

	/**
	 * Appends one page to list_Total. The first call builds MyAdapter over list_Total and adds the
	 * footer; later calls only notify the adapter, because it already reads the same list.
	 */
	private void setUi(List<Hotel> arrayList) {

		list_Total.addAll(arrayList);
		if (adapter == null) {
			if (mLvHotel.getFooterViewsCount() == 0) {
				mLvHotel.addFooterView(footView);
			}
			adapter = new MyAdapter(this, list_Total);
			mLvHotel.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		LogUtil.printInfo("list_Total的大小是" + arrayList.size());

		// The footer shows only while pages remain. With totalPageNum 3, a reply for page 1 sets
		// pageNum to 2 and keeps the footer, while a reply for page 2 sets pageNum to 3 and
		// removes it.
		if (pageNum.intValue() >= totalPageNum.intValue()) {
			mLvHotel.removeFooterView(footView);
		} else {
			if (mLvHotel.getFooterViewsCount() == 0) {
				mLvHotel.addFooterView(footView);
			}
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only search replies carrying JSON data are handled. A non-empty page advances the
		// counters and is appended. An empty page shows the server message if there is one and
		// leaves the counters untouched. Any exception is printed and swallowed.
		if (payInfo.getDoAction().equals("YJHotelSearchPub") && xmlData.getJSONData() != null) {
			try {
				searchResponse = new HotelSearchResponseMessage();
				searchResponse.parseBodyString(xmlData.getJSONData());
				page = searchResponse.getHotelsList();
				if (page != null && page.size() > 0) {
					pageNum = Integer.valueOf(searchResponse.currentPageNum) + 1;
					totalPageNum = Integer.valueOf(searchResponse.totalPageCount);
					setUi(page);
				} else if (searchResponse.msg != null) {
					showToastInfo(HotelListActivity.this, searchResponse.msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Feeds list rows from a list it shares with the activity rather than a copy.
	 */
	class MyAdapter extends BaseAdapter {
		private List<Hotel> arrayList;
		private Context context;

		public MyAdapter(Context context, List<Hotel> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return (arrayList != null && arrayList.size() > 0) ? arrayList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so only the position identifies a row.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Holder pattern: child views are looked up once when a row is inflated and kept in
			// the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.hotel_list_item, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.area = (TextView) convertView.findViewById(R.id.area);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
				viewHolder.price = (TextView) convertView.findViewById(R.id.price);
				viewHolder.price_text = (TextView) convertView.findViewById(R.id.price_text);
				viewHolder.star_level1 = (ImageView) convertView.findViewById(R.id.star_level1);
				viewHolder.star_level2 = (ImageView) convertView.findViewById(R.id.star_level2);
				viewHolder.star_level3 = (ImageView) convertView.findViewById(R.id.star_level3);
				viewHolder.star_level4 = (ImageView) convertView.findViewById(R.id.star_level4);
				viewHolder.star_level5 = (ImageView) convertView.findViewById(R.id.star_level5);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Odd positions get a transparent background; even positions keep whatever background
			// the view already has.
			if (position % 2 != 0) {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			Hotel hotel = arrayList.get(position);
			viewHolder.title.setText(hotel.getHotelName());
			if (!"".equals(hotel.getAddress()) && hotel.getAddress() != null) {
				viewHolder.area.setText(hotel.getAddress());
			} else {
				viewHolder.area.setText("");
			}
			// The price and its label are hidden when the lowest price is missing, empty or the
			// literal text null.
			if (hotel.getLowestPrice() == null || "".equals(hotel.getLowestPrice())
					|| "null".equals(hotel.getLowestPrice())) {
				viewHolder.price_text.setVisibility(View.INVISIBLE);
				viewHolder.price.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.price.setText("￥" + hotel.getLowestPrice()); // 最低价格
				viewHolder.price_text.setVisibility(View.VISIBLE);
				viewHolder.price.setVisibility(View.VISIBLE);
			}
			String star = hotel.getStarCode();
			Log.i("test", "star : " + star);
			if (star != null && !"".equals(star)) {
				// The star code is parsed as a double so half stars work: 3.5 gives three full
				// icons, one half and one empty. Only 0, 1, 1.5 and so on in steps of 0.5 up to 5
				// match a branch; any other value sets no icon here, and non-numeric text throws
				// NumberFormatException.
				double starCount = Double.valueOf(hotel.getStarCode());
				if (starCount == 0) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level2.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level3.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level4.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 1) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level3.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level4.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 1.5) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon_half);
					viewHolder.star_level3.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level4.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 2) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level3.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level4.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 2.5) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level3.setBackgroundResource(R.drawable.star_icon_half);
					viewHolder.star_level4.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 3) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level3.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level4.setBackgroundResource(R.drawable.nostar);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 3.5) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level3.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level4.setBackgroundResource(R.drawable.star_icon_half);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 4) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level3.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level4.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
				} else if (starCount == 4.5) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level3.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level4.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level5.setBackgroundResource(R.drawable.star_icon_half);
				} else if (starCount == 5) {
					viewHolder.star_level1.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level2.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level3.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level4.setBackgroundResource(R.drawable.star_icon);
					viewHolder.star_level5.setBackgroundResource(R.drawable.star_icon);
				}
			} else {
				// A missing or empty star code shows five empty stars.
				viewHolder.star_level1.setBackgroundResource(R.drawable.nostar);
				viewHolder.star_level2.setBackgroundResource(R.drawable.nostar);
				viewHolder.star_level3.setBackgroundResource(R.drawable.nostar);
				viewHolder.star_level4.setBackgroundResource(R.drawable.nostar);
				viewHolder.star_level5.setBackgroundResource(R.drawable.nostar);
			}

			// 设置tag
			if (!"".equals(hotel.getPicUrl()) && hotel.getPicUrl() != null) {
				// Spaces are stripped and the URL becomes the icon's tag, so the load callback can
				// find this ImageView with findViewWithTag. If the row is recycled for another
				// hotel first, its tag changes and the late image is not applied there.
				String url = hotel.getPicUrl().replace(" ", "");
				viewHolder.icon.setTag(url);
				Bitmap bitmap = AsyncImageLoader.loadHotelDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) mLvHotel.findViewWithTag(imageUrl);
						if (imageDrawable != null && imageViewByTag != null) {
							imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						}
					}
				});
				// When no bitmap comes back right away, the default image stays until the callback
				// sets the loaded one.
				if (bitmap == null) {
					viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
				} else {
					viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			} else {
				// Clearing the tag keeps a pending callback for an older URL from matching this
				// reused row.
				viewHolder.icon.setTag(null);
				viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView distance;
			TextView area;
			TextView price;
			TextView price_text;
			ImageView star_level1;
			ImageView star_level2;
			ImageView star_level3;
			ImageView star_level4;
			ImageView star_level5;
		}
	}

	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.next_page) {
				// Requests the next page only while pageNum does not exceed totalPageNum; setUi
				// already removes the footer once pageNum reaches it.
				if (pageNum.intValue() <= totalPageNum.intValue()) {
					searchReqonseHotel();
				}
			} else {
				v.getId();
			}

		}
	}

}
