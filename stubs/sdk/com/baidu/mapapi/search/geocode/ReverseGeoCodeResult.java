/*
 * Built by the stub GeoCoder through its package-private constructor.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a position.
 */
public class ReverseGeoCodeResult extends SearchResult
{
	protected String m_Address = null;
	protected LatLng m_Location = null;

	ReverseGeoCodeResult(LatLng location, String address)
	{
		m_Location = location;
		m_Address = address;
	}

	public String getAddress()
	{
		return m_Address;
	}

	public LatLng getLocation()
	{
		return m_Location;
	}
}
