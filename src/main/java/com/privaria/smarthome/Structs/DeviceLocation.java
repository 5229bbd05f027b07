/*
 * Holds a device's coordinates and address as strings and compares two locations by value. equals
 * treats a location with empty latitude, longitude and address the same as null, and treats null
 * and empty strings as equal. Only locations with something filled in are compared field by field,
 * device id included.
 */
package com.privaria.smarthome.Structs;

import android.text.TextUtils;

public class DeviceLocation {

	protected String m_DeviceId = null;
    protected String m_Lati = null;
    protected String m_Longti = null;
    protected String m_Address = null;

    protected int m_Id = 0;

    /**
     * Longitude comes before latitude in the arguments of both constructors.
     */
    public DeviceLocation(int id, String longti, String lati, String deviceId, String address) {
        m_DeviceId = deviceId;
        m_Lati = lati;
        m_Longti = longti;
        m_Id = id;
        m_Address = address;
    }

	public DeviceLocation(String longti, String lati, String deviceId, String address) {
		m_DeviceId = deviceId;
		m_Lati = lati;
		m_Longti = longti;
        m_Address = address;
	}
    public void setLongti(String longti) { m_Longti = longti; }
    public void setLati(String lati) { m_Lati = lati; }
    public String getLongti() { return m_Longti; }
    public String getLati() { return m_Lati; }
    public String getDeviceId() { return m_DeviceId; }
    public int getId() { return m_Id; }

    public String getAddress() { return m_Address; }
    public void setAddress(String address) { m_Address = address; }

    /**
     * Ignores the device id, so a location with only an id set counts as absent.
     */
    private static boolean isNull(DeviceLocation location) {
        return location == null || (TextUtils.isEmpty(location.getLati())
                && TextUtils.isEmpty(location.getLongti()) && TextUtils.isEmpty(location.getAddress()));
    }

    private static boolean equals(String str1, String str2) {
        if (TextUtils.isEmpty(str1)) {
            return TextUtils.isEmpty(str2);
        }
        return str1.equals(str2);
    }

    /**
     * Two locations that carry only device ids, even for two different devices, both count as
     * absent and so compare equal. Otherwise all four fields must match.
     */
    public static boolean equals(DeviceLocation l1, DeviceLocation l2) {

        if (isNull(l1)) {
            return isNull(l2);
        }
        if (isNull(l2)) {
            return false;
        }

        return equals(l1.getDeviceId(), l2.getDeviceId()) && equals(l1.getLati(), l2.getLati())
                && equals(l1.getLongti(), l2.getLongti()) && equals(l1.getAddress(), l2.getAddress());
    }

}
