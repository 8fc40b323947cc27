/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the map engine. It checks no
 * key (the map maker's sign-in is not rebuilt) and lets the project's code run.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
