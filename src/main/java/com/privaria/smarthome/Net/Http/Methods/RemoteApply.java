/*
 * Posts a request for access to a device, sending the device id, the user's token and a free-text
 * message under alias_message; nothing from the reply is stored.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class RemoteApply extends HttpPostMethod
{
	protected String m_DeviceId = null;
	protected String m_Token = null;
	protected String m_Message = null;
	
	public RemoteApply(int id, Context context, String deviceId, String token, String msg)
	{
		super(id, context);
		m_Token = token;
		m_DeviceId = deviceId;
		m_Message = msg;
	}

	public RemoteApply(int id, IWebClient listener, Context context, String deviceId, String token, String msg)
	{
		super(id, listener, context);
		m_Token = token;
		m_DeviceId = deviceId;
		m_Message = msg;
	}
	
	@Override
	public HashMap<String, String> getPostContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("weird_id" , m_DeviceId);
		maps.put("token", m_Token);
		maps.put("alias_message", m_Message);
		// The message text is written to the debug log every time the request body is built.
		LogUtil.d("---- msg :" + m_Message);
		return maps;
	}

	@Override
	public void parseData(JSONObject obj)
	{
		
	}

	@Override
	public String getMethodName()
	{
		return "request_grant";
	}

}
