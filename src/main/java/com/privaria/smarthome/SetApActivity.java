/*
 * Sets the access-point SSID and password of the device whose id and alias arrive as intent
 * extras. On start it fetches the remote device list, and when that ends it reads the device's
 * master flag and passes its address to the application. Confirm validates the input, reads the
 * device IP and the stored device password, and sends SetAp. A successful send opens
 * CheckApStatusActivity, and that result picks a success dialog, which closes the screen, or an
 * error dialog, which leaves it open for another try.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.MethodHandler.RemoteListManager;
import com.privaria.smarthome.Methods.SetAp;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class SetApActivity extends NetworkActivity {
	protected static final int REQUEST_GET_REMOTE_LIST = 1;
	protected static final int REQUEST_SET_AP = 2;
	/**
	 * Activity request code for CheckApStatusActivity, kept apart from the network request ids
	 * above.
	 */
	protected static final int REQUEST_CHECK_AP = 255;
	protected String m_DeviceId = null;
	protected String m_Alias = null;
	/**
	 * Stays false until the device list says otherwise, so pressing confirm before the list
	 * arrives shows the no-master dialog.
	 */
	protected boolean m_IsMaster = false;
	protected RemoteListManager m_RemoteList = null;
	/**
	 * Holds whichever alert was shown last, and each show method replaces the reference.
	 */
	protected Dialog m_Dialog = null;
	protected MethodHandler m_SetAp = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			// The send alone does not count as success. The device id is handed on and the final
			// alert waits for that activity's result.
			startActivityForResult(new Intent(SetApActivity.this, CheckApStatusActivity.class).putExtra("device_id", m_DeviceId), REQUEST_CHECK_AP);
		}
	};

	protected MethodHandler m_SetError = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			showErrorAlert();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_ap);
		initVaris();
		initViews();
	}

	protected void deviceNoMaster() {
		m_Dialog = new Dialog(this, R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.alert_edit_no_master);
		m_Dialog.show();
		m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_Dialog != null) {
					m_Dialog.dismiss();
				}
			}
		});
	}

	protected void showErrorAlert() {
		m_Dialog = new Dialog(this, R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.alert_set_ap_error);
		m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only closes the alert, so the user can correct the input and try again.
				m_Dialog.dismiss();
			}
		});
		m_Dialog.show();
	}

	protected void showSuccessAlert() {
		m_Dialog = new Dialog(this, R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.alert_set_ap_success);
		m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_Dialog.show();
	}

	protected void initViews() {
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView) findViewById(R.id.tv_Loading));

		findViewById(R.id.btn_Confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ssid = ((EditText) findViewById(R.id.et_SSID)).getText().toString();
				String pwd = ((EditText) findViewById(R.id.et_WifiPwd)).getText().toString();
				String confirm = ((EditText) findViewById(R.id.et_ConfirmPwd)).getText().toString();
				if(checkInput(ssid, pwd, confirm)) {
					setAp(ssid, pwd);
				}
			}
		});

		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list is requested once at start, and its handler fills m_IsMaster and the device
		// address.
		RemoteList list = new RemoteList(REQUEST_GET_REMOTE_LIST, this, getToken());
		doNetworkMethod(list, getString(R.string.set_ap_refresing));
	}

	protected void initVaris() {
		m_DeviceId = getIntent().getStringExtra("device_id");
		m_Alias = getIntent().getStringExtra("alias");
		((TextView) findViewById(R.id.tv_Alias)).setText(m_Alias);
		m_RemoteList = new RemoteListManager(this) {

			@Override
			public void onHandleStart() {

			}

			@Override
			public void onHandleEnd() {
				// A device missing from the list leaves m_IsMaster at its previous value.
				DeviceInfo info = m_RemoteList.getDeviceById(m_DeviceId);
				if(info != null) {
					m_IsMaster = info.getIsMaster();
				}
				if(info != null && info.getAddress() != null) {
					((DoctorKonApplication) getApplication()).refreshAddress(m_DeviceId, info.getAddress().IP, info.getAddress().SSID);
				}
			}
		};
		// Only the set-AP request has an error handler, and list failures pass null.
		registerMethodHandler(REQUEST_GET_REMOTE_LIST, TYPE_ANIMATION, m_RemoteList, null);
		registerMethodHandler(REQUEST_SET_AP, TYPE_PROGRESS, m_SetAp, m_SetError);
	}
	/**
	 * The master check comes first, then emptiness, then lengths, then matching, and only the
	 * first failure is reported. The SSID may be at most 32 characters and the password 8 to 63,
	 * which is the WPA passphrase range. A 7-character password gets the too-short toast and a
	 * 64-character one the too-long toast.
	 */
	protected boolean checkInput(String ssid, String pwd, String confirm) {
		if(!m_IsMaster) {
			deviceNoMaster();
		} else if(TextUtils.isEmpty(ssid)) {
			showToast(R.string.set_ap_ssid_hint);
		} else if(TextUtils.isEmpty(pwd)) {
			showToast(R.string.set_ap_wifi_pwd_hint);
		} else if(TextUtils.isEmpty(confirm)) {
			showToast(R.string.set_ap_confirm_pwd_hint);
		} else if(ssid.length() > 32) {
			showToast(R.string.set_ap_ssid_too_long);
		} else if(pwd.length() > 63) {
			showToast(R.string.set_ap_pwd_too_long);
		} else if(pwd.length() < 8) {
			showToast(R.string.set_ap_pwd_too_short);
		} else if(!pwd.equals(confirm)) {
			showToast(R.string.set_ap_pwd_no_match);
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including the user backing out, shows the error alert.
		if(requestCode == REQUEST_CHECK_AP) {
			if(resultCode == RESULT_OK) {
				showSuccessAlert();
			} else {
				showErrorAlert();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void setAp(String ssid, String pwd) {
		// With no known IP for the device the request is not sent and nothing is shown.
		String ip = getDeviceIp(m_DeviceId);
		if(TextUtils.isEmpty(ip))
			return;
		// The stored settings are read and the helper closed at once. A device with no stored
		// record sends a null device password.
		DeviceHelper helper = DeviceHelper.newInstance(getApplicationContext());
		DeviceSettings setting = helper.getDevice(m_DeviceId);
		helper.close();
		SetAp set = new SetAp(REQUEST_SET_AP, this, m_DeviceId, ip, ssid, pwd, setting == null ? null : setting.getDevicePwd());
		// Default error display is turned off, and failures go to m_SetError, registered for this
		// request, which shows the set-AP error alert.
		set.setShowDefaultError(false);
		doNetworkMethod(set, getString(R.string.set_ap_setting));
	}
}
