/*
 * Turns hot cities and a list of cities into flat display rows: an optional "热门城市" header with the
 * hot city names, then an uppercase letter header before each run of cities with the same first
 * code, and after it the station names. getView styles header rows differently, and getItem
 * returns null for them.
 */
package com.vallanor.impay.train;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;
import java.util.List;

public class TrainCityAdapter extends BaseAdapter{
	private List<TrainCity> citys;
	private LayoutInflater lInFlater;
	private char currPin;
    private ArrayList<String> viewList;
    public Context context;
    private List<TrainCity> hotCity;
	
	public TrainCityAdapter(List<TrainCity> citys, Context context) {
		 super();
		 this.citys = citys;
		 this.lInFlater = LayoutInflater.from(context);
		 this.context = context;
		 this.currPin = '0';
		 this.viewList = cityPrass();
		 this.hotCity = null;
	 }
	 
	 public TrainCityAdapter(List<TrainCity> dataList, List<TrainCity> hotCity, Context context) {
		 super();
		 this.citys = dataList;
		 this.lInFlater = LayoutInflater.from(context);
		 this.context = context;
		 this.currPin = '0';
		 // hotCity must be assigned before cityPrass runs, because cityPrass reads the field; the
		 // two-argument constructor calls it while hotCity is still null, so it never produces a
		 // hot section.
		 this.hotCity = hotCity;
		 this.viewList = cityPrass();
	}
	
	@Override
	public int getCount() {
		return viewList.size();
	}

	//分组标题返回null
	@Override
	public Object getItem(int position) {
		// A row counts as a header when it starts with an uppercase A–Z letter or equals "热门城市",
		// so a station name that starts with such a letter is also treated as a header.
		char tempInt = viewList.get(position).charAt(0);
		if((tempInt >= 'A') && (tempInt <= 'Z') || viewList.get(position).equals("热门城市")){
			return null;
		}else{
			return viewList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; header rows get a white label on the flag background with
		// larger left padding.
		LinearLayout lr = (LinearLayout) lInFlater.inflate(R.layout.city_row, null);
		
		TextView text = (TextView)lr.findViewById(R.id.city_row_text);
		char tempInt = viewList.get(position).charAt(0);
		if((tempInt >= 'A') && (tempInt <= 'Z') || viewList.get(position).equals("热门城市")){
			text.setBackgroundResource(R.drawable.city_item_flag_bg);
			text.setTextColor(Color.WHITE);
			text.setPadding(15, 0, 0, 0);
			text.setTextSize(16);
			
		}
		text.setText(viewList.get(position));
		
		return lr;
	}	
	
	//对城市列表进行前缀字母分组
	private ArrayList<String> cityPrass(){
		ArrayList<String> list = new ArrayList<String>();
		 if(hotCity != null){
			 list.add("热门城市");
			 for(TrainCity hotcitys:hotCity){
				 list.add(hotcitys.getStationName());
			 }
		 }
		 
		 if(citys != null){
			 for (TrainCity t : citys) {
				 char pin = t.getFirstCode().charAt(0);
				 // Grouping depends on the input order: a header is added whenever the first
				 // character changes from the previous city, starting from the '0' set in the
				 // constructor.
				 if (pin != currPin) {
					 list.add((pin + "").toUpperCase());
					 currPin = pin;
				 }
				 list.add(t.getStationName());
			 }
			 return list;
		 }else{
			 return list;
		 }
	}

}
