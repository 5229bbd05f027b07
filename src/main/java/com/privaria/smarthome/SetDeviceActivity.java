/*
 * Configures a device being added: its nickname, an optional device password and optionally a
 * Wi-Fi network for it to join. If no device SSID comes in the intent, WifiAddActivity is started
 * first and its result supplies it. The select-Wi-Fi label opens SearchWifiDialogActivity to pick
 * the target network. The set button validates the input and sends SetupWired. On success the
 * returned settings replace any stored record for that device id, and a dialog names the network.
 * Its OK button returns the name and id, finishes, and opens the system Wi-Fi settings.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Methods.SetupWired;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class SetDeviceActivity extends NetworkActivity {

	protected static final int REQUEST_SAVE = 1;
	protected static final int MAX_RETRY_TIME = 9;
	protected static final int MSG_CHECK_ONLINE = 8;
	protected static final int REQUEST_ADD_WIFI = 3;
	protected static final int REQUEST_SELECT_WIFI = 255;
	protected static final int REQUEST_SELECT_DEVICE = 240;

	protected int m_CurrentRetry = 1;
	/**
	 * Network name of the device itself, from the intent extra or from WifiAddActivity.
	 */
	protected String m_SSIDDevice = null;
	/**
	 * Network the user picked for the device to join, null until one is chosen.
	 */
	protected String m_SSIDSet = null;
	protected Dialog m_FinishAlert = null;
	protected String m_SecureSet = null;
	protected ProgressDialog m_WifiProgress = null;
	protected DeviceSettings m_Settings = null;
	/**
	 * Set once saveSettings runs.
	 */
	protected boolean m_SetupFinished = false;

	public static final String EXTRA_SSID = "ssid";
	public static final String EXTRA_DEVICE_ID = "device_id";

	protected NetworkActivity.MethodHandler m_SaveSuccess = new NetworkActivity.MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			// The settings come from the completed SetupWired call, not from the form.
			m_Settings = ((SetupWired)method).getDeviceSettings();
			saveSettings();
			// In mode 0 no network was sent, so the device's own network is shown.
			showSetupSuccess(TextUtils.isEmpty(m_Settings.getSSID()) ? m_SSIDDevice : m_Settings.getSSID());
		}
	};

	protected NetworkActivity.MethodHandler m_SaveError = new NetworkActivity.MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			Message msg = new Message();
			msg.what = MSG_SHOW_STRING_TOAST;
			msg.obj = getString(R.string.set_device_set_failed);
			m_Handler.sendMessage(msg);
			// saveSettings stops the list too, so both outcomes end it.
			stopNetworkList();
		}
	};

	/**
	 * If the device id is already stored, its device, controller, pulse and bind rows are all
	 * deleted before the insert, so setting up a device again replaces it rather than adding a
	 * second record.
	 */
	protected void saveSettings() {
		m_SetupFinished = true;
		stopNetworkList();
		DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
		if(dHelper.exists(m_Settings.getDeviceId())){
			ControllerHelper cHelper = ControllerHelper.newInstance(getApplicationContext());
			ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(getApplicationContext());
			DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
			dHelper.delete(m_Settings.getDeviceId());
			cHelper.delete(m_Settings.getDeviceId());
			cpHelper.delete(m_Settings.getDeviceId());
			dbHelper.delete(m_Settings.getDeviceId());
		}
		dHelper.insert(m_Settings, false);
	}

	protected void showSetupSuccess(String ssid) {
		String content = getString(R.string.add_device_success, ssid);
		m_FinishAlert = new Dialog(this, R.style.dialog);
		m_FinishAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_FinishAlert.setContentView(R.layout.alert_set_device_ok);
		((TextView)m_FinishAlert.findViewById(R.id.tv_Content)).setText(content);
		m_FinishAlert.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both setResult calls put extras on the same intent, so the caller gets "name"
				// and the device id. finish does not stop this method, so the Wi-Fi settings
				// screen still opens.
				m_FinishAlert.cancel();
				setResult(RESULT_OK, getIntent().putExtra("name", m_Settings.getAlias()));
				setResult(RESULT_OK, getIntent().putExtra(EXTRA_DEVICE_ID, m_Settings.getDeviceId()));
				finish();
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		m_FinishAlert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_device);
		initVaris();
		initViews();
	}

    protected void initViews() {
    	registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView) findViewById(R.id.tv_Loading));
    	findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	findViewById(R.id.tv_SelectWifi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SetDeviceActivity.this, SearchWifiDialogActivity.class), REQUEST_SELECT_WIFI);
			}
		});
		findViewById(R.id.layout_Set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.tv_NickName)).getText().toString();
				String wifiPwd = ((EditText) findViewById(R.id.et_WifiPwd)).getText().toString();
				String pwd =((EditText) findViewById(R.id.et_DevicePwd)).getText().toString();
				String confirmPwd =((EditText) findViewById(R.id.et_ConfirmDevicePwd)).getText().toString();
				String ssid = m_SSIDSet;
				// The device address comes from the smarthome.ap system property, with the literal
				// as fallback when it is unset.
				String deviceIp = System.getProperty("smarthome.ap", "10.10.10.254");
				if(checkInput(name, pwd, confirmPwd)){
					// 2: device AP plus joining the chosen wifi, 0: device AP only
					byte networkMode = 2;
					// No chosen network, or the device's own network chosen, sends mode 0 with no
					// SSID or Wi-Fi password. For example, picking "Home" while the device network
					// is "Dev-1" sends mode 2 with "Home" and the typed password. If m_SSIDDevice
					// is null, equals is false and mode 2 is used.
					if(TextUtils.isEmpty(m_SSIDSet)) {
						networkMode = 0;
						ssid = null;
						wifiPwd = null;
					} else {
						if(m_SSIDSet.equals(m_SSIDDevice)){
							networkMode = 0;
							ssid = null;
							wifiPwd = null;
						}
					}
					SetupWired setup = new SetupWired(REQUEST_SAVE, SetDeviceActivity.this, ssid, name, pwd, wifiPwd, networkMode, deviceIp);
					doNetworkList(setup, getString(R.string.set_device_setting));
				}
			}
		});
    }
    
    /**
     * A name is required, and the device password is optional. A given password must match its
     * confirmation and be 3 to 64 characters, with the match checked first. "abc" against "abd"
     * gets the mismatch toast, and "ab" confirmed as "ab" gets the length toast. An empty password
     * skips both checks whatever the confirmation holds.
     */
    protected boolean checkInput(String name, String pwd, String confirmPwd) {
		if(TextUtils.isEmpty(name)){
			showToast(R.string.set_device_input_name);
		}else if(!TextUtils.isEmpty(pwd) && !pwd.equals(confirmPwd)){
			showToast(R.string.set_device_different_pwd);
		}else if(!TextUtils.isEmpty(pwd) && (pwd.length() < 3 || pwd.length() >64)){
			showToast(R.string.set_device_pwd_length);
		} else {
		return true;
		}
		return false;
	}

    @Override
    protected void handleMessage(Message msg) {
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initVaris() {
		// The save handler is registered before WifiAddActivity may be started, so it is in place
		// before any setup request is sent.
		registerMethodHandler(REQUEST_SAVE, TYPE_PROGRESS, m_SaveSuccess, m_SaveError);
		m_SSIDDevice = getIntent().getStringExtra(EXTRA_SSID);
		// Without the device's network the phone is first connected to it.
		if(TextUtils.isEmpty(m_SSIDDevice))
			startActivityForResult(new Intent(this, WifiAddActivity.class), REQUEST_SELECT_DEVICE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used, and a cancelled pick keeps the earlier values.
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUEST_SELECT_WIFI) {
				m_SSIDSet = data.getStringExtra(SearchWifiDialogActivity.EXTRA_WIFI_NAME);
				m_SecureSet = data.getStringExtra(SearchWifiDialogActivity.EXTRA_SECURE);
				// The label is only changed for a non-empty SSID, though m_SSIDSet takes whatever
				// came back.
				if(!TextUtils.isEmpty(m_SSIDSet)) {
					((TextView)findViewById(R.id.tv_SelectWifi)).setText(m_SSIDSet);
				}
			}
			if(requestCode == REQUEST_SELECT_DEVICE) {
				m_SSIDDevice = data.getStringExtra(WifiAddActivity.EXTRA_SSID);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
