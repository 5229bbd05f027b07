/*
 * Sends a raw command to a device over POST and reads back the device's current status. Both
 * constructors look up the device in the local controller store to get the model id that is sent
 * as ctrldev_id; setModelId can replace it before the request body is built. After parseData runs,
 * the getters expose temperatures, mode, wind, sweep, power state, daily and monthly consumption
 * and, when the reply has both a LAN IP and an SSID, a DeviceAddress. Before a reply arrives,
 * every getter returns 0, false or null.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.text.TextUtils;

import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceAddress;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControl extends HttpPostMethod
{
	protected String m_DeviceId = null;
	protected String m_Token = null;
	protected String m_Command = null;
	protected float m_LocalTemp = 0;
	protected int m_SettingTemp = 0;
	protected int m_Mode = 0;
	protected int m_Wind = 0;
	protected int m_Sweep = 0;
	protected int m_Power = 0;
	/**
	 * Stays 0 when the controller store has no entry for the device and setModelId is never
	 * called.
	 */
	protected int m_ModelId = 0;
	protected float m_CurDayPc = 0;
	protected float m_CurMonthPc = 0;
	protected DeviceAddress m_Address = null;

	public RemoteControl(int id, Context context, String deviceId,
			String token, String command)
	{
		super(id, context);
		m_Token = token;
		m_DeviceId = deviceId;
		m_Command = command;
		ControllerHelper helper = ControllerHelper.newInstance(context);
		ControllerInfo info = helper.getController(deviceId);
		if (info != null)
		{
			m_ModelId = info.getModelId();
		}
	}

	public RemoteControl(int id, IWebClient listener, Context context,
			String deviceId, String token, String command)
	{
		super(id, listener, context);
		m_Token = token;
		m_DeviceId = deviceId;
		m_Command = command;
		ControllerHelper helper = ControllerHelper.newInstance(context);
		ControllerInfo info = helper.getController(deviceId);
		if (info != null)
		{
			m_ModelId = info.getModelId();
		}
	}

	public float getCurDayPc()
	{
		return m_CurDayPc;
	}

	/**
	 * Returns the monthly consumption value, already scaled by parseData.
	 */
	public float getMonthDayPc()
	{
		return m_CurMonthPc;
	}

	public DeviceAddress getAddress()
	{
		return m_Address;
	}

	public float getTempLocal()
	{
		return m_LocalTemp;
	}

	public int getTempSetting()
	{
		return m_SettingTemp;
	}

	public int getMode()
	{
		return m_Mode;
	}

	public int getWind()
	{
		return m_Wind;
	}

	public int getSweep()
	{
		return m_Sweep;
	}

	public boolean getPowerOn()
	{
		// Any non-zero switch value counts as on.
		if (0 == m_Power)
		{
			return false;
		}
		return true;
	}

	public void setModelId(int id)
	{
		m_ModelId = id;
	}

	@Override
	public HashMap<String, String> getPostContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("weird_id", m_DeviceId);
		maps.put("token", m_Token);
		maps.put("raw_command", m_Command);
		// The device-type value is a fixed constant; only ctrldev_id varies, with the model.
		maps.put("ctrldev_type", "" + 4);
		maps.put("ctrldev_id", "" + m_ModelId);
		return maps;
	}

	@Override
	public void parseData(JSONObject obj)
	{
		JSONObject status = null;
		try
		{
			// weird_status arrives as a string that holds JSON, so it is parsed a second time into
			// its own object.
			status = new JSONObject(obj.getString("weird_status"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		m_LocalTemp = getFloat(status, "local_temp");
		m_SettingTemp = getInt(status, "ac_temp");
		m_Mode = getInt(status, "ac_mode");
		m_Wind = getInt(status, "ac_wind");
		m_Sweep = getInt(status, "ac_sweep");
		m_Power = getInt(status, "switch");
		// Consumption arrives as an integer and is divided by 1000, so 2500 becomes 2.5.
		m_CurDayPc = (float) getInt(status, "cur_day_pc") / 1000;
		m_CurMonthPc = (float) getInt(status, "cur_month_pc") / 1000;
		String locIp = getString(status, "lan_ip");
		String ssid = getString(status, "ssid");
		// Both values must be non-empty; otherwise m_Address keeps whatever it held before, which
		// is null on a fresh object.
		if (!TextUtils.isEmpty(locIp) && !TextUtils.isEmpty(ssid))
		{
			m_Address = new DeviceAddress(m_DeviceId, locIp, ssid);
		}
		LogUtil.d("=----- mpower :" + m_Power);
	}

	@Override
	public String getMethodName()
	{
		return "remote_control";
	}

}
