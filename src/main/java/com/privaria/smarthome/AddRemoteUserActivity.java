/*
 * Lets the user choose which master devices a remote user may reach, then sends the server only
 * the switches that changed. initVaris reads the user's current grants from the intent and
 * requests the device list; its success handler fills m_Permissions, which the list adapter reads
 * directly. save compares each switch with the user's grants, and handleGrant sends one grant or
 * revoke at a time. Each success handler calls handleGrant again, so requests run strictly in
 * sequence until the queue is empty and the screen finishes.
 */
package com.privaria.smarthome;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.smarthome.Net.Http.Methods.GrantRemote;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.Net.Http.Methods.RevokeRemote;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DevicePermission;
import com.privaria.smarthome.Structs.UserGrants;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.TitleListLayout;

import java.util.ArrayList;
import java.util.List;

public class AddRemoteUserActivity extends NetworkActivity {
	/**
	 * Request codes tie each web method to the handlers registered in initVaris; grant and revoke
	 * share m_HandleError.
	 */
	protected static final int REQUEST_REFRESH_USERS = 1;
	protected static final int REQUEST_GRANT = 2;
	protected static final int REQUEST_REVOKE = 3;
	/**
	 * Working copy of the remote user's grants; the success handlers update it after each
	 * confirmed request, so hasGrant follows what has been applied.
	 */
	protected UserGrants m_User = null;
	protected TitleListLayout m_Devices = null;
	protected List<DevicePermission> m_Permissions = null; // /< permission for page
	protected List<DevicePermission> m_HandlePermission = null; // /< permission for handle
	protected int m_Index = 0; // /< the index of grant to handle
	protected String m_Alias = null; // /< alias of user

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remote_user);
		// initVaris must run first, because initViews reads m_User for the name label.
		initVaris();
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	protected void initViews() {
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading),
				(TextView) findViewById(R.id.tv_Loading));
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_Save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		((TextView) findViewById(R.id.tv_Name)).setText(m_User.getNumber());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 24;

		m_Devices = new TitleListLayout(AddRemoteUserActivity.this, TitleListLayout.TYPE_HOOK, TitleListLayout.TYPE_NONE);
		m_Devices.setTitle(getString(R.string.add_remote_user_device_title));
		// The adapter reads m_Permissions on each call, so the list shows nothing until the device
		// list arrives.
		m_Devices.setList(m_DeviceList);
		((LinearLayout) findViewById(R.id.layout_Content)).addView(m_Devices, lp);
	}

	protected void initVaris() {
		m_User = getIntent().getParcelableExtra("user_grants");
		// No error handler is registered for the list request; only the success handler assigns
		// m_Permissions, so without it save does nothing.
		registerMethodHandler(REQUEST_REFRESH_USERS, TYPE_ANIMATION, m_RefreshSuccess, null);
		registerMethodHandler(REQUEST_GRANT, TYPE_PROGRESS, m_GrantSuccess, m_HandleError);
		registerMethodHandler(REQUEST_REVOKE, TYPE_PROGRESS, m_RevokeSuccess, m_HandleError);
		RemoteList list = new RemoteList(REQUEST_REFRESH_USERS, this, this.getToken());
		doNetworkMethod(list, getString(R.string.add_remote_getting_device_info));
	}

	/**
	 * Toggling happens only in onItemClick. setChecked does nothing, so the list state is exactly
	 * m_Permissions.
	 */
	protected TitleListLayout.Listable m_DeviceList = new TitleListLayout.Listable() {

		@Override
		public int getCount() {
			return m_Permissions == null ? 0 : m_Permissions.size();
		}

		@Override
		public String getName(int index) {
			return m_Permissions.get(index).getName();
		}

		@Override
		public boolean getChecked(int index) {
			return m_Permissions.get(index).isOn();
		}

		@Override
		public void setChecked(boolean checked, int index) {
		}

		@Override
		public void onItemClick(int index) {
			m_Permissions.get(index).setIsOn(!m_Permissions.get(index).isOn());
			m_Devices.notifyDataSetChanged();
		}
	};

	protected MethodHandler m_RefreshSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			// Only devices whose getIsMaster is true are offered; a fresh list replaces any
			// earlier one, and a null device list leaves it empty.
			List<DeviceInfo> info = ((RemoteList) method).getDevices();
			m_Permissions = new ArrayList<>();
			if (info != null) {
				for (int i = 0; i < info.size(); i++) {
					if (info.get(i).getIsMaster())
						m_Permissions.add(
								new DevicePermission(info.get(i).getName(), true, info.get(i).getDeviceId()));
				}
			}
			m_Devices.notifyDataSetChanged();
		}
	};

	protected MethodHandler m_RevokeSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			// The tag set in handleGrant names the device this reply is for, so m_User changes
			// only after the server confirms.
			String deviceId = (String) method.getTag();
			if (deviceId != null) {
				m_User.revoke(deviceId);
				m_Devices.notifyDataSetChanged();
			}
			handleGrant();
		}
	};

	protected MethodHandler m_GrantSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			String deviceId = (String) method.getTag();
			LogUtil.d("=-----device id : " + deviceId);
			if (deviceId != null) {
				m_User.grant(deviceId);
				m_Devices.notifyDataSetChanged();
			}
			// Chains the next queued request; a failure goes to m_HandleError instead, which stops
			// the chain and leaves the screen open.
			handleGrant();
		}
	};

	protected MethodHandler m_HandleError = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			stopNetworkList();
		}
	};

	protected void handleGrant() {
		// Processes m_HandlePermission from m_Index onward, one request per call. Example:
		// switches A on, B off and C on, for a user holding B and C, give the queue [A, B]; the
		// calls send grant A, then revoke B, then finish.
		if (m_Index >= m_HandlePermission.size()) {
			stopNetworkList();
			finish();
		} else {
			boolean isOn = m_HandlePermission.get(m_Index).isOn();
			String deviceId = m_HandlePermission.get(m_Index).getId();
			// Advanced before sending so that the success handler's next call moves on to the
			// following entry.
			m_Index++;
			WebMethod method;
			if (isOn) {
				// The alias entered in save is sent only with grants.
				method = new GrantRemote(REQUEST_GRANT, this, deviceId, getToken(), m_User.getNumber(), m_Alias);
			} else {
				method = new RevokeRemote(REQUEST_REVOKE, this, deviceId, getToken(), m_User.getNumber());
			}
			method.setTag(deviceId);
			doNetworkList(method, getString(R.string.add_remote_saving));
		}
	}

	/**
	 * Queues only devices whose switch differs from m_User's current grant. An empty alias blocks
	 * saving. Nothing happens if the device list has not loaded. With no differences, handleGrant
	 * finishes at once.
	 */
	protected void save() {
		m_Alias = ((EditText) findViewById(R.id.et_Name)).getText().toString();
		if (TextUtils.isEmpty(m_Alias)) {
			showToast(R.string.add_remote_input_nickname);
		} else {
			m_HandlePermission = new ArrayList<>();
			// Reset so that a second save after an earlier failure restarts from the first change.
			m_Index = 0;
			if (m_Permissions != null) {
				for (int i = 0; i < m_Permissions.size(); i++) {
					boolean origin = m_User.hasGrant(m_Permissions.get(i).getId());
					LogUtil.d("---- origin ---:" + origin);
					if (origin != m_Permissions.get(i).isOn()) {
						LogUtil.d("---- origin add ---");
						m_HandlePermission.add(m_Permissions.get(i));
					}
				}
				handleGrant();
			}
		}
	}
}
