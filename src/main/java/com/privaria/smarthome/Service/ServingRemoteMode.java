/*
 * Wraps a RemoteMode with an open flag that LocationService uses to arm a mode and to disarm it
 * once its prompt fires.
 */
package com.privaria.smarthome.Service;

import com.privaria.smarthome.Structs.RemoteMode;

public class ServingRemoteMode extends RemoteMode {
	
	/**
	 * Starts false, so a new mode cannot prompt until a scan has armed it.
	 */
	protected boolean m_Open = false;
	
	public ServingRemoteMode(int id, String deviceId, int modeId, String latitude,
			String longitude, int distance, boolean leaving, boolean prompt,
			boolean enable, String address) {
		
		super(id, deviceId, modeId, latitude, longitude, address, distance, leaving, prompt, enable);
		
	}
	
	public ServingRemoteMode(String deviceId, int modeId, String latitude,
			String longitude, int distance, boolean leaving, boolean prompt,
			boolean enable, String address) {		
		
		super(deviceId, modeId, latitude, longitude, address, distance, leaving, prompt, enable);
		
	}

	public void open() {
		m_Open = true;
	}
	
	public void close() {
		m_Open = false;
	}
	
	public boolean getOpen() {
			return m_Open;
	}
	
	public static ServingRemoteMode fromRemoteMode(RemoteMode mode) {
		
		// The copy passes distance before address, matching this class's constructor, which swaps
		// them back into the superclass order.
		return new ServingRemoteMode(mode.getId(), mode.getDeviceId(), mode.getModeId(), mode.getLatitude(),
				mode.getLongitude(), mode.getDistance(), mode.isLeaving(), mode.needPrompt(), mode.getEnable(), mode.getAddress());
	}
}
