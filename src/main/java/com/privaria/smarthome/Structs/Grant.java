/*
 * Ties a device id to a mobile number and an alias, all set once in the constructor and read
 * through getters.
 */
package com.privaria.smarthome.Structs;

public class Grant {

	protected String m_DeviceId = null;
	protected String m_MobileNumber = null;
	protected String m_Alias = null;
	
	public Grant(String deviceId, String mobileNumber, String alias) {
		m_DeviceId = deviceId;
		m_MobileNumber = mobileNumber;
		m_Alias = alias;
	}
	
	public String getMobileNumber() { return m_MobileNumber; }
	
	public String getDeviceId() { return m_DeviceId; }
	
	public String getAlias() { return m_Alias; }
}
