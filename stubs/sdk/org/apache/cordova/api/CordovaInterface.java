/* Stand-in for Apache Cordova 2.x (org.apache.cordova.api), which no registry serves: what a plugin may ask of its host. */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

	/** Starts an activity whose result goes to the plugin's onActivityResult. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	Activity getActivity();
}
