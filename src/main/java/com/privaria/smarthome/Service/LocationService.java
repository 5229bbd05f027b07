/*
 * Runs in the background and receives a location fix about every three seconds from the Baidu
 * location client. It stores each fix on the application and checks it against the enabled remote
 * modes. Each mode carries a point and a distance. Crossing that distance in the mode's direction
 * triggers a status query for its device. If the device's switch is in the state the mode's
 * direction prompts on, a prompt activity is started. The mode list is loaded from the database on
 * start and whenever a refresh_location broadcast arrives. m_Lock keeps those reloads from
 * overlapping a scan.
 */
package com.privaria.smarthome.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.DB.RemoteModeHelper;
import com.privaria.smarthome.DoctorKonApplication;
import com.privaria.smarthome.Net.Http.Methods.WiredStatus;
import com.privaria.smarthome.RemotePromptActivity;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.RemoteMode;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends Service {

	public final static String BROADCAST_REFRESH = "refresh_location";
	
	/**
	 * In metres, as DistanceUtil returns them; fixes closer than this to the last scanned point
	 * are ignored.
	 */
	private final static int MIN_MOVEMENT = 15;
	
	protected List<ServingRemoteMode> m_EnableModes = null;
	protected LocationClient m_LocationClient = null;
	protected Object		 m_Lock = new Object();	
	protected LatLng		 m_Current = null;
	
	protected BroadcastReceiver m_RefreshReceiver  = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	
	protected BDLocationListener m_Receiver = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation poi) {
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null)
			{
				LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
				DoctorKonApplication app = (DoctorKonApplication) getApplication();
				app.setLocation(current);
				
				scan(current);
			}
		}
	};
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		m_LocationClient = new LocationClient(getApplicationContext());
		m_LocationClient.registerLocationListener(m_Receiver);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setAddrType("all");

		m_LocationClient.setLocOption(option);
		m_LocationClient.start();
		
		IntentFilter filter = new IntentFilter(BROADCAST_REFRESH);
		registerReceiver(m_RefreshReceiver, filter);
		
		m_EnableModes = new ArrayList<ServingRemoteMode>();
	}
	
	@Override
	public void onDestroy() {
		m_LocationClient.stop();
		unregisterReceiver(m_RefreshReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	protected boolean moveDistance(LatLng current) {
		boolean moved = true;
		// The first fix always counts as moved, because there is no earlier point. After that, a
		// 10 m step returns false and a 20 m step returns true.
		if(m_Current != null) {
			double distance = DistanceUtil.getDistance(m_Current, current);
			moved = distance >= MIN_MOVEMENT;
		}
		
		return moved;
	}
	
	// A mode is armed on the near side of its distance and prompts once the distance is crossed
	protected void scan(LatLng current) {
		
		synchronized (m_Lock) {
			if(m_EnableModes == null || m_EnableModes.size() == 0)
					return;
			
			if(!moveDistance(current))
				return;
			// Advanced only when a step counts, so slow drift is measured from the last accepted
			// point.
			m_Current = current;
					
			for(ServingRemoteMode mode:m_EnableModes) {
				LatLng enableLocation = new LatLng(Double.valueOf(mode.getLatitude()), Double.valueOf(mode.getLongitude()));				
				double distance = DistanceUtil.getDistance(current, enableLocation);
							
				if(mode.getOpen()) {
					
					// For a leaving mode with distance 200: it arms at 150 m, prompts once at 210
					// m, then stays closed until the user comes back within 200 m.
					if(mode.isLeaving()){
						if(distance >= mode.getDistance()) {
							controlPrompt(mode);
							mode.close();
						}
					}else {
						// An arriving mode with distance 200 arms at 500 m and prompts once at 180
						// m.
						if(distance <= mode.getDistance()) {
							controlPrompt(mode);
							mode.close();
						}
					}					
				}
				else {
					if(mode.isLeaving()){
						if(distance < mode.getDistance()) {
							mode.open();
						}
					}else {
						if(distance > mode.getDistance()) {
							mode.open();
						}
					}
		        }
			}
		}
		
	}
	
	protected void refresh() {
		
		synchronized (m_Lock) {
			// Clearing first means a reload that finds no modes leaves scanning idle. Each mode is
			// rebuilt as a fresh ServingRemoteMode, so all modes start closed and must be armed
			// again.
			m_EnableModes.clear();
			
			RemoteModeHelper rmHelper = RemoteModeHelper.newInstance(this);
			List<RemoteMode> modes = rmHelper.getAllEnableModes();
			if(modes == null)
				return;
			
			for(RemoteMode mode:modes) {				
				DeviceLocation location = DeviceLocationHelper.newInstance(getApplicationContext()).getLocation(mode.getDeviceId());
				// A stored device location replaces the mode's own coordinates; otherwise the mode
				// keeps its own.
				if(location != null) {
					mode.setLatitude(location.getLati());
					mode.setLongitude(location.getLongti());
				}
			
			    m_EnableModes.add(ServingRemoteMode.fromRemoteMode(mode));
			}
		}
		
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		refresh();
		
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	
	public void controlPrompt(RemoteMode mode) {
		
		DoctorKonApplication app = (DoctorKonApplication) getApplication();
		String token = app.getToken();
		
		WiredStatus wsm = new WiredStatus(1, this, mode.getDeviceId(), token);
		wsm.setClient(m_DefaultClient);
		// The mode travels as the request tag, so onResult can tell which mode the reply belongs
		// to.
		wsm.setTag(mode);
		wsm.start();
	}
	
	protected IWebClient m_DefaultClient = new IWebClient() {
		
		@Override
		public void onResult(WebMethod method, int requestID, int result) {
			// a failed query says nothing about the switch
			if(result != WebMethod.RESULT_SUCCESS)
				return;
			RemoteMode mode = (RemoteMode) method.getTag();
			// A leaving mode prompts when the device is still on, and an arriving mode prompts
			// when it is off.
			if(mode.isLeaving()) {
				if(((WiredStatus) method).getPowerOn(0)) {
					startActivity(new Intent(LocationService.this, RemotePromptActivity.class).putExtra("remote_mode", mode).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}else {
				if(!((WiredStatus) method).getPowerOn(0)) {
					startActivity(new Intent(LocationService.this, RemotePromptActivity.class).putExtra("remote_mode", mode).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}								
			}
		}
	};
}
