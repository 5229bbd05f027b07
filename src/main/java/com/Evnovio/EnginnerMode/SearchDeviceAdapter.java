/*
 * Binds each scan result to a row showing its signal level, security capabilities and SSID, plus
 * an add button. The button carries the ScanResult as its tag and shares the inherited
 * m_AddListener, so that listener reads the tag to know which network was chosen.
 */
package com.Evnovio.EnginnerMode;

import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaria.smarthome.Adapters.WifiScanAdapter;
import com.privaria.smarthome.R;

public class SearchDeviceAdapter extends WifiScanAdapter {
	public SearchDeviceAdapter(addWifiListener adder)
	{
		super(adder);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = View.inflate(parent.getContext(), R.layout.em_item_wifi, null);
		
		// The position must lie within the inherited m_List.
		ScanResult result = m_List.get(position);
		
		((TextView)convertView.findViewById(R.id.tv_Level)).setText("信号强度：" + result.level);
		((TextView)convertView.findViewById(R.id.tv_Security)).setText("加密方式：" + result.capabilities);
		((TextView)convertView.findViewById(R.id.tv_SSID)).setText(result.SSID);
		convertView.findViewById(R.id.btn_Add).setTag(result);
		convertView.findViewById(R.id.btn_Add).setOnClickListener(m_AddListener);
		
		return convertView;
	}
}
