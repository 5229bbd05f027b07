/*
 * Queries one device's status with a GET carrying its id and token. It unpacks the reply's nested
 * status object into temperature, mode, wind, sweep, switch and consumption fields, plus an
 * optional LAN address. The getters hold reply values only after parseData has run. getPowerOn
 * then chooses between the reported switch and the local switch, depending on how recent the
 * caller's last control was.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;
import android.text.TextUtils;

import com.privaria.smarthome.Structs.DeviceAddress;
import com.privaria.smarthome.Tools.Net.Http.HttpGetMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WiredStatus extends HttpGetMethod {
	
	protected String m_DeviceId = null;
	protected String m_Token = null;
	protected float m_LocalTemp = 0;
	protected int m_SettingTemp = 0;
	protected int m_Mode = 0;
	protected int m_Wind = 0;
	protected int m_Sweep = 0;
	/**
	 * m_Power holds switch and m_LocalOn holds local_switch; getPowerOn picks one of them by
	 * elapsed time.
	 */
	protected int m_Power = 0;
	protected float m_CurDayPc = 0;
	protected float m_CurMonthPc = 0;
	protected DeviceAddress m_Address = null;
	protected int m_LocalOn = 0;
	
	public WiredStatus(int requestId, Context context, String deviceId, String token) {
		super(requestId, context);
		
		m_Token = token;
		m_DeviceId = deviceId;
	}
	
	public WiredStatus(int requestId, IWebClient client, Context context, String deviceId, String token) {
		super(requestId, client, context);
		
		m_Token = token;
		m_DeviceId = deviceId;
	}

	public float getCurDayPc() {
		return m_CurDayPc;
	}
	
	/**
	 * Returns the current-month figure, not a daily one.
	 */
	public float getMonthDayPc() {
		return m_CurMonthPc;
	}
	
	public DeviceAddress getAddress() {
		return m_Address;
	}
	
	public float getTempLocal() {
		return m_LocalTemp;
	}
	
	public int getTempSetting() {
		return m_SettingTemp;
	}
	
	public int getMode() {
		return m_Mode;
	}
	
	public int getWind() {
		return m_Wind;
	}
	
	public int getSweep() {
		return m_Sweep;
	}

	// Within 20 seconds of the given time the switch state is used, afterwards the local switch state
	public boolean getPowerOn(long lastCtrlTime) {
		// For a control made 5000 ms ago, the gap is under 20 000 ms and switch decides; at 25 000
		// ms, local_switch decides. The initial true is overwritten on both paths.
		boolean on = true;
		// With lastCtrlTime 0, as LocationService passes, the elapsed time is always past 20 s, so
		// local_switch decides.
		if( (System.currentTimeMillis() - lastCtrlTime) >= 20 * 1000)
			on = m_LocalOn != 0;
		else
			on = m_Power != 0;
		
		return on;
	}
	@Override
	public HashMap<String, String> getContent() {
		HashMap<String, String> contents = new HashMap<String, String>();
		
		contents.put("weird_id", m_DeviceId);
		contents.put("token", m_Token);
		
		return contents;
	}

	@Override
	public void parseData(String root) {
		JSONObject jStatus = null;
		
		try {
			JSONObject jRoot = new JSONObject(root);
			// status arrives as a JSON string inside the reply and is parsed a second time; if
			// either parse fails, jStatus stays null and the request reports an error.
			jStatus = new JSONObject(jRoot.getString("status"));
		} catch (JSONException e) {
			e.printStackTrace();
			m_Result = RESULT_ERROR;
		}
		
		m_LocalTemp = getFloat(jStatus, "local_temp");
		m_SettingTemp = getInt(jStatus, "ac_temp");
		m_Mode = getInt(jStatus, "ac_mode");
		m_Wind = getInt(jStatus, "ac_wind");
		m_Sweep = getInt(jStatus, "ac_sweep");
		m_Power = getInt(jStatus, "switch");
		
		m_LocalOn = getInt(jStatus, "local_switch");
		
		// The reply gives these as integers in thousandths, so cur_day_pc 12345 becomes 12.345.
		m_CurDayPc = getInt(jStatus, "cur_day_pc") / 1000.0f;
		m_CurMonthPc = getInt(jStatus, "cur_month_pc") / 1000.0f;
		
		String lanIp = getString(jStatus, "lan_ip");
		String ssid = getString(jStatus, "ssid");
		// Without both lan_ip and ssid, m_Address keeps its previous value, which is null on a
		// fresh request.
		if(!TextUtils.isEmpty(lanIp) && !TextUtils.isEmpty(ssid))
			m_Address = new DeviceAddress(m_DeviceId, lanIp, ssid);
	}

	@Override
	public String getMethodName() {
		return "weird_status";
	}
}
