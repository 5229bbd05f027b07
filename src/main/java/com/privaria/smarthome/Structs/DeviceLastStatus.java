/*
 * Records the last settings sent to a device: mode, wind speed, wind direction, set temperature
 * and model, keyed by device id and an optional numeric id. Instances come from the two public
 * constructors or from getDefault. Afterwards only the id and the model id can change.
 */
package com.privaria.smarthome.Structs;

public class DeviceLastStatus {

    private int m_Id = 0;
	private int m_ModelId = 0;
	private int m_Mode = 0;
	private int m_WindSpeed = 0;
	private int m_WindDirection = 0;
    private int m_TempSetting = 0;
	private String m_DeviceId = null; 

	/**
	 * Used only by getDefault, which fills the fields directly.
	 */
	private DeviceLastStatus() {
		
	}
	
	public DeviceLastStatus(int id, String deviceId, int tempSetting, int windSpeed, int windDirection, int mode, int modelId) {
        m_ModelId = modelId;
		m_Mode = mode;
		m_DeviceId = deviceId;
		m_TempSetting = tempSetting;
		m_WindSpeed = windSpeed;
		m_WindDirection = windDirection;
        m_Id = id;
	}

    /**
     * Leaves the id at 0 until setId assigns one.
     */
    public DeviceLastStatus(String deviceId, int tempSetting, int windSpeed, int windDirection, int mode, int modelId) {
        m_ModelId = modelId;
        m_Mode = mode;
        m_DeviceId = deviceId;
        m_TempSetting = tempSetting;
        m_WindSpeed = windSpeed;
        m_WindDirection = windDirection;
    }


    /**
     * Fills in 25 degrees and Mode.WIND_LOW, and keeps the caller's mode, direction, model and
     * device id.
     */
    public static DeviceLastStatus getDefault(String deviceId, int modelId, int mode, int direction) {
        DeviceLastStatus status = new DeviceLastStatus();
        status.m_ModelId = modelId;
        status.m_Mode = mode;
        status.m_WindSpeed = Mode.WIND_LOW;
        status.m_WindDirection = direction;
        status.m_TempSetting = 25;
        status.m_DeviceId = deviceId;
        return status;
    }

    public void setId(int id) { m_Id = id; }
    public int getId() { return m_Id; }
	public int getWindDirection() { return m_WindDirection; }
	public int getWindSpeed() { return m_WindSpeed; }
	public int getTempSetting() { return m_TempSetting; }
	public int getModelId() { return m_ModelId; }

    public void setModelId(int id) { m_ModelId = id; }
    public int getMode() { return m_Mode; }
	public String getDeviceId() { return m_DeviceId; }
}
