/*
 * Turns a latitude/longitude into an address through the Baidu map SDK's GeoCoder instead of an
 * HTTP request. Call setLocation, then start. The listener answers asynchronously and reports
 * RESULT_SUCCESS or RESULT_ERROR to m_Client together with this object and m_RequestId; after a
 * success, getAddress returns the resolved text. destroy releases the GeoCoder once the result is
 * no longer needed.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class ReverseGeocoder extends WebMethod
{
	protected String m_Address = null;
	protected LatLng m_Location = null;
	protected GeoCoder m_Coder = null;
	protected OnGetGeoCoderResultListener m_Listener = new OnGetGeoCoderResultListener()
	{
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
			// Forward geocode results are handled the same way as reverse ones, although start
			// only issues reverse requests.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
	        {
				m_Client.onResult(ReverseGeocoder.this, m_RequestId, RESULT_ERROR);
	        }
	        else
	        {
	        	// m_Address is set before onResult, so getAddress inside that callback returns it.
	        	m_Address = result.getAddress();
	        	m_Client.onResult(ReverseGeocoder.this, m_RequestId, RESULT_SUCCESS);
	        }
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			// A null result or any error code is reported as RESULT_ERROR and leaves m_Address as
			// it was.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
	        {
				m_Client.onResult(ReverseGeocoder.this, m_RequestId, RESULT_ERROR);
	        }
	        else
	        {
	        	m_Address = result.getAddress();
	        	m_Client.onResult(ReverseGeocoder.this, m_RequestId, RESULT_SUCCESS);
	        }
		}
	};

	public ReverseGeocoder(int id, Context context)
	{
		super(id, context);
		// Replaces the inherited timeout value for this lookup.
		m_TimeOutValue = 10000;
	}

	public void setLocation(LatLng location)
	{
		m_Location = location;
	}
	
	public String getAddress()
	{
		return m_Address;
	}

	@Override
	public String getMethodName()
	{
		return null;
	}

	@Override
	public void start()
	{
		m_Coder = GeoCoder.newInstance();
		m_Coder.setOnGetGeoCodeResultListener(m_Listener);
		// m_Location must be set before this call; start does not check it.
		m_Coder.reverseGeoCode(new ReverseGeoCodeOption().location(m_Location));
	}

	public void destroy()
	{
		// Does nothing if start was never called.
		if (null != m_Coder)
		{
			m_Coder.destroy();
		}
	}

}
