/*
 * Steps through candidate remote models so the user can find the one that matches their appliance.
 * initViews requests the model list; its handler requests the pulse list, whose handler posts
 * MSG_LOAD_PULSE. loadPulse then pairs pulses with models and enables the buttons. Power sends the
 * current candidate's key pulse to the device, No advances to the next candidate, and Yes opens
 * KeyTestActivity for the chosen model, passing a successful result back to the caller.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Methods.TestDev;
import com.privaria.smarthome.Net.Http.Methods.GetAutoMatchModelList;
import com.privaria.smarthome.Net.Http.Methods.GetAutoMatchPulseList;
import com.privaria.smarthome.Structs.Brands;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.Models;
import com.privaria.smarthome.Structs.TestKeyPulse;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

public class AutoMatchActivity extends NetworkActivity {

	protected static final int MSG_LOAD_PULSE = 8;
	protected static final int REQUEST_TEST = 1;
	protected static final int REQUEST_GET_TEST_PULSE = 2;
	protected static final int REQUEST_GET_TEST_MODELS = 3;
	protected static final int REQUEST_KEY_TEST = 255;
	protected static final int MSG_TEST_SEND = 9;

	/**
	 * m_Current is a 1-based position into the paired lists, or 0 when they are empty; m_Max is
	 * their length.
	 */
	protected int m_Current = 0;
	protected int m_Max = 0;
	protected int m_Id = 0;
	protected List<TestKeyPulse> m_Pulse = null;
	protected List<Models> m_Models = null;
	
	protected Brands m_Brand = null;
	protected String m_DeviceId = null;
	protected DeviceSettings m_DeviceInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_auto_match);

		initVaris();
		initViews();
	}

	protected void initVaris() {
		// The key test request shows progress but has no result handlers.
		registerMethodHandler(REQUEST_TEST, TYPE_PROGRESS, null, null);
		registerMethodHandler(REQUEST_GET_TEST_PULSE, TYPE_ANIMATION, m_TestPulseHandler, null);
		registerMethodHandler(REQUEST_GET_TEST_MODELS, TYPE_ANIMATION, m_TestModelsHandler, null);

		m_Id = getIntent().getIntExtra("dmf_id", 0);
		m_DeviceId = getIntent().getStringExtra("device_id");
		m_Brand = getIntent().getParcelableExtra("brand");
		DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
		m_DeviceInfo = dHelper.getDevice(m_DeviceId);
		// Falls back to a settings object holding only the id, so Power can still build a TestDev.
		if (m_DeviceInfo == null) {
			m_DeviceInfo = new DeviceSettings(m_DeviceId, "");
		}
	}
	
	
	protected void loadPulse() {
		// No stays enabled even with no candidates; in that case it only shows the at-last toast.
		findViewById(R.id.btn_No).setEnabled(true);
		List<TestKeyPulse> pulse = new ArrayList<TestKeyPulse>();
		List<Models> model = new ArrayList<Models>();
		// Keeps only pulses whose model id appears in m_Models, building two parallel lists, in
		// pulse order, so that index k of each describes the same candidate. Example: pulses for
		// models 5, 7 and 9 with models 7 and 5 give pulses [5, 7], models [m5, m7], m_Max 2 and
		// m_Current 1.
		if ((m_Pulse != null) && (m_Models != null)) {
			for (int i = 0; i < m_Pulse.size(); i++) {
				for (int j = 0; j < m_Models.size(); j++) {
					if (m_Pulse.get(i).getModelId() == m_Models.get(j).getId()) {
						pulse.add(m_Pulse.get(i));
						model.add(m_Models.get(j));
					}
				}
			}
			m_Pulse = pulse;
			m_Models = model;
			m_Max = m_Pulse.size();
			m_Current = Math.min(1, m_Max);
		} else {
			m_Current = 0;
			m_Max = 0;
		}
		// Yes and Power index the lists, so they stay disabled when there is no candidate.
		findViewById(R.id.btn_Yes).setEnabled(m_Max > 0);
		findViewById(R.id.img_Power).setEnabled(m_Max > 0);

		((TextView) findViewById(R.id.tv_Progress)).setText(getString(R.string.auto_match_progress, m_Current, m_Max));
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

		findViewById(R.id.img_Power).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				String ip = getDeviceIp(m_DeviceId);
	           // Without a known device address, nothing is sent.
	           if (! TextUtils.isEmpty(ip)) {
				// m_Current - 1 turns the 1-based position into a list index.
				TestDev test = new TestDev(REQUEST_TEST, AutoMatchActivity.this, m_DeviceInfo.getDeviceId(),
						m_DeviceInfo.getDevicePwd(), m_Pulse.get(m_Current - 1).getKeyCode(),
						m_Pulse.get(m_Current - 1).getKeyPulse(), ip);

				doNetworkMethod(test, getString(R.string.key_test_sending));
	           }
			}
		});

		findViewById(R.id.btn_Yes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The current model is passed both by id and as a whole object, along with the
				// brand and device id.
				startActivityForResult(new Intent(AutoMatchActivity.this, KeyTestActivity.class).putExtra("dmf_id",
						m_Models.get(m_Current - 1).getId()).putExtra("brand", m_Brand).putExtra("device_id", m_DeviceId).putExtra("models_content", m_Models.get(m_Current - 1)),
						REQUEST_KEY_TEST);
			}
		});

		findViewById(R.id.btn_No).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Candidates only move forward; there is no way back to an earlier one.
				if (m_Current >= m_Max) {
					Message msg = new Message();
					msg.what = MSG_SHOW_RESOURCE_TOAST;
					msg.arg1 = R.string.auto_match_alert_at_last;
					m_Handler.sendMessage(msg);
					return; // 已到最后，无法操作
				} else {
					m_Current++;
					((TextView) findViewById(R.id.tv_Progress)).setText(getString(R.string.auto_match_progress,
							m_Current, m_Max));
				}
			}
		});

		// Disabled until loadPulse has matched candidates.
		findViewById(R.id.btn_Yes).setEnabled(false);
		findViewById(R.id.img_Power).setEnabled(false);
		findViewById(R.id.btn_No).setEnabled(false);
		GetAutoMatchModelList get = new GetAutoMatchModelList(REQUEST_GET_TEST_MODELS, this, m_Id);
		doNetworkMethod(get, getString(R.string.key_test_loading));

	}

	protected MethodHandler m_TestPulseHandler = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			m_Pulse = ((GetAutoMatchPulseList) method).getPulseList();
			// loadPulse runs later on the handler, not inside this callback, and the network stop
			// for this request is posted 200 ms after that.
			m_Handler.sendEmptyMessage(MSG_LOAD_PULSE);
			Message msg = new Message();
			msg.what = MSG_NETWORK_STOP;
			msg.arg1 = REQUEST_GET_TEST_PULSE;
			m_Handler.sendMessageDelayed(msg, 200);
		}
	};

	protected MethodHandler m_TestModelsHandler = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			m_Models = ((GetAutoMatchModelList) method).getModels();
			// The pulse list is requested only after the models arrive, so both are set when
			// loadPulse pairs them.
			getTestPulseList();
		}
	};

	protected void getTestPulseList() {
		GetAutoMatchPulseList get = new GetAutoMatchPulseList(REQUEST_GET_TEST_PULSE, this, m_Id);
		doNetworkMethod(get, getString(R.string.key_test_loading));
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_PULSE:
			loadPulse();
			break;
		default:
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_KEY_TEST && resultCode == RESULT_OK) {
			// A confirmed key test also closes this screen and passes the success on to the
			// caller.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
