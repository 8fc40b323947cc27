/* Stand-in for the Baidu map SDK (com.baidu.mapapi): moves a map view's centre. */
package com.baidu.mapapi;

public class MapController {

	private final MapView view;
	GeoPoint center;

	MapController(MapView view) {
		this.view = view;
	}

	public void animateTo(GeoPoint point) {
		center = point;
		view.invalidate();
	}
}
