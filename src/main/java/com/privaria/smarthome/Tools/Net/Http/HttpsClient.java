/*
 * A single factory method that returns a new DefaultHttpClient on every call, so callers share no
 * connections or settings.
 */
package com.privaria.smarthome.Tools.Net.Http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Plain Apache HttpClient for downloads. A new client per call; its getParams() (connection and
 * socket timeouts) are honoured.
 */
public class HttpsClient {

	@SuppressWarnings("deprecation")
	public static HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}
}
