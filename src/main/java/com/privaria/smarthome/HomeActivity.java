/*
 * Hosts three tabs, messages, device info and user info, each running its own activity.
 * getTabLayout builds each tab's label view and stores its TextView by tab position, and initViews
 * adds the tabs and starts on the device tab. The change listener relies on those positions to
 * turn the newly selected label green and the previous one black.
 */
package com.privaria.smarthome;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class HomeActivity extends TabActivity
{
	private static final String TAG_MESSAGES = "news";
	private static final String TAG_ADD_DEVICE = "add_device";
	private static final String TAG_USER_INFO = "user_info";
	
	/**
	 * Indexed by tab position; slots are filled by getTabLayout as the tabs are added.
	 */
	private TextView[] m_TabText = new TextView[4];
	/**
	 * -1 means no label is highlighted yet; the listener then only colours the new tab.
	 */
	private int m_SelectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initViews();
	}
	
	/**
	 * index must equal the order in which the tab is added, because the listener looks up
	 * m_TabText by getCurrentTab().
	 */
	protected View getTabLayout(int nameId, int index)
	{
		RelativeLayout layout = (RelativeLayout)View.inflate(this, R.layout.item_tab, null);
		((TextView)layout.findViewById(R.id.tv_Name)).setText(nameId);
		m_TabText[index] = ((TextView)layout.findViewById(R.id.tv_Name));
		return layout;
	}
	
	protected void addTab(String id,Class<?> cls,View v)
	{
		Intent intent = new Intent(this, cls);
		TabHost.TabSpec spec = getTabHost().newTabSpec(id);
		spec.setIndicator(v);
		spec.setContent(intent);
		getTabHost().addTab(spec);
	}
	
	protected void initViews()
	{
		addTab(TAG_MESSAGES, MessageActivity.class, getTabLayout(R.string.home_tab_message,0));
		addTab(TAG_ADD_DEVICE, DeviceInfoActivity.class, getTabLayout(R.string.home_tab_add_device,1));
		addTab(TAG_USER_INFO, UserInfoActivity.class, getTabLayout(R.string.home_tab_user_info, 2));
		// The current tab is set before the listener is attached, so the first highlight is
		// applied by hand on the next two lines.
		getTabHost().setCurrentTab(1);
		m_SelectIndex = 1;
		m_TabText[1].setTextColor(Color.rgb(144, 197, 31));
		
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{			
			@Override
			public void onTabChanged(String tabId)
			{
				if (m_SelectIndex >= 0)
				{
					m_TabText[m_SelectIndex].setTextColor(Color.rgb(0, 0, 0));
				}
				m_SelectIndex = getTabHost().getCurrentTab();
				m_TabText[m_SelectIndex].setTextColor(Color.rgb(144, 197, 31));
			}
		});
	}
}
