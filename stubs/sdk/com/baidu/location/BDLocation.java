/*
 * A fix counts as GPS only when its provider is gps; every other provider counts as network.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix, made from an Android Location.
 * The coordinates are passed through unchanged.
 */
public class BDLocation
{
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	protected double m_Latitude = 0;
	protected double m_Longitude = 0;
	protected int m_LocType = TypeGpsLocation;
	protected String m_AddrStr = null;

	BDLocation(Location location)
	{
		m_Latitude = location.getLatitude();
		m_Longitude = location.getLongitude();
		m_LocType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude()
	{
		return m_Latitude;
	}

	public double getLongitude()
	{
		return m_Longitude;
	}

	public int getLocType()
	{
		return m_LocType;
	}

	/**
	 * The stand-in does no address lookup, so this is null.
	 */
	public String getAddrStr()
	{
		return m_AddrStr;
	}
}
