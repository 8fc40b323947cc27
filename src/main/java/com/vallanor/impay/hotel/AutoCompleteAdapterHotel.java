/*
 * Hotel city autocomplete that reuses the flight adapter unchanged; typing the list as City
 * satisfies the cast made in names.
 */
package com.vallanor.impay.hotel;

import android.content.Context;

import com.vallanor.impay.flight.AutoCompleteAdapter;
import com.vallanor.impay.flight.City;

import java.util.ArrayList;

/**
 * 酒店城市输入自动完成的适配器，与机票城市相同
 */
public class AutoCompleteAdapterHotel extends AutoCompleteAdapter {

	public AutoCompleteAdapterHotel(Context context, ArrayList<City> cities, int maxMatch) {
		super(context, cities, maxMatch);
	}
}
