/*
 * Handles the RemoteList reply itself as the activity's method handler: handle calls
 * onHandleStart, rebuilds m_Devices from the server's list, appends devices known only from the
 * local settings table, then calls onHandleEnd. The order matters, because loadWebDevices creates
 * the new list that loadLocalDevices appends to and getDeviceById searches. While rebuilding, it
 * syncs the controller, binding, location and settings tables to the server's data, and it
 * broadcasts a location refresh if any stored location changed.
 */
package com.privaria.smarthome.MethodHandler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.NetworkActivity;
import com.privaria.smarthome.Service.LocationService;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteListManager implements NetworkActivity.MethodHandler {

	protected Context m_Context;
	
	protected List<DeviceInfo> m_Devices = null;
	
	public RemoteListManager(Context ctx) {
		m_Context = ctx;
	}
	
	@Override
	public void handle(WebMethod method) {
		onHandleStart();
		loadWebDevices(((RemoteList)method).getDevices());
		loadLocalDevices();
		onHandleEnd();
	}
	
	public abstract void onHandleStart();
	
	public abstract void onHandleEnd();
	
	/**
	 * Returns null until the first reply has been handled, because m_Devices is created only in
	 * loadWebDevices.
	 */
	public List<DeviceInfo> getDevices() {
		return m_Devices;
	}
	
	public DeviceInfo getDeviceById(String device_id) {
		if(!TextUtils.isEmpty(device_id)) {
			for(int i = 0; i < m_Devices.size(); i ++) {
				if(device_id.equals(m_Devices.get(i).getDeviceId()))
					return m_Devices.get(i);
			}
			return null;
		}
		return null;
	}
	
	protected void loadLocalDevices() {
		
		DeviceHelper dHelper = DeviceHelper.newInstance(m_Context);
		ControllerHelper cHelper = ControllerHelper.newInstance(m_Context);
		List<DeviceSettings> settings = dHelper.getAllDevices();
		
		// Only ids absent from the server list are added, so a device the server reported keeps
		// its server data; when a new entry reports matched, its model id is copied from the
		// stored controller.
		if(settings != null && settings.size() > 0) {
			for(int i = 0; i < settings.size(); i ++ ) {
				String device_id = settings.get(i).getDeviceId();
				if(getDeviceById(device_id) == null) {
					DeviceInfo info = new DeviceInfo(device_id, cHelper.exists(device_id), 10.0F, settings.get(i).getAlias(), 0, 0.0F, false);
					if(info.getMatched()) {
						ControllerInfo cInfo = cHelper.getController(device_id);
						if(cInfo != null)
							info.setModelId(cInfo.getModelId());
					}
					m_Devices.add(info);
				}
			}
		}
		
		dHelper.close();
		cHelper.close();
	}
	
	protected void loadWebDevices(List<DeviceInfo> lst) {
		
		ControllerHelper cHelper = ControllerHelper.newInstance(m_Context);
		DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(m_Context);
		DeviceLocationHelper dlHelper = DeviceLocationHelper.newInstance(m_Context);
		DeviceHelper dHelper = DeviceHelper.newInstance(m_Context);
		// The list is replaced, not merged, and the binding table is cleared, so after the loop it
		// holds exactly the reported ids, each stored with 1 for master and 0 otherwise.
		m_Devices = new ArrayList<DeviceInfo>();
		dbHelper.clear();
		boolean notify = false;
		
		for(int i = 0; i < lst.size(); i ++) {
			
			// Each server-reported device is marked remote-online; matched is set only when a
			// local controller record exists, and that record's model id is refreshed from the
			// server.
			lst.get(i).setRemoteOnline(true);
			
			ControllerInfo info = cHelper.getController(lst.get(i).getDeviceId());
			if(info != null) {
				info.setModelId(lst.get(i).getModelId());
				cHelper.update(info);
				lst.get(i).setMatched(true);
			}
			else
				lst.get(i).setMatched(false);
			
			DeviceLocation location = dlHelper.getLocation(lst.get(i).getDeviceId());
			// A location row is touched only when it differs from the server's; a null server
			// location deletes it, and any change sets notify.
			if(!DeviceLocation.equals(location, lst.get(i).getLocation())) {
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
				else {
					dlHelper.delete(lst.get(i).getDeviceId());
				}
				notify = true;
			}
			dbHelper.insert(lst.get(i).getDeviceId(), lst.get(i).getIsMaster() ? 1 : 0);
			// A settings row is created for a new id; otherwise the existing row takes the server
			// name as its alias.
			if(!dHelper.exists(lst.get(i).getDeviceId())) {
				dHelper.insert(new DeviceSettings(lst.get(i).getDeviceId(), lst.get(i).getName()), false);
			}
				
			else {
				DeviceSettings mDeviceSettings = dHelper.getDevice(lst.get(i).getDeviceId());
				mDeviceSettings.setAlias(lst.get(i).getName());
				dHelper.update(mDeviceSettings);
			}
		}

		if(notify)
			m_Context.sendBroadcast(new Intent(LocationService.BROADCAST_REFRESH));
		
		cHelper.close();
		dbHelper.close();
		dlHelper.close();
		dHelper.close();
		
		m_Devices.addAll(lst);
	}
	
}
