/*
 * Binds a list of flight order beans to rows of the layout id passed to the constructor. Each row
 * shows the flight name and number, route, date, time span, amount and state. The adapter keeps
 * the list by reference. changeData swaps in a new list and refreshes every view that uses this
 * adapter.
 */
package com.vallanor.impay.flight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;

public class FlightInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	private int layout;

	class ViewHolder {
		TextView trainNo;
		TextView trainTpye;
		TextView trainDuration;
		TextView trainPrice;
		TextView trainDepartTime ;
		TextView trainState;
	}

	/**
	 * Replaced outright by the constructor and by setTrainInfos. getCount, getItem and getView all
	 * read it, so it must not be null.
	 */
	ArrayList<FlightOrderList.FlightOrderListBean> trainInfos = new ArrayList<FlightOrderList.FlightOrderListBean>();

	// 会发生变化的值
	public void changeData(ArrayList<FlightOrderList.FlightOrderListBean> trainInfos) {
		setTrainInfos(trainInfos);
		this.notifyDataSetChanged();
	}

	// 构造函数
	public FlightInfoAdapter(Context context,
			ArrayList<FlightOrderList.FlightOrderListBean> trainInfo, int itemId) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.trainInfos = trainInfo;
		this.layout = itemId;
	}

	/**
	 * @param elementList
	 *            the elementList to set
	 */
	public void setTrainInfos(ArrayList<FlightOrderList.FlightOrderListBean> elementList) {
		// Only swaps the reference. The caller must call notifyDataSetChanged afterwards, as
		// changeData does.
		this.trainInfos = elementList;
	}

	@Override
	public int getCount() {
		return trainInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return trainInfos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids come from the bean's hashCode, so they stay stable only as long as that hashCode
		// does.
		return trainInfos.get(arg0).hashCode();
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {

		// Each call inflates a new row and looks up its views. The passed convertView is
		// overwritten, and the holder is not stored on the view.
		ViewHolder viewHolder = new ViewHolder();
		convertView = inflater.inflate(layout, null);

		viewHolder.trainNo = (TextView) convertView.findViewById(R.id.tv_train_no);
		viewHolder.trainTpye = (TextView) convertView
				.findViewById(R.id.tv_train_addr);
		viewHolder.trainDuration = (TextView) convertView
				.findViewById(R.id.tv_train_date);
		viewHolder.trainDepartTime = (TextView) convertView
				.findViewById(R.id.tv_train_time);
		viewHolder.trainPrice = (TextView) convertView
				.findViewById(R.id.tv_train_price);
		viewHolder.trainState = (TextView) convertView
				.findViewById(R.id.tv_train_state);
		FlightOrderList.FlightOrderListBean train = trainInfos.get(postion);
		// The text before the dash comes from FlightQryInfo.getFlihtName applied to the flight
		// number, followed by the number itself.
		viewHolder.trainNo.setText(FlightQryInfo.getFlihtName(train.getFLIGHT()) +"-"+train.getFLIGHT());
		viewHolder.trainTpye.setText(train.getDEP() +"-"+train.getARR());
		viewHolder.trainDuration.setText(train.getGO_DATE());
		// The amount is shown after a yuan sign exactly as stored, with no formatting.
		viewHolder.trainPrice.setText("￥"+train.getAMOUNT());
		viewHolder.trainState.setText(train.getSTATE());
		
		viewHolder.trainDepartTime.setText(String.valueOf(train.getGO_TIME())+"-"+train.getTO_TIME());
		return convertView;
	}

}
