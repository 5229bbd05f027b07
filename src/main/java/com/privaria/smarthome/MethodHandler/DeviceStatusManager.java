/*
 * Refreshes the live state of a known set of devices from the server, then merges the reply into
 * the in-memory DeviceInfo list and the local location and settings tables. A caller passes the
 * list to setDevices and then calls start, which sends one tagged WiredStatusList request. The
 * handlers registered in the constructor act only on a reply whose tag equals m_SeriesNumber. A
 * matching reply runs loadWebDevices and then onRefreshOver, a matching failure runs
 * onRefreshError, and stop makes any pending reply stale.
 */
package com.privaria.smarthome.MethodHandler;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.DoctorKonApplication;
import com.privaria.smarthome.Net.Http.Methods.WiredStatusList;
import com.privaria.smarthome.NetworkActivity;
import com.privaria.smarthome.Service.LocationService;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.List;

public abstract class DeviceStatusManager {
	
	protected int m_Id = 0;
	
	protected NetworkActivity m_Activity = null;
	
	protected List<DeviceInfo> m_Devices = null;
	
	/**
	 * Request tag. start increments it before each request, so only the newest response matches
	 * it. stop moves it on as well, so that replies still in flight are ignored.
	 */
	protected long m_SeriesNumber = 1;
	
	/**
	 * Registers both handlers under m_Id as a background method, so replies for this id come back
	 * to m_RefreshStatus or m_RefreshError.
	 */
	public DeviceStatusManager(int id, NetworkActivity activity) {
		m_Activity = activity;
		m_Id = id;
		m_Activity.registerMethodHandler(m_Id, NetworkActivity.TYPE_BACKGROUND, m_RefreshStatus, m_RefreshError);
	}
	
	public abstract void onRefreshOver();
	
	public abstract void onRefreshError();
	
	public DeviceInfo getDeviceById(String device_id) {
		// Linear search by device id; a null or empty id, or one not in the list, yields null.
		if(!TextUtils.isEmpty(device_id)) {
			for(int i = 0; i < m_Devices.size(); i ++) {
				if(device_id.equals(m_Devices.get(i).getDeviceId()))
					return m_Devices.get(i);
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Only the Wi-Fi network's state is checked, so a phone on mobile data counts as disconnected
	 * and start skips the request.
	 */
	protected boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(activeNetInfo != null && activeNetInfo.isConnected())
			return true;
		else
			return false;
	}
	
	protected long getLastRefreshTime(String device_id) {
		return ((DoctorKonApplication)m_Activity.getApplication()).getLastCtrlTime(device_id);
	}
	
	public void start() {
		String ids = joinIds();
		// With no devices or no Wi-Fi nothing is sent, but onRefreshOver still runs, so the
		// subclass hears the refresh is over even without a request.
		if(!TextUtils.isEmpty(ids) && isWifiConnected()) {
			m_SeriesNumber ++;
			WiredStatusList lst = new WiredStatusList(m_Id, m_Activity, m_Activity.getToken(), ids);
			// The built-in error display is switched off, leaving failures to the registered error
			// handler and onRefreshError.
			lst.setShowDefaultError(false);
			lst.setTag(m_SeriesNumber);
			m_Activity.doNetworkMethod(lst, null);
		}
		else {
			onRefreshOver();
		}
	}
	
	public void setDevices(List<DeviceInfo> lst) {
		m_Devices = lst;
	}
	
	/**
	 * Example: ids "a", "b", "c" give "a,b,c" with no trailing comma; a null or empty list gives
	 * null, which start treats as nothing to refresh.
	 */
	protected String joinIds() {
		String ret = null;
		if(m_Devices != null && m_Devices.size() > 0) {
			ret = "";
			for(int i = 0; i < m_Devices.size(); i ++) {
				ret += m_Devices.get(i).getDeviceId();
				if(i != m_Devices.size() - 1)
					ret += ',';
			}
		}
		return ret;
	}
	
	protected NetworkActivity.MethodHandler m_RefreshStatus = new NetworkActivity.MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			long series_number = (Long)method.getTag();
			// A reply from an older start, or one sent before stop, no longer equals the current
			// number and is dropped.
			if(series_number != 0 && series_number == m_SeriesNumber) {
				loadWebDevices(((WiredStatusList)method).getDevices());
				onRefreshOver();
				LogUtil.d("----- device size : " + m_Devices.size());
			}
		}
		
	};
	
