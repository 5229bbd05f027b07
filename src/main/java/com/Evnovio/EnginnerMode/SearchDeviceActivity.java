/*
 * Runs the inherited Wi-Fi scan screen with its own layout and row adapter. It sets the scanning
 * label, wires Back to close the screen, and stores the text of the start-with field in the
 * inherited m_SsidStartFilter when Apply is tapped, then starts scanning through the inherited
 * handler.
 */
package com.Evnovio.EnginnerMode;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.smarthome.R;
import com.privaria.smarthome.WifiScanActivity;

public class SearchDeviceActivity extends WifiScanActivity {

	protected final static int REQUEST_TEST = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_searching_device);

		// initVaris must run before initViews, because initViews gives m_Adapter to the list and
		// then starts the scan.
		initVaris();
		initViews();
	}
	
	protected void initVaris()
	{
		m_ScanningLabel = "正在扫描...";
		m_Adapter = new SearchDeviceAdapter(this);
		
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.btn_Apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is only assigned here; what it does during scanning is decided by
				// WifiScanActivity.
				m_SsidStartFilter = ((EditText)findViewById(R.id.et_StartWith)).getText().toString();
			}
		});
	}

	protected void initViews() {
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView) findViewById(R.id.tv_Loading));
		((ListView) findViewById(R.id.lst_Devices)).setAdapter(m_Adapter);

		// start scanning
		m_Handler.sendEmptyMessage(MSG_START_SCAN);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
