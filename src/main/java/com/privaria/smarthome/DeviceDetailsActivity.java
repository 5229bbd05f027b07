/*
 * Runs the detail screen for one remote-controlled air conditioner: it shows power, mode, wind,
 * set temperature, room temperature, electricity use and distance, and it sends control commands.
 * Each button copies m_Device, changes one setting and checks that the matching command code has
 * been learned. ctrlDev or ctrlPower then sends it straight to the device IP with its stored
 * password, or as a remote request with the app token when no IP is known. Responses arrive in the
 * MethodHandler fields registered in initVaris, which overwrite m_Device and redraw the views. A
 * status query starts in initViews and then repeats every 30 seconds in the background until
 * onDestroy.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLastStatusHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.Methods.CtrlDev;
import com.privaria.smarthome.Methods.CtrlPower;
import com.privaria.smarthome.Methods.GetDevInfo;
import com.privaria.smarthome.Net.Http.Methods.RemoteControl;
import com.privaria.smarthome.Net.Http.Methods.WiredStatus;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceDetails;
import com.privaria.smarthome.Structs.DeviceLastStatus;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.Mode;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.List;

public class DeviceDetailsActivity extends NetworkActivity{

	protected final static int YEAR_STARTED = 2015;
	/**
	 * Read from the "device_id" intent extra; it keys every database lookup, network request and
	 * stored control time in this class.
	 */
	protected  String m_DeviceId = null;
	/**
	 * Holds the state currently shown on screen. Button handlers never change it directly; they
	 * send a modified copy, and only the response handlers write the reported state back into it.
	 */
	protected DeviceDetails m_Device = null;
	protected ControllerInfo m_Controller = null;
	/**
	 * Learned command codes for this device, stored without the "-1" suffix; loaded on the first
	 * commandExist call and then reused.
	 */
	private List<String> m_Codes = null;
	private DeviceLocation m_Location = null;
	/**
	 * Set in initVaris and cleared in onDestroy so that handleMessage stops starting network
	 * requests once the screen is closing.
	 */
	private boolean m_Enable = false;
	
	protected static final int QUERY_HOUR = 0;
	protected static final int QUERY_DAY = 1;
	protected static final int QUERY_MONTH = 3;
	
	/**
	 * Request ids that initVaris maps to handlers; the REMOTE ids are used when getDeviceIpSilent
	 * yields no IP and the command goes out with the app token instead.
	 */
	protected static final int REQUEST_SET_DEV = 1;
	protected static final int REQUEST_GET_DEV_INFO = 3;
	protected static final int REQUEST_SET_POWER = 4;
	protected static final int REQUEST_GET_DEV_INFO_BACK = 5;
	protected static final int REQUEST_SET_DEV_REMOTE = 6;
	protected static final int REQUEST_GET_DEV_INFO_REMOTE = 7;
	protected static final int REQUEST_SET_POWER_REMOTE = 8;
	protected static final int REQUEST_GET_DEV_INFO_BACK_REMOTE = 9;
	
	/**
	 * Request code for opening the remote-editing screen; its result makes onActivityResult reload
	 * the saved location.
	 */
	protected static final int REQUEST_LOCATION_SETTINGS = 0xff;
	
	/**
	 * Message codes posted to m_Handler: the first starts a query with a progress display, the
	 * second a silent background query.
	 */
	private static final int MSG_GET_DEV_INFO = 9;
	private static final int MSG_GET_DEV_INFO_BACKGROUND = 11;
	
	/**
	 * Delay of 30 000 ms, that is 30 seconds, between the end of one status query and the start of
	 * the next background one.
	 */
	protected static final int INTERVAL_GET_DEV_INFO = 30*1000;
	
	/**
	 * The wrong-password dialog; kept in a field so that its button listeners can read the input
	 * and close it.
	 */
	protected Dialog m_Alert = null;
	/**
	 * Passed in by the caller and forwarded unchanged to the edit screen opened from the menu
	 * button.
	 */
	protected boolean m_RemoteOnline = false;
	
	/**
	 * Settings sent when the device is switched on and no last status has been saved for it;
	 * chosen in initVaris from the learned codes.
	 */
	protected DeviceLastStatus m_Default = null;
	
	/**
	 * Returns the time the application recorded through refreshCtrlTime when this device was last
	 * controlled; the status handlers pass it to getPowerOn when working out the power state.
	 */
	protected long getLastRefreshTime(String deviceId){
		return ((DoctorKonApplication)getApplication()).getLastCtrlTime(deviceId);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_details);
		LogUtil.d("----------------  on create !!!---------------------");
		initVaris();
		initViews();
	}
	
	/**
	 * Opens a dialog that asks for the device password again, used by m_CtrlDevError when a direct
	 * command reports a wrong password. The device id is carried in the OK button's tag, so the
	 * listener does not depend on the field.
	 */
	protected void showErrorPwdAlert(String deviceId){
		m_Alert = new Dialog(this, R.style.dialog);
		m_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Alert.setContentView(R.layout.alert_retry_pwd);
		m_Alert.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Alert.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new password is saved only if a settings record exists for the device; in
				// either case the helper is closed and the dialog dismissed. No command is resent
				// here.
				String pwd = ((EditText)m_Alert.findViewById(R.id.et_Content)).getText().toString();
				String deviceId = (String)v.getTag();
				DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
				DeviceSettings setting = dHelper.getDevice(deviceId);
				if(setting != null){
					setting.setPassword(pwd);
					dHelper.update(setting);
				}
				dHelper.close();
				m_Alert.cancel();
			}
		});
		m_Alert.findViewById(R.id.btn_Cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_Alert.cancel();
			}
		});
		m_Alert.show();
	}
	/**
	 * Reads the intent extras, loads the saved location, controller and learned codes from the
	 * database, picks the default power-on status, builds the initial m_Device and registers a
	 * handler pair for each request id.
	 */
	protected void initVaris(){
		m_Enable = true;
		m_DeviceId = getIntent().getStringExtra("device_id");
		m_RemoteOnline = getIntent().getBooleanExtra("remote_online", false);
		
		DeviceLocationHelper dlHelper = DeviceLocationHelper.newInstance(this);
		m_Location = dlHelper.getLocation(m_DeviceId);
		dlHelper.close();
		String alias = getIntent().getStringExtra("alias");
		ControllerHelper cHelper = ControllerHelper.newInstance(getApplicationContext());
		ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(getApplicationContext());
		// Without a stored controller, a bare ControllerInfo for the id is used, so the later
		// getModelId and name calls still have an object to work on.
		m_Controller = cHelper.getController(m_DeviceId);
		if(m_Controller == null){
			m_Controller = new ControllerInfo(m_DeviceId);
		}
		List<String> codes = cpHelper.getAllCodes(m_DeviceId);
		cHelper.close();
		cpHelper.close();
		// Records which of three learned codes are present. Comparing with getCtrlText, "SC25F1"
		// is the code for round wind, cooling, 25 and speed 1, "SH25F1" the heating form of it,
		// and "W1C25F1" direct wind, cooling, 25 and speed 1.
		boolean sc = false;
		boolean sh = false;
		boolean w1c = false;
		if(codes != null){
			for (int i = 0; i < codes.size(); i++) {
				if("SC25F1".equalsIgnoreCase(codes.get(i))){
					sc = true;
				}else if("SH25F1".equalsIgnoreCase(codes.get(i))){
					sh = true;
				}else if("W1C25F1".equalsIgnoreCase(codes.get(i))){
					w1c = true;
				}
			}
		}
		// The first match in the order SC, SH, W1C picks the default's mode and direction. For
		// example, codes {"SH25F1", "W1C25F1"} give heating with round wind; with none of them,
		// heating with direct wind is used.
		if(sc){
			m_Default = DeviceLastStatus.getDefault(m_DeviceId, m_Controller.getModelId(), Mode.MODE_COOLING, Mode.DIRECTION_ROUND);
		}else if(sh){
			m_Default = DeviceLastStatus.getDefault(m_DeviceId, m_Controller.getModelId(), Mode.MODE_HEATING, Mode.DIRECTION_ROUND);
		}else if(w1c){
			m_Default = DeviceLastStatus.getDefault(m_DeviceId, m_Controller.getModelId(), Mode.MODE_COOLING, Mode.DIRECTION_DIRECT);
		}else {
			m_Default = DeviceLastStatus.getDefault(m_DeviceId, m_Controller.getModelId(), Mode.MODE_HEATING, Mode.DIRECTION_DIRECT);
		}
		
		LogUtil.d("------------------ cID:" + m_Controller.getModelId());
		// The starting values stand only until the first status response overwrites them; the
		// title shows the alias from the intent.
		m_Device = new DeviceDetails(true, alias, m_Controller.getBrandCName()
				, m_Controller.getModelCName(), 24, 1, 
				0, 0, 0, 0);
		
		// REQUEST_SET_POWER shares its handlers with REQUEST_SET_DEV; m_CtrlDevSuccess and
		// m_CtrlDevError tell the two requests apart with instanceof.
		registerMethodHandler(REQUEST_SET_DEV, TYPE_PROGRESS, m_CtrlDevSuccess, m_CtrlDevError);
		registerMethodHandler(REQUEST_GET_DEV_INFO, TYPE_PROGRESS, m_GetDevInfoSuccess, m_GetDevInfoError);
		registerMethodHandler(REQUEST_GET_DEV_INFO_BACK, TYPE_ANIMATION, m_GetDevInfoBackSuccess,m_GetDevInfoBackError);
		registerMethodHandler(REQUEST_SET_POWER, TYPE_PROGRESS, m_CtrlDevSuccess, m_CtrlDevError);
		
		// The remote requests use their own success handlers because their result types
		// (RemoteControl, WiredStatus) differ from the direct ones.
		registerMethodHandler(REQUEST_SET_DEV_REMOTE, TYPE_PROGRESS, m_RemoteControl, null);
		registerMethodHandler(REQUEST_GET_DEV_INFO_REMOTE, TYPE_PROGRESS, m_RemoteStatus, m_GetDevInfoError);
		registerMethodHandler(REQUEST_GET_DEV_INFO_BACK_REMOTE, TYPE_PROGRESS, m_RemoteStatusBackground, m_GetDevInfoBackError);
	}
	/**
	 * Shows the distance from the application's current position to the device's saved position.
	 * When the device has no saved location a "not located" text is shown, and when the phone's
	 * position is unknown the field is left blank.
	 */
	protected void setDistance(){
		LatLng location = ((DoctorKonApplication)getApplication()).getLocation();
		if(m_Location == null){
			((TextView)findViewById(R.id.tv_Distance)).setText(R.string.device_details_device_no_loacted);
		}else if(location == null){
			((TextView)findViewById(R.id.tv_Distance)).setText("");
		}else { 
			// DistanceUtil returns metres, so dividing by 1000 gives kilometres, shown with two
			// decimals: 1234.5 m becomes "1.23km". The saved latitude and longitude are stored as
			// strings and parsed here.
			float value = (float) (DistanceUtil.getDistance(location, new LatLng(Double.valueOf(m_Location.getLati()), Double.valueOf(m_Location.getLongti())))/1000);
			((TextView)findViewById(R.id.tv_Distance)).setText(String.format("%.2f",value) + "km");
		}
	}
	
	/**
	 * Redraws every view that depends on m_Device's settings plus the distance; the response
	 * handlers call it after updating m_Device.
	 */
	protected void setModeInfo(){
		setPowerState();
		setPowerStatus();
		setMode();
		setWindSpeed();
		setWindDirection();
		setTempSetting();
		setDistance();
	}
	/**
	 * Hides the mode, wind-speed and wind-direction icons while the device is off, keeping their
	 * space in the layout.
	 */
	protected void setPowerStatus(){
		if(m_Device.getPowerOn()){
			findViewById(R.id.img_Mode).setVisibility(View.VISIBLE);
			findViewById(R.id.img_Wifi).setVisibility(View.VISIBLE);
			findViewById(R.id.img_Wind).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.img_Mode).setVisibility(View.INVISIBLE);
			findViewById(R.id.img_Wifi).setVisibility(View.INVISIBLE);
			findViewById(R.id.img_Wind).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Initial redraw called from initViews; unlike setModeInfo it also sets the title and the
	 * electricity texts and skips the icon visibility and distance.
	 */
	protected void setDeviceInfo(){
		((TextView)findViewById(R.id.tv_Title)).setText(m_Device.getName());
		setEleMonth();
		setEleToday();
		setTempSetting();
		setPowerState();
		setMode();
		setWindSpeed();
		setWindDirection();
	}
	/**
	 * A mode other than cooling or heating leaves the selection and icon as they were;
	 * setWindSpeed and setWindDirection behave the same for unknown values.
	 */
	protected void setMode(){
		switch(m_Device.getMode()){
		case Mode.MODE_COOLING:
			setChosen(R.id.layout_Mode, R.id.tv_Cooling);
			findViewById(R.id.img_Mode).setBackgroundResource(R.drawable.bg_device_details_mode_cooling);
			break;
		case Mode.MODE_HEATING:
			setChosen(R.id.layout_Mode, R.id.tv_Heating);
			findViewById(R.id.img_Mode).setBackgroundResource(R.drawable.bg_device_details_mode_heating);
			break;
		}
	}
	
	protected void setWindSpeed(){
		switch(m_Device.getWindSpeed()){
		case Mode.WIND_LOW:
			setChosen(R.id.layout_WindSpeed, R.id.tv_SpeedLow);
			findViewById(R.id.img_Wifi).setBackgroundResource(R.drawable.bg_device_details_speed_low);
			break;
		case Mode.WIND_NORMAL:
			setChosen(R.id.layout_WindSpeed, R.id.tv_SpeedNormal);
			findViewById(R.id.img_Wifi).setBackgroundResource(R.drawable.bg_device_details_speed_normal);
			break;
		case Mode.WIND_HIGH:
			setChosen(R.id.layout_WindSpeed, R.id.tv_SpeedHigh);
			findViewById(R.id.img_Wifi).setBackgroundResource(R.drawable.bg_device_details_speed_fast);
			break;
		}
	}
	protected void setWindDirection(){
		switch(m_Device.getWindDirection()){
		case Mode.DIRECTION_DIRECT:
			setChosen(R.id.layout_WindDirect, R.id.tv_WindDirectly);
			findViewById(R.id.img_Wind).setBackgroundResource(R.drawable.bg_device_details_direction_direct);
			break;
		case Mode.DIRECTION_ROUND:
			setChosen(R.id.layout_WindDirect, R.id.tv_WindRounds);
			findViewById(R.id.img_Wind).setBackgroundResource(R.drawable.bg_device_details_direction_round);
			break;
		}
	}
	protected void setPowerState(){
		if(!m_Device.getPowerOn()){
			findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_power_off);
		}else {
			findViewById(R.id.img_Power).setBackgroundResource(R.drawable.ic_power_on);
		}
	}
	protected void setEleMonth(){
		((TextView)findViewById(R.id.tv_EleMonth)).setText(getString(R.string.device_details_eletricity_month, m_Device.getElectricityMonth()));
	}
	protected void setEleToday(){
		((TextView)findViewById(R.id.tv_EleToday)).setText(getString(R.string.device_details_eletricity, m_Device.getElectricityToday()));
	}
	/**
	 * The numeric font is loaded from assets on each call. While the device is off, the
	 * temperature field shows "OFF" and the tag and tail views are removed from the layout with
	 * GONE rather than hidden.
	 */
	protected void setTempSetting(){
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"numberic.ttf"); 
		((TextView)findViewById(R.id.tv_TempSetting)).setTypeface(typeFace); 
		((TextView)findViewById(R.id.tv_tempSettingTail)).setTypeface(typeFace); 
		
		if(m_Device.getPowerOn()){
			((TextView)findViewById(R.id.tv_TempSetting)).setText(""+m_Device.getTempSetting());
			findViewById(R.id.tv_tempSettingTag).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_tempSettingTail).setVisibility(View.VISIBLE);
		}else {
			((TextView)findViewById(R.id.tv_TempSetting)).setText("OFF");
			findViewById(R.id.tv_tempSettingTag).setVisibility(View.GONE);
			findViewById(R.id.tv_tempSettingTail).setVisibility(View.GONE);
		}
		
	}
	/**
	 * Sends the full settings in details. The settings are saved first as the device's last
	 * status, so a later power-on through ctrlPower can send them again, and the control time is
	 * refreshed before the request goes out.
	 */
	protected void ctrlDev(DeviceDetails details){
		DeviceLastStatusHelper sHelper = DeviceLastStatusHelper.newInstance(getApplicationContext());
		DeviceLastStatus status = new DeviceLastStatus(m_DeviceId, details.getTempSetting(), 
				details.getWindSpeed(), details.getWindDirection(), details.getMode(), m_Controller.getModelId());
		sHelper.set(status);
		sHelper.close();
		((DoctorKonApplication)getApplication()).refreshCtrlTime(m_DeviceId);
		String ip = getDeviceIpSilent(m_DeviceId);
		// With no IP known the command goes out as a remote request carrying the app token and the
		// getCtrlText code; otherwise it goes straight to the IP with the stored device password,
		// which is null when no settings record exists.
		if(TextUtils.isEmpty(ip)){
			String token = ((DoctorKonApplication)getApplication()).getToken();
			RemoteControl control = new RemoteControl(REQUEST_SET_DEV_REMOTE, this, m_DeviceId, token,
					getCtrlText(details.getWindDirection(), details.getMode(), details.getTempSetting(), details.getWindSpeed()));
			doNetworkMethod(control, getString(R.string.key_test_sending));
		}else {
			String pwd = null;
			DeviceHelper dHelper = DeviceHelper.newInstance(this);
			DeviceSettings setting = dHelper.getDevice(m_DeviceId);
			if(setting != null)
				pwd = setting.getDevicePwd();
			dHelper.close();
			
			CtrlDev ctr =  new CtrlDev(REQUEST_SET_DEV, this, m_DeviceId, 
					m_Controller.getModelId(), details.getWindSpeed(), 
					details.getWindDirection(), details.getMode(), 
					details.getTempSetting(), ip, pwd);
			doNetworkMethod(ctr, getString(R.string.key_test_sending));
		}

	}
	// Builds a command code such as "W1C25F1-1": direction, mode, temperature, 'F' and wind speed
	public String getCtrlText(int direction, int mode, int setTemp, int speed){
		// Example: direct wind, cooling, 26 and speed 2 give "W1C26F2-1"; any other direction
		// gives 'S' and any other mode 'H', so round, heating, 22 and speed 1 give "SH22F1-1". The
		// temperature and speed are written as decimal numbers.
		String result = "";
		if(direction == Mode.DIRECTION_DIRECT){
			result += "W1";
		}else {
			result += 'S';
		}
		if(mode == Mode.MODE_COOLING){
			result += 'C';
		}else {
			result += 'H';
		}
		result += setTemp;
		result += 'F';
		result += speed;
		result += "-1";
		return result;
	}

	/**
	 * Fixed remote command text for switching the power on or off.
	 */
	public String getPowerText(boolean isOn){
		return isOn ? "POWERON-1" : "POWEROFF-1";
	}
	/**
	 * The control time is refreshed before the request is built, whichever way it goes.
	 */
	protected void ctrlPower(DeviceDetails details){
		((DoctorKonApplication)getApplication()).refreshCtrlTime(m_DeviceId);
		// Switching on does not send a plain power-on command; it sends the last saved settings,
		// or m_Default if none are saved, as a full control command, so the device starts with
		// them.
		if(details.getPowerOn()){
			DeviceLastStatusHelper sHelper = DeviceLastStatusHelper.newInstance(getApplicationContext());
			DeviceLastStatus status = sHelper.get(m_DeviceId, m_Controller.getModelId());
			sHelper.close();
			if(status == null)
				status = m_Default;
			String ip = getDeviceIpSilent(m_DeviceId);
			if(TextUtils.isEmpty(ip)){
				String token = ((DoctorKonApplication)getApplication()).getToken();
				RemoteControl control = new RemoteControl(REQUEST_SET_DEV_REMOTE, this, m_DeviceId, token,
						getCtrlText(status.getWindDirection(), status.getMode(), status.getTempSetting(), status.getWindSpeed()));
				doNetworkMethod(control, getString(R.string.key_test_sending));
			}else {
				String pwd = null;
				DeviceHelper dHelper = DeviceHelper.newInstance(this);
				DeviceSettings setting = dHelper.getDevice(m_DeviceId);
				if(setting != null)
					pwd = setting.getDevicePwd();
				dHelper.close();
				// Uses the model id stored with the status rather than m_Controller's, so the
				// saved record decides which model the command is built for.
				CtrlDev ctr =  new CtrlDev(REQUEST_SET_DEV, this, m_DeviceId, 
						status.getModelId(), status.getWindSpeed(), 
						status.getWindDirection(), status.getMode(), 
						status.getTempSetting(), ip, pwd);
				doNetworkMethod(ctr, getString(R.string.key_test_sending));
			}
		}else {
			// Switching off sends "POWEROFF-1" remotely, or a CtrlPower request to the device IP
			// with the stored password.
			String ip = getDeviceIpSilent(m_DeviceId);
			if(TextUtils.isEmpty(ip)){
				String token = ((DoctorKonApplication)getApplication()).getToken();
				RemoteControl control = new RemoteControl(REQUEST_SET_DEV_REMOTE, this, m_DeviceId, token,
						getPowerText(details.getPowerOn()));
				doNetworkMethod(control, getString(R.string.key_test_sending));
			}else {
				String pwd = null;
				DeviceHelper dHelper = DeviceHelper.newInstance(this);
				DeviceSettings setting = dHelper.getDevice(m_DeviceId);
				if(setting != null)
					pwd = setting.getDevicePwd();
				dHelper.close();
				CtrlPower ctr =  new CtrlPower(REQUEST_SET_POWER, this, m_DeviceId, 
						m_Controller.getModelId(), details.getPowerOn(), ip, pwd);
				doNetworkMethod(ctr, getString(R.string.key_test_sending));
			}
		}
	}
	
	/**
	 * Tells whether the device has learned the given command code. Stored codes lack the "-1"
	 * suffix that getCtrlText adds, so it is appended before a case-insensitive comparison; for
	 * example, stored "sc26f1" matches "SC26F1-1".
	 */
	protected boolean commandExist(String code){
		boolean result  = false;
		LogUtil.d("----- kp cmd :" + code);
		// The codes are read from the database only once; later calls reuse m_Codes even if the
		// codes change while the screen is open.
		if(m_Codes == null){
			ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(getApplicationContext());
			m_Codes = cpHelper.getAllCodes(m_DeviceId);
			cpHelper.close();
		}
		for (int i = 0; i < m_Codes.size(); i++) {
			if((m_Codes.get(i) + "-1").equalsIgnoreCase(code)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Wires the buttons, draws the initial state and posts MSG_GET_DEV_INFO, which starts the
	 * first status query and with it the polling cycle.
	 */
	protected void initViews(){
		findViewById(R.id.btn_Back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceDetailsActivity.this.finish();
			}
		});
		findViewById(R.id.btn_Menu).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is handled in onActivityResult under REQUEST_LOCATION_SETTINGS.
				startActivityForResult(new Intent(DeviceDetailsActivity.this, EditRemoteActivity.class)
				.putExtra("device_id", m_DeviceId)
				.putExtra("remote_online", m_RemoteOnline), REQUEST_LOCATION_SETTINGS);
			}
		});
		findViewById(R.id.img_Increase).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each setting button follows the same steps: refuse while the device is off,
				// check that the code for the new setting has been learned, then send a changed
				// copy of m_Device. m_Device itself changes only when the response arrives.
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				// The limit is checked before the code lookup. At 25 with cooling, round wind and
				// speed 1, the lookup is for "SC26F1-1"; if that code has not been learned, a
				// toast is shown and nothing is sent.
				if(m_Device.getTempSetting() >= Mode.SETTING_TEMP_MAX){
					showToast(R.string.device_details_temp_reach_max);
					return;
				}
				
				if(commandExist(getCtrlText(
						m_Device.getWindDirection(), 
						m_Device.getMode(), 
						m_Device.getTempSetting()+1, 
						m_Device.getWindSpeed()))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.tempIncrease();
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		
		findViewById(R.id.img_Decrease).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				// Same check as for increasing, against SETTING_TEMP_MIN and the code for one
				// degree lower.
				if(m_Device.getTempSetting() <= Mode.SETTING_TEMP_MIN){
					showToast(R.string.device_details_temp_reach_min);
					return;
				}
				if(commandExist(getCtrlText(
						m_Device.getWindDirection(), 
						m_Device.getMode(), 
						m_Device.getTempSetting()-1, 
						m_Device.getWindSpeed()))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.tempDecrease();
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		
		findViewById(R.id.tv_Heating).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				// The mode buttons look up the code for the target mode with the current
				// direction, temperature and speed; the wind buttons below do the same for their
				// own setting.
				if(commandExist(getCtrlText(
						m_Device.getWindDirection(), 
						Mode.MODE_HEATING, 
						m_Device.getTempSetting(), 
						m_Device.getWindSpeed()))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.setMode(Mode.MODE_HEATING);
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
				
			}
		});
		
		findViewById(R.id.tv_Cooling).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				if(commandExist(getCtrlText(
						m_Device.getWindDirection(), 
						Mode.MODE_COOLING, 
						m_Device.getTempSetting(), 
						m_Device.getWindSpeed()))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.setMode(Mode.MODE_COOLING);
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		
		findViewById(R.id.tv_WindDirectly).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				if(commandExist(getCtrlText(
						Mode.DIRECTION_DIRECT, 
						m_Device.getMode(), 
						m_Device.getTempSetting(), 
						m_Device.getWindSpeed()))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.setWindDirection(Mode.DIRECTION_DIRECT);
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		
		findViewById(R.id.tv_WindRounds).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				if(commandExist(getCtrlText(
						Mode.DIRECTION_ROUND, 
						m_Device.getMode(), 
						m_Device.getTempSetting(), 
						m_Device.getWindSpeed()))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.setWindDirection(Mode.DIRECTION_ROUND);
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		findViewById(R.id.tv_SpeedLow).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				if(commandExist(getCtrlText(
						m_Device.getWindDirection(), 
						m_Device.getMode(), 
						m_Device.getTempSetting(), 
						Mode.WIND_LOW))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.setWindSpeed(Mode.WIND_LOW);
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		findViewById(R.id.tv_SpeedNormal).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				if(commandExist(getCtrlText(
						m_Device.getWindDirection(), 
						m_Device.getMode(), 
						m_Device.getTempSetting(), 
						Mode.WIND_NORMAL))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.setWindSpeed(Mode.WIND_NORMAL);
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		findViewById(R.id.tv_SpeedHigh).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_Device.getPowerOn()){
					showToast(R.string.device_details_device_power_off);
					return;
				}
				if(commandExist(getCtrlText(
						m_Device.getWindDirection(), 
						m_Device.getMode(), 
						m_Device.getTempSetting(), 
						Mode.WIND_HIGH))){
					DeviceDetails device = new DeviceDetails(m_Device);
					device.setWindSpeed(Mode.WIND_HIGH);
					ctrlDev(device);
				}else {
					showToast(R.string.device_details_command_no_exsit);
				}
			}
		});
		findViewById(R.id.img_Power).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Power toggling needs no code check and works while off; it sends the opposite of
				// the state currently shown.
				DeviceDetails device = new DeviceDetails(m_Device);
				device.setPower(!m_Device.getPowerOn());
				ctrlPower(device);
			}
		});
		// m_Device still holds its starting values here; the query posted next replaces them.
		setDeviceInfo();
		setDistance();
		m_Handler.sendEmptyMessage(MSG_GET_DEV_INFO);
	}
	/**
	 * Highlights chosenId among the direct TextView children of parentId and resets every other
	 * TextView child there; children that are not TextViews are left unchanged. parentId is looked
	 * up inside layout_content.
	 */
	protected void setChosen(int parentId, int chosenId){
		ViewGroup content = (ViewGroup)findViewById(R.id.layout_content);
		ViewGroup parent = (ViewGroup)content.findViewById(parentId);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if(v instanceof TextView){
				if(v.getId() != chosenId){
					((TextView)parent.getChildAt(i)).setTextColor(Color.rgb(140, 184, 200));
					((TextView)parent.getChildAt(i)).setBackgroundDrawable(null);
				}else {
					((TextView)parent.getChildAt(i)).setTextColor(Color.rgb(0, 187, 255));
					((TextView)parent.getChildAt(i)).setBackgroundResource(R.drawable.bg_text_choosen);
				}
			}
		}
	}
	
	/**
	 * Silent status query used by the polling cycle: default error display is turned off and no
	 * progress message is given. As elsewhere, a missing IP selects the remote WiredStatus
	 * request.
	 */
	protected void getDevBackground(){
		String ip = getDeviceIpSilent(m_DeviceId);
		if(TextUtils.isEmpty(ip)){
			String token = ((DoctorKonApplication)getApplication()).getToken();
			WiredStatus status = new WiredStatus(REQUEST_GET_DEV_INFO_BACK_REMOTE, this, m_DeviceId, token);
			status.setShowDefaultError(false);
			doBackgroundMethod(status);
		}else {
			GetDevInfo deviceInfo = new GetDevInfo(REQUEST_GET_DEV_INFO_BACK, 
					this, m_DeviceId, m_Controller.getModelId(), ip);
			deviceInfo.setShowDefaultError(false);
			doBackgroundMethod(deviceInfo);
		}
	}
	
	/**
	 * Status query with a progress message, sent once from initViews; its handlers then start the
	 * background polling.
	 */
	protected void getDevInfo(){
		String ip = getDeviceIpSilent(m_DeviceId);
		if(TextUtils.isEmpty(ip)){
			String token = ((DoctorKonApplication)getApplication()).getToken();
			WiredStatus status = new WiredStatus(REQUEST_GET_DEV_INFO_REMOTE, this, m_DeviceId, token);
			doNetworkMethod(status, getString(R.string.device_details_get_dev_infoing));
		}else {
			GetDevInfo deviceInfo = new GetDevInfo(REQUEST_GET_DEV_INFO, 
					this, m_DeviceId, m_Controller.getModelId(), ip);
			doNetworkMethod(deviceInfo, getString(R.string.device_details_get_dev_infoing));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_LOCATION_SETTINGS){
			DeviceLocationHelper dlHelper = DeviceLocationHelper.newInstance(this);
			m_Location =  dlHelper.getLocation(m_DeviceId);
			setDistance();
			dlHelper.close();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Handles the two message codes this class posts to m_Handler; once m_Enable is false,
	 * messages already queued are ignored, so no request starts after onDestroy.
	 */
	protected void handleMessage(Message msg){
		if(!m_Enable)
			return;
		switch(msg.what){
			case MSG_GET_DEV_INFO:
				getDevInfo();
				break;
			case MSG_GET_DEV_INFO_BACKGROUND:
				getDevBackground();
				break;
		}
	}
	/**
	 * A failed background query still schedules the next one after the interval, so polling
	 * continues through errors.
	 */
	private MethodHandler m_GetDevInfoBackError = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			m_Handler.sendEmptyMessageDelayed(MSG_GET_DEV_INFO_BACKGROUND, INTERVAL_GET_DEV_INFO);
		}
	};
	/**
	 * Copies a direct status reply into m_Device and redraws, then schedules the next background
	 * query. Power is always taken from the reply; a reported set temperature outside the allowed
	 * range replaces mode, wind and temperature with cooling, low, 25 and direct wind.
	 */
	private MethodHandler m_GetDevInfoBackSuccess = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			GetDevInfo info = (GetDevInfo)method;
			// Indoor temperature and electricity figures are taken from the reply in both
			// branches; only the settings fall back to fixed values.
			if(info.getTempSetting() < Mode.SETTING_TEMP_MIN || info.getTempSetting() > Mode.SETTING_TEMP_MAX){
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(Mode.MODE_COOLING);
				m_Device.setWindSpeed(Mode.WIND_LOW);
				m_Device.setTempSetting(25);
				m_Device.setWindDirection(Mode.DIRECTION_DIRECT);
				m_Device.setTempInHouse(info.getTempInHouse());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}else {
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(info.getMode());
				m_Device.setWindSpeed(info.getWind());
				m_Device.setTempSetting(info.getTempSetting());
				m_Device.setWindDirection(info.getSweep());
				m_Device.setTempInHouse(info.getTempInHouse());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}
			
			int temp = m_Device.getTempInHouse();
			((TextView)findViewById(R.id.tv_TempInHouse)).setText(getString(R.string.device_details_temp_house, temp));
			setModeInfo();
			setEleMonth();
			setEleToday();
			m_Handler.sendEmptyMessageDelayed(MSG_GET_DEV_INFO_BACKGROUND, INTERVAL_GET_DEV_INFO);
		}
	};
	/**
	 * Handles the reply to the first remote query. It applies the same range rule as the direct
	 * handlers, passes the device address in the reply to the application when one is present, and
	 * schedules the next background query.
	 */
	private MethodHandler m_RemoteStatus = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			WiredStatus info = (WiredStatus)method;
			if(info.getTempSetting() < Mode.SETTING_TEMP_MIN || info.getTempSetting() > Mode.SETTING_TEMP_MAX){
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(Mode.MODE_COOLING);
				m_Device.setWindSpeed(Mode.WIND_LOW);
				m_Device.setTempSetting(25);
				m_Device.setWindDirection(Mode.DIRECTION_DIRECT);
				m_Device.setTempInHouse(info.getTempLocal());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}else {
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(info.getMode());
				m_Device.setWindSpeed(info.getWind());
				m_Device.setTempSetting(info.getTempSetting());
				m_Device.setWindDirection(info.getSweep());
				m_Device.setTempInHouse(info.getTempLocal());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}
			int temp = m_Device.getTempInHouse();
			((TextView)findViewById(R.id.tv_TempInHouse)).setText(getString(R.string.device_details_temp_house, temp));
			if(info.getAddress() != null)
				((DoctorKonApplication)getApplication()).refreshAddress(info.getAddress().DEVICE_ID, info.getAddress().IP, info.getAddress().SSID);
			setModeInfo();
			setEleMonth();
			setEleToday();
			m_Handler.sendEmptyMessageDelayed(MSG_GET_DEV_INFO_BACKGROUND, INTERVAL_GET_DEV_INFO);
		}
	};
	/**
	 * Background form of m_RemoteStatus, with the same updates and rescheduling; the address is
	 * passed on after the redraw rather than before it.
	 */
	private MethodHandler m_RemoteStatusBackground = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			WiredStatus info = (WiredStatus)method;
			if(info.getTempSetting() < Mode.SETTING_TEMP_MIN || info.getTempSetting() > Mode.SETTING_TEMP_MAX){
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(Mode.MODE_COOLING);
				m_Device.setWindSpeed(Mode.WIND_LOW);
				m_Device.setTempSetting(25);
				m_Device.setWindDirection(Mode.DIRECTION_DIRECT);
				m_Device.setTempInHouse(info.getTempLocal());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}else {
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(info.getMode());
				m_Device.setWindSpeed(info.getWind());
				m_Device.setTempSetting(info.getTempSetting());
				m_Device.setWindDirection(info.getSweep());
				m_Device.setTempInHouse(info.getTempLocal());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}
			int temp = m_Device.getTempInHouse();
			((TextView)findViewById(R.id.tv_TempInHouse)).setText(getString(R.string.device_details_temp_house, temp));
			setModeInfo();
			setEleMonth();
			setEleToday();
			if(info.getAddress() != null)
				((DoctorKonApplication)getApplication()).refreshAddress(info.getAddress().DEVICE_ID, info.getAddress().IP, info.getAddress().SSID);
			m_Handler.sendEmptyMessageDelayed(MSG_GET_DEV_INFO_BACKGROUND, INTERVAL_GET_DEV_INFO);
		}
	};
	/**
	 * Failure of the first status query still starts the background polling after the interval.
	 */
	private MethodHandler m_GetDevInfoError = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			m_Handler.sendEmptyMessageDelayed(MSG_GET_DEV_INFO_BACKGROUND, INTERVAL_GET_DEV_INFO);
		}
	};
	/**
	 * Handles the reply to the first direct query; it updates m_Device in the same way as
	 * m_GetDevInfoBackSuccess and schedules the background polling.
	 */
	private MethodHandler m_GetDevInfoSuccess = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			GetDevInfo info = (GetDevInfo)method;
			if(info.getTempSetting() < Mode.SETTING_TEMP_MIN || info.getTempSetting() > Mode.SETTING_TEMP_MAX){
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(Mode.MODE_COOLING);
				m_Device.setWindSpeed(Mode.WIND_LOW);
				m_Device.setTempSetting(25);
				m_Device.setWindDirection(Mode.DIRECTION_DIRECT);
				m_Device.setTempInHouse(info.getTempInHouse());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}else {
				m_Device.setPower(info.getPowerOn(getLastRefreshTime(m_DeviceId)));
				m_Device.setMode(info.getMode());
				m_Device.setWindSpeed(info.getWind());
				m_Device.setTempSetting(info.getTempSetting());
				m_Device.setWindDirection(info.getSweep());
				m_Device.setTempInHouse(info.getTempInHouse());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}
			
			int temp = m_Device.getTempInHouse();
			((TextView)findViewById(R.id.tv_TempInHouse)).setText(getString(R.string.device_details_temp_house, temp));
			setModeInfo();
			setEleMonth();
			setEleToday();
			m_Handler.sendEmptyMessageDelayed(MSG_GET_DEV_INFO_BACKGROUND, INTERVAL_GET_DEV_INFO);
		}
	};
	/**
	 * Only reacts to a wrong-password result from a direct control or power request, by asking for
	 * the password again; other failures are not handled here.
	 */
	private MethodHandler m_CtrlDevError = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			if(method instanceof CtrlPower){
				if(((CtrlPower)method).getIncorrectPwd()){
					showErrorPwdAlert(m_DeviceId);	
				}
			}
			if(method instanceof CtrlDev){
				if(((CtrlDev)method).getIncorrectPwd()){
					showErrorPwdAlert(m_DeviceId);
				}
			}
		}
	};
	/**
	 * Applies the state returned by a direct control or power request with the same range rule as
	 * the status handlers, taking power from getSwitch. It does not schedule a query, since the
	 * polling cycle started by the status handlers keeps running on its own.
	 */
	private MethodHandler m_CtrlDevSuccess = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			if(method instanceof CtrlDev){
				CtrlDev info = (CtrlDev)method;
				if(info.getTempSetting() < Mode.SETTING_TEMP_MIN || info.getTempSetting() > Mode.SETTING_TEMP_MAX){
					m_Device.setPower(info.getSwitch());
					m_Device.setMode(Mode.MODE_COOLING);
					m_Device.setWindSpeed(Mode.WIND_LOW);
					m_Device.setTempSetting(25);
					m_Device.setWindDirection(Mode.DIRECTION_DIRECT);
					m_Device.setTempInHouse(info.getTempInHouse());
					m_Device.setEleMonth(info.getMonthDayPc());
					m_Device.setEleToday(info.getCurDayPc());
				}else {
					m_Device.setPower(info.getSwitch());
					m_Device.setMode(info.getMode());
					m_Device.setWindSpeed(info.getWind());
					m_Device.setTempSetting(info.getTempSetting());
					m_Device.setWindDirection(info.getSweep());
					m_Device.setTempInHouse(info.getTempInHouse());
					m_Device.setEleMonth(info.getMonthDayPc());
					m_Device.setEleToday(info.getCurDayPc());
				}
			}else if(method instanceof CtrlPower){
				CtrlPower info = (CtrlPower)method;
				if(info.getTempSetting() < Mode.SETTING_TEMP_MIN || info.getTempSetting() > Mode.SETTING_TEMP_MAX){
					m_Device.setPower(info.getSwitch());
					m_Device.setMode(Mode.MODE_COOLING);
					m_Device.setWindSpeed(Mode.WIND_LOW);
					m_Device.setTempSetting(25);
					m_Device.setWindDirection(Mode.DIRECTION_DIRECT);
					m_Device.setTempInHouse(info.getTempInHouse());
					m_Device.setEleMonth(info.getMonthDayPc());
					m_Device.setEleToday(info.getCurDayPc());
				}else {
					m_Device.setPower(info.getSwitch());
					m_Device.setMode(info.getMode());
					m_Device.setWindSpeed(info.getWind());
					m_Device.setTempSetting(info.getTempSetting());
					m_Device.setWindDirection(info.getSweep());
					m_Device.setTempInHouse(info.getTempInHouse());
					m_Device.setEleMonth(info.getMonthDayPc());
					m_Device.setEleToday(info.getCurDayPc());
				}
			}
			
			int temp = m_Device.getTempInHouse();
			((TextView)findViewById(R.id.tv_TempInHouse)).setText(getString(R.string.device_details_temp_house, temp));
			setModeInfo();
			setEleMonth();
			setEleToday();
		}
	};
	/**
	 * Applies the state returned by a remote control request with the same range rule; it uses
	 * getPowerOn without the last control time, and does not schedule a query.
	 */
	private MethodHandler m_RemoteControl = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			RemoteControl info = (RemoteControl)method;
			if(info.getTempSetting() < Mode.SETTING_TEMP_MIN || info.getTempSetting() > Mode.SETTING_TEMP_MAX){
				LogUtil.d("---- remote control: " + info.getPowerOn());
				m_Device.setPower(info.getPowerOn());
				m_Device.setMode(Mode.MODE_COOLING);
				m_Device.setWindSpeed(Mode.WIND_LOW);
				m_Device.setTempSetting(25);
				m_Device.setWindDirection(Mode.DIRECTION_DIRECT);
				m_Device.setTempInHouse(info.getTempLocal());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}else {
				m_Device.setPower(info.getPowerOn());
				m_Device.setMode(info.getMode());
				m_Device.setWindSpeed(info.getWind());
				m_Device.setTempSetting(info.getTempSetting());
				m_Device.setWindDirection(info.getSweep());
				m_Device.setTempInHouse(info.getTempLocal());
				m_Device.setEleMonth(info.getMonthDayPc());
				m_Device.setEleToday(info.getCurDayPc());
			}
			
			
			int temp = m_Device.getTempInHouse();
			((TextView)findViewById(R.id.tv_TempInHouse)).setText(getString(R.string.device_details_temp_house, temp));
			setModeInfo();
			setEleMonth();
			setEleToday();
		}
	};
	
	@Override
	public void onDestroy(){
		// m_Enable is cleared and queued background messages removed before the base teardown, so
		// a query finishing later cannot restart the polling cycle.
		m_Enable = false;
		m_Handler.removeMessages(MSG_GET_DEV_INFO_BACKGROUND);
		super.onDestroy();
	}
}
