/*
 * Picks a position and its address for the caller. onCreate registers the animation views and the
 * geocode handlers, then locate() either reuses the application's stored position or starts a
 * LocationClient. The first fix handled on m_Handler stops the client, stores the position in the
 * application and calls geocode(). geocode() sets m_Location and runs a ReverseGeocoder. Its
 * success and error handlers both end in showLocation(), which fills the address text and enables
 * OK.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.privaria.smarthome.Net.Http.Methods.ReverseGeocoder;
import com.privaria.smarthome.Tools.Net.WebMethod;

/**
 * Takes the phone's current position (the last fix kept by the application, else one fix from
 * the LocationClient), looks up its address and returns address, latitude and longtitude with
 * RESULT_OK when the user confirms.
 */
public class LocationActivity extends NetworkActivity {

	protected static final int REQUEST_GEOCODE = 1;

	/**
	 * Set by geocode(); once it is non-null, later fixes are dropped and the OK button may return
	 * a result.
	 */
	protected LatLng m_Location = null;
	/**
	 * Null after a failed geocode; OK then returns an empty address.
	 */
	protected String m_Address = null;
	/**
	 * Non-null only while locating; stopLocating() sets it to null so the client is stopped only
	 * once.
	 */
	protected LocationClient m_LocationClient = null;
	protected ReverseGeocoder m_Geocoder = null;
	
	protected BDLocationListener m_Receiver = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation poi) {
		}
		
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// A null fix is ignored, and locating goes on.
			if (location == null)
				return;
			// Posted to m_Handler, so state and views are changed from the handler's thread rather
			// than the listener's.
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					// only the first fix is used
					if (m_Location != null || m_Destroying)
						return;
					// Stopped at once so no more fixes arrive. A fix already posted is dropped by
					// the checks above, including one queued while the screen closes
					// (m_Destroying).
					stopLocating();
					// Stored in the application, so the next opening of this screen skips
					// locating.
					LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
					((DoctorKonApplication)getApplication()).setLocation(current);
					geocode(current);
				}
			});
		}
	};
	
	protected MethodHandler m_GeocodeSuccess = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			m_Address = ((ReverseGeocoder)method).getAddress();
			showLocation();
		}
	};
	
	protected MethodHandler m_GeocodeError = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			// the position can still be used without an address
			m_Address = null;
			showLocation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		initVaris();
		initViews();
		locate();
	}

	@Override
	protected void handleMessage(Message msg) {
		
	}

	protected void initVaris() {
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView)findViewById(R.id.tv_Loading));
		// Registered before locate() runs in onCreate, because a stored position starts geocoding
		// at once.
		registerMethodHandler(REQUEST_GEOCODE, TYPE_ANIMATION, m_GeocodeSuccess, m_GeocodeError);
	}

	protected void initViews() {
		// Disabled until showLocation(); the click handler also checks m_Location.
		findViewById(R.id.btn_Ok).setEnabled(false);
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_Location == null)
					return;
				// Latitude and longitude are sent as strings (31.2 becomes "31.2"), and a missing
				// address is sent as "".
				setResult(RESULT_OK, new Intent()
						.putExtra(Config.EXTRA_ADDRESS, m_Address == null ? "" : m_Address)
						.putExtra(Config.EXTRA_LATITUDE, String.valueOf(m_Location.latitude))
						.putExtra(Config.EXTRA_LONGITUDE, String.valueOf(m_Location.longitude)));
				finish();
			}
		});
	}
	
	protected void locate() {
		// A position kept from an earlier fix is reused without locating again.
		LatLng current = ((DoctorKonApplication)getApplication()).getLocation();
		if (current != null) {
			geocode(current);
			return;
		}
		
		// no fix kept yet: show the loading views until the client reports one
		((TextView)findViewById(R.id.tv_Address)).setText(R.string.location_locating);
		m_ForeView.setVisibility(View.INVISIBLE);
		m_LoadingView.setVisibility(View.VISIBLE);
		m_LoadingView.startAnimation(m_LoadingAnimation);
		m_Label.setVisibility(View.VISIBLE);
		m_Label.setText(R.string.location_locating);
		
		// Built from the application context, so the client does not hold this activity.
		m_LocationClient = new LocationClient(getApplicationContext());
		m_LocationClient.registerLocationListener(m_Receiver);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		m_LocationClient.setLocOption(option);
		// Fixes arrive through m_Receiver until stopLocating() is called.
		m_LocationClient.start();
	}
	
	protected void stopLocating() {
		// Does nothing once the client is stopped, so onDestroy() can call it after a fix has
		// already stopped the client.
		if (m_LocationClient != null) {
			m_LocationClient.stop();
			m_LocationClient = null;
		}
	}
	
	protected void geocode(LatLng location) {
		// Set before the request, so repeated fixes are ignored and showLocation() has a position
		// whatever the geocode result.
		m_Location = location;
		((TextView)findViewById(R.id.tv_Address)).setText(R.string.location_geocoding);
		// Kept in m_Geocoder so onDestroy() can destroy it.
		m_Geocoder = new ReverseGeocoder(REQUEST_GEOCODE, this);
		m_Geocoder.setLocation(location);
		doNetworkMethod(m_Geocoder, getString(R.string.location_geocoding));
	}
	
	protected void showLocation() {
		// Falls back to the no-address text, so a failed lookup still shows the coordinates.
		String address = m_Address == null ? getString(R.string.location_no_address) : m_Address;
		((TextView)findViewById(R.id.tv_Address)).setText(getString(R.string.location_content,
				address, String.valueOf(m_Location.latitude), String.valueOf(m_Location.longitude)));
		findViewById(R.id.btn_Ok).setEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		// Needed here as well for the case where the screen closes before any fix arrives.
		stopLocating();
		if (m_Geocoder != null)
			m_Geocoder.destroy();
		super.onDestroy();
	}
}
