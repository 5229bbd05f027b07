/*
 * Carries one device's reported state: online flag, switch, set and room temperature, host IP,
 * alias and location text. Every field is set once in the constructor and has only a getter, so a
 * new status needs a new instance.
 */
package com.privaria.smarthome.Structs;

public class DeviceStatus {

	private String m_DeviceId = null;
	
	private boolean m_IsOnline = false;
	private boolean m_Switch = false; //开关状态
	private int m_TempSetting = 0; //设定温度
	private float m_TempLocal = 0;  //当前室温
	private String m_HostIp = null; //主机IP
	private String m_Alias = null; //设备名称
    /**
     * Latitude and longitude are kept as the strings passed in, with no parsing.
     */
    private String m_Latitude = null;
    private String m_Longitude = null;
    private String m_Address = null;


	/**
	 * The argument order differs from the field order; latitude, longitude and address come last.
	 */
	public DeviceStatus(String deviceId, boolean isOnline, boolean switchOn, int tempSetting, float tempLocal, String hostIp, String alias, String lat, String lng, String address) {
		
		m_Alias = alias;
		m_TempLocal = tempLocal;
		m_TempSetting = tempSetting;
		m_DeviceId = deviceId;
		m_Switch = switchOn;
		m_IsOnline = isOnline;
		m_HostIp = hostIp; 
		m_Latitude = lat;
		m_Longitude = lng;
        m_Address = address;
	}

    public String getLatitude() { return m_Latitude; }

    public String getLongitude() { return m_Longitude; }

    public String getAddress() { return m_Address; }
	
	public String getAlias() { return m_Alias; }

	public String getHostIp() { return m_HostIp; }
	
	public float getTempLocal() { return m_TempLocal; }
	
	public int getTempSetting() { return m_TempSetting; }
	
	public boolean getSwitchOn() { return m_Switch; }
	
	public boolean isOnline() { return m_IsOnline; }
	
	public String getDeviceId() { return m_DeviceId; }
}
