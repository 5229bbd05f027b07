/*
 * Adds a device to the account from a screen with two lists. The upper list shows Wi-Fi scan
 * results. Tapping a row opens the system Wi-Fi settings, and when the window regains focus on a
 * network whose SSID starts with the filter prefix, SetDeviceActivity is launched. The lower list
 * is filled by a background lookup of devices on the current network, and a device not yet added
 * asks for its password. Controller info is then fetched, followed by the pulse list unless the
 * info reply returns code 5, and saveDevice writes the results locally and finishes with
 * RESULT_OK. Network results arrive through handlers registered in initVaris under request codes,
 * and list and spinner updates go through handleMessage.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.smarthome.Adapters.WifiScanAdapter;
import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Methods.GetCtrlDevData;
import com.privaria.smarthome.Methods.GetCtrlDevInfo;
import com.privaria.smarthome.Methods.LookupExistWired;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Tools.ViewTools;
import com.privaria.smarthome.Widget.SearchLayout;
import com.privaria.smarthome.Widget.SearchLayout.Listable;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends WifiSearchActivity {
	
	/**
	 * Request codes tie each network method to the handler registered for it in initVaris;
	 * REQUEST_GET_CTRL_DATA and REQUEST_GET_CTRL_INFO share one error handler.
	 */
	protected static final int REQUEST_DEVICE_SCAN = 2;
	protected static final int REQUEST_CHECK_PASSWORD = 3;
	protected static final int REQUEST_GET_CTRL_DATA = 5;
	protected static final int REQUEST_GET_CTRL_INFO = 6;
	protected static final int REQUEST_GET_REMOTES = 7;
	
	/**
	 * Message codes handled in handleMessage: MSG_REFRESH_DEVICES redraws the lower list and
	 * MSG_STOP_REFRESH_DEVICES cancels its spinner animation.
	 */
	protected static final int MSG_REFRESH_DEVICES = 12;
	protected static final int MSG_STOP_REFRESH_DEVICES = 13;
	
	/**
	 * Request code for SetDeviceActivity; an OK result with data is forwarded to this activity's
	 * caller.
	 */
	protected static final int REQUEST_ADD_DEVICE = 255;
	
	/**
	 * Set when the user leaves for the system Wi-Fi settings, so the next window focus gain checks
	 * the joined network exactly once.
	 */
	protected boolean m_Selecting = false;
	protected boolean m_HasFocus = false;
	
	protected SearchLayout m_WifiView = null;
	protected SearchLayout m_SyncView = null;
	
	/**
	 * Devices returned by the remote list request. It stays null until that request's handler
	 * runs, and until then getChecked consults only the local database.
	 */
	protected List<DeviceInfo> m_RemoteDevices = null;
	
	protected long m_SeriesNumber = 0;
	protected Dialog m_Notify = null; 
	
	protected Animation m_WifiAnimation = null;
	protected Animation m_DeviceAnimation = null;
	
	protected TextView m_WifiText = null;
	protected View m_WifiLabel = null;
	protected View m_WifiLoading = null;
	
	protected TextView m_DeviceText = null;
	protected View m_DeviceLabel = null;
	protected View m_DeviceLoading = null;
	
	/**
	 * Wi-Fi list backed by the inherited scan adapter. Rows are never checked, and tapping any row
	 * opens the system Wi-Fi settings rather than connecting from here.
	 */
	protected Listable m_Wifis = new Listable(){

		@Override
		public int getCount() {
			return m_Adapter.getCount();
		}

		@Override
		public String getName(int index) {
			return m_Adapter.getList().get(index).SSID;
		}

		@Override
		public boolean getChecked(int index) {
			return false;
		}

		@Override
		public void setChecked(boolean checked, int index) {
		}

		@Override
		public void onItemClick(int index) {
			// Read back in onWindowFocusChanged when the user returns from the settings screen.
			m_Selecting = true;
			Intent intent  = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
		}

		@Override
		public void onSearchClick() {
			// The first search tap shows the explanation dialog, whose OK button starts the scan;
			// later taps start it directly. m_HasNotify is shared with the device list, so the
			// dialog appears at most once, whichever list is tapped first.
			if(!m_HasNotify){
				m_HasNotify = true;
				showNotify(false);
			} else {
				m_Handler.sendEmptyMessage(MSG_START_SCAN);
			}
		}
		
	};
	
	/**
	 * Registered as both the success and the failure handler for REQUEST_GET_REMOTES, so
	 * m_RemoteDevices is assigned from the method's device list in either case.
	 */
	protected MethodHandler m_RefreshRemotes = new MethodHandler(){

		@Override
		public void handle(WebMethod method) {
			m_RemoteDevices = ((RemoteList)method).getDevices();
		}
	};
	
	/**
	 * State of the device being synchronized: chosen in onActivityResult, filled by the info and
	 * pulse handlers, and written out by saveDevice.
	 */
	protected ControllerInfo m_CurrentInfo = null;
	protected List<String> m_CurrentCodes = null;
	protected DeviceSettings m_CurrentDevice = null;
	protected List<ValidDeviceSettings> m_Devices = null;
	
	/**
	 * Lower list over m_Devices. Only getCount tolerates a null list; the other methods rely on
	 * initVaris having created it.
	 */
	protected Listable m_SyncDevices = new Listable(){

		@Override
		public int getCount() {
			return m_Devices == null ? 0 : m_Devices.size();
		}

		@Override
		public String getName(int index) {
			return m_Devices.get(index).getAlias();
		}

		@Override
		public boolean getChecked(int index) {
			// A row counts as already added if its id matches any remote device or the local
			// DeviceHelper holds it. For example, with remote ids A and B, a row with id C is
			// checked only when the database has C.
			if(m_RemoteDevices != null){
				for(int i = 0; i < m_RemoteDevices.size(); i++){
					if(m_Devices.get(index).getDeviceId().equals(m_RemoteDevices.get(i).getDeviceId()))
						return true;
				}
			}
			
			DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
			return dHelper.exists(m_Devices.get(index).getDeviceId());
		}

		@Override
		public void setChecked(boolean checked, int index) {
		}

		@Override
		public void onItemClick(int index) {
			// Rows already added ignore taps. Otherwise the password screen opens with the device
			// id, and its answer comes back to onActivityResult as REQUEST_CHECK_PASSWORD.
			if(!getChecked(index)){
				String deviceId = m_Devices.get(index).getDeviceId();
				
				startActivityForResult(new Intent(AddDeviceActivity.this, CheckPasswordActivity.class)
				.putExtra("device_id", deviceId), REQUEST_CHECK_PASSWORD);
			}
		}

		@Override
		public void onSearchClick() {
			if(!m_HasNotify){
				m_HasNotify = true;
				showNotify(true);
			} else {
				startSearchDevice();
			}
		}
	};
	
	protected boolean m_HasNotify = false;
	protected LookupExistWired m_SearchingDevice = null;
	
	protected NetworkActivity.MethodHandler m_GetInfo = new MethodHandler(){

		@Override
		public void handle(WebMethod method) {
			// Return code 5 skips the pulse step: controller info and codes are cleared and only
			// the device itself is saved. Any other code builds a ControllerInfo from id, model
			// and brand, each passed twice, and continues with getPulse.
			if(((GetCtrlDevInfo)method).getReturnCode() == 5){
				stopNetworkList();
				m_CurrentInfo = null;
				m_CurrentCodes = null;
				saveDevice();
			} else {
				int id = ((GetCtrlDevInfo)method).getId();
				String brand = ((GetCtrlDevInfo)method).getBrand();
				String model = ((GetCtrlDevInfo)method).getModel();
				
				m_CurrentInfo = new ControllerInfo(0, id, m_CurrentDevice.getDeviceId(), model, model, brand, brand);
				getPulse();
			}
		}
	
	};
	
	protected NetworkActivity.MethodHandler m_GetPulse = new MethodHandler(){

		@Override
		public void handle(WebMethod method) {
			// Closes the progress dialog opened by doNetworkList before saveDevice finishes the
			// activity.
			stopNetworkList();
			m_CurrentCodes = ((GetCtrlDevData)method).getPulseList();
			saveDevice();
		}
		
	};
	
	protected NetworkActivity.MethodHandler m_GetDataError = new MethodHandler(){

		@Override
		public void handle(WebMethod method) {
			// Shared failure path for the info and pulse requests. It only closes the progress
			// dialog, so nothing is saved and the device can be tapped again.
			stopNetworkList();
		}
		
	};
	
	protected MethodHandler m_SearchDevice = new MethodHandler(){

		@Override
		public void handle(WebMethod method) {
			// Runs for each answer of the background lookup. The device address is refreshed with
			// the application whenever an id is present and Wi-Fi info exists, even for devices
			// already listed. Only ids not yet in m_Devices are appended, so repeated answers from
			// one device produce one row.
			DeviceSettings device = new DeviceSettings(((LookupExistWired)method).getDeviceId(), ((LookupExistWired)method).getAlias());
			
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			
			if(!TextUtils.isEmpty(((LookupExistWired)method).getDeviceId()) && info != null)
				((DoctorKonApplication)getApplication()).refreshAddress(((LookupExistWired)method).getDeviceId(), ((LookupExistWired)method).getHostIp(), info.getSSID());
			
			if(!exists(device)){
				ValidDeviceSettings valid = new ValidDeviceSettings(((LookupExistWired)method).getDeviceId(), ((LookupExistWired)method).getAlias());
				valid.setSeries(m_SeriesNumber);
				m_Devices.add(valid);
				
				m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
			}
		}
		
	};
	
	/**
	 * Linear search by device id over the found devices; returns null for an empty id, a missing
	 * list or no match.
	 */
	protected DeviceSettings getSettings(String deviceId){
		if(m_Devices == null || TextUtils.isEmpty(deviceId))
			return null;
		
		for(int i = 0; i < m_Devices.size(); i++){
			if(deviceId.equals(m_Devices.get(i).getDeviceId())){
				return m_Devices.get(i);
			}
		}
		
		return null;
	}
	
	protected void setSyncTitle(){
		if(m_SyncView != null){
			String ssid = "";
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			
			// The empty title SSID is used only when getConnectionInfo returns null; otherwise the
			// reported value is shown as given.
			if(info != null)
				ssid = info.getSSID();
			
			LogUtil.d("------ set title-----");
			
			m_SyncView.setTitle(getString(R.string.add_device_sync_title, ssid));
			m_SyncView.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Refreshing on every focus gain keeps the title in step with the network after returning
		// from the settings or another screen.
		if(hasFocus){
			setSyncTitle();
			if(m_Selecting){
				m_Selecting = false;
				LogUtil.d("------  on focus -----");
				WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wm.getConnectionInfo();
				
				if(info != null){
					String ssid = info.getSSID();
					// the SSID may be reported wrapped in double quotes
					if(!TextUtils.isEmpty(ssid) &&
							(ssid.startsWith(m_SsidStartFilter) || 
							 ssid.startsWith('"' + m_SsidStartFilter))){
						// Quotes are stripped before the SSID is passed on. For example, with
						// prefix P-, a reported "\"P-01\"" matches the second test and is sent as
						// P-01.
						startActivityForResult(new Intent(this, SetDeviceActivity.class)
								.putExtra(SetDeviceActivity.EXTRA_SSID, ssid.replace("\"", "")), REQUEST_ADD_DEVICE);
					}
				}
			}
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Device and controller rows are inserted only when absent, but pulse codes replace any
	 * earlier ones: all codes for the id are deleted, then each is inserted with an empty second
	 * argument. The method ends by returning RESULT_OK with is_setup_device false and finishing.
	 */
	protected void saveDevice(){
		DeviceHelper dHelper = DeviceHelper.newInstance(this);
		ControllerHelper cHelper = ControllerHelper.newInstance(this);
		ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(this);
		
		if(m_CurrentDevice != null && !dHelper.exists(m_CurrentDevice.getDeviceId()))
			dHelper.insert(m_CurrentDevice, false);
		
		// m_CurrentDevice is read here whenever info or codes are present; on the paths through
		// m_GetInfo and m_GetPulse it has already been set.
		if(m_CurrentInfo != null && !cHelper.exists(m_CurrentDevice.getDeviceId()))
			cHelper.insert(m_CurrentInfo, false);
		
		if(m_CurrentCodes != null){
			cpHelper.delete(m_CurrentDevice.getDeviceId());
			for(int i = 0; i < m_CurrentCodes.size(); i++)
				cpHelper.insert(m_CurrentCodes.get(i), "", m_CurrentDevice.getDeviceId());
		}
		
		showToast(R.string.add_device_synchronized);
		setResult(RESULT_OK, getIntent().putExtra("is_setup_device", false));
		finish();
	}
	
	/**
	 * Does nothing without a current device. Without a known IP no request is sent, the progress
	 * dialog is closed and nothing is saved.
	 */
	protected void getPulse(){
		if(m_CurrentDevice == null)
			return;
		
		String ipAddress = getDeviceIp(m_CurrentDevice.getDeviceId());
		if(!TextUtils.isEmpty(ipAddress)){
			GetCtrlDevData data = new GetCtrlDevData(REQUEST_GET_CTRL_DATA, this, ipAddress, 
					m_CurrentDevice.getDeviceId());
			doNetworkList(data, getString(R.string.add_device_getting_pulse));
		} else {
			stopNetworkList();
		}
	}
	
	/**
	 * Starts the sync chain with the info request under a progress dialog, and m_GetInfo continues
	 * to the pulse request. Unlike getPulse, a missing IP here starts nothing and closes nothing.
	 */
	protected void getCtrl(){
		if(m_CurrentDevice == null)
			return;
		
		String ipAddress = getDeviceIp(m_CurrentDevice.getDeviceId());
		if(!TextUtils.isEmpty(ipAddress)){
			GetCtrlDevInfo data = new GetCtrlDevInfo(REQUEST_GET_CTRL_INFO, this, ipAddress, 
					m_CurrentDevice.getDeviceId());
			doNetworkList(data, getString(R.string.add_device_getting_info));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The password result selects the device only if it is still in m_Devices. getCtrl runs
		// either way and returns early when no current device is set.
		if(requestCode == REQUEST_CHECK_PASSWORD && 
				resultCode == RESULT_OK &&
				data != null){
			
			LogUtil.d("--------- on activity result :   ");
			String deviceId = data.getStringExtra("device_id");
			String pwd = data.getStringExtra("password");
			
			DeviceSettings settings = getSettings(deviceId);
			if(settings != null){
				m_CurrentDevice = settings; 
				m_CurrentDevice.setPassword(pwd);
			}
			
			getCtrl();
		} else if(requestCode == REQUEST_ADD_DEVICE &&
				resultCode == RESULT_OK &&
				data != null){
			// Hands SetDeviceActivity's result data unchanged to this screen's caller.
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_device);
		initVaris();
		initViews();
	}
	
	/**
	 * Matches on device id alone, so an entry with a different alias still counts as present.
	 */
	protected boolean exists(DeviceSettings settings){
		
		boolean exists = false;
		for(int i = 0; i < m_Devices.size(); i++){
			if(m_Devices.get(i).getDeviceId().equals(settings.getDeviceId())){
				exists = true;
				break;
			}
		}
		
		return exists;
	}

	/**
	 * Must run before initViews, which reads the animations, adapter and lists created here.
	 */
	protected void initVaris(){
		m_SsidStartFilter = "Privaria-";

		m_Devices = new ArrayList<ValidDeviceSettings>();
		m_ScanningLabel = getString(R.string.add_device_scaning);
		// One lookup object is reused for every search and released in onDestroy. Its default
		// error display is turned off, so failed lookups stay silent.
		m_SearchingDevice = new LookupExistWired(REQUEST_DEVICE_SCAN, this);
		m_SearchingDevice.setShowDefaultError(false);
		m_Adapter = new WifiScanAdapter(this){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		
		m_WifiAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		m_WifiAnimation.setInterpolator(new LinearInterpolator());
		m_WifiAnimation.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs when the spinner ends or is cancelled: the title comes back and the spinner
				// and its label are hidden.
				if(m_WifiLabel != null){
					m_WifiLabel.setVisibility(View.VISIBLE);
				}
				
				if(m_WifiLoading != null){
					m_WifiLoading.clearAnimation();
					m_WifiLoading.setVisibility(View.INVISIBLE);
				}
				
				if(m_WifiText != null){
					m_WifiText.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		m_DeviceAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		m_DeviceAnimation.setInterpolator(new LinearInterpolator());
		m_DeviceAnimation.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(m_DeviceLabel != null){
					m_DeviceLabel.setVisibility(View.VISIBLE);
				}
				
				if(m_DeviceLoading != null){
					m_DeviceLoading.clearAnimation();
					m_DeviceLoading.setVisibility(View.INVISIBLE);
				}
				
				if(m_DeviceText != null){
					m_DeviceText.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		// The device lookup runs in the background with no error handler, while the info, pulse
		// and remote requests show progress.
		registerMethodHandler(REQUEST_DEVICE_SCAN, TYPE_BACKGROUND, m_SearchDevice, null);
		registerMethodHandler(REQUEST_GET_CTRL_DATA, TYPE_PROGRESS, m_GetPulse, m_GetDataError);
		registerMethodHandler(REQUEST_GET_CTRL_INFO, TYPE_PROGRESS, m_GetInfo, m_GetDataError);
		registerMethodHandler(REQUEST_GET_REMOTES, TYPE_PROGRESS, m_RefreshRemotes, m_RefreshRemotes);
	}
	
	protected void initViews(){
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView)findViewById(R.id.tv_Loading));
		findViewById(R.id.btn_Back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both lists go into layout_Content in order, the sync list with a 36 dp top margin.
		m_WifiView = new SearchLayout(this);
		m_WifiView.setTitle(getString(R.string.add_device_device_title));
		m_WifiView.setList(m_Wifis);
		
		m_SyncView = new SearchLayout(this);
		m_SyncView.setList(m_SyncDevices);
		setSyncTitle();
		
		((LinearLayout)findViewById(R.id.layout_Content)).addView(m_WifiView);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = ViewTools.dip2px(this, 36);
		((LinearLayout)findViewById(R.id.layout_Content)).addView(m_SyncView, lp);
		
		// Fetches the account's remote devices with the application's token, so getChecked can
		// mark them as added.
		RemoteList list = new RemoteList(REQUEST_GET_REMOTES, this, ((DoctorKonApplication)getApplication()).getToken());
		doNetworkMethod(list, getString(R.string.add_device_getting_device));
		
		// child views of SearchLayout are looked up by their fixed numeric ids
		m_WifiLabel = m_WifiView.findViewById(SearchLayout.TEXT_TITLE);
		m_WifiLoading = m_WifiView.findViewById(SearchLayout.IMG_ANIMATION);
		m_WifiText = (TextView)m_WifiView.findViewById(SearchLayout.TEXT_LABEL);
		
		m_DeviceLabel = m_SyncView.findViewById(SearchLayout.TEXT_TITLE);
		m_DeviceLoading = m_SyncView.findViewById(SearchLayout.IMG_ANIMATION);
		m_DeviceText = (TextView)m_SyncView.findViewById(SearchLayout.TEXT_LABEL);
	}
	
	/**
	 * isDevice is stored as the button's tag so one click listener knows which search to start:
	 * the device search when true, the Wi-Fi scan message otherwise.
	 */
	protected void showNotify(boolean isDevice){
		m_Notify = new Dialog(this, R.style.dialog);
		m_Notify.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Notify.setContentView(R.layout.alert_device_notify);
		m_Notify.findViewById(R.id.btn_Ok).setTag(isDevice);
		m_Notify.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				boolean isDevice = (Boolean)v.getTag();
				m_Notify.dismiss();
				
				if(isDevice){
					startSearchDevice();
				} else {
					m_Handler.sendEmptyMessage(MSG_START_SCAN);
				}
			}
		});
		m_Notify.show();
	}
	
	@Override
	protected void handleMessage(Message msg) {
		switch(msg.what){
			// arg1 carries the request code of the finished method.
			case MSG_HTTP_METHOD_RESULT:{
					// Only the scan's result stops the Wi-Fi spinner.
					if(msg.arg1 == REQUEST_START_SCAN){
						LogUtil.d("--------- stop scan !!!!!!");
						if(m_WifiAnimation != null)
							m_WifiAnimation.cancel();
					}
				}
				break;
			case MSG_SCAN_OVER:{
					// After a scan finishes, the Wi-Fi list is redrawn from the adapter.
					m_WifiView.notifyDataSetChanged();
				}
				break;
			case MSG_REFRESH_DEVICES:{
					m_SyncView.notifyDataSetChanged();
				} 
				break;
			case MSG_STOP_REFRESH_DEVICES:{
					LogUtil.d("--------- stop device !!!!!!");
					if(m_DeviceAnimation != null)
						m_DeviceAnimation.cancel();
				}
				break;
		}
		
		// Each message is also passed on to the base class.
		super.handleMessage(msg);
	}

	@Override
	public void startScan() {
		// The spinner replaces the title while scanning, and the listener set in initVaris
		// restores the title once the animation is cancelled.
		if(m_WifiLabel != null){
			m_WifiLabel.setVisibility(View.INVISIBLE);
		}
		
		if(m_WifiLoading != null){
			m_WifiLoading.setVisibility(View.VISIBLE);
			m_WifiLoading.startAnimation(m_WifiAnimation);
		}
		
		if(m_WifiText != null){
			m_WifiText.setVisibility(View.VISIBLE);
			m_WifiText.setText(R.string.wifi_scan_scaning);
		}
		
		super.startScan();
	}

	protected void startSearchDevice(){
		// Earlier results are cleared first, so the list shows only answers from this search.
		m_Devices.clear();
		m_SyncView.notifyDataSetChanged();
		
		if(m_DeviceLabel != null){
			m_DeviceLabel.setVisibility(View.INVISIBLE);
		}
		
		if(m_DeviceLoading != null){
			m_DeviceLoading.setVisibility(View.VISIBLE);
			m_DeviceLoading.startAnimation(m_DeviceAnimation);
		}
		
		if(m_DeviceText != null){
			m_DeviceText.setVisibility(View.VISIBLE);
			m_DeviceText.setText(R.string.wifi_scan_scaning);
		}

		doNetworkMethod(m_SearchingDevice, null);
		// Removing any pending stop message before posting a new one restarts the 3000 ms window
		// on repeated taps, so the spinner stops 3 seconds after the latest search.
		m_Handler.removeMessages(MSG_STOP_REFRESH_DEVICES);
		m_Handler.sendEmptyMessageDelayed(MSG_STOP_REFRESH_DEVICES, 3000);
	}
	
	@Override
	public void onDestroy() {
		// Releases the lookup object created in initVaris.
		if(m_SearchingDevice != null)
			m_SearchingDevice.destroy();
		
		super.onDestroy();
	}

	/**
	 * Found-device entry with an added series number. The number is -1 until setSeries is called,
	 * and the lookup handler sets it from m_SeriesNumber.
	 */
	public static class ValidDeviceSettings extends DeviceSettings{

		protected long m_Series = -1;

		public ValidDeviceSettings(int id, String deviceId, String alias, String ssid, String wifipwd, String devicePwd) {
			super(id, deviceId, alias, ssid, wifipwd, devicePwd);
		}

		public ValidDeviceSettings(String deviceId, String alias) {
			super(deviceId, alias);
		}

		public ValidDeviceSettings(String deviceId, String alias, String ssid, String wifipwd, String devicePwd) {
			super(deviceId, alias, ssid, wifipwd, devicePwd);
		}

		public void setSeries(long series){
			m_Series = series;
		}

		public long getSeries(){
			return m_Series;
		}
	}
}
