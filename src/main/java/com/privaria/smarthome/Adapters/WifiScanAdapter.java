/*
 * Abstract base for Wi-Fi scan lists. It holds the ScanResult list and count and leaves row views
 * to subclasses. m_AddListener is provided for subclasses to attach to row controls: a tapped view
 * tagged with a ScanResult is reported as that result's SSID and capabilities.
 */
package com.privaria.smarthome.Adapters;

import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class WifiScanAdapter extends BaseAdapter 
{
	protected addWifiListener m_Listener = null;
	protected View.OnClickListener m_AddListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Taps are ignored when there is no listener or the view's tag is not a ScanResult.
			if (m_Listener != null && v.getTag() != null && v.getTag() instanceof ScanResult)
			{
				m_Listener.addWifi(((ScanResult)v.getTag()).SSID, ((ScanResult)v.getTag()).capabilities);
			}
		}
	};
	protected List<ScanResult> m_List = null;
	
	public interface addWifiListener
	{
		void addWifi(String SSID, String capabilities);
	}
	
	public WifiScanAdapter(addWifiListener listener)
	{
		super();
		m_Listener = listener;
	}
	
	public List<ScanResult> getList()
	{
		return m_List;
	}
	
	public int getCount() {
		return (m_List == null) ? 0 : m_List.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * The list is held by reference and redrawn on replacement; getList returns that same object.
	 */
	public void setList(List<ScanResult> list)
	{
		m_List = list;
		this.notifyDataSetChanged();
	}
}
