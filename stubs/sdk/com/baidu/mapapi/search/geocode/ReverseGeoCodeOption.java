/*
 * Builder holding one position.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's ReverseGeoCodeOption: the position to look up.
 */
public class ReverseGeoCodeOption
{
	LatLng m_Location = null;

	public ReverseGeoCodeOption location(LatLng location)
	{
		m_Location = location;
		return this;
	}
}
