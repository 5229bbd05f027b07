/*
 * Lists the signed-in account's master devices and lets the user grant or revoke remote access to
 * each one for the user passed in the "user_grants" extra. initVaris reads that user, registers
 * the three response handlers and starts a RemoteList request, and initViews then builds the list
 * view. initVaris must run first because initViews reads m_User's alias. Tapping a row sends a
 * grant or revoke request tagged with the device id. Its success handler flips the matching entry
 * in m_Permissions, updates m_User the same way and redraws the list, so a row's check mark
 * changes only after the server accepts the change.
 */
package com.privaria.smarthome;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.smarthome.Net.Http.Methods.GrantRemote;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.Net.Http.Methods.RevokeRemote;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DevicePermission;
import com.privaria.smarthome.Structs.UserGrants;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.privaria.smarthome.Widget.TitleListLayout;

import java.util.ArrayList;
import java.util.List;

public class EditRemoteUserActivity extends NetworkActivity
{
	/**
	 * Each request carries one of these codes, and the handler registered for that code in
	 * initVaris receives its response.
	 */
	protected static final int REQUEST_REFRESH_USERS = 1;
	protected static final int REQUEST_GRANT = 2;
	protected static final int REQUEST_REVOKE = 3;
	
	protected UserGrants m_User = null;
	
	protected TitleListLayout m_Devices = null;
	
	/**
	 * Stays null until the first refresh succeeds; getCount returns 0 for null, so the list shows
	 * no rows until then.
	 */
	protected List<DevicePermission> m_Permissions = null;
	
	protected TitleListLayout.Listable m_DeviceList = new TitleListLayout.Listable()
	{
		
		// Left empty because a row's check state is read from m_Permissions, which changes only in
		// the grant and revoke success handlers.
		@Override
		public void setChecked(boolean checked, int index)
		{}
		
		@Override
		public boolean getChecked(int index)
		{
			return m_Permissions.get(index).isOn();
		}
		
		@Override
		public String getName(int index)
		{

			return m_Permissions.get(index).getName();
		}
		
		@Override
		public int getCount()
		{
			return m_Permissions == null ? 0 : m_Permissions.size();
		}

		// A row that is on sends a revoke request and a row that is off sends a grant request; the
		// row's state itself is not changed here.
		@Override
		public void onItemClick(int index)
		{
			if (m_Permissions.get(index).isOn())
			{
				RevokeRemote revoke = new RevokeRemote(REQUEST_REVOKE, EditRemoteUserActivity.this, m_Permissions.get(index).getId(), getToken(),  m_User.getNumber());
				// The device id travels as the tag so that m_RevokeSuccess can find the row to
				// update without relying on the row index.
				revoke.setTag(m_Permissions.get(index).getId());
				doNetworkMethod(revoke, getString(R.string.edit_remote_abondon_grant));
			}else
			{
				GrantRemote grant = new GrantRemote(REQUEST_GRANT, EditRemoteUserActivity.this, m_Permissions.get(index).getId(), getToken(), m_User.getNumber(), m_User.getAlias());
				grant.setTag(m_Permissions.get(index).getId());
				doNetworkMethod(grant, getString(R.string.edit_remote_granting));
			}
			
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_remote_user);
		initVaris();
		initViews();
	}

	protected void initViews()
	{
		registerAnimation(findViewById(R.id.tv_Title),findViewById(R.id.img_Loading),(TextView)findViewById(R.id.tv_Loading));
		
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Full-width, content-height params with a 24-pixel top margin for the device list added
		// into layout_Content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 24;
		m_Devices = new TitleListLayout(this, TitleListLayout.TYPE_HOOK, TitleListLayout.TYPE_NONE);
		m_Devices.setTitle(m_User.getAlias());
		m_Devices.setList(m_DeviceList);
		m_Devices.setTitleColor(Color.rgb(0, 167, 255));
		((LinearLayout)findViewById(R.id.layout_Content)).addView(m_Devices, lp);
		
	}
	
	/**
	 * Rebuilds m_Permissions from scratch on every refresh, so earlier local changes are replaced
	 * by what the server returned and m_User holds. A null device list leaves an empty list.
	 */
	protected MethodHandler m_RefreshSuccess = new MethodHandler()
	{
		
		@Override
		public void handle(WebMethod method)
		{
			List<DeviceInfo> info = ((RemoteList)method).getDevices();
			m_Permissions = new ArrayList<DevicePermission>();
			if (info != null)
			{
				for (int i = 0; i < info.size(); i++)
				{
					// Only master devices are listed. For example, if the server returns a master
					// device A that m_User has a grant for and a non-master B, the list gets one
					// row, A, shown as on.
					if (info.get(i).getIsMaster())
					m_Permissions.add(new DevicePermission(info.get(i).getName(), m_User.hasGrant(info.get(i).getDeviceId()), info.get(i).getDeviceId()));
				}
			}
			
			m_Devices.notifyDataSetChanged();
		}
	};
	
	protected MethodHandler m_RevokeSuccess = new MethodHandler()
	{
		
		@Override
		public void handle(WebMethod method)
		{
			// The tag was set to the device id in onItemClick; with a null tag nothing is updated.
			String deviceId = (String) method.getTag();
			if (deviceId != null)
			{
				if (m_Permissions != null)
				{
					// The loop does not stop at the first match, so every row with this id is
					// switched off.
					for (int i = 0; i < m_Permissions.size(); i++)
					{
						if (deviceId.equals(m_Permissions.get(i).getId()))
						{
							m_Permissions.get(i).setIsOn(false);
						}
					}
				}
				// m_User is updated too, so a later refresh, which reads hasGrant, agrees with the
				// list.
				m_User.revoke(deviceId);
				m_Devices.notifyDataSetChanged();
				
			}
		}
	};
	
	protected MethodHandler m_GrantSuccess = new MethodHandler()
	{
		
		@Override
		public void handle(WebMethod method)
		{
			String deviceId = (String) method.getTag();
			LogUtil.d("=-----device id : " + deviceId);
			if (deviceId != null)
			{
				if (m_Permissions != null)
				{
					for (int i = 0; i < m_Permissions.size(); i++)
					{
						if (deviceId.equals(m_Permissions.get(i).getId()))
						{
							m_Permissions.get(i).setIsOn(true);
						}
					}
				}
				m_User.grant(deviceId);
				m_Devices.notifyDataSetChanged();
			}
		}
	};
	
	protected void initVaris()
	{
		m_User = getIntent().getParcelableExtra("user_grants");
		// Both error handlers are null; the refresh shows the loading animation, while grant and
		// revoke use the progress display.
		registerMethodHandler(REQUEST_REFRESH_USERS, TYPE_ANIMATION, m_RefreshSuccess, null);
		registerMethodHandler(REQUEST_GRANT, TYPE_PROGRESS, m_GrantSuccess, null);
		registerMethodHandler(REQUEST_REVOKE, TYPE_PROGRESS, m_RevokeSuccess, null);
		RemoteList list = new RemoteList(REQUEST_REFRESH_USERS, this, getToken());
		doNetworkMethod(list, getString(R.string.edit_remote_refreshing_device));
	}

	@Override
	protected void handleMessage(Message msg)
	{

	}

}
