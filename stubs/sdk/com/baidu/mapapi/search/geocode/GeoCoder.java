/*
 * Each reverse lookup posts one task, and the listener and destroyed flag are read only when that
 * task runs, so a listener set after the call still gets the answer.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

/**
 * Stand-in for the Baidu search SDK's GeoCoder and the map server behind it. A reverse lookup
 * answers on the main looper with an address made from the coordinates ("lat, lng" to five
 * decimals); a missing position answers RESULT_NOT_FOUND. Nothing is answered after destroy().
 */
public class GeoCoder
{
	protected OnGetGeoCoderResultListener m_Listener = null;
	protected Handler m_Handler = new Handler(Looper.getMainLooper());
	protected boolean m_Destroyed = false;

	public static GeoCoder newInstance()
	{
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener)
	{
		m_Listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option)
	{
		final LatLng location = option.m_Location;
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_Destroyed || m_Listener == null)
					return;
				ReverseGeoCodeResult result;
				if (location == null)
				{
					result = new ReverseGeoCodeResult(null, null);
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				}
				else
				{
					result = new ReverseGeoCodeResult(location, String.format(Locale.US, "%.5f, %.5f",
							location.latitude, location.longitude));
				}
				m_Listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy()
	{
		m_Destroyed = true;
		m_Listener = null;
	}
}
