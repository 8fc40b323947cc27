/*
 * Shows the detail screen for one tourism service passed in the launching Intent: its name, a list
 * of label and content rows, an image gallery and, for the golf type, a price. onCreate reads the
 * business type, PayInfo and CommonService extras, then fills the rows through initDetailListView
 * and the gallery through setImageInfo. Both of those read the commonService field, so they run
 * only after it is set and found non-null. The business type picks the row labels and the page
 * title through getAddressLabel and getDetailLabel. The order button opens a golf order screen or
 * a guarantee screen for a result, and a result code of 128 from either is passed back up before
 * this screen finishes.
 */
package com.vallanor.impay.tourism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.base.UnclickableAdapter;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.hotel.Image;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 旅游服务详细页面
 * 
 * 
 */
public class CommonServiceDetailActivity extends Activity {
	/**
	 * 服务名称
	 */
	private TextView mTvCommonSrvName;
	/**
	 * 详细信息的List
	 */
	private ListView mLvCommonSrvDetail;
	/**
	 * 预订按钮
	 */
	private Button mBtnOrder;
	/**
	 * 事件监听器
	 */
	private ButtonOnClickListener listener_btn = null;
	/**
	 * 标题
	 */
	private TextView mTvTitle;
	/**
	 * 业务类型
	 */
	private String businessType;
	/**
	 * listView 适配器
	 */
	private SimpleAdapter listItemAdapter;
	/**
	 * 详细内容格式化List
	 */
	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>();
	/**
	 * 图片切换gallery
	 */
	private Gallery switcher;
	/**
	 * 价格
	 */
	private TextView mTvPrice;
	/**
	 * 支付信息
	 */
	private PayInfo payInfo;

	/**
	 * 旅游服务
	 */
	private CommonService commonService;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen returning 128 makes this screen return the same code and close, so that
		// code passes back through each screen in the chain started with startActivityForResult;
		// any other code leaves this screen open.
		if (resultCode == 128) {
			setResult(128);
			finish();
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_service_detail);

		// Stores this activity in a shared static field; onResume sets it again so it points here
		// whenever this screen comes back to the front.
		BaseActivity.acticityContext = this;
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Vertical gradient from white at y=0 to light gray at y=20, clamped beyond that, painted
		// into the title text.
		Shader mShader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(mShader);
		// This text is replaced at the end of onCreate by the label from getTitle.
		tv_title.setText(R.string.title_place_detail);
		
		// getExtras() is used directly, so the launching Intent has to carry extras; this type
		// string drives the labels, the title, the golf price row and the order target.
		businessType = getIntent().getExtras().getString(Constants.KEY_BUSINESS_TYPE);

		listener_btn = new ButtonOnClickListener();

		// 预定按钮
		mBtnOrder = (Button) this.findViewById(R.id.btn_add);
		mBtnOrder.setText(R.string.button_order);
		mBtnOrder.setOnClickListener(listener_btn);

		// 服务名称
		mTvCommonSrvName = (TextView) this.findViewById(R.id.tvcs_name);

		// 服务详细内容
		mLvCommonSrvDetail = (ListView) this.findViewById(R.id.lv_cs_detail);

		// 价格
		mTvPrice = (TextView) this.findViewById(R.id.tvcs_price);
		// Hidden by default and made visible only for golf services below.
		mTvPrice.setVisibility(View.GONE);

		// 图片切换gallery
		switcher = (Gallery) this.findViewById(R.id.switcher);

		// 列表不可点击
		mLvCommonSrvDetail.setClickable(false);

		// 开启快速滚动
		mLvCommonSrvDetail.setFastScrollEnabled(true);

		// 获取支付信息
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");

		// 获取旅游服务信息
		commonService = (CommonService) getIntent().getSerializableExtra("commonService");

		// Without a service the name, detail rows and gallery stay unfilled and only the title is
		// set.
		if (commonService != null) {

			// Checks the type stored on the service itself, while the detail rows and the order
			// button check the type from the Intent.
			if (commonService.getBusinessType().equals(Constants.TYPE_GLOF)) {
				String price = MoneyEncoder.decodeFormat(commonService.getNowPrice());
				mTvPrice.setVisibility(View.VISIBLE);
				// Drops the last three characters of the formatted amount and all commas; for a
				// formatted string such as "1,280.00" this shows "1280".
				mTvPrice.setText(price.substring(0, price.length() - 3).replace(",", ""));
			}

			mTvCommonSrvName.setText(commonService.getPlaceName());
			initDetailListView();
			setImageInfo();
		}

