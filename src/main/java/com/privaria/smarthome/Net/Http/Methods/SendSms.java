/*
 * Posts a mobile number to request an SMS access code and keeps the waiting time that the server
 * returns.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class SendSms extends HttpPostMethod
{
	protected  String m_MobileNumber = null;
	
	/**
	 * Holds waiting_seconds from the reply and stays 0 until parseData runs.
	 */
	protected int m_WaitSeconds = 0;

	public SendSms(int id, Context context, String mobileNumber)
	{
		super(id, context);
		m_MobileNumber = mobileNumber;
	}

	public SendSms(int id, IWebClient listener, Context context,
			String mobileNumber)
	{
		super(id, listener, context);
		m_MobileNumber = mobileNumber;
	}
	
	public int getWaitSeconds()
	{
		return m_WaitSeconds;
	}
	
	@Override
	public HashMap<String, String> getPostContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("mobile_number", m_MobileNumber);
		
		return maps;
	}

	@Override
	public void parseData(JSONObject obj)
	{
		// A later reply overwrites the value from an earlier one.
		m_WaitSeconds = getInt(obj, "waiting_seconds");
	}

	@Override
	public String getMethodName()
	{
		return "sms_access";
	}

}
