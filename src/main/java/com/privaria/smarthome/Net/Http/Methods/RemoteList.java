/*
 * Fetches the list of devices linked to the token with a GET and builds one DeviceInfo per array
 * element. Each element's "status" field is itself a JSON string and is parsed again for the
 * alias, temperatures, switch state, location and network details. A DeviceLocation is attached
 * only when description, latitude and longitude are all non-empty. A DeviceAddress is attached
 * only when both the LAN IP and the SSID are non-empty.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.text.TextUtils;

import com.privaria.smarthome.Structs.DeviceAddress;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpGetMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteList extends HttpGetMethod
{
	protected String m_Token = null;
	protected List<DeviceInfo> m_Devices = null;
	
	public RemoteList(int id, Context context, String token)
	{
		super(id, context);
		m_Token = token;
	}

	public RemoteList(int id, IWebClient listener, Context context, String token)
	{
		super(id, listener, context);
		m_Token = token;
	}
	
	public List<DeviceInfo> getDevices()
	{
		return m_Devices;
	}

	@Override
	public HashMap<String, String> getContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("token", m_Token);

		return maps;
	}

	@Override
	public void parseData(String str)
	{
		// The list is reset before parsing, so a reply that is not a JSON array leaves an empty
		// list rather than the previous devices.
		m_Devices = new ArrayList<DeviceInfo>();
		JSONArray devices = null;
		try
		{
			devices = new JSONArray(str);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (devices != null)
		{
			for (int i = 0; i < devices.length(); ++i)
			{
				JSONObject device = null;
				try
				{
					device = devices.getJSONObject(i);
				}
				catch (Exception e)
				{

				}
				// These three values come from the element itself, not from the status string.
				String weirdId = getString(device, "weird_id");
				boolean isMaster = getBoolean(device, "is_master");
				int modelId = getInt(device, "weird_model_id");
				String weirdAlias = null;
				String locDesc = null;
				float curTemp = 0;
				int acTemp = 0;
				int isSwitchOn = 0;
				DeviceAddress addr = null;
				DeviceLocation loc = null;
				String lat = null;
				String lng = null;
				String locIp = null;
				String ssid = null;

				// When the element is not an object, or its status string fails to parse, the
				// status fields keep the defaults declared above.
				if (device != null)
				{
					JSONObject status = null;
					try
					{
						status = new JSONObject(getString(device, "status"));
					}
					catch (Exception e)
					{
						LogUtil.d(e.getMessage());
					}
					if (status != null)
					{
						weirdAlias = getString(status, "weird_alias");
						acTemp = getInt(status, "ac_temp");
						// local_switch drives both the on flag passed to the constructor and
						// setLocalOn; any non-zero value counts as on.
						isSwitchOn = getInt(status, "local_switch");
						curTemp = getFloat(status, "local_temp");
						lat = getString(status, "loc_lat");
						lng = getString(status, "loc_lng");
						locDesc = getString(status, "loc_desc");
						ssid = getString(status,"ssid");
						locIp = getString(status, "lan_ip");
						
					}
				}

				// Example: if loc_desc and loc_lat are present but loc_lng is empty, no location
				// is built and setLocation receives null.
				if (!TextUtils.isEmpty(locDesc) && !TextUtils.isEmpty(lat)
						&& !TextUtils.isEmpty(lng))
				{
					loc = new DeviceLocation(lng, lat, weirdId, locDesc);
				}

				// Same rule as RemoteControl: an address needs both the LAN IP and the SSID.
				if (!TextUtils.isEmpty(locIp) && !TextUtils.isEmpty(ssid))
				{
					LogUtil.d("--- create address---");
					addr = new DeviceAddress(weirdId, locIp, ssid);
				}
				
				DeviceInfo dev = new DeviceInfo(weirdId, false, 10, weirdAlias,
						acTemp, curTemp, isSwitchOn != 0);
				dev.setLocalOn(isSwitchOn != 0);
				dev.setIsMaster(isMaster);
				dev.setModelId(modelId);
				dev.setLocation(loc);
				dev.setAddress(addr);

				m_Devices.add(dev);
			}
		}
	}

	@Override
	public String getMethodName()
	{
		return "remote_list";
	}

}
