package com.bbpos.emvswipe;

import android.util.Log;

/**
 * The controller's debug output, to the Android log.
 */
final class Logger2 {

	private static final String TAG = "EmvSwipe";

	/**
	 * Marks each controller's creation in the debug log, under the shared tag.
	 */
	static void init() {
		Log.d(TAG, "controller created");
	}

	static void log(String message) {
		Log.d(TAG, message);
	}

}
