/*
 * Feeds a list of TrainInfo records to an Android list widget and builds one row per train from
 * the given item layout. The constructor and changeData both replace the backing list, and
 * changeData also calls notifyDataSetChanged so the widget redraws. getView fills each row with
 * the train number, a type label chosen by the number's first letter, the trimmed duration, the
 * lowest seat price and the buttons for bookable seat classes. isEnabled makes a row selectable
 * only when at least one of its seats is bookable.
 */
package com.vallanor.impay.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;

public class TrainInfoAdapter extends BaseAdapter {
	/**
	 * Holds the row's child views; getView creates and fills a new one for each row it builds.
	 */
	class ViewHolder {
		TextView trainDepartTime;
		TextView trainArrTime;
		TextView trainDepartCity;
		TextView trainArrCity;
		TextView trainNo;
		TextView trainTpye;
		TextView trainDuration;
		ImageView trainTicketNo;
		TextView trainPrice;
		Button trainSeatBusiness;
		Button trainSeatF;
		Button trainSeatS;
		Button trainSeatSleeper;
	}
	
	/**
	 * 上下文对象
	 */
	private Context context;
	
	/**
	 * 车次集合
	 */
	ArrayList<TrainInfo> trainInfos = new ArrayList<TrainInfo>();
	
	/**
	 * LayoutInflater对象
	 */
	private LayoutInflater inflater;
	
	/**
	 * 列表项
	 */
	private int layout;
	/**
	 * 构造方法
	 * @param context 上下文对象
	 * @param trainInfo 车次集合
	 * @param layout 列表项
	 */
	public TrainInfoAdapter(Context context, ArrayList<TrainInfo> trainInfo, int layout){
		// The inflater comes from the constructor's context, and getView uses it to inflate the
		// layout resource id stored below.
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The list is kept by reference, so changes the caller makes to it appear here once
		// notifyDataSetChanged is called.
		this.trainInfos = trainInfo;
		this.layout = layout;
	}
	
	/**
	 * Swaps in a new train list and tells the attached widget to query getCount and getView again;
	 * calling setTrainInfos alone would not trigger a redraw.
	 */
	public void changeData(ArrayList<TrainInfo> trainInfo){
		setTrainInfos(trainInfo);
		notifyDataSetChanged();
	}
	
	/**
	 * 设置车次集合
	 * @param trainInfos 车次集合
	 */
	public void setTrainInfos(ArrayList<TrainInfo> trainInfos) {
		this.trainInfos = trainInfos;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return trainInfos.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return trainInfos.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Row ids come from the TrainInfo's hashCode, so they depend on how that class defines
		// hashCode.
		return trainInfos.get(position).hashCode();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		// The layout is inflated without a parent, so each call returns a new row view.
		View convert = inflater.inflate(layout, null);
		viewHolder.trainNo = (TextView) convert.findViewById(R.id.tv_train_no);
		viewHolder.trainTpye = (TextView) convert.findViewById(R.id.tv_train_tpye);
		viewHolder.trainDuration = (TextView) convert.findViewById(R.id.tv_train_duration);
		viewHolder.trainPrice = (TextView) convert.findViewById(R.id.tv_train_price);
		viewHolder.trainDepartTime = (TextView) convert.findViewById(R.id.tv_departure_time);
		viewHolder.trainArrTime = (TextView) convert.findViewById(R.id.tv_arrival_time);
		viewHolder.trainDepartCity = (TextView) convert.findViewById(R.id.tv_departure_city);
		viewHolder.trainArrCity = (TextView) convert.findViewById(R.id.tv_arrival_city);
		viewHolder.trainTicketNo = (ImageView) convert.findViewById(R.id.iv_train_no_ticket);
		viewHolder.trainSeatBusiness = (Button) convert.findViewById(R.id.iv_train_business);
		viewHolder.trainSeatF = (Button) convert.findViewById(R.id.iv_train_first);
		viewHolder.trainSeatS = (Button) convert.findViewById(R.id.iv_train_second);
		viewHolder.trainSeatSleeper = (Button) convert.findViewById(R.id.iv_train_sleeper);
		
		TrainInfo trainInfo = trainInfos.get(position);
		viewHolder.trainNo.setText(trainInfo.getTrainNo());
		// The first character of the train number picks the label: "G123" gives "G" and the first
		// label, "D" gives the second, and any other letter leaves the type text as the layout
		// defines it. An empty train number makes substring throw.
		String type = viewHolder.trainNo.getText().toString().substring(0, 1);
		if(type.equals("G")){
			viewHolder.trainTpye.setText("(高铁)");
		}else if(type.equals("D")){
			viewHolder.trainTpye.setText("(动车)");
		}
		// Shows the duration string without its final character, so a five-character value keeps
		// its first four.
		viewHolder.trainDuration.setText(trainInfo.getFullTime().substring(0, trainInfo.getFullTime().length()-1));
		ArrayList<SeatInfo> seatInfos = trainInfo.getSeats();
		// Starts above any expected price so the first seat's price replaces it; a train with no
		// seats shows this starting value.
		int pricemini = 999999;
		for(int i = 0; i < seatInfos.size(); i++){
			SeatInfo seatInfo = seatInfos.get(i);
			//有无票
			if(seatInfo.getReserve().equals("1")){
				viewHolder.trainTicketNo.setVisibility(View.GONE);
			}
			// Keeps only the part before the decimal point, so "125.5" becomes "125" and then 125;
			// a price with no "." makes indexOf return -1 and substring throw.
			String price = seatInfo.getPrice().substring(0, seatInfo.getPrice().indexOf("."));
			//最低价
			int pricei = Integer.parseInt(price);
			if(pricei < pricemini){
				pricemini = pricei;
			}
			//车次座位类型判断
			if((seatInfo.getName().contains("特等座") ||seatInfo.getName().contains("商务座")) && seatInfo.getReserve().equals("1")){
				viewHolder.trainSeatBusiness.setEnabled(true);
			}else if(seatInfo.getName().contains("一等") && seatInfo.getReserve().equals("1")){
				viewHolder.trainSeatF.setEnabled(true);
				
			}else if(seatInfo.getName().contains("二等") && seatInfo.getReserve().equals("1")){
				viewHolder.trainSeatS.setEnabled(true);
			}else if(seatInfo.getName().contains("卧") && seatInfo.getReserve().equals("1")){
				viewHolder.trainSeatSleeper.setEnabled(true);
			}
		}
		// The price label is the smallest integer price across all seats, whether bookable or not.
		viewHolder.trainPrice.setText("￥"+pricemini);
		viewHolder.trainDepartTime.setText(trainInfo.getGoTime());
		viewHolder.trainArrTime.setText(trainInfo.getToTime());
		viewHolder.trainDepartCity.setText(trainInfo.getDepStation());
		viewHolder.trainArrCity.setText(trainInfo.getArrStation());
		return convert;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// A row is selectable only if some seat's reserve flag is "1", and then BaseAdapter's
		// default decides; a train with no seats is never selectable.
		TrainInfo trainInfo = trainInfos.get(position);
		ArrayList<SeatInfo> seatInfos = trainInfo.getSeats();
		for(int i = 0; i < seatInfos.size(); i++){
			SeatInfo seatInfo = seatInfos.get(i);
			if(seatInfo.getReserve().equals("1")){
				return super.isEnabled(position);
			}
		}
		
		return false;
	}

}
