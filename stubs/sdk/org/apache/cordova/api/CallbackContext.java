/* Stand-in for Apache Cordova 2.x (org.apache.cordova.api), which no registry serves: the answer to one call of the page. */
package org.apache.cordova.api;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class CallbackContext {

	private final String callbackId;
	private final DroidGap host;

	public CallbackContext(String callbackId, DroidGap host) {
		this.callbackId = callbackId;
		this.host = host;
	}

	public void success() {
		send(true, "undefined");
	}

	public void success(String message) {
		send(true, JSONObject.quote(message));
	}

	public void success(JSONObject message) {
		send(true, message.toString());
	}

	public void error(String message) {
		send(false, JSONObject.quote(message));
	}

	/** Calls the page's success or error function of this call with the message. */
	private void send(boolean ok, String message) {
		// Every call sends here; Cordova sends only a call's first result.
		host.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + "," + message + ");");
	}
}
