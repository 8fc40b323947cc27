/*
 * Adapter that stores a merchant list, a coupon, a context and a click listener from its
 * constructor but binds none of them. It reports one row, returns null as the item and 0 as the
 * id, and getView hands back the recycled view it receives unchanged.
 */
package com.melrefen.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrefen.entity.Coupon;
import com.melrefen.entity.Merchant;

import java.util.List;

/**
 * 優惠券詳情適配器
 * 
 */
public class CouponDetailsListViewAdapter extends BaseAdapter {
	private List<Merchant> list;
	private Coupon coupon;
	private Context context;
	private LayoutInflater inflater;
	private ImageView imageArrow;
	private View.OnClickListener mocl;

	public CouponDetailsListViewAdapter(Context context, List<Merchant> list,
			Coupon coupon, View.OnClickListener mocl) {
		this.list = list;
		this.coupon = coupon;
		this.context = context;
		this.mocl = mocl;
		// The inflater comes from the context's layout inflater system service, so the context
		// must be usable when the adapter is built.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 定义ViewHolder
	private final class ListViewHolder {
		public TextView couponTitle;
		public TextView couponDetail;
		public TextView remaining;
		public TextView statement;
		public TextView site;
		public ImageView couponImage;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

}
