/*
 * Lists the coupons passed in under "coupon", titled with the first coupon's place, and opens the
 * details screen for a tapped row. onCreate reads "city", "merchants" and "coupon" from the intent
 * extras and hands the coupon list to the inner adapter, which draws each row with an icon, a
 * title and a use count. The click listener indexes that same list by position. It wraps the
 * chosen coupon in a one-element list and forwards it, with the unchanged merchant list and the
 * city, to CouponDetailsActivity.
 */
package com.melrefen.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.entity.Coupon;
import com.melrefen.entity.Merchant;
import com.melrefen.service.CouponListService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponsListActivity extends ListActivity implements AbsListView.OnScrollListener {
	private CouponsListViewAdapter adapter;// 适配器
	private TextView title;
	private String vCoupons ="";
	
	private List<Merchant> list;
	private CouponListService couponListService;
	List<Coupon> lc;
	String city = "";
	private ListView listView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_result);
		title = (TextView) this.findViewById(R.id.tv_title);
		list = null;
		lc = null;
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		list = (List<Merchant>) intent.getExtras().getSerializable("merchants");
		lc = (List<Coupon>) intent.getExtras().getSerializable("coupon");
		// The coupon list must hold at least one element, since its first entry supplies the
		// screen title.
		Coupon coupon = lc.get(0);
		title.setText(coupon.getDis_place());
		
		listView = getListView();
		listView.setOnItemClickListener(new ItemClickListener());
		adapter = new CouponsListViewAdapter(this, lc, listView);
		setListAdapter(adapter);
	}

	// 创建适配器
	class CouponsListViewAdapter extends BaseAdapter {
		private List<Coupon> items;
		private Context context;
		private LayoutInflater inflater;
		private View viewImage;
		
		public CouponsListViewAdapter(Context context, List<Coupon> items, ListView listView) {
			this.items = items;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.viewImage = listView;
		}

		// 定义ViewHolder
		class ListViewHolder {
			public ImageView imageViewIcon;
			public TextView couponName;
			public ImageView imgSplit;
			public TextView branch;
			public TextView couponInfo;
			public TextView useInfo;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when convertView is null; otherwise the recycled view is
			// reused. The holder is rebuilt on each call and is not kept on the view, so every
			// findViewById lookup runs again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coupon_result_item, null);
			}
			ListViewHolder viewHolder = new ListViewHolder();
			viewHolder.imageViewIcon = (ImageView)convertView.findViewById(R.id.image_item_1);
			Coupon coupon = items.get(position);
			
			// The icon is reset to the default picture first, and only loaded when the image URL
			// is non-empty and non-null.
			viewHolder.imageViewIcon.setTag(null);
			viewHolder.imageViewIcon.setBackgroundResource(R.drawable.defaultuser);
			if(!"".equals(coupon.getDis_imgsrc100())&& coupon.getDis_imgsrc100()!= null){
				// Spaces are stripped from the URL, so "a b.png" becomes "ab.png", and that result
				// serves as both the view's tag and the load key.
				String url = coupon.getDis_imgsrc100().replace(" ", "");
				viewHolder.imageViewIcon.setTag(url);
				Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {// 回调
						// The callback finds the row by tag in the activity's list view. A bitmap
						// that arrives after its row was recycled for another URL finds no match
						// and is not applied.
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageDrawable != null && imageViewByTag != null) {
							imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						}
					}
				});
				// A bitmap returned right away is shown at once; a null return keeps the default
				// picture until the callback fires.
				if (bitmap == null) {
					viewHolder.imageViewIcon.setBackgroundResource(R.drawable.defaultuser);
				} else {
					viewHolder.imageViewIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
					
			}
			
			
			viewHolder.couponName = (TextView)convertView.findViewById(R.id.text_item_1);
			
			viewHolder.couponName.setText(coupon.getDis_title());

			viewHolder.useInfo = (TextView)convertView.findViewById(R.id.text_item_4);
			// The use line is the click count followed by the coupon_use string, so 12 clicks give
			// "12" plus that text.
			viewHolder.useInfo.setText(coupon.getDis_clicks()+context.getString(R.string.coupon_use));
			return convertView;
		}}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
	}
	
	// 点击触发某项
	private final class ItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			ListView listView=(ListView)parent;
			Intent intent = new Intent(CouponsListActivity.this, CouponDetailsActivity.class);
			// Positions index the same list the adapter draws, so row N always opens coupon N.
			Coupon coupon = lc.get(position);
			List<Coupon> couponList = new ArrayList<Coupon>();
			couponList.add(coupon);
			intent.putExtra("city",city);
			Bundle bundle = new Bundle();
			bundle.putSerializable("coupon", (Serializable) couponList);
			bundle.putSerializable("merchants", (Serializable) list);
			intent.putExtras(bundle);
			
			startActivity(intent);

		}
	}


	
}
