/*
 * Holds a device's id, alias and the Wi-Fi SSID, Wi-Fi password and device password used with it.
 * The constructors differ only in which fields they fill. Device id, alias, SSID and device
 * password can be set later; the numeric id and the Wi-Fi password are set only at construction.
 */
package com.privaria.smarthome.Structs;

public class DeviceSettings {

    private int m_Id = 0;
    private String m_DeviceId = null;
    private String m_Alias = null;

    private String m_SSID = null;
    private String m_WifiPwd = null;
    private String m_DevicePwd = null;

    public DeviceSettings(int id, String deviceId, String alias, String ssid, String wifipwd, String devicePwd) {
        m_Id = id;
        m_DeviceId = deviceId;
        m_Alias = alias;
        m_SSID = ssid;
        m_WifiPwd = wifipwd;
        m_DevicePwd = devicePwd;

    }

    /**
     * Leaves the SSID and both passwords null and the id at 0.
     */
    public DeviceSettings(String deviceId, String alias) {
        m_DeviceId = deviceId;
        m_Alias = alias;
    }

    public DeviceSettings(String deviceId, String alias, String ssid, String wifipwd, String devicePwd) {

        m_DeviceId = deviceId;
        m_Alias = alias;
        m_SSID = ssid;
        m_WifiPwd = wifipwd;
        m_DevicePwd = devicePwd;

    }

    /**
     * Sets the device password, not the Wi-Fi password.
     */
    public void setPassword(String password) {
        m_DevicePwd = password;
    }
    public void setSSID(String ssid) {
        m_SSID = ssid;
    }

    public void setAlias(String alias) {
        m_Alias = alias;
    }

    public int getId() { return m_Id; }

    public void setDeviceId(String deviceId) {
        m_DeviceId = deviceId;
    }

    public String getDeviceId() {
        return m_DeviceId;
    }

    public String getDevicePwd() { return m_DevicePwd; }

    public String getWifiPwd() { return m_WifiPwd; }

    public String getSSID() { return m_SSID; }

    public String getAlias() { return m_Alias; }
}
