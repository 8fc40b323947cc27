/*
 * Turns the TrainOrderListBean rows into list items. Each getView fills in the train number,
 * price, date, state, stations and times, then colors the row background and state text by which
 * state list the STATE string falls in. changeData swaps the backing list reference and asks the
 * list view to redraw. The activity passes its own growing list both to the constructor and to
 * changeData.
 */
package com.vallanor.impay.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.train.TrainOrderList.TrainOrderListBean;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;

public class TrainOrderListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private int layout;
	/**
	 * These lists are matched with String.contains, so any substring of them counts as a match;
	 * for example "成交" hits the already-ticketed list.
	 */
	private String notYetStates = "新订单、已支付、申请退票";
	private String cancelStates = "已失效、已取消、已退款、已退票";
	private String alreadyStates = "已出票、成交(有退票)、成交";
	
	ArrayList<TrainOrderListBean> orderlistInfos = new ArrayList<TrainOrderListBean>();
	
	public TrainOrderListAdapter(Context context, ArrayList<TrainOrderListBean> orderlistInfo, int itemId) 
	{
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.orderlistInfos = orderlistInfo;
		this.layout = itemId;
	}
	
	public void changeData(ArrayList<TrainOrderListBean> orderlistInfo)
    {
		setTrainInfos(orderlistInfo);
		notifyDataSetChanged();
    }
	
	public void setTrainInfos(ArrayList<TrainOrderListBean> orderlistInfo)
	{
		this.orderlistInfos = orderlistInfo;
	}

	@Override
	public int getCount() 
	{
		// A null list counts as zero rows.
		return orderlistInfos != null ? orderlistInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return orderlistInfos.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id comes from the row object's hashCode, not from its position.
		return orderlistInfos.get(position).hashCode();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder = new ViewHolder();
		
		// Each call inflates a new row and does not use convertView, so the ViewHolder only groups
		// this call's views.
		convertView = inflater.inflate(layout, null);
		viewHolder.list_layout = (RelativeLayout)convertView.findViewById(R.id.train_order_list_layout);
		viewHolder.train_no = (TextView)convertView.findViewById(R.id.tv_train_no);
		viewHolder.train_price = (TextView)convertView.findViewById(R.id.tv_train_price);
		viewHolder.train_date = (TextView)convertView.findViewById(R.id.tv_train_date);
		viewHolder.train_state = (TextView)convertView.findViewById(R.id.tv_train_state);
		viewHolder.train_addr = (TextView)convertView.findViewById(R.id.tv_train_addr);
		viewHolder.train_time = (TextView)convertView.findViewById(R.id.tv_train_time);

		TrainOrderListBean train = orderlistInfos.get(position);
		viewHolder.train_no.setText(train.getTRAIN_NO());
		// The raw AMOUNT string is shown with a yuan sign in front.
		viewHolder.train_price.setText("￥"+train.getAMOUNT());
		viewHolder.train_date.setText(train.getGO_DATE());
		viewHolder.train_state.setText(train.getSTATE());
		viewHolder.train_addr.setText(train.getDEP()+"--"+train.getARR());
		viewHolder.train_time.setText(train.getGO_TIME()+"\t"+train.getTO_TIME());
		
		// Already-ticketed states are checked first, then cancelled ones; any other state, unknown
		// ones included, gets the pending background and orange text.
		if (alreadyStates.contains(train.getSTATE()))
		{
			viewHolder.list_layout.setBackgroundResource(R.drawable.order_already);
			viewHolder.train_state.setTextColor(0xFF745A9E);
		}
		else if (cancelStates.contains(train.getSTATE()))
		{
			viewHolder.list_layout.setBackgroundResource(R.drawable.order_cancel);
			viewHolder.train_state.setTextColor(0xFFB4B4B4);
		}
		else
		{	
			viewHolder.list_layout.setBackgroundResource(R.drawable.order_notyet);
			viewHolder.train_state.setTextColor(0xFFF28023);
		}
		
		return convertView;
	}

	class ViewHolder
	{	
		RelativeLayout list_layout;
		TextView train_no;
		TextView train_price;
		TextView train_date;
		TextView train_state;
		TextView train_addr;
		TextView train_time;
	}
}