	protected NetworkActivity.MethodHandler m_RefreshError = new NetworkActivity.MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			long series_number = (Long)method.getTag();
			// Uses the same tag test as the success handler, so an error from a superseded or
			// stopped request is not reported.
			if(series_number != 0 && series_number == m_SeriesNumber)
				onRefreshError();
		}
		
	};
	
	public void stop() {
		m_SeriesNumber ++;
	}
	
	public void loadWebDevices(List<DeviceInfo> lst) {
		
		DeviceLocationHelper dlHelper = DeviceLocationHelper.newInstance(m_Activity);
		DeviceHelper dHelper = DeviceHelper.newInstance(m_Activity);
		boolean notify = false;
		
		DeviceInfo temp = null;
		// A matching in-memory entry always takes the reported on flag, but its other fields are
		// copied only while the device reports on, so an off device keeps its last name,
		// temperatures and switch state.
		for(int i = 0; i < lst.size(); i ++) {
			
			temp =  getDeviceById(lst.get(i).getDeviceId());
			if(temp != null) {
				temp.setDeviceOn(lst.get(i).getDeviceOn());
				if(lst.get(i).getDeviceOn()) {
					temp.setName(lst.get(i).getName());
					temp.setTempSetting(lst.get(i).getTempSetting());
					// The switch state is read with the device's last control time from the
					// application, while the local-on flag reads it with 0.
					temp.setSwitch(lst.get(i).getSwitch(getLastRefreshTime(lst.get(i).getDeviceId())));
					temp.setLocalOn(lst.get(i).getSwitch(0));
					temp.setDeviceOn(lst.get(i).getDeviceOn());
					temp.setTempInHouse(lst.get(i).getTempInHouse());
					if(!DeviceLocation.equals(temp.getLocation(), lst.get(i).getLocation()))
						notify = true;
					temp.setLocation(lst.get(i).getLocation());
					
					if(lst.get(i).getAddress() != null) {
						((DoctorKonApplication)m_Activity.getApplication()).refreshAddress(
								lst.get(i).getAddress().DEVICE_ID, lst.get(i).getAddress().IP, lst.get(i).getAddress().SSID);
					}
				}
			}
			
			// This database work runs for every device reported on, even ids missing from
			// m_Devices; a null location deletes the stored row, and an alias is updated only
			// where a settings row already exists.
			if(lst.get(i).getDeviceOn()) {
			
				DeviceLocation location = dlHelper.getLocation(lst.get(i).getDeviceId());
				if(lst.get(i).getLocation() != null) {
					if(location != null) {
						location.setLati(lst.get(i).getLocation().getLati());
						location.setLongti(lst.get(i).getLocation().getLongti());
						location.setAddress(lst.get(i).getLocation().getAddress());
						dlHelper.update(location);
					}
					else {
						dlHelper.insert(lst.get(i).getLocation());
					}
				}
				else
					dlHelper.delete(lst.get(i).getDeviceId());
				
				if(dHelper.exists(lst.get(i).getDeviceId())) {
					DeviceSettings info = dHelper.getDevice(lst.get(i).getDeviceId());
					info.setAlias(lst.get(i).getName());
					dHelper.update(info);
				}
			}
		}
		
		// Sends the refresh broadcast once after the loop, however many in-memory locations
		// changed.
		if(notify)
			m_Activity.sendBroadcast(new Intent(LocationService.BROADCAST_REFRESH));
		
		dlHelper.close();
		dHelper.close();
	}

}
