/*
 * Engineering screen that shows every device answering a CheckOnline request. onCreate registers
 * m_Online for REQUEST_CHECK_ONLINE and then starts the method. Each time the method reports,
 * m_Online takes all its queued statuses into the parallel lists m_Ids and m_Rows and refreshes
 * the count. The adapter reads m_Rows directly, and onDestroy destroys the method.
 */
package com.Evnovio.EnginnerMode;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.smarthome.Config;
import com.privaria.smarthome.Methods.CheckOnline;
import com.privaria.smarthome.NetworkActivity;
import com.privaria.smarthome.R;
import com.privaria.smarthome.Structs.DeviceStatus;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts CheckOnline and lists every device that answers, one row per device id; a later
 * reply from the same device replaces its row. The broadcast stays open until the screen closes.
 */
public class CheckWiredOnlineActivity extends NetworkActivity {

	protected static final int REQUEST_CHECK_ONLINE = 1;
	
	protected CheckOnline m_CheckOnline = null;
	/**
	 * Kept at the same index as m_Rows: m_Ids[i] is the trimmed device id shown in row m_Rows[i].
	 */
	protected List<String> m_Ids = new ArrayList<String>();
	/**
	 * Backs m_Adapter directly, so changes appear once notifyDataSetChanged() is called.
	 */
	protected List<String> m_Rows = new ArrayList<String>();
	protected ArrayAdapter<String> m_Adapter = null;
	
	protected MethodHandler m_Online = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			DeviceStatus status = null;
			// getStatus() hands out one reply per call and null when none is left, so one callback
			// may add or update several rows.
			while ((status = ((CheckOnline)method).getStatus()) != null) {
				// Trimmed so that an id padded with spaces matches its earlier row. A missing id
				// becomes "", so all such replies share one row.
				String id = status.getDeviceId() == null ? "" : status.getDeviceId().trim();
				String row = getString(R.string.em_check_online_item, id, status.getAlias(),
						String.valueOf(status.isOnline()), String.valueOf(status.getSwitchOn()),
						status.getTempSetting(), status.getTempLocal(), status.getAddress(),
						status.getHostIp());
				// Linear search. For example, a second reply from the id at index 2 overwrites
				// m_Rows[2], and the count stays the same.
				int index = m_Ids.indexOf(id);
				if (index >= 0) {
					m_Rows.set(index, row);
				} else {
					m_Ids.add(id);
					m_Rows.add(row);
				}
			}
			((TextView)findViewById(R.id.tv_Count)).setText(getString(R.string.em_check_online_count, m_Rows.size()));
			// Needed because m_Rows was changed in place.
			m_Adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_check_wired_online);
		
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_Rows);
		((ListView)findViewById(R.id.lst_Devices)).setAdapter(m_Adapter);
		((TextView)findViewById(R.id.tv_Count)).setText(R.string.em_check_online_checking);
		
		// Registered before doNetworkMethod so the first reply finds a handler; null is passed as
		// the error handler.
		registerMethodHandler(REQUEST_CHECK_ONLINE, TYPE_BACKGROUND, m_Online, null);
		// the device id and password are not sent by CheckOnline; the stored test values are
		// passed as the constructor asks for them
		m_CheckOnline = new CheckOnline(REQUEST_CHECK_ONLINE, this,
				Config.getDevice(getApplicationContext()), Config.getDevicePwd(getApplicationContext()));
		m_CheckOnline.setShowDefaultError(false);
		doNetworkMethod(m_CheckOnline, null);
	}

	@Override
	protected void handleMessage(Message msg) {
		
	}
	
	@Override
	protected void onDestroy() {
		// Null only if onCreate did not get as far as creating the method.
		if (m_CheckOnline != null)
			m_CheckOnline.destroy();
		super.onDestroy();
	}
}
