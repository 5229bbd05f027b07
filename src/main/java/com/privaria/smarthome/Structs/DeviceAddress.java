/*
 * Mutable holder for a device id with its IP address and Wi-Fi SSID.
 */
package com.privaria.smarthome.Structs;

public class DeviceAddress {
	
	public String DEVICE_ID = null;
	public String IP = null;
	public String SSID = null;
	
	public DeviceAddress(String id,String ip,String ssid) {
		
		DEVICE_ID = id;
		IP = ip;
		SSID = ssid;
	}

}
