/* Stand-in for the Itron card-reader SDK (com.itron), a vendor SDK for a device: its logger, writing to the Android log. */
package com.itron.android.lib;

import android.util.Log;

public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> type) {
		return new Logger(type.getSimpleName());
	}

	public void error(String message) {
		Log.e(tag, String.valueOf(message));
	}

	public void debug(String message) {
		Log.d(tag, String.valueOf(message));
	}
}
