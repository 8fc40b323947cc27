/*
 * Static pass-throughs to android.util.Log at info, error and verbose level, with tag and message
 * unchanged.
 */
package com.galrora.vipos;

import android.util.Log;

/**
 * The reader's log, on android.util.Log.
 */
public class LogUtil {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
