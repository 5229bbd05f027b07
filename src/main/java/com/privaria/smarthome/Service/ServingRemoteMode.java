package com.privaria.smarthome.Service;

import com.privaria.smarthome.Structs.RemoteMode;

/**
 * A RemoteMode with an armed flag that LocationService flips as the user crosses the mode's
 * distance; it starts disarmed.
 */
public class ServingRemoteMode extends RemoteMode {
	
	protected boolean m_Open = false;
	
	public ServingRemoteMode(int id, String deviceId, int modeId, String latitude,
			String langtitude, int distance, boolean leaving, boolean prompt,
			boolean enbale, String address) {
		
		super(id, deviceId, modeId, latitude, langtitude, address, distance, leaving, prompt, enbale);
		
	}
	
	public ServingRemoteMode(String deviceId, int modeId, String latitude,
			String langtitude, int distance, boolean leaving, boolean prompt,
			boolean enbale, String address) {		
		
		super(deviceId, modeId, latitude, langtitude, address, distance, leaving, prompt, enbale);
		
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
	
	/**
	 * Copies every field of the given mode, but the armed flag always starts false.
	 */
	public static ServingRemoteMode fromRemoteMode(RemoteMode mote) {
		
		return new ServingRemoteMode(mote.getId(), mote.getDeviceId(), mote.getModeId(), mote.getLatitude(),
				mote.getLangtitude(), mote.getDistance(), mote.isLeaving(), mote.needPrompt(), mote.getEnable(), mote.getAddress());
	}
}
