/*
 * Lists apps given as ResolveInfo entries, showing each app's label as loaded through the supplied
 * PackageManager, and reports the tapped entry to OnItemChoosenListener. Each row carries its
 * position as its tag, and all rows share one click listener that resolves the entry from that
 * tag.
 */
package com.privaria.smarthome.Adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaria.smarthome.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
	protected PackageManager m_Manager = null;
	protected List<ResolveInfo> m_Apps = null;
	protected OnItemChoosenListener m_Listener = null;
	
	public interface OnItemChoosenListener
	{
		public void onItemChoose(ResolveInfo info);
	}
	
	public ShareAdapter(List<ResolveInfo> apps, OnItemChoosenListener listener, PackageManager manager)
	{
		m_Apps = apps;
		m_Listener = listener;
		m_Manager = manager;
	}
	
	public int getCount() {
		return (m_Apps == null) ? 0 : m_Apps.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	protected View.OnClickListener m_ClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// Tapping does nothing when there is no listener or the tag falls outside the current
			// list.
			if (m_Listener != null && index >= 0 && index < m_Apps.size())
			{
				m_Listener.onItemChoose(m_Apps.get(index));
			}
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = View.inflate(parent.getContext(), R.layout.item_share, null);
		}
		
		ResolveInfo content = m_Apps.get(position);
		
		convertView.setTag(position);
		convertView.setOnClickListener(m_ClickListener);
		
		((TextView)convertView.findViewById(R.id.tv_AppName)).setText(content.loadLabel(m_Manager));
		
		// The separator is hidden under the final row only. Example: with 3 apps, position 2 hides
		// it and positions 0 and 1 show it.
		if (position == m_Apps.size() - 1)
		{
			convertView.findViewById(R.id.img_Line).setVisibility(View.INVISIBLE);
		}
		else
		{
			convertView.findViewById(R.id.img_Line).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
