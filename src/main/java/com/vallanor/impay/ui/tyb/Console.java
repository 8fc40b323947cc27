package com.vallanor.impay.ui.tyb;

import android.util.Log;

/**
 * Writes debug-level log messages under the fixed tag "myapp".
 */
public class Console {
	public static final String TAG = "myapp";

	public void log(String msg){
		Log.d(TAG, msg);
	}
}
