/*
 * Holds one device's state as the app sees it: identity, name, temperatures, switch flags, online
 * flags, model, address and location. Values arrive through one of two constructors and the
 * setters, and callers read them back through getters. Only getSwitch(long) and getTempInHouseInt
 * compute anything. The class keeps two online flags and two switch flags, and getSwitch(long)
 * picks between the switch flags by how long ago the last control happened.
 */
package com.privaria.smarthome.Structs;

public class DeviceInfo {

    protected DeviceAddress m_Address = null;

	protected boolean m_RemoteOnline = false; //远程控制状态
	protected boolean m_Matched = false;
	protected float m_Distance = 0;
    protected String m_Name = null;
    protected int m_TempSetting = 0;
    protected float m_TempInHouse = 0;
    protected String m_DeviceId = null;
    protected int m_ModelId = 0;
    protected boolean m_IsMaster = false;
    protected boolean m_Switch = false;
    protected DeviceLocation m_Location = null;
    protected boolean m_LatestOnline = false;  //是否与服务器相连
    /**
     * Starts true under both constructors; only setDeviceOn changes it.
     */
    protected boolean m_DeviceOn = true;
    /**
     * True when built by the seven-argument constructor, false when built from just an id and a
     * name; getIsInit reports which.
     */
    protected  boolean m_Init = true;
    /**
     * Set only through setLocalOn and read only by getSwitch(long), once the 20-second window
     * after a control has passed.
     */
    protected boolean m_LocalOn = false;

    public DeviceInfo(String deviceId, boolean matched, float distance, String name, int tempSetting, float tempHouse, boolean switchOn) {
       m_Matched = matched;
        m_Distance = distance;
        m_Name = name;
        m_TempSetting = tempSetting;
        m_TempInHouse = tempHouse;
        m_DeviceId = deviceId;
        m_Switch = switchOn;
    }

    /**
     * Leaves temperatures, distance, match and switch at zero or false, and marks the record as
     * not initialised.
     */
    public DeviceInfo(String deviceId, String name) {
        m_DeviceId = deviceId;
        m_Name = name;
        m_Init = false;
    }

    public boolean getLatestOnlineStatus() { return m_LatestOnline; }

    public void setLocalOn(boolean isOn) {
        m_LocalOn =  isOn;
    }

    public void setAddress(DeviceAddress address) { m_Address = address; }
    public DeviceAddress getAddress() { return m_Address; }

    public void setLatestOnlineStatus(boolean status) {
        m_LatestOnline = status;
    }

    public void setLocation(DeviceLocation location) { m_Location = location;}
    public DeviceLocation getLocation() { return m_Location; }

    public void setModelId(int modelId) { m_ModelId = modelId;}
    public int getModelId() { return m_ModelId; }

    public void setIsMaster(boolean master) { m_IsMaster = master; }
    public boolean getIsMaster() { return m_IsMaster; }


    public void setMatched(boolean matched) { m_Matched = matched; }
    public String getDeviceId() { return m_DeviceId; }

    public void setTempSetting(int temp) { m_TempSetting = temp; }
    public void setTempInHouse(float temp) { m_TempInHouse = temp; }
    public void setSwitch(boolean isOn) { m_Switch = isOn; }

    /**
     * Remote-control status, kept apart from the server-connection flag read by
     * getLatestOnlineStatus.
     */
    public boolean getRemoteOnline() { return m_RemoteOnline; }
    public void setRemoteOnline(boolean online) { m_RemoteOnline = online; }

    public void setDeviceOn(boolean on) { m_DeviceOn = on; }
    public boolean getIsInit() {  return m_Init; }

    public boolean getDeviceOn() { return m_DeviceOn; }
    public boolean getSwitch() { return m_Switch; }
    /**
     * Within 20000 ms of lastCtrlTime it returns m_Switch, and after that m_LocalOn. For example,
     * a control 5 s ago gives m_Switch and one 25 s ago gives m_LocalOn. A lastCtrlTime of 0
     * always falls past the window.
     */
    public boolean getSwitch(long lastCtrlTime) {
        if ((System.currentTimeMillis() - lastCtrlTime) >= 20000) {
            return m_LocalOn;
        }
        return m_Switch;
    }
    public boolean getMatched() {return m_Matched; }
    public float getDistance() {  return m_Distance; }
    public void setName(String name) {
        m_Name = name;
    }
    public String getName() { return m_Name; }
    public int getTempSetting() { return m_TempSetting; }
    public float getTempInHouse() { return m_TempInHouse; }
    /**
     * Rounds half away from zero: 23.5 becomes 24, 23.4 becomes 23 and -2.5 becomes -3, because
     * the cast truncates toward zero after the 0.5 shift.
     */
    public int getTempInHouseInt() {
        return m_TempInHouse >=0 ? (int)(m_TempInHouse + 0.5f) : (int)(m_TempInHouse - 0.5f);
    }
}
