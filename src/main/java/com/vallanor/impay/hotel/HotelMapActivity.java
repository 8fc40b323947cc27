/*
 * Map screen built on the Baidu map MapActivity, reporting no route displayed.
 */
package com.vallanor.impay.hotel;

import com.baidu.mapapi.MapActivity;

public class HotelMapActivity extends MapActivity{
	public static String mapKey = "YOUR_BAIDU_MAP_KEY";
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
