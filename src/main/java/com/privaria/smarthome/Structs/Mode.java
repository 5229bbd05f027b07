/*
 * Describes a named setting: temperature, cooling or heating, wind speed and wind direction, plus
 * an id, and passes it through Android Parcels. writeToParcel and CREATOR move the same six fields
 * in the same order, so the two must change together. New instances start from the field defaults,
 * with an id of ID_MODE_ADD.
 */
package com.privaria.smarthome.Structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.privaria.smarthome.Tools.LogUtil;

public class Mode  implements Parcelable {

	public static final int ID_MODE_ADD = -1; //新增的mode id 为-1
	
	public static final int MODE_COOLING = 0;
	public static final int MODE_HEATING = 1;
	
	public static final int WIND_LOW = 1;
	public static final int WIND_NORMAL = 2;
	public static final int WIND_HIGH = 3;
	
	public static final int DIRECTION_DIRECT = 0;
	public static final int DIRECTION_ROUND = 1;
	
	public static final int SETTING_TEMP_MIN = 16;
	public static final int SETTING_TEMP_MAX = 30;

    public static final Creator<Mode> CREATOR = new Creator<Mode>() {
        @Override
        public Mode createFromParcel(Parcel source) {
            // Reads id, name, temperature, mode, speed and direction in the order writeToParcel
            // writes them; any mismatch would shift every later value.
            Mode mode = new Mode();
            mode.m_Id = source.readInt();
            mode.m_Name = source.readString();
            mode.m_TempSetting = source.readInt();
            mode.m_Mode = source.readInt();
            mode.m_WindSpeed = source.readInt();
            mode.m_WindDirection = source.readInt();
            return mode;
        }

        @Override
        public Mode[] newArray(int size) {
            return new Mode[size];
        }
    };
    protected String m_Name = null;
    /**
     * Defaults are 26 degrees, cooling, low wind and direct airflow; any constructor that doesn't
     * take a value keeps these.
     */
    protected int m_TempSetting = 26;
    protected int m_Mode = MODE_COOLING;
    protected int m_WindSpeed = WIND_LOW;
    protected int m_WindDirection = DIRECTION_DIRECT;
	/**
	 * Stays ID_MODE_ADD for modes built without an id, which covers the five-argument constructor
	 * and getDefaultMode().
	 */
	protected int m_Id = ID_MODE_ADD;
	
	public static Mode getDefaultMode() {
		return new Mode();
	}
	

	private Mode() {
	}

    private Mode(String name, int id) {
        m_Name = name;
        m_Id = id;
    }

    public Mode(String name, int temp, int mode, int speed, int direction) {
        m_Name = name;
        m_TempSetting = temp;
        m_Mode = mode;
        m_WindSpeed = speed;
        m_WindDirection = direction;
    }

    public Mode(int id, String name, int temp, int mode, int speed, int direction) {
        m_Id = id;
        m_Name = name;
        m_TempSetting = temp;
        m_Mode = mode;
        m_WindSpeed = speed;
        m_WindDirection = direction;
    }

    /**
	 * 由于Mode除了temp一下的四个量外，还有name，所以请填写name值
	 * @param name 模式名
	 * @param id 模式id
	 * @return default mode
	 */
	public static Mode getDefaultMode(String name, int id) {
		return new Mode(name, id);
	}
	
	public int getId() { return m_Id; }
	/**
	 * Adds one and returns the new value; no bound is applied here.
	 */
	public int tempIncrease() {
        m_TempSetting =  m_TempSetting + 1; return m_TempSetting;
    }
	/**
	 * Subtracts one only while the value is above 0, so a value of 0 is returned unchanged.
	 */
	public int tempDecrease() {
        if (m_TempSetting > 0) {
            m_TempSetting =  m_TempSetting - 1;
        }
        return m_TempSetting;
    }
	public void setWindSpeed(int speed) { m_WindSpeed = speed; }
	public void setTempSetting(int temp) { m_TempSetting = temp; }
	public void setName(String name) { m_Name = name; }
	public void setDirection(int direction) { m_WindDirection = direction; }
	public void setMode(int mode) { m_Mode = mode; }
	
	public int getMode() { return m_Mode; }
	public int getWindSpeed() { return m_WindSpeed; }
	public int getTempSetting() { return m_TempSetting; }
	public int getDirection() { return m_WindDirection; }
	public String getName() { return m_Name; }
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the same six fields in the order CREATOR reads them, logging each value after it
		// is written.
		dest.writeInt(m_Id);
		LogUtil.d("===== id "+ m_Id);
		dest.writeString(m_Name);
		LogUtil.d("===== name "+ m_Name);
		dest.writeInt(m_TempSetting);
		LogUtil.d("===== setting "+ m_TempSetting);
		dest.writeInt(m_Mode);
		LogUtil.d("===== mode "+ m_Mode);
		dest.writeInt(m_WindSpeed);
		LogUtil.d("===== speend "+ m_WindSpeed);
		dest.writeInt(m_WindDirection);
		LogUtil.d("===== direct "+m_WindDirection);
	}
}
