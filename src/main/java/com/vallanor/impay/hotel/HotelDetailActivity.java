/*
 * Shows a hotel's details: onCreate reads the "hotel" extra, shows its name and lowest price, then
 * searchResponeDetail starts a "YJHotelPub" request through members inherited from BaseActivity.
 * The reply reaches handleResult, which parses it into hotelDetail and then fills the detail list,
 * the star icons and the picture gallery from it. The order button only works once hotelDetail
 * exists. It forwards the detail, carrying the incoming hotel's stay dates, to HotelRoomActivity.
 * A child result code of 128 is passed up to this screen's caller and this screen closes.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.UnclickableAdapter;
import com.vallanor.impay.protocol.GetHotelDetailResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.widget.MultiListView;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelDetailActivity extends BaseActivity {

	/**
	 * Set only in handleResult from the "YJHotelPub" reply; until then the order button does
	 * nothing.
	 */
	private GetHotelDetailResponseMessage getHotelDetailResponse;

	private Hotel hotel;
	private Hotel hotelDetail;
	private ButtonOnClickListener listener_btn = null;
	/**
	 * Rows for the detail list, each a map with "hotel_detail_title" and "hotel_detail_content"
	 * keys that the adapter binds to two text views.
	 */
	private List<Map<String, Object>> detailMapList;
	private MultiListView mLvHotelDetail;
	private SimpleAdapter listItemAdapter;// 适配器
	private ImageAdapter imageAdapter;// 适配器
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private AlwaysMarqueeTextView mTvHotelName;
	private TextView mTvPrice;
	private Gallery switcher;

	private Thread thread;
	/**
	 * The same list object is handed to ImageAdapter, so it is refilled in place rather than
	 * replaced.
	 */
	private ArrayList<String> hotelUrls;//酒店图片Urls
	private Button mBtnOrder;
	
	private ProgressDialog mProDialog = null;
	private boolean isRunning = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Thread.currentThread().interrupt();
			if (isRunning) {
				if (mProDialog != null && mProDialog.isShowing()) {
					mProDialog.dismiss();
				}

				// Codes 1 and 2 both show the no-response message; other codes only dismiss the
				// dialog.
				switch (msg.what) {
				case 1:
					Toast.makeText(
							HotelDetailActivity.this,
							getResources().getString(
									R.string.msg_error_net_no_response),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(
							HotelDetailActivity.this,
							getResources().getString(
									R.string.msg_error_net_no_response),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}

				isRunning = false;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 128 from a child is returned to this screen's caller and this screen finishes, so
		// any caller treating 128 the same way closes too.
		if(resultCode == 128){
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail);
		BaseActivity.acticityContext = this;
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Shader mShader = null;
		// Vertical gradient from white at the top to light gray at 20 pixels down, clamped below
		// that, painted into the title text.
		mShader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(mShader);
		tv_title.setText(R.string.title_hotel_detail);
		
		initNetwork();
		
		hotelUrls = new ArrayList<String>();
		imageAdapter = new ImageAdapter(this,hotelUrls);
		detailMapList = new ArrayList<Map<String, Object>>();
		listener_btn = new ButtonOnClickListener();
		mBtnOrder = (Button)findViewById(R.id.btn_add);
		mBtnOrder.setText(R.string.button_order);
		mBtnOrder.setOnClickListener(listener_btn);
		
		mTvHotelName = (AlwaysMarqueeTextView)findViewById(R.id.tvh_hotelname);
		star1 = (ImageView)findViewById(R.id.srat1);
		star2 = (ImageView)findViewById(R.id.srat2);
		star3 = (ImageView)findViewById(R.id.srat3);
		star4 = (ImageView)findViewById(R.id.srat4);
		star5 = (ImageView)findViewById(R.id.srat5);
		
		mTvPrice = (TextView)findViewById(R.id.tvh_price);
		mLvHotelDetail = (MultiListView) findViewById(R.id.lv_hotel_detail);
		switcher = (Gallery)findViewById(R.id.switcher);
		switcher.setAdapter(imageAdapter);
		mLvHotelDetail.setClickable(false);
		mLvHotelDetail.setFastScrollEnabled(true);
		
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		if(hotel != null){
			mTvHotelName.setText(hotel.getHotelName());
			String priceStr = hotel.getLowestPrice();
			// A null, empty or literal "null" price switches the button to the consult label and
			// leaves the price text unset; otherwise the price shows as "￥" + price + "起".
			if(priceStr==null||"".equals(priceStr)||"null".equals(priceStr)){
				mBtnOrder.setText(R.string.button_call_to_cansult);
			}else{
				mTvPrice.setText("￥"+hotel.getLowestPrice()+"起");
			}
		}
		// Runs only when a hotel was passed; the reply arrives later in handleResult.
		searchResponeDetail();
	}
	
	private void searchResponeDetail(){
		try{
			if(hotel!=null){
				// The action name is set before the parameters and the start; handleResult checks
				// the same name to choose the reply parser.
				payInfo.setDoAction("YJHotelPub");
				AddHashMap("hotelid", hotel.getHotelId());
				AddHashMap("checkindate", hotel.getIdate());
				AddHashMap("checkoutdate", hotel.getOdate());
				startAction(
						getResources().getString(R.string.msg_wait_to_query), true);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the listener reference and the row maps before the base class tears the screen
		// down.
		listener_btn = null;
		if (detailMapList != null && !detailMapList.isEmpty())
			detailMapList.clear();
		super.onDestroy();
	}
	
	/**
	 * Parses the passed hotel's star code as a double and matches exact values from 0 to 5 in
	 * steps of 0.5; e.g. "3.5" gives three full stars, one half and one empty. A value outside
	 * those steps, such as 2.7 or 6, leaves the icons as they were. A non-numeric code throws
	 * NumberFormatException, which handleResult's catch absorbs.
	 */
	private void initHotelStar() {
		String star = hotel.getStarCode();
		if (star != null && !"".equals(star)) {
			double starCount = Double.valueOf(hotel.getStarCode());
			if (starCount == 0) {
				star1.setBackgroundResource(R.drawable.nostar);
				star2.setBackgroundResource(R.drawable.nostar);
				star3.setBackgroundResource(R.drawable.nostar);
				star4.setBackgroundResource(R.drawable.nostar);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 1) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.nostar);
				star3.setBackgroundResource(R.drawable.nostar);
				star4.setBackgroundResource(R.drawable.nostar);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 1.5) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon_half);
				star3.setBackgroundResource(R.drawable.nostar);
				star4.setBackgroundResource(R.drawable.nostar);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 2) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon);
				star3.setBackgroundResource(R.drawable.nostar);
				star4.setBackgroundResource(R.drawable.nostar);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 2.5) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon);
				star3.setBackgroundResource(R.drawable.star_icon_half);
				star4.setBackgroundResource(R.drawable.nostar);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 3) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon);
				star3.setBackgroundResource(R.drawable.star_icon);
				star4.setBackgroundResource(R.drawable.nostar);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 3.5) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon);
				star3.setBackgroundResource(R.drawable.star_icon);
				star4.setBackgroundResource(R.drawable.star_icon_half);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 4) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon);
				star3.setBackgroundResource(R.drawable.star_icon);
				star4.setBackgroundResource(R.drawable.star_icon);
				star5.setBackgroundResource(R.drawable.nostar);
			}
			if (starCount == 4.5) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon);
				star3.setBackgroundResource(R.drawable.star_icon);
				star4.setBackgroundResource(R.drawable.star_icon);
				star5.setBackgroundResource(R.drawable.star_icon_half);
			}
			if (starCount == 5) {
				star1.setBackgroundResource(R.drawable.star_icon);
				star2.setBackgroundResource(R.drawable.star_icon);
				star3.setBackgroundResource(R.drawable.star_icon);
				star4.setBackgroundResource(R.drawable.star_icon);
				star5.setBackgroundResource(R.drawable.star_icon);
			}
		}
	}

	/**
	 * Rebuilds the rows from hotelDetail in a fixed order (phone, address, features, amenities,
	 * traffic, booking rules, description), skipping empty fields, and hides the list when no row
	 * remains.
	 */
	private void initDetailListView() {
		if (detailMapList != null) {
			detailMapList.clear();
		}

		if (StringUtil.isNotEmpty(hotelDetail.getPhone())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotel_detail_title",getResources().getString(R.string.title_hotel_tel));
			map.put("hotel_detail_content", hotelDetail.getPhone());
			detailMapList.add(map);
		}
		
		if (StringUtil.isNotEmpty(hotelDetail.getAddress())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotel_detail_title",getResources().getString(R.string.title_hotel_address));
			map.put("hotel_detail_content", hotelDetail.getAddress());
			detailMapList.add(map);
		}
		
		if (StringUtil.isNotEmpty(hotelDetail.getFeatureInfo())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotel_detail_title",getResources().getString(R.string.title_hotel_featureInfo));
			map.put("hotel_detail_content", hotelDetail.getFeatureInfo());
			detailMapList.add(map);
		}

		if (StringUtil.isNotEmpty(hotelDetail.getGeneralAmenities())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotel_detail_title",getResources().getString(R.string.title_hotel_room_equipment));
			map.put("hotel_detail_content", hotelDetail.getGeneralAmenities());
			detailMapList.add(map);
		}

		if (StringUtil.isNotEmpty(hotelDetail.getTrafficAndAroundInformations())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotel_detail_title",getResources().getString(R.string.title_hotel_traffic));
			map.put("hotel_detail_content", hotelDetail.getTrafficAndAroundInformations());
			detailMapList.add(map);
		}

		if (StringUtil.isNotEmpty(hotelDetail.getBookingRuleDesc())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotel_detail_title",getResources().getString(R.string.title_hotel_RuleDesc));
			map.put("hotel_detail_content", hotelDetail.getBookingRuleDesc());
			detailMapList.add(map);
		}
		
		if (StringUtil.isNotEmpty(hotelDetail.getExtendDespField())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hotel_detail_title",getResources().getString(R.string.title_hotel_desp));
			map.put("hotel_detail_content", hotelDetail.getExtendDespField());
			detailMapList.add(map);
		}
		if(detailMapList==null||detailMapList.size()==0){
			 mLvHotelDetail.setVisibility(View.GONE);
		 }else{
			 mLvHotelDetail.setVisibility(View.VISIBLE);
			// A new adapter is made on every call, bound to the freshly filled row list.
			listItemAdapter = new UnclickableAdapter(this, detailMapList,
					R.layout.list_items_details, new String[] { "hotel_detail_title",
							"hotel_detail_content" }, new int[] { R.id.hotel_detail_title,
							R.id.hotel_detail_content });
			mLvHotelDetail.setAdapter(listItemAdapter);
		 }
		


	}
	
	/**
	 * Copies the reply's picture URLs into the list the gallery adapter already holds, then tells
	 * the gallery to redraw; a null URL list leaves the previous pictures in place.
	 */
	private void setImageInfo(){
		if(hotelDetail.getPicUrls()!=null){
			hotelDetail.getPicUrls().size();
			hotelUrls.clear();
			hotelUrls.addAll(hotelDetail.getPicUrls());
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		BaseActivity.acticityContext = this;
		super.onResume();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only the "YJHotelPub" reply is handled; a parse failure is printed and the screen keeps
		// the data from the intent.
		if (payInfo.getDoAction().equals("YJHotelPub")) {
			if(xmlData.getJSONData()!=null){
				try {
					getHotelDetailResponse = new  GetHotelDetailResponseMessage();
					getHotelDetailResponse.parseBodyString(xmlData.getJSONData());
					hotelDetail = getHotelDetailResponse.getHotelDetail();
					if(hotelDetail!=null){
						// Runs after hotelDetail is set, because all three fill steps read it.
						initDetailListView();
						initHotelStar();
						setImageInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class ButtonOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == R.id.btn_add && hotelDetail != null) {//预订房间或致电查询
				Intent intent = new Intent(
						HotelDetailActivity.this,
						HotelRoomActivity.class);
				// The detail reply's object is sent on, with the check-in and check-out texts
				// copied from the hotel that opened this screen.
				hotelDetail.setIdate(hotel.getIdate());
				hotelDetail.setOdate(hotel.getOdate());
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotel", hotelDetail);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Gallery adapter over the shared URL list; getItem returns the position, not the URL.
	 */
	public class ImageAdapter extends BaseAdapter { 
	    int mGalleryItemBackground; 
	    private Context mContext; 
	    LayoutInflater inflater;
	    ArrayList<String> arrayList;
	 
	    public ImageAdapter(Activity context,ArrayList<String> arrayList) { 
	        mContext = context; 
	        inflater = context.getLayoutInflater();
	        this.arrayList = arrayList;
	    } 
	 
	    @Override
		public int getCount() {  
	        return arrayList.size(); 
	    } 
	    @Override
		public Object getItem(int position) { 
	        return position; 
	    } 
	    @Override
		public long getItemId(int position) { 
	        return position; 
	    } 
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {    
	        ViewHolder viewHolder;
	        final ViewHolder holder;
			// A recycled view brings its ViewHolder back through the tag, so findViewById runs
			// only when a view is first inflated.
			if(convertView==null){
				viewHolder = new ViewHolder();
				 convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.image_detail, null);
				 
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final String image = arrayList.get(position);
			
			// Tags the image view with the URL it is now showing.
			viewHolder.imageView.setTag(image);
			
			holder = viewHolder;

			// A bitmap returned at once is shown immediately; otherwise the default picture shows.
			// The callback sets a bitmap it receives, or the default picture when it receives
			// null.
			Bitmap bitmap = AsyncImageLoader.loadHotelDrawable(image,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								Drawable drawable = new BitmapDrawable(imageDrawable);
								holder.imageView.setBackgroundDrawable(drawable);
							} else {
								holder.imageView.setBackgroundResource(R.drawable.defaultuser);
							}
						}
					});
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(bitmap);
				viewHolder.imageView.setBackgroundDrawable(drawable);
			} else {
				viewHolder.imageView.setBackgroundResource(R.drawable.defaultuser);
			}
	        return convertView; 
	    } 

		class ViewHolder{
			ImageView imageView;
			
		}
	}

}
