/*
 * Shows scanned Wi-Fi networks in a list and returns the one the user taps. initVaris builds a
 * WifiScanAdapter subclass that draws each network's SSID with a divider under every row but the
 * last. initViews attaches the adapter and posts the start-scan message to the base class's
 * handler. A tap sets RESULT_OK with the network's SSID and capabilities as extras and closes the
 * dialog.
 */
package com.privaria.smarthome;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.smarthome.Adapters.WifiScanAdapter;

public class SearchWifiDialogActivity extends WifiScanActivity {

	protected static final int REQUEST_TEST = 1;

	/**
	 * Extra keys that callers such as SetDeviceActivity read from the result.
	 */
	public static final String EXTRA_WIFI_NAME = "wifi_name";
	public static final String EXTRA_SECURE = "secure";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_seaching_wifi);
		initVaris();
		initViews();
	}

	protected void initVaris() {
		m_ScanningLabel = getString(R.string.wifi_scan_scaning);
		m_Adapter = new WifiScanAdapter(SearchWifiDialogActivity.this) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so a passed-in view is reused and only inflated when none
				// exists.
				if(convertView == null){
					convertView = View.inflate(parent.getContext(), R.layout.item_share, null);
				}
				final ScanResult content = m_List.get(position);

				// The click listener looks the network up by this tag, which is rewritten on every
				// bind, so a recycled row always reports the network it currently shows.
				convertView.setTag(position);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ScanResult clicked = m_List.get((Integer)v.getTag());
						setResult(RESULT_OK, getIntent().putExtra(EXTRA_WIFI_NAME, clicked.SSID));
						// putExtra changes and returns the activity's own intent, so this second
						// setResult carries both the SSID and the capabilities.
						setResult(RESULT_OK, getIntent().putExtra(EXTRA_SECURE, clicked.capabilities));
						finish();
					}
				});
				((TextView) convertView.findViewById(R.id.tv_AppName)).setText(content.SSID);
				// The last row hides its divider, and every other row shows it again because
				// recycled views may have had it hidden.
				if(position == (m_List.size() - 1)) {
					convertView.findViewById(R.id.img_Line).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.img_Line).setVisibility(View.VISIBLE);
				}
				return convertView;
			}
		};
	}

	protected void initViews() {
		((ListView)findViewById(R.id.lst_Devices)).setAdapter(m_Adapter);
		// message 8 starts the wifi scan in WifiScanActivity
		m_Handler.sendEmptyMessage(MSG_START_SCAN);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

	}
}
