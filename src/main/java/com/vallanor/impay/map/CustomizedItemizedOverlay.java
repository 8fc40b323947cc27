/*
 * Map overlay whose item count follows a list of hotels. setList swaps in the list and then calls
 * populate() so the base overlay picks up the new count, and size() reports that list's length.
 * Both methods synchronize on the overlay instance. The default marker is anchored at its bottom
 * center through boundCenterBottom.
 */
package com.vallanor.impay.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.vallanor.impay.hotel.Hotel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义地图上层覆盖物
 * 
 */

public class CustomizedItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	// 酒店列表
	private List<Hotel> hotelList = new ArrayList<Hotel>();
	
	// 上下文
	private Context context;

	public CustomizedItemizedOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public CustomizedItemizedOverlay(Drawable defaultMarker, Context context, Handler handler) {
		this(defaultMarker, context);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return null;
	}

	@Override
	public synchronized int size() {
		// A null list, which setList accepts, counts as zero items.
		return hotelList == null ? 0 : hotelList.size();
	}

	public synchronized void setList(List<Hotel> list) {
		this.hotelList = list;
		populate();
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return super.onSnapToItem(x, y, snapPoint, mapView);
	}
}
