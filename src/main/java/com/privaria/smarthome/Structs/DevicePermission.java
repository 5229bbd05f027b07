/*
 * Pairs a device name, and optionally its id, with an on/off permission flag that setIsOn can
 * change.
 */
package com.privaria.smarthome.Structs;

public class DevicePermission {

	protected String m_DeviceName = null;
	protected String m_DeviceId = null;
    protected boolean m_IsOn = false;

	/**
	 * Leaves the id null, so getId returns null for permissions built this way.
	 */
	public DevicePermission(String name, boolean on) {
		m_DeviceName = name;
		m_IsOn = on;
	}

    public DevicePermission(String name, boolean on, String id) {
        m_DeviceName = name;
        m_IsOn = on;
        m_DeviceId = id;
    }

    public String getId() { return m_DeviceId; }
	public String getName() { return m_DeviceName; }
	public void setIsOn(boolean isOn) {m_IsOn =  isOn; }
	public boolean isOn() {return m_IsOn; }

}
