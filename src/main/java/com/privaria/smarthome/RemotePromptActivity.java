/*
 * Prompts the user to switch a device on or off when a RemoteMode arrives, then sends the chosen
 * command. On creation it first plays the default notification sound and vibrates. initViews then
 * registers the success handler, reads the remote_mode extra and builds the prompt from local
 * device data and distance. OK sends RemoteControl with power on or off, depending on whether the
 * mode is leaving; m_Success shows a toast and closes the activity.
 */
package com.privaria.smarthome;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.Net.Http.Methods.RemoteControl;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.RemoteMode;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class RemotePromptActivity extends NetworkActivity {

	protected static final int REQUEST_REMOTE_CONTROL = 1;

	protected RemoteMode m_Mode = null;

	protected MethodHandler m_Success = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			showToast(getString(R.string.remote_mode_handle_success));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_remote_promot);

		initVaris();
		initViews();
	}

	protected void initVaris() {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		// getRingtone can return null, in which case no sound plays; the 1500 ms vibration runs
		// either way.
		if (r != null)
			r.play();
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(1500);
	}

	protected String getPrompt() {
		// Distance stays 0 unless both the stored device location and the current location exist,
		// so the prompt may show 0.00km.
		double distance = 0;
		DeviceLocationHelper dlHelper = DeviceLocationHelper
				.newInstance(this);
		DeviceLocation loc = dlHelper.getLocation(m_Mode.getDeviceId());
		LatLng current = ((DoctorKonApplication) getApplication())
				.getLocation();
		String deviceName = "";
		DeviceHelper dHelper = DeviceHelper.newInstance(this
				.getApplicationContext());
		DeviceSettings settings = dHelper.getDevice(m_Mode.getDeviceId());
		// Without a stored device entry, the name is empty.
		if (settings != null)
			deviceName = settings.getAlias();

		if (loc != null && current != null) {
			LatLng location = new LatLng(Double.valueOf(loc.getLati()), Double
					.valueOf(loc.getLongti()));
			distance = DistanceUtil.getDistance(current, location);
		}
		dlHelper.close();
		dHelper.close();
		// DistanceUtil gives meters. For example, 2345.6 m becomes 2.3456 and prints as 2.35km.
		// The leaving prompt shows no distance.
		float value = (float) (distance / 1000.0);
		return m_Mode.isLeaving() ? getString(R.string.remote_mode_close,
				deviceName) : getString(R.string.remote_mode_open, deviceName,
				String.format("%.2f", value) + "km");
	}

	protected void initViews() {
		registerMethodHandler(REQUEST_REMOTE_CONTROL, TYPE_PROGRESS,
				m_Success, null);
		// m_Mode must be set before getPrompt and the OK handler run, since both dereference it;
		// the remote_mode extra is therefore required.
		m_Mode = getIntent().getParcelableExtra("remote_mode");

		((TextView) findViewById(R.id.tv_Title)).setText(getPrompt());
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving sends POWEROFF-1 and any other mode sends POWERON-1; apart from that,
				// only the progress text differs.
				if (m_Mode.isLeaving()) {
					RemoteControl remote = new  RemoteControl(REQUEST_REMOTE_CONTROL, RemotePromptActivity.this, 
							m_Mode.getDeviceId(), getToken(), getPowerText(false));
					doNetworkMethod(remote, getString(R.string.remote_mode_closing));
				} else {
					RemoteControl remote = new  RemoteControl(REQUEST_REMOTE_CONTROL, RemotePromptActivity.this, 
							m_Mode.getDeviceId(), getToken(), getPowerText(true));
					doNetworkMethod(remote, getString(R.string.remote_mode_sending));
				}
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	public String getPowerText(boolean isOn) {
		return isOn ? "POWERON-1" : "POWEROFF-1";
	}
}
