/*
 * Builds an "unbind" POST request carrying a device id and a token. parseData is empty, so the
 * reply body is ignored and callers learn only the outcome the base request reports.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class UnBind extends HttpPostMethod {

	protected String m_DeviceId = null;
	protected String m_Token = null;
	
	public UnBind(int requestId, Context context, String deviceId, String token) {
		super(requestId, context);
		
		m_Token = token;
		m_DeviceId = deviceId;
	}
	
	public UnBind(int requestId, IWebClient client, Context context, String deviceId, String token) {
		super(requestId, client, context);
		
		m_Token = token;
		m_DeviceId = deviceId;
	}
	
	@Override
	public HashMap<String, String> getPostContent() {
		
		// Both values go in as given; a null id or token is stored in the map as null rather than
		// left out.
		HashMap<String, String> contents = new HashMap<String, String>();
		contents.put("weird_id", m_DeviceId);
		contents.put("token", m_Token);
		return contents;
	}

	@Override
	public void parseData(JSONObject root) {
	}

	@Override
	public String getMethodName() {
		return "unbind";
	}

}
