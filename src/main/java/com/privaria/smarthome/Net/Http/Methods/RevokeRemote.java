/*
 * Posts a request to withdraw a mobile number's access to a device, sending the device id, the
 * token and the number. parseData is empty, so nothing from the reply is kept.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class RevokeRemote extends HttpPostMethod
{
	protected String m_DeviceId = null;
	protected String m_Token = null;
	/**
	 * The mobile number whose access is withdrawn, sent as mobile_number.
	 */
	protected String m_Number = null;

	public RevokeRemote(int id, Context context, String deviceId, String token,
			String number)
	{
		super(id, context);
		m_Token = token;
		m_DeviceId = deviceId;
		m_Number = number;
	}

	public RevokeRemote(int id, IWebClient listener, Context context,
			String deviceId, String token, String number)
	{
		super(id, listener, context);
		m_Token = token;
		m_DeviceId = deviceId;
		m_Number = number;
	}

	@Override
	public HashMap<String, String> getPostContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("weird_id", m_DeviceId);
		maps.put("token", m_Token);
		maps.put("mobile_number", m_Number);
		return maps;
	}

	@Override
	public void parseData(JSONObject obj)
	{
	}
	
	@Override
	public String getMethodName()
	{
		return "revoke_remote";
	}
}
