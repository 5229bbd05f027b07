/*
 * Callback through which WebMethod subclasses report their request id and a RESULT_ code.
 */
package com.privaria.smarthome.Tools.Net;

public interface IWebClient {
	
	public void onResult(WebMethod wm, int id, int code);
}
