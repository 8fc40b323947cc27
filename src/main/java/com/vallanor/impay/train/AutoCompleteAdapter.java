/*
 * Supplies the flight adapter with the two strings each TrainCity can match against: the station
 * name and the first code.
 */
package com.vallanor.impay.train;

import android.content.Context;

import java.util.ArrayList;

/**
 * 车站输入自动完成的适配器：按站名或简拼的开头匹配，最多列出maxMatch个
 */
public class AutoCompleteAdapter extends com.vallanor.impay.flight.AutoCompleteAdapter {

	public AutoCompleteAdapter(Context context, ArrayList<TrainCity> cities, int maxMatch) {
		super(context, cities, maxMatch);
	}

	@Override
	protected String[] names(Object item) {
		// Every item must be a TrainCity; any other type throws ClassCastException here.
		TrainCity city = (TrainCity) item;
		return new String[] { city.getStationName(), city.getFirstCode() };
	}
}
