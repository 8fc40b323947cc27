/* Stand-in for Apache Cordova 2.x (org.apache.cordova.api), which no registry serves: a native plugin the page calls. */
package org.apache.cordova.api;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

	/** The host, set when the plugin is created. */
	public CordovaInterface cordova;

	/** Runs an action; false means the plugin has no such action. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** The host calls this form with the arguments as the page sent them (a JSON array). */
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
		return execute(action, new JSONArray(rawArgs), callbackContext);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