		mTvTitle = (TextView) this.findViewById(R.id.tv_title);
		// For a type that getDetailLabel does not match, the title is an empty string.
		mTvTitle.setText(getTitle(businessType));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		// 释放按钮点击事件监听器
		listener_btn = null;

		// 释放Map集合对象
		if ((detailMapList != null) && (!detailMapList.isEmpty())) {
			detailMapList.clear();
		}
		super.onDestroy();
	}

	/**
	 * 设置listView
	 */
	private void initDetailListView() {

		// Clearing first means a repeated call rebuilds the rows instead of appending duplicates.
		if (detailMapList != null) {
			detailMapList.clear();
		}
		// Rows are added in the order address, golf price, intro; an empty address or intro adds
		// no row, while golf always gets the price row.
		if (StringUtil.isNotEmpty(commonService.getAddress())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cs_detail_title", getAddressLabel(businessType));
			map.put("cs_detail_content", commonService.getAddress());
			detailMapList.add(map);
		}
		
		if (Constants.TYPE_GLOF.equals(businessType)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cs_detail_title", getResources().getString(R.string.title_place_price));
			map.put("cs_detail_content", getPrice());
			detailMapList.add(map);
		}
		
		if (StringUtil.isNotEmpty(commonService.getIntro())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cs_detail_title", getDetailLabel(businessType));
			map.put("cs_detail_content", commonService.getIntro());
			detailMapList.add(map);
		}

		// With no rows the list is hidden and no adapter is set.
		if ((detailMapList == null) || (detailMapList.size() == 0)) {
			mLvCommonSrvDetail.setVisibility(View.GONE);
			return;
		}
		mLvCommonSrvDetail.setVisibility(View.VISIBLE);
		// Binds the title key to hotel_detail_title and the content key to hotel_detail_content in
		// each list_items_details row.
		listItemAdapter = new UnclickableAdapter(this, detailMapList, R.layout.list_items_details, new String[] {
				"cs_detail_title", "cs_detail_content" }, new int[] { R.id.hotel_detail_title,
				R.id.hotel_detail_content });
		mLvCommonSrvDetail.setAdapter(listItemAdapter);
	}

	/**
	 * 设置图片信息
	 */
	private void setImageInfo() {

		if (commonService.getMidImages() != null) {
			int pic_count_int = commonService.getMidImages().size();
			String pic_count = "图片(" + String.valueOf(pic_count_int) + ")";
		}
		// The image list may be null here; ImageAdapter.getCount then reports zero items.
		switcher.setAdapter(new ImageAdapter(CommonServiceDetailActivity.this, commonService.getMidImages()));
	}

	/**
	 * 根据业务类型取地址标签
	 */
	private String getAddressLabel(String businessType) {

		String label = "";

		Resources res = getResources();

		// Car hire and any unmatched type keep the empty label.
		if (Constants.TYPE_GLOF.equals(businessType)) {
			label = res.getString(R.string.title_place_address);
		} else if (Constants.TYPE_CAR_HIRE.equals(businessType)) {

		} else if (Constants.TYPE_YACHT.equals(businessType)) {
			label = res.getString(R.string.title_yacht_address);
		} else if (Constants.TYPE_BUSINESS_FLIGHT.equals(businessType)) {
			label = res.getString(R.string.title_business_flight_address);
		} else if (Constants.TYPE_HELICOPTER.equals(businessType)) {
			label = res.getString(R.string.title_helicopter_address);
		}

		return label;
	}

	/**
	 * 根据业务类型取详情标签
	 */
	private String getDetailLabel(String businessType) {

		String label = "";

		Resources res = getResources();

		if (Constants.TYPE_GLOF.equals(businessType)) {
			label = res.getString(R.string.title_place_detail);
		} else if (Constants.TYPE_CAR_HIRE.equals(businessType)) {
			label = res.getString(R.string.title_car_hire_detail);
		} else if (Constants.TYPE_YACHT.equals(businessType)) {
			label = res.getString(R.string.title_yacht_detail);
		} else if (Constants.TYPE_BUSINESS_FLIGHT.equals(businessType)) {
			label = res.getString(R.string.title_business_flight_detail);
		} else if (Constants.TYPE_HELICOPTER.equals(businessType)) {
			label = res.getString(R.string.title_helicopter_detail);
		}

		return label;
	}

	/**
	 * 页面标题，与详情标签相同
	 */
	private String getTitle(String businessType) {

		String title = "";

		// The page title always equals the detail label for the same type.
		title = getDetailLabel(businessType);

		return title;
	}

	/**
	 *	高尔夫服务的价格
	 */
	private String getPrice() {

		
		// Builds two blocks, "normal label  amount(info)" then "weekend label  amount(info)",
		// trimming each amount the same way onCreate trims the golf price.
		String normalPriceStr = MoneyEncoder.decodeFormat(commonService.getNormalPrice());
		String weekenPriceStr = MoneyEncoder.decodeFormat(commonService.getWeekendPrice());
		
		String priceDes = getResources().getString(R.string.title_place_normal_price);
		priceDes += "  " +normalPriceStr.substring(0, normalPriceStr.length() - 3).replace(",", "");
		// The blank line separates the normal block from the weekend block.
		priceDes += "(" + commonService.getNormalPriceInfo() + ")" + "\n\n";
		priceDes += getResources().getString(R.string.title_place_weekend_price);
		priceDes += "  " + weekenPriceStr.substring(0, weekenPriceStr.length() - 3).replace(",", "");
		priceDes += "(" + commonService.getWeekendPriceInfo() + ")" ;
		
		return priceDes;
	}

	/**
	 * Golf orders get the whole service and the PayInfo, while every other type gets only the
	 * phone number and the type; both use request code 0, and onActivityResult checks only the
	 * result code.
	 */
	public class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_add:
				if (Constants.TYPE_GLOF.equals(businessType)) {
					intent = new Intent(CommonServiceDetailActivity.this, GolfOrderActivity.class);
					intent.putExtra("commonService", commonService);
					intent.putExtra("payInfo", payInfo);
					startActivityForResult(intent, 0);
				} else {
					intent = new Intent(CommonServiceDetailActivity.this, CommonSrvGuaranteeActivity.class);
					intent.putExtra("tel", commonService.getPhone());
					intent.putExtra(Constants.KEY_BUSINESS_TYPE, businessType);
					startActivityForResult(intent, 0);
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		BaseActivity.acticityContext = this;
		super.onResume();
	};

	/**
	 * Feeds the gallery one view per Image, loading each bitmap through AsyncImageLoader and
	 * showing a progress bar until it arrives.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list gives zero items, so getView never indexes it.
			return arrayList == null ? 0 : arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Image at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the child views only for a new row; a recycled view reuses its
			// ViewHolder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.image_detail2, null);
				holder.imageView = (TextView) convertView.findViewById(R.id.image);
				holder.image_lay = convertView.findViewById(R.id.image_lay);
				holder.progressBar = convertView.findViewById(R.id.progressBar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Image image = arrayList.get(position);
			String filePath = image.getPath();
			// Tags the view with the path it was last bound to.
			holder.imageView.setTag(filePath);
			// A non-null return is treated as an image already available; otherwise the callback
			// sets the background and hides the progress bar when the bitmap arrives.
			Bitmap cacheImage = AsyncImageLoader.loadDrawable(filePath, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						Drawable drawable = new BitmapDrawable(imageDrawable);
						holder.imageView.setBackgroundDrawable(drawable);
						holder.image_lay.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.GONE);
					}
				}
			});

			// Shows the available image at once, or hides the image layout and shows the progress
			// bar while loading.
			if (cacheImage != null) {
				Drawable drawable = new BitmapDrawable(cacheImage);
				holder.imageView.setBackgroundDrawable(drawable);
				holder.image_lay.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.image_lay.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private Context mContext;
		int mGalleryItemBackground;
		ArrayList<Image> arrayList;
		LayoutInflater inflater;

		public ImageAdapter(Activity context, ArrayList<Image> arrayList) {
			this.mContext = context;
			inflater = context.getLayoutInflater();
			this.arrayList = arrayList;
		}

		class ViewHolder {
			TextView imageView;
			View image_lay;
			View progressBar;
		}
	}

}
