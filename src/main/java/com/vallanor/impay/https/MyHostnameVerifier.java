/*
 * Checks HTTPS host names by passing each call unchanged to HttpsURLConnection's default verifier
 * and returning its answer.
 */
package com.vallanor.impay.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String urlHostName, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
	}
}
