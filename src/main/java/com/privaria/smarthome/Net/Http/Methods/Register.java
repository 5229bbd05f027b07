/*
 * Posts a mobile number, an access code and a password to register an account, and keeps the token
 * the server returns.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class Register extends HttpPostMethod
{
	protected String m_MobileNumber = null;
	protected String m_Pwd = null;
	protected String m_Code = null;
	/**
	 * Null until parseData runs on a reply; getToken reads it.
	 */
	protected String m_Token = null;
	
	public Register(int id, Context context, String mobileNumber, String pwd,
			String code)
	{
		super(id, context);
		m_MobileNumber = mobileNumber;
		m_Pwd = pwd;
		m_Code = code;
	}

	public Register(int id, IWebClient listener, Context context,
			String mobileNumber, String pwd, String code)
	{
		super(id, listener, context);
		m_MobileNumber = mobileNumber;
		m_Pwd = pwd;
		m_Code = code;
	}
	
	public String getNumber()
	{
		return m_MobileNumber;
	}
	
	public String getToken()
	{
		return m_Token;
	}

	@Override
	public HashMap<String, String> getPostContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("mobile_number", m_MobileNumber);
		maps.put("access_code", m_Code);
		maps.put("password", m_Pwd);
		return maps;
	}

	@Override
	public void parseData(JSONObject obj)
	{
		// Overwrites any earlier token with the reply's value. The number, code and password are
		// sent as given and are not checked here.
		m_Token = getString(obj, "token");
	}

	@Override
	public String getMethodName()
	{
		return "mobile_register";
	}

}
