/*
 * Binds a merchant list to rows of the coupon_merchant_item layout, showing place, a shortened
 * address, phone and distance from a position fixed at construction. The distance comes from
 * Distance.gps2m between the stored coordinates and each merchant's ca_y/ca_x.
 */
package com.melrefen.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.entity.Merchant;
import com.melrefen.map.Distance;

import java.util.List;

/**
 * 商户列表适配器
 */
@SuppressWarnings("unused")
public class MerchantListViewAdapter extends BaseAdapter {

	private Context context; // 上下文对象

	private List<Merchant> items; // 商户数据列表

	/**
	 * Device coordinates; Double.MIN_VALUE in either one blanks the distance column.
	 */
	private double latitude;
	private double longitude;

	private LayoutInflater inflater; // 视图容器

	public MerchantListViewAdapter(Context context, List<Merchant> items,
			double latitude, double longitude) {
		this.items = items;
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// items must not be null, because size() is called on it directly.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, not merchant ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, but every text field is rewritten below, so no
		// stale text carries over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.coupon_merchant_item, null);
		}

		ListViewHolder holder = new ListViewHolder();

		Merchant merchant = items.get(position);

		holder.ca_place = (TextView) convertView.findViewById(R.id.ca_place);
		holder.ca_place.setText(merchant.getCa_place());

		holder.ca_address = (TextView) convertView.findViewById(R.id.ca_address);
		// Addresses over 22 characters are cut to 18 plus "...": a 30-character address shows its
		// first 18, while one of exactly 22 shows in full. getCa_address must not return null.
		if (merchant.getCa_address().length() > 22) {
			holder.ca_address.setText(context.getString(R.string.coupon_address)
					+ merchant.getCa_address().substring(0, 18) + "...");
		} else {
			holder.ca_address.setText(context.getString(R.string.coupon_address)
					+ merchant.getCa_address());
		}

		holder.ca_tel = (TextView) convertView.findViewById(R.id.ca_tel);
		if (merchant.getCa_tel() != null && !"".equals(merchant.getCa_tel())) {
			holder.ca_tel.setText(context.getString(R.string.coupon_tel)
					+ merchant.getCa_tel());
		} else {
			holder.ca_tel.setText("");
		}
		holder.km = (TextView) convertView.findViewById(R.id.km);
		if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
			holder.km.setText("");
		} else {
			double distance = Distance.gps2m(latitude, longitude,
					merchant.getCa_y(), merchant.getCa_x());
			// Values above 50 get a capped label: 73.4 shows the outpace text, "50" and the unit,
			// while 12.5 shows "12.5" and the unit.
			if (distance > 50) {
				holder.km.setText(context.getText(R.string.coupon_outpace) + "50"
						+ context.getString(R.string.coupon_km));
			} else {
				holder.km.setText(distance + context.getString(R.string.coupon_km));
			}
		}

		return convertView;
	}

	public List<Merchant> getItems() {
		return items;
	}

	/**
	 * Holds the views looked up in one getView call; it is not attached to the row, so the views
	 * are found again on each call.
	 */
	private final class ListViewHolder {
		public TextView ca_address;
		public TextView ca_place;
		public TextView ca_tel;
		public TextView km;
	}
}
