/*
 * Fetches status for the user's devices, optionally limited by a weird_ids value, and turns each
 * element of the reply array into a DeviceInfo. Each DeviceInfo holds alias, temperatures, switch
 * states, location and LAN address. Each element's status is itself a JSON string that is parsed a
 * second time. Missing or unreadable fields fall back to null, zero or false. getDevices returns
 * the list built by the last parseData call.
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

public class WiredStatusList extends HttpGetMethod {

	protected String m_Token = null;
	protected String m_Ids = null;	
	protected List<DeviceInfo> m_Devices = null;
	
	public WiredStatusList(int requestId, Context context, String token, String ids) {
		super(requestId, context);
			
		m_Token = token;
		m_Ids = ids;
	}
	
	public WiredStatusList(int requestId, IWebClient client, Context context, String token, String ids) {
		
		super(requestId, client, context);
		m_Token = token;
		m_Ids = ids;
	}
	
	public List<DeviceInfo> getDevices() {
		return m_Devices;
	}

	@Override
	public HashMap<String, String> getContent() {
		HashMap<String, String> contents = new HashMap<String, String>();
		
		contents.put("token", m_Token);
		
		// Without ids, the weird_ids parameter is left out of the request entirely.
		if(m_Ids != null)
			contents.put("weird_ids", m_Ids);
		
		return contents;
	}

	@Override
	public void parseData(String root) {
		// The list is replaced before parsing, so a reply that is not a JSON array yields an empty
		// list rather than null.
		m_Devices = new ArrayList<DeviceInfo>();
		
		JSONArray jRoot = null;
		
		try {
			jRoot = new JSONArray(root);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(jRoot == null)
			return;
		
		// Every array element adds one DeviceInfo. An element that is not an object, or whose
		// status fails to parse, still adds one, filled with the default values below.
		for(int i = 0; i < jRoot.length(); i++) {
			
			JSONObject jDevice = null;
			
			try {
				jDevice = jRoot.getJSONObject(i);
			}catch(Exception e) {				
			}
			
			String id = getString(jDevice, "weird_id");
			String alias = null;
			int temp = 0;
			float localTemp = 0;
			int localOn = 0;
			boolean on = false;
			String longt = null;
			String lati = null;
			String desc = null;
			String ssid = null;
			String lanIp = null;
			boolean deviceOn = false;
			if(jDevice != null) {
				
				String statusStr = getString(jDevice, "status");
				
				JSONObject jStatus = null;
				
				try {
					jStatus = new JSONObject(statusStr);
				}catch (Exception e) {
					LogUtil.d(e.getMessage());
				}
				
				if(jStatus != null) {
					alias = getString(jStatus, "weird_alias");
					temp = getInt(jStatus, "ac_temp");
					localOn = getInt(jStatus, "local_switch");
					on = getInt(jStatus, "switch") != 0;
					localTemp = getFloat(jStatus, "local_temp");
					
					lati = getString(jStatus, "loc_lat");
					longt = getString(jStatus, "loc_lng");
					
					desc = getString(jStatus, "loc_desc");
					
					ssid = getString(jStatus, "ssid");
					lanIp = getString(jStatus, "lan_ip");
					
					String gwId = getString(jStatus, "device_id");					
					// deviceOn is true whenever status names a non-empty device_id.
					deviceOn = !TextUtils.isEmpty(gwId);
				}
			}
			
			DeviceLocation location = null;
			DeviceAddress address = null;
			// A location needs description, latitude and longitude all to be non-empty; otherwise
			// it stays null.
			if(!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(lati) && !TextUtils.isEmpty(longt))
				location = new DeviceLocation(longt, lati, id, desc);
			
			if(!TextUtils.isEmpty(lanIp) && !TextUtils.isEmpty(ssid))
			{
				LogUtil.d("--- create address---");
				address = new DeviceAddress(id, lanIp, ssid);
			}
			
			DeviceInfo deviceInfo = new DeviceInfo(id, false, 10, alias, temp, localTemp, on);
			deviceInfo.setLocation(location);
			deviceInfo.setAddress(address);
			deviceInfo.setDeviceOn(deviceOn);
			// localOn is stored as a boolean, with any nonzero value meaning on.
			deviceInfo.setLocalOn(localOn != 0);
			
			LogUtil.d("---------- load device : " + deviceInfo.getDeviceId() + " ---- status : " + deviceInfo.getDeviceOn());
			
			m_Devices.add(deviceInfo);
		}
	}

	@Override
	public String getMethodName() {
		return "weird_status_list";
	}

}
