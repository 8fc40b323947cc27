/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the base of a map screen. */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** The real SDK binds the screen's map views to the started engine; this stand-in has nothing to bind. */
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
