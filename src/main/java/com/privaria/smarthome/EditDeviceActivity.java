/*
 * Lets the user edit one device, identified by the "device_id" intent extra: its alias, password
 * and Wi-Fi, plus links to brand matching and access-point setup. initVaris must run before
 * initViews, because the views read the device id, settings and bind row it loads. Each edit
 * dialog's OK button sends a WebMethod through doNetworkMethod. The handler registered for that
 * request code updates m_Setting and posts MSG_REFRESH_CONTENT, and handleMessage then writes the
 * settings to the device table. The bind table's status decides whether the alias, match and
 * password entries open their editors or a "no master" notice.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Methods.SetAlias;
import com.privaria.smarthome.Methods.SetPassword;
import com.privaria.smarthome.Methods.SetWifi;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class EditDeviceActivity extends NetworkActivity {
	/**
	 * Request codes: 4, 5 and 6 key the network result handlers registered in initVaris, while 250
	 * and 255 are matched in onActivityResult.
	 */
	protected static final int REQUEST_MATCH = 250, REQUEST_SELECT_WIFI = 255,
			REQUEST_SET_ALIAS = 4, REQUEST_SET_PASSWORD = 5,
			REQUEST_SET_WIFI = 6, REQUEST_BIND = 2, REQUEST_UNBIND = 3;
	protected static final int MSG_REFRESH_CONTENT = 8;

	/**
	 * Set once from the launching intent; every network call, database lookup and started activity
	 * uses it.
	 */
	protected String m_DeviceId = null;

	/**
	 * Id of this device's row in the bind table; initVaris ensures the row exists, so the bind
	 * handlers can update it by id.
	 */
	protected int m_BindId = 0;

	/**
	 * At most one editor dialog is kept; each dialog builder dismisses the one still showing
	 * before replacing it.
	 */
	protected Dialog m_Dialog = null;

	/**
	 * Never null after initVaris: it is loaded from the database or created from the id and the
	 * "alias" extra.
	 */
	protected DeviceSettings m_Setting = null;
	protected String m_SSID = null;
	/**
	 * Cached bind state, recomputed by setContent after every bind table change.
	 */
	protected boolean m_Bind = false;

	/**
	 * Upserts the current settings: a device id not yet in the table gets an insert, and an
	 * existing one gets an update.
	 */
	protected void saveSettings() {
		DeviceHelper dHelper = DeviceHelper.newInstance(this);
		if (!dHelper.exists(m_Setting.getDeviceId())) {
			dHelper.insert(m_Setting, false);
		} else {
			dHelper.update(m_Setting);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_device);
		initVaris();
		initViews();
	}

	/**
	 * An empty first entry matches only an empty confirmation ("" with "" is true, "" with "a" is
	 * false); otherwise the two strings must be equal ("abc" with "abc" is true).
	 */
	protected boolean checkPassword(String ori, String confirm) {
		if (TextUtils.isEmpty(ori)) {
			return TextUtils.isEmpty(confirm);
		} else {
			return ori.equals(confirm);
		}
	}

	/**
	 * Shows the alias editor. OK sends SetAlias with the stored device password, and m_SetAlias
	 * handles the reply.
	 */
	protected void setAlias() {
		if (m_Dialog != null && m_Dialog.isShowing()) {
			m_Dialog.dismiss();
		}
		m_Dialog = new Dialog(this, R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.alert_edit_alias);

		((EditText) m_Dialog.findViewById(R.id.et_Alias)).append(m_Setting.getAlias());

		// The dialog is shown before listeners are attached; findViewById works here because
		// setContentView already inflated the layout.
		m_Dialog.show();

		m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String alias = ((EditText) m_Dialog.findViewById(R.id.et_Alias)).getText().toString();

				String ip = getDeviceIp(m_DeviceId);
				// With no known IP the click does nothing and the dialog stays open.
				if (!TextUtils.isEmpty(ip)) {
					// An empty alias is rejected with a toast and the dialog stays open for
					// correction.
					if (TextUtils.isEmpty(alias)) {
						showToast(R.string.edit_device_input_alias);
					} else {
						if (m_Dialog != null) {
							m_Dialog.dismiss();
						}
						SetAlias set = new SetAlias(REQUEST_SET_ALIAS, EditDeviceActivity.this, m_DeviceId, m_Setting.getDevicePwd(), ip, alias);
						doNetworkMethod(set, getString(R.string.edit_device_edting_alias));
					}
				}
			}
		});
		m_Dialog.findViewById(R.id.btn_Cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_Dialog != null) {
					m_Dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Shows the new-password editor. The device is authenticated with the stored password, and the
	 * typed one is sent as the replacement.
	 */
	protected void setPassword() {
		if (m_Dialog != null && m_Dialog.isShowing()) {
			m_Dialog.dismiss();
		}
		m_Dialog = new Dialog(this, R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.alert_edit_pwd);

		m_Dialog.show();

		m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPwd = ((EditText) m_Dialog.findViewById(R.id.et_WifiPwd)).getText().toString();
				String confirmPwd = ((EditText) m_Dialog.findViewById(R.id.et_ConfirmPwd)).getText().toString();
				String ip = getDeviceIp(m_DeviceId);
				if (!TextUtils.isEmpty(ip)) {
					// A mismatch keeps the dialog open so both fields can be retyped.
					if (!checkPassword(newPwd, confirmPwd)) {
						showToast(R.string.edit_device_different_pwd);
					} else {
						if (m_Dialog != null) {
							m_Dialog.dismiss();
						}
						SetPassword set = new SetPassword(REQUEST_SET_PASSWORD, EditDeviceActivity.this, m_DeviceId, m_Setting.getDevicePwd(), newPwd, ip);
						doNetworkMethod(set, getString(R.string.edit_device_edting_pwd));
					}
				}
			}
		});
		m_Dialog.findViewById(R.id.btn_Cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_Dialog != null) {
					m_Dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Informational dialog shown instead of an editor when the device is not bound; its only
	 * button closes it.
	 */
	protected void deviceNoMaster() {
		if (m_Dialog != null && m_Dialog.isShowing()) {
			m_Dialog.dismiss();
		}
		m_Dialog = new Dialog(this, R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.alert_edit_no_master);

		m_Dialog.show();

		m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_Dialog != null) {
					m_Dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Opened from onActivityResult after a network is picked, so m_SSID already holds the chosen
	 * name when OK sends it with the typed Wi-Fi password.
	 */
	protected void setWifi() {
		if (m_Dialog != null && m_Dialog.isShowing()) {
			m_Dialog.dismiss();
		}
		m_Dialog = new Dialog(this, R.style.dialog);
		m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Dialog.setContentView(R.layout.alert_edit_wifi);

		m_Dialog.show();

		m_Dialog.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String wifiPwd = ((EditText) m_Dialog.findViewById(R.id.et_WifiPwd)).getText().toString();
				String ip = getDeviceIp(m_DeviceId);
				if (!TextUtils.isEmpty(ip)) {
					if (m_Dialog != null) {
						m_Dialog.dismiss();
					}
					// Unlike the alias and password calls, the device password argument here is
					// the literal empty string.
					SetWifi set = new SetWifi(REQUEST_SET_WIFI, EditDeviceActivity.this, m_DeviceId, "", ip, m_SSID, wifiPwd);
					doNetworkMethod(set, getString(R.string.edit_device_edting_pwd));
				}
			}
		});
		m_Dialog.findViewById(R.id.btn_Cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_Dialog != null) {
					m_Dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Status 0 in the bind table means not bound; any other value counts as bound.
	 */
	protected void setContent() {
		DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
		if (dbHelper.getStatus(m_DeviceId) == 0) { // device is not bind
			m_Bind = false;
		} else {
			m_Bind = true;
		}
	}

	protected void initViews() {
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView) findViewById(R.id.tv_Loading));
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.layout_alias).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_Bind) {
					deviceNoMaster();
				} else {
					setAlias();
				}
			}
		});

		findViewById(R.id.layout_match).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_Bind) {
					deviceNoMaster();
				} else {
					startActivity(new Intent(EditDeviceActivity.this, BrandSelectActivity.class).putExtra("device_id", m_DeviceId));
				}
			}
		});

		findViewById(R.id.layout_pwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!m_Bind) {
					deviceNoMaster();
				} else {
					setPassword();
				}
			}
		});
		// Access-point setup opens without the bind check and passes the current alias along.
		findViewById(R.id.layout_ap).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(EditDeviceActivity.this, SetApActivity.class).putExtra("device_id", m_DeviceId).putExtra("alias", m_Setting.getAlias()));
			}
		});
		// Runs after the listeners are attached so m_Bind reflects the stored status before any
		// tap.
		setContent();
	}

	/**
	 * On a successful bind, sets the stored status to 1 and refreshes m_Bind.
	 */
	protected MethodHandler m_BindSuccess = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
			dbHelper.update(m_BindId, m_DeviceId, 1);
			setContent();
		}
	};

	/**
	 * On a successful unbind, sets the stored status back to 0 and refreshes m_Bind.
	 */
	protected MethodHandler m_UnbindSuccess = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
			dbHelper.update(m_BindId, m_DeviceId, 0);
			setContent();
		}
	};

	protected void initVaris() {
		m_DeviceId = getIntent().getStringExtra("device_id");
		DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
		DeviceHelper dHelper = DeviceHelper.newInstance(this);
		m_Setting = dHelper.getDevice(m_DeviceId);
		if (m_Setting == null) {
			m_Setting = new DeviceSettings(m_DeviceId, getIntent().getStringExtra("alias"));
		}

		// An unknown device gets a bind row with status 0 (not bound), so m_BindId always points
		// at an existing row.
		if (dbHelper.exists(m_DeviceId)) {
			m_BindId = dbHelper.getId(m_DeviceId);
		} else {
			dbHelper.insert(m_DeviceId, 0);
			m_BindId = dbHelper.getId(m_DeviceId);
		}

		// All five codes use TYPE_PROGRESS and pass null as the last argument.
		registerMethodHandler(REQUEST_SET_ALIAS, TYPE_PROGRESS, m_SetAlias, null);
		registerMethodHandler(REQUEST_SET_PASSWORD, TYPE_PROGRESS, m_SetPwd, null);
		registerMethodHandler(REQUEST_SET_WIFI, TYPE_PROGRESS, m_SetWifi, null);

		registerMethodHandler(REQUEST_BIND, TYPE_PROGRESS, m_BindSuccess, null);
		registerMethodHandler(REQUEST_UNBIND, TYPE_PROGRESS, m_UnbindSuccess, null);
	}

	protected MethodHandler m_SetAlias = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			// checkPwd tells whether the device accepted the supplied password; only then is the
			// local copy changed.
			if (((SetAlias) method).checkPwd()) {
				m_Setting.setAlias(((SetAlias) method).getAlias());
				// Saving goes through the message handler rather than a direct call, so
				// handleMessage performs the database write.
				m_Handler.sendEmptyMessage(MSG_REFRESH_CONTENT);
				showToast(R.string.edit_device_edit_success);
			} else {
				showToast(R.string.edit_device_pwd_error);
			}
		}
	};

	protected MethodHandler m_SetWifi = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			if (((SetWifi) method).checkPwd()) {
				m_Setting.setSSID(((SetWifi) method).getWifi());
				m_Handler.sendEmptyMessage(MSG_REFRESH_CONTENT);
				showToast(R.string.edit_device_edit_success);
			} else {
				showToast(R.string.edit_device_pwd_error);
			}
		}
	};

	protected MethodHandler m_SetPwd = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			if (((SetPassword) method).checkPwd()) {
				m_Setting.setPassword(((SetPassword) method).getPassword());
				m_Handler.sendEmptyMessage(MSG_REFRESH_CONTENT);
				showToast(R.string.edit_device_edit_success);
			} else {
				showToast(R.string.edit_device_pwd_error);
			}
		}
	};

	/**
	 * Only RESULT_OK results act: picking a network opens the Wi-Fi dialog, and a match result
	 * opens brand selection. super is called afterwards so the base class also sees every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_WIFI) {
			if (resultCode == RESULT_OK) {
				m_SSID = data.getStringExtra(SearchWifiDialogActivity.EXTRA_WIFI_NAME);
				setWifi();
			}
		} else if (requestCode == REQUEST_MATCH) {
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(EditDeviceActivity.this, BrandSelectActivity.class).putExtra("device_id", m_DeviceId));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Only the refresh message is handled, by persisting m_Setting; other codes are ignored.
		switch (msg.what) {
			case MSG_REFRESH_CONTENT:
				saveSettings();
				break;
			default:
				break;
		}
	}
}
