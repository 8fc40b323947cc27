/*
 * Fills a list with seat rows from a SeatInfo list, recycling row views through a ViewHolder kept
 * in each view's tag. Rows whose reserve flag is "1" show name, fixed count text, a price with a
 * zero fraction dropped, and a checkbox set from the state flag; changeData swaps the list and
 * refreshes the view.
 */
package com.vallanor.impay.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;

public class TrianSeatAdapter extends BaseAdapter {
	
	/**
	 * 座位信息
	 */
	private ArrayList<SeatInfo> seatInfos = new ArrayList<SeatInfo>();
	/**
	 * 填充座位信息的View对象
	 */
	private LayoutInflater inflater;

	/**
	 * Layout resource id inflated for each new row.
	 */
	private int item;
	
	public TrianSeatAdapter(Context context, ArrayList<SeatInfo> seatInfo, int item)
	{
		this.inflater = LayoutInflater.from(context);
		this.seatInfos = seatInfo;
		this.item = item;
	}
	
	/*改变ListView中的数据项并调整UI*/
	public void changeData(ArrayList<SeatInfo> seatInfo)
	{
		setSeatInfos(seatInfo);
		notifyDataSetChanged();
	}
	
	public void setSeatInfos(ArrayList<SeatInfo> seatInfos) {
		this.seatInfos = seatInfos;
	}

	@Override
	public int getCount() {
		return this.seatInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return seatInfos.get(position);
	}

	/* 获取各项的Id */
	@Override
	public long getItemId(int position) {
		// The id is the seat object's hashCode, not its position.
		return seatInfos.get(position).hashCode();
	}

	private class ViewHolder
	{
		TextView seatName; // 座位名称文本
		TextView seatNum;		// 座位数量
		TextView seatPrice; // 座位价格
		CheckBox seatState;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated and its four child views looked up only when there is no recycled
		// view; otherwise the holder comes from the tag.
		if (convertView == null)
		{
			/*初始化ViewHolder，填充座位信息列表Item布局*/
			holder = new ViewHolder();
			convertView = inflater.inflate(item, null);
			holder.seatName = (TextView) convertView.findViewById(R.id.tv_train_seat_name);
			holder.seatNum = (TextView) convertView.findViewById(R.id.tv_train_seat_num);
			holder.seatPrice = (TextView) convertView.findViewById(R.id.tv_train_seat_price);
			holder.seatState = (CheckBox) convertView.findViewById(R.id.tv_train_seat_state);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		SeatInfo seatInfo = seatInfos.get(position);
		int index = 0;
		String price = seatInfo.getPrice();
		// Digits after the dot decide the format: "12.50" keeps "50" and stays "12.50", while
		// "12.0" gives 0 and becomes "12". With no dot, indexOf gives -1, the whole price is
		// parsed and then kept as is.
		String dotPrice = price.substring(price.indexOf(".") + 1, price.length());
		index = Integer.parseInt(dotPrice);
		if (index == 0)
			price = price.substring(0, price.indexOf("."));
		// Rows whose reserve flag is not "1" are left blank.
		if (seatInfo.getReserve().equals("1")) {
			holder.seatName.setText(seatInfo.getName());
			// The count always reads as more than 50 tickets, whatever the seat data holds.
			holder.seatNum.setText("大于50张");
			holder.seatPrice.setText("￥" + price);
			if (seatInfo.getState().equals("1")) {
				holder.seatState.setChecked(true);
			} else
				holder.seatState.setChecked(false);
		} else {
			holder.seatName.setText("");
			holder.seatNum.setText("");
			holder.seatPrice.setText("");
			// Clearing every field matters because the row view may be a recycled one holding an
			// earlier seat's text.
			holder.seatState.setChecked(false);
		}
		return convertView;
	}

}
