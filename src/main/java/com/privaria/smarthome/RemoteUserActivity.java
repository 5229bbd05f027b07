/*
 * Manages who has remote access to which devices, viewed either per user or per device, with a
 * right sliding menu to switch panels. Loading is queued as MSG_LOAD_USERS. refreshUsers fetches a
 * UserGrantList, and m_RefreshSuccess splits it into m_UserGrants and m_DeviceGrants, hands both
 * to the adapters and redraws both panels. Deleting a user revokes that user's device grants one
 * request at a time, chained through m_RevokeSuccess. Any return from the add or edit screens
 * reloads everything from the server.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privaria.smarthome.Adapters.DeviceGrantsAdapter;
import com.privaria.smarthome.Adapters.UserGrantsAdapter;
import com.privaria.smarthome.Net.Http.Methods.RevokeRemote;
import com.privaria.smarthome.Net.Http.Methods.UserGrantList;
import com.privaria.smarthome.Structs.DeviceGrants;
import com.privaria.smarthome.Structs.UserGrants;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

public class RemoteUserActivity extends SlidingNetworkActivity{

	/**
	 * 右侧菜单的偏移量和宽度
	 */
	public static final int BEHIND_OFFSET = 200;
	public static final int BEHIND_WIDTH = 200;

	/**
	 * Request codes route network results to handlers. REQUEST_USER_GRANT_CHANGED marks child
	 * screens whose return triggers a reload.
	 */
	protected static final int REQUEST_REFRESH_USERS = 1;
	protected static final int REQUEST_REVOKE_GRANT = 2;
	protected static final int REQUEST_USER_GRANT_CHANGED = 3;
	protected static final int MSG_LOAD_USERS = 8;

	/**
	 * Stays null until the first refresh. It is passed as it stands to AddUserActivity, so it is
	 * null if an add button is tapped before loading finishes.
	 */
	protected ArrayList<UserGrants> m_UserGrants = null;
	protected List<DeviceGrants> m_DeviceGrants = null;
	protected UserGrantsAdapter m_Adapter = null;
	protected DeviceGrantsAdapter m_Devices = null;
	/**
	 * Revoke cursor: m_CurrentRevoke is the user being deleted, and m_CurrentIndex is the position
	 * in that user's device list to revoke next.
	 */
	protected UserGrants m_CurrentRevoke = null;
	protected int m_CurrentIndex = 0;

	protected MethodHandler m_RefreshSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			m_UserGrants = UserGrants.getUserGrants(((UserGrantList) method).getGrants());
			m_DeviceGrants = DeviceGrants.getDeviceGrants(((UserGrantList) method).getGrants());
			m_Adapter.setList(m_UserGrants);
			m_Devices.setList(m_DeviceGrants);
			loadUsers();
			loadDevice();
		}
	};

	protected MethodHandler m_RevokeSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			// Goes on with the user's next device; past the last one the network list is stopped.
			revokeGrants();
			// ArrayList.remove by object drops the first equal entry and does nothing once it is
			// gone. Repeating this after each device's success changes nothing after the first
			// time, and the user leaves m_UserGrants after the first successful revoke.
			m_UserGrants.remove(m_CurrentRevoke);
			loadUsers();
		}
	};

	protected MethodHandler m_RevokeError = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			// A failed revoke abandons the remaining devices and reloads the whole list from the
			// server.
			stopNetworkList();
			m_Handler.sendEmptyMessage(MSG_LOAD_USERS);
		}
	};

	protected void setRightMenu() {
		// The menu slides in from the right with a fixed width and offset. Its two entries close
		// the menu and switch which panel is visible.
		getSlidingMenu().setTouchModeAbove(0);
		getSlidingMenu().setActivated(true);
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		setBehindContentView(R.layout.right_menu_grant);
		getSlidingMenu().setBehindWidth(BEHIND_WIDTH);
		getSlidingMenu().setBehindOffset(BEHIND_OFFSET);
		findViewById(R.id.tv_GrantUsers).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showContent();
						findViewById(R.id.layout_grant_device).setVisibility(
								View.GONE);
						findViewById(R.id.layout_grant_user).setVisibility(View.VISIBLE);
					}
				});
		findViewById(R.id.tv_GrantDevices).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent();
				findViewById(R.id.layout_grant_device).setVisibility(
						View.VISIBLE);
				findViewById(R.id.layout_grant_user).setVisibility(View.GONE);
			}
		});
	}

	protected void loadUsers() {
		ViewGroup group = (ViewGroup) findViewById(R.id.layout_users);
		group.removeAllViews();
		// Each row is built with a null convertView and added directly, so every row exists as a
		// view at once. The panel is cleared first so redraws do not duplicate rows.
		for (int i = 0; i < m_Adapter.getCount(); ++i) {
			group.addView(m_Adapter.getView(i, null, group));
		}
	}

	protected void loadDevice() {
		ViewGroup group = (ViewGroup) findViewById(R.id.layout_devices);
		group.removeAllViews();
		for (int i = 0; i < m_Devices.getCount(); ++i) {
			group.addView(m_Devices.getView(i, null, group));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_user);

		initVaris();
		initViews();
	}

	protected void initViews() {
		registerAnimation(findViewById(R.id.tv_Title),
				findViewById(R.id.img_Loading),
				(TextView) findViewById(R.id.tv_Loading));
		// The user panel shows first, and the device panel starts hidden.
		findViewById(R.id.layout_grant_device).setVisibility(View.GONE);
		findViewById(R.id.btn_Add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(
						new Intent(RemoteUserActivity.this,
								AddUserActivity.class)
								.putParcelableArrayListExtra("user_grants",
										m_UserGrants), REQUEST_USER_GRANT_CHANGED);
			}
		});
		
		findViewById(R.id.btn_DeviceAdd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(
						new Intent(RemoteUserActivity.this,
								AddUserActivity.class)
										.putParcelableArrayListExtra("user_grants",
												m_UserGrants), REQUEST_USER_GRANT_CHANGED);
			}
		});
		
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_Mode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getSlidingMenu().isMenuShowing())
					getSlidingMenu().showContent();
				else
					getSlidingMenu().showMenu();
			}
		});

		setRightMenu();
		m_Handler.sendEmptyMessage(MSG_LOAD_USERS);
	}

	protected void initVaris() {
		registerAnimation(findViewById(R.id.tv_Title),
				findViewById(R.id.img_Loading),
				(TextView) findViewById(R.id.tv_Loading));
		registerMethodHandler(REQUEST_REFRESH_USERS, TYPE_ANIMATION,
				m_RefreshSuccess, null);
		// Only the revoke request has an error handler, which ends the chain; refresh failures get
		// no handler here.
		registerMethodHandler(REQUEST_REVOKE_GRANT, TYPE_PROGRESS,
				m_RevokeSuccess, m_RevokeError);

		m_Adapter = new UserGrantsAdapter(null, new UserGrantsAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(UserGrants user) {
				startActivityForResult(
						new Intent(RemoteUserActivity.this,
								EditRemoteUserActivity.class).putExtra(
								"user_grants", user), REQUEST_USER_GRANT_CHANGED);
			}

			@Override
			public void onItemDelete(UserGrants user) {
				// Starts the chain at the first device of the chosen user.
				m_CurrentIndex = 0;
				m_CurrentRevoke = user;
				revokeGrants();
			}
		});
		
		m_Devices = new DeviceGrantsAdapter(null, new DeviceGrantsAdapter.OnDeviceClickListener() {
			
			@Override
			public void onItemClick(DeviceGrants grants) {
				startActivityForResult(new Intent(RemoteUserActivity.this, EditRemoteDeviceActivity.class)
						.putExtra("user_grants", grants), REQUEST_USER_GRANT_CHANGED);
			}
		});
	}

	/**
	 * Sends the revoke for the device at m_CurrentIndex, advancing the index before sending; once
	 * the index reaches the end, stopNetworkList ends the chain. Example for devices [d1, d2]:
	 * delete sends d1 and the index becomes 1; its success sends d2 and the index becomes 2; the
	 * next success finds 2 equal to the size and stops. Does nothing when no user is being
	 * revoked.
	 */
	protected void revokeGrants() {
		if (m_CurrentRevoke != null) {
			if (m_CurrentIndex >= 0
					&& m_CurrentIndex < m_CurrentRevoke.getDevices().size()) {
				String deviceId = m_CurrentRevoke.getDevices().get(
						m_CurrentIndex);
				RevokeRemote revoke = new RevokeRemote(REQUEST_REVOKE_GRANT,
						this, deviceId, getToken(),
						m_CurrentRevoke.getNumber());
				m_CurrentIndex++;
				doNetworkList(revoke,
						getString(R.string.add_remote_revoking_grant));
			} else
				stopNetworkList();
		}
	}

	protected void refreshUsers() {
		doNetworkMethod(new UserGrantList(REQUEST_REFRESH_USERS, this,
				getToken()), getString(R.string.remote_user_refresh_users));
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_USERS:
			refreshUsers();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads whatever the result code is, so a cancelled child screen also triggers a
		// refetch.
		if (requestCode == REQUEST_USER_GRANT_CHANGED)
			m_Handler.sendEmptyMessage(MSG_LOAD_USERS);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
