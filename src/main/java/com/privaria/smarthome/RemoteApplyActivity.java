/*
 * Lists devices the user can request remote access to, and sends those requests. After onCreate
 * registers the handlers, initViews posts MSG_LOAD_DEVICE. handleMessage then runs refreshDevices,
 * whose RemoteList result reaches m_RefreshSuccess; that handler fills m_Permissions and rebuilds
 * the list view through loadDevice. m_Permissions is the shared state that the m_Devices callbacks
 * read by index. Clicking an entry that is not on opens ContentInputActivity, and onActivityResult
 * turns its answer into a RemoteApply request; m_ApplySuccess then shows a dialog and redraws the
 * list.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Net.Http.Methods.RemoteApply;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DevicePermission;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.TitleListLayout;

import java.util.ArrayList;
import java.util.List;

public class RemoteApplyActivity extends NetworkActivity{

	
	/**
	 * Request codes pick which registered MethodHandler receives a network result, or which
	 * activity result onActivityResult acts on; MSG_LOAD_DEVICE is a message code for m_Handler.
	 */
	protected static final int REQUEST_REFRESH_DEVICE = 1;
	protected static final int REQUEST_APPLY = 2;
	protected static final int REQUEST_INPUT_CONTENT = 3;
	protected static final int MSG_LOAD_DEVICE = 8;
	
	/**
	 * Stays null until the first refresh succeeds; each refresh replaces it with a new list.
	 */
	protected List<DevicePermission> m_Permissions = null;
	protected TitleListLayout m_DeviceView = null;
	protected Dialog m_Alert = null;
	
	/**
	 * Reads m_Permissions by index, so the view always reflects the current list. setChecked is
	 * empty, so a tap never changes the check state directly.
	 */
	protected TitleListLayout.Listable m_Devices = new TitleListLayout.Listable() {
		
		@Override
		public void setChecked(boolean checked, int index) {
			
		}
		
		@Override
		public boolean getChecked(int index) {
			return m_Permissions.get(index).isOn();
		}
		
		@Override
		public String getName(int index) {
			return m_Permissions.get(index).getName();
		}
		
		@Override
		public int getCount() {
			// Reports 0 while m_Permissions is still null.
			return m_Permissions == null ? 0 : m_Permissions.size();
		}

		@Override
		public void onItemClick(int index) {
			// Only entries that are not on open the input screen. The device id travels in the
			// intent so it can come back with the result.
			if (!m_Permissions.get(index).isOn())
				startActivityForResult(new Intent(RemoteApplyActivity.this, ContentInputActivity.class)
						.putExtra("content", getString(R.string.remote_apply_input_message))
						.putExtra("device_id", m_Permissions.get(index).getId()), REQUEST_INPUT_CONTENT);
		}
	};
	
	protected MethodHandler m_RefreshSuccess = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			List<DeviceInfo> list = ((RemoteList) method).getDevices();
			// Builds the list in two passes. First, server devices that are not master are added
			// as on. Then local devices are added as off, unless they are already listed or marked
			// master on the server. Example: server [A master, B] and local [A, B, C] give B on
			// and C off. A is dropped by isMaster, and local B is skipped as a duplicate.
			m_Permissions = new ArrayList<DevicePermission>();
			int i;
			if (list != null)
				for (i = 0; i < list.size(); ++i)
					if (!list.get(i).getIsMaster())
						m_Permissions.add(new DevicePermission(list.get(i).getName(), true, list.get(i).getDeviceId()));
			List<DeviceSettings> local;
			DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
			local = dHelper.getAllDevices();
			dHelper.close();
			// getPermissionById searches the list being built, so an id added from the server, or
			// earlier in this loop, is not added twice.
			if (local != null)
				for (i = 0; i < local.size(); ++i)
					if (getPermissionById(local.get(i).getDeviceId()) == null && !isMaster(list, local.get(i).getDeviceId()))
						m_Permissions.add(new DevicePermission(local.get(i).getAlias(), false, local.get(i).getDeviceId()));
			loadDevice(m_Permissions);
		}
	};
	
	protected void showSuccessAlert()
	{
		// A new Dialog is built for each success. m_Alert holds the latest one so its OK button
		// cancels it.
		m_Alert = new Dialog(this, R.style.dialog);
		m_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		m_Alert.setContentView(R.layout.alert_grant_success);
		m_Alert.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_Alert.cancel();
			}
		});
		m_Alert.show();
	}
	
	/**
	 * Returns the master flag of the first server entry with a matching id. Returns false for a
	 * null list, an empty id or no match.
	 */
	protected boolean isMaster(List<DeviceInfo> lst, String deviceId)
	{
		int i;
		if (lst == null || TextUtils.isEmpty(deviceId))
			return false;
		for (i = 0; i < lst.size(); ++i)
			if (deviceId.equals(lst.get(i).getDeviceId()))
				return lst.get(i).getIsMaster();
		return false;
	}
	
	protected MethodHandler m_ApplySuccess = new MethodHandler() {
		
		@Override
		public void handle(WebMethod method) {
			showSuccessAlert();
			// m_Permissions is not changed here; the list only redraws from its current contents.
			m_DeviceView.notifyDataSetChanged();
		}
	};
	
	protected void loadDevice(List<DevicePermission> list)
	{
		// Clears any previous list first, so each refresh shows one TitleListLayout. The top
		// margin of 24 is in pixels, the unit layout params use.
		ViewGroup content = (ViewGroup) findViewById(R.id.layout_Devices);
		content.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 24;
		m_DeviceView = new TitleListLayout(this, TitleListLayout.TYPE_HOOK, TitleListLayout.TYPE_NONE);
		m_DeviceView.setTitle(getString(R.string.remote_apply_devices));
		m_DeviceView.setList(m_Devices);
		content.addView(m_DeviceView, lp);
	}
	
	/**
	 * Linear search by id that returns the first match. Returns null when the list is null, the id
	 * is empty or nothing matches.
	 */
	public DevicePermission getPermissionById(String deviceId)
	{
		int i;
		if (m_Permissions == null || TextUtils.isEmpty(deviceId))
			return null;
		for (i = 0; i < m_Permissions.size(); ++i)
			if (deviceId.equals(m_Permissions.get(i).getId()))
				return m_Permissions.get(i);
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_apply);
		
		initVaris();
		initViews();
	}
	
	protected void initViews()
	{
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView)findViewById(R.id.tv_Loading));
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loading is queued through m_Handler rather than called here; handleMessage turns the
		// message into refreshDevices.
		m_Handler.sendEmptyMessage(MSG_LOAD_DEVICE);
	}
	
	protected void initVaris()
	{
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView)findViewById(R.id.tv_Loading));
		// Results are dispatched by request code, and neither request has an error handler.
		registerMethodHandler(REQUEST_APPLY, TYPE_PROGRESS, m_ApplySuccess, null);
		registerMethodHandler(REQUEST_REFRESH_DEVICE, TYPE_ANIMATION, m_RefreshSuccess, null);
	}
	
	protected void refreshDevices()
	{
		DoctorKonApplication application = (DoctorKonApplication) getApplication();
		// Uses the token held by the application object. The result is routed by
		// REQUEST_REFRESH_DEVICE to m_RefreshSuccess.
		RemoteList remotes = new RemoteList(REQUEST_REFRESH_DEVICE, this, application.getToken());
		doNetworkMethod(remotes, getString(R.string.remote_apply_refresh_devices));
	}
	
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what)
		{
		case MSG_LOAD_DEVICE:
			refreshDevices();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Acts only on a confirmed input that returns data. The returned intent must carry
		// device_id and content, which become the RemoteApply target and message.
		if (requestCode == REQUEST_INPUT_CONTENT && resultCode == RESULT_OK && data != null)
		{
			String token = ((DoctorKonApplication) getApplication()).getToken();
			String id = data.getStringExtra("device_id");
			String msg = data.getStringExtra("content");
			
			doNetworkMethod(new RemoteApply(REQUEST_APPLY, this, id, token, msg), getString(R.string.remote_apply_applying));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
