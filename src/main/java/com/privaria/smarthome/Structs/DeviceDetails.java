/*
 * Mutable state of one device: power, names, electricity use, target temperature, mode, wind
 * settings and room temperature. The copy constructor takes every field, while the field-by-field
 * constructor leaves room temperature at 0. The temperature helpers change the setting one step at
 * a time and return the new value.
 */
package com.privaria.smarthome.Structs;

import com.privaria.smarthome.Tools.LogUtil;

public class DeviceDetails {
	
	protected boolean m_IsOn 			= false;
	protected String m_Name 			= null;
	protected String m_Brand 			= null;
	protected String m_Model 			= null;

	
	protected float m_ElectricityToday 	= 0;
	protected float m_ElectricityMonth 	= 0;
	
	protected int m_TempSetting 		= 0;	// 设定温度
	protected int m_Mode 				= 0;	//模式(自动，制冷，制暖等)
	/**
	 * Unlike the other settings, wind speed starts at 1, not 0.
	 */
	protected int m_WindSpeed 			= 1;	// 风速
	protected int m_WindDirection 		= 0;	// 风向
	
	protected int m_TempInHouse 		= 0;	// 室温
	

	/**
	 * Copies all eleven fields, including room temperature, which the other constructor cannot
	 * set.
	 */
	public DeviceDetails(DeviceDetails details) {
		m_IsOn = details.m_IsOn;
		m_Name = details.m_Name;
		m_Brand = details.m_Brand;
		m_Model = details.m_Model;
		
		m_TempSetting = details.m_TempSetting;
		m_Mode = details.m_Mode;
		m_WindSpeed = details.m_WindSpeed;
		m_WindDirection = details.m_WindDirection;
		
		m_ElectricityToday = details.m_ElectricityToday;
		m_ElectricityMonth = details.m_ElectricityMonth;
		
		m_TempInHouse = details.m_TempInHouse;
	}
	
	/**
	 * The int electricity values are widened to float; m_TempInHouse stays 0 until setTempInHouse
	 * is called.
	 */
	public DeviceDetails(boolean on, String name, String brand, String model,
			int tempSetting, int windSpeed, int windDirection, 
			int eleToday, int eleMonth, int mode) {
		
		m_IsOn = on;
		m_Name = name;
		m_Brand = brand;
		m_Model = model;
		
		m_TempSetting = tempSetting;
		m_Mode = mode;
		m_WindSpeed = windSpeed;
		m_WindDirection = windDirection;
		
		m_ElectricityToday = eleToday;
		m_ElectricityMonth = eleMonth; 
		
	}
	public int getTempInHouse() {
		return m_TempInHouse;
	}

	public void setTempInHouse(float temp) {
		// Adding 0.5 and truncating rounds non-negative values to the nearest int: 23.6 gives 24
		// and 23.4 gives 23. Truncation goes toward zero, so -1.6 gives -1.
		m_TempInHouse = (int)(0.5f + temp);
	}
	
	public int getMode() {
		return m_Mode;
	}
	
	public boolean getPowerOn() {
		return m_IsOn;
	}

	public String getModel() {
		return m_Model;
	}

	public String getBrand() {
		return m_Brand;
	}

	public String getName() {
		return m_Name;
	}

	public int getTempSetting() {
		return m_TempSetting;
	}

	public int getWindSpeed() {
		return m_WindSpeed;
	}

	public int getWindDirection() {
		return m_WindDirection;
	}

	public float getElectricityToday() {
		return m_ElectricityToday;
	}

	public float getElectricityMonth() {
		return m_ElectricityMonth;
	}

	
	public void setPower(boolean isOn) {
		m_IsOn = isOn;
	}

	public void setMode(int mode) {
		LogUtil.d("---- setMode:" + mode );
		m_Mode = mode;
	}

	public void setWindSpeed(int speed) {
		m_WindSpeed = speed;
	}

	public void setWindDirection(int direction) {
		m_WindDirection = direction;
	}

	public void setTempSetting(int temp) {
		m_TempSetting = temp;
	}
		
	public void setEleToday(float today) {
		m_ElectricityToday = today;
	}
	
	public void setEleMonth(float month) {
		m_ElectricityMonth = month;
	}
	
	public int tempIncrease() {
		// No upper limit is applied here.
		m_TempSetting++;
		
		return m_TempSetting;
	}
	
	public int tempDecrease() {
		// Never drops below 0: at 0 the value is returned unchanged.
		if (m_TempSetting > 0) {
			m_TempSetting--;
		}
		
		return m_TempSetting;
	}

}
