/*
 * The address stays null; nothing sets it.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's GeoCodeResult (address to position). The stand-in GeoCoder
 * never produces one; it exists for the listener's signature.
 */
public class GeoCodeResult extends SearchResult
{
	protected String m_Address = null;

	public String getAddress()
	{
		return m_Address;
	}
}
