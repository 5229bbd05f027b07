/*
 * Android GPS and network updates, plus the newest last-known fix on start or requestLocation,
 * reach every registered listener as a BDLocation; fixes that arrive after stop are dropped.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: delivers the fixes of Android's
 * LocationManager (GPS and network providers) to the registered listeners on the main looper.
 * start() delivers the newest last known fix, then updates arrive at most once per scan span.
 */
public class LocationClient
{
	private static final String TAG = "LocationClient";
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	protected Context m_Context = null;
	protected LocationClientOption m_Option = new LocationClientOption();
	protected List<BDLocationListener> m_Listeners = new ArrayList<BDLocationListener>();
	protected boolean m_Started = false;
	protected Handler m_Handler = new Handler(Looper.getMainLooper());

	protected LocationListener m_Updates = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	public LocationClient(Context context)
	{
		m_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		m_Listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option)
	{
		m_Option = option;
	}

	public boolean isStarted()
	{
		return m_Started;
	}

	public void start()
	{
		if (m_Started)
			return;
		m_Started = true;
		LocationManager manager = getManager();
		for (String provider : PROVIDERS)
		{
			try
			{
				// Here a scan span of 0 or less still asks for continuous updates, unlike the SDK,
				// which locates only once for spans under 1000 ms.
				manager.requestLocationUpdates(provider, Math.max(0, m_Option.getScanSpan()), 0, m_Updates,
						Looper.getMainLooper());
			}
			catch (RuntimeException e)
			{
				// No such provider or no location permission: that provider gives no fixes.
				Log.w(TAG, "no updates from " + provider + ": " + e);
			}
		}
		requestLocation();
	}

	public void stop()
	{
		if (!m_Started)
			return;
		m_Started = false;
		getManager().removeUpdates(m_Updates);
	}

	/**
	 * Delivers the newest last known fix, if any, on the main looper. Returns 0 when started,
	 * 1 otherwise.
	 */
	public int requestLocation()
	{
		if (!m_Started)
			return 1;
		Location last = null;
		for (String provider : PROVIDERS)
		{
			try
			{
				Location location = getManager().getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime()))
					last = location;
			}
			catch (RuntimeException e)
			{
				Log.w(TAG, "no last fix from " + provider + ": " + e);
			}
		}
		if (last != null)
		{
			final Location fix = last;
			m_Handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					deliver(fix);
				}
			});
		}
		return 0;
	}

	protected void deliver(Location location)
	{
		if (!m_Started)
			return;
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(m_Listeners))
			listener.onReceiveLocation(fix);
	}

	protected LocationManager getManager()
	{
		return (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
	}
}
