/* Stand-in for the Baidu map SDK (com.baidu.mapapi): one marked point of an ItemizedOverlay. */
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	final GeoPoint point;
	final String title;
	final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/** The item's own marker; null, as here, means the overlay's default marker is drawn. */
	public Drawable getMarker(int stateBitset) {
		return null;
	}
}
