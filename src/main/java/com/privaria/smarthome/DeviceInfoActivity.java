/*
 * Shows the user's devices in a pull-to-refresh list and drives every action on them: power
 * toggles, binding, grant requests, deletion, controller matching and the unread-message badge. A
 * reload runs as a chain. loadDevices stops polling and requests the device list, m_RefreshRemotes
 * swaps in the new list and calls getStatus, and the status reply updates the adapter, ends the
 * pull indicator and schedules MSG_REFRESH_STATUS ten seconds later. That message starts
 * m_StatusHandler, whose callbacks schedule the next poll, so polling keeps going while the window
 * has focus. Network replies reach the anonymous MethodHandler fields by request code, registered
 * in initVaris, which onCreate runs before initViews.
 */
package com.privaria.smarthome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Evnovio.EnginnerMode.EnginnerModeMainActivity;
import com.baidu.mapapi.model.LatLng;
import com.privaria.smarthome.Adapters.DeviceInfoAdapter;
import com.privaria.smarthome.DB.AuthorizedMessageHelper;
import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.GrantsMessageHelper;
import com.privaria.smarthome.DB.RemoteModeHelper;
import com.privaria.smarthome.DB.RevokeMessageHelper;
import com.privaria.smarthome.DB.UpdateMessageHelper;
import com.privaria.smarthome.MethodHandler.DeviceStatusManager;
import com.privaria.smarthome.MethodHandler.RemoteListManager;
import com.privaria.smarthome.MethodHandler.UpdateChecker;
import com.privaria.smarthome.Methods.CtrlPower;
import com.privaria.smarthome.Net.Http.Methods.AbandonGrant;
import com.privaria.smarthome.Net.Http.Methods.Bind;
import com.privaria.smarthome.Net.Http.Methods.GetPulseList;
import com.privaria.smarthome.Net.Http.Methods.MessageList;
import com.privaria.smarthome.Net.Http.Methods.RemoteApply;
import com.privaria.smarthome.Net.Http.Methods.RemoteControl;
import com.privaria.smarthome.Net.Http.Methods.RemoteList;
import com.privaria.smarthome.Net.Http.Methods.UnBind;
import com.privaria.smarthome.Net.Http.Methods.WiredStatusList;
import com.privaria.smarthome.Structs.AuthorizedMessage;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceInfo;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.GrantMessage;
import com.privaria.smarthome.Structs.KeyPulse;
import com.privaria.smarthome.Structs.MessageContent;
import com.privaria.smarthome.Structs.RevokeMessage;
import com.privaria.smarthome.Structs.UpdateMessage;
import com.privaria.smarthome.Tools.BitmapTools;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends NetworkActivity
{
	/**
	 * Request codes for both network methods (matched to handlers in initVaris) and
	 * startActivityForResult (matched in onActivityResult), so each value must stay distinct
	 * within this set. REQUEST_LIST_STATUS is handed to the DeviceStatusManager built in
	 * initVaris.
	 */
	protected static final int REQUEST_LIST_STATUS = 1;
	protected static final int REQUEST_CONFIRM = 2;
	protected static final int REQUEST_GET_REMOTES = 3;
	protected static final int REQUEST_DEVICE_CHANGED = 4;
	protected static final int REQUEST_GET_PULSE_LIST = 5;
	protected static final int REQUEST_UNBIND = 6;
	protected static final int REQUEST_ABANDON = 7;
	protected static final int REQUEST_USER_INFO = 8;
	protected static final int REQUEST_FIRST_USE = 9;
	protected static final int REQUEST_DEVICE_GRANT = 10;
	protected static final int REQUEST_DEVICE_BIND = 11;
	protected static final int REQUEST_DEVICE_UNBIND = 12;
	protected static final int REQUEST_ADD_DEVICE = 13;
	protected static final int REQUEST_MATCH_CONTROLLER = 14;
	protected static final int REQUEST_DEVICE_FIRST_BIND = 15;
	protected static final int REQUEST_GET_NEWS = 16;
	protected static final int REQUEST_DEVICE_LOCAL_CONTROL = 17;
	protected static final int REQUEST_DEVICE_REMOTE_CONTROL = 18;
	protected static final int REQUEST_REFRESH_STATUS = 19;
	protected static final int REQUEST_CHECK_DEVICE = 20;
	protected static final int REQUEST_FIRST_MATCH = 21;
	
	/**
	 * Message what values handled by handleMessage: start a status poll, show the pull indicator
	 * (which reloads the list), and hide the indicator.
	 */
	private static final int MSG_REFRESH_STATUS = 9;
	private static final int MSG_REFRESH_DEVICES = 10;
	private static final int MSG_REFRESH_OVER = 11;

	/**
	 * Delay in milliseconds between the end of one status round and the next, so 10000 gives a
	 * poll every 10 seconds.
	 */
	private static final int INTERVAL_REFRESH_STATUS = 10000;

	/**
	 * Replaced as a whole object by m_RefreshRemotes, not edited in place, so the adapter sees a
	 * new list only after setList. Adapter callbacks pass indexes into this list.
	 */
	protected List<DeviceInfo> m_Devices = new ArrayList<DeviceInfo>();
	protected DeviceInfoAdapter m_Adapter = null;

	/**
	 * Each show method stores its new dialog here, and the button listeners close the dialog
	 * through the field.
	 */
	protected Dialog m_Grant = null;
	protected Dialog m_Bind = null;
	
	/**
	 * Scans the list in order and returns the first device with an equal id. A null or empty id
	 * returns null without scanning, as does an id not in the list.
	 */
	public DeviceInfo getDeviceById(String deviceId)
	{
		if(!TextUtils.isEmpty(deviceId))
		{
			for(int i=0; i<m_Devices.size(); i++)
			{
				if(deviceId.equals(m_Devices.get(i).getDeviceId())){
					return m_Devices.get(i);
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Handles the reply to RemoteApply (REQUEST_DEVICE_GRANT) by showing the grant-sent dialog.
	 */
	protected MethodHandler m_GrantSuccess = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			applySuccess();
		}
	};
	
	
	
	/**
	 * Handles the reply to a remote power toggle. ctrlPower stores the device id as the tag, so
	 * the reply can be matched to a list entry.
	 */
	private MethodHandler m_RemoteControl = new MethodHandler()
	{	
		@Override
		public void handle(WebMethod method)
		{
			RemoteControl info = (RemoteControl)method;
			String id = (String)info.getTag();
			DeviceInfo di = getDeviceById(id);
			// A reload may have dropped the device while the reply was on its way.
			if(di == null)
				return;
			di.setSwitch(info.getPowerOn());
			di.setLocalOn(info.getPowerOn());
			// Adding 0.5 before the cast rounds a positive temperature to the nearest whole
			// degree: 23.5 becomes 24.0 and then 24, while 23.4 becomes 23.9 and then 23.
			di.setTempInHouse((int)(info.getTempLocal() + 0.5f));
			m_Adapter.refreshStatus(id);
		}
	};
	
	/**
	 * Same update as m_RemoteControl, but for a command sent straight to the device's LAN address.
	 * A device dropped by a reload is skipped.
	 */
	private MethodHandler m_LocalControl = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			CtrlPower info = (CtrlPower)method;
			String deviceId = (String)info.getTag();
			DeviceInfo di = getDeviceById(deviceId);
			if(di == null)
				return;
			di.setSwitch(info.getSwitch());
			di.setLocalOn(info.getSwitch());
			di.setTempInHouse((int)(info.getTempInHouse() + 0.5f));
			m_Adapter.refreshStatus(deviceId);
		}
	};
	
	/**
	 * Error path for local control. Only a wrong-password reply leads to anything here: a prompt
	 * for a new password for that device.
	 */
	private MethodHandler m_LocalControlError = new MethodHandler(){

		@Override
		public void handle(WebMethod method)
		{
			CtrlPower info = (CtrlPower)method;
			if(info.getIncorrectPwd()){
				String deviceId = (String)info.getTag();
				showErrorPwdAlert(deviceId);
			}
		}
		
	};
	
	/**
	 * Reply to the Bind started from showBind. There the tag is the device id String, not a
	 * DeviceInfo. The local bind record is upserted with flag 1: getId above 0 means a row exists
	 * and is updated, otherwise one is inserted. The user is then offered controller matching.
	 */
	protected MethodHandler m_FirstBindSuccess = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			String deviceId = (String)method.getTag();
			DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
			int id = dbHelper.getId(deviceId);
			if(id > 0){
				dbHelper.update(id, deviceId, 1);
			}
			else{
				dbHelper.insert(deviceId, 1);
			}
			showFirstBindSuccess(deviceId);
		}
	};
	
	/**
	 * Background reply to MessageList. Each message goes to the store for its type. Grants,
	 * authorized and revoke types have their own stores, and any other type is stored as an update
	 * message.
	 */
	protected MethodHandler m_GetMessage = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			GrantsMessageHelper gmHelper = GrantsMessageHelper.newInstance(getApplicationContext());
			UpdateMessageHelper umHelper = UpdateMessageHelper.newInstance(getApplicationContext());
			RevokeMessageHelper rHelper = RevokeMessageHelper.newInstance(getApplicationContext());
			AuthorizedMessageHelper aHelper = AuthorizedMessageHelper.newInstance(getApplicationContext());
			List<MessageContent> msgs = ((MessageList)method).getMsgs();
			if(msgs != null)
			{
				for(int i=0; i<msgs.size(); i++)
				{
					if(msgs.get(i).getType() == MessageContent.TYPE_GRANTS)
					{
						gmHelper.insert((GrantMessage)msgs.get(i),DeviceInfoActivity.this);
					}
					else if(msgs.get(i).getType() == MessageContent.TYPE_AUTHORIZED)
					{
						aHelper.insert((AuthorizedMessage)msgs.get(i),DeviceInfoActivity.this);
					}
					else if(msgs.get(i).getType() == MessageContent.TYPE_REVOKE)
					{
						rHelper.insert((RevokeMessage)msgs.get(i), DeviceInfoActivity.this);
					}
					else
					{
						umHelper.insert((UpdateMessage)msgs.get(i));
					}
				}
			}
			// Runs even when the reply had no messages, so the badge always reflects what is
			// stored.
			checkMessage();
		}
	};
	
	/**
	 * Reply to the Bind sent from showBindAlert. The tag is the same DeviceInfo object held in
	 * m_Devices, so setting it to master here changes the list entry at once, without a reload.
	 * The bind record is then upserted with flag 1 and only that row is redrawn.
	 */
	protected MethodHandler m_BindSuccess = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			DeviceInfo info = (DeviceInfo) method.getTag();
			info.setIsMaster(true);
			info.setRemoteOnline(true);
			DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
			int id = dbHelper.getId(info.getDeviceId());
			if(id > 0)
			{
				dbHelper.update(id, info.getDeviceId(), 1);
			}
			else
			{
				dbHelper.insert(info.getDeviceId(), 1);
			}
			m_Adapter.refreshBindStatus(info.getDeviceId(), true);
			showBindSuccess();
		}
	};
	
	/**
	 * Mirror of m_BindSuccess for UnBind: it clears master and remote-online on the shared
	 * DeviceInfo and upserts the bind record with flag 0.
	 */
	protected MethodHandler m_UnbindSuccess = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			DeviceInfo info = (DeviceInfo) method.getTag();
			info.setIsMaster(false);
			info.setRemoteOnline(false);
			DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
			int id = dbHelper.getId(info.getDeviceId());
			if(id > 0)
			{
				dbHelper.update(id, info.getDeviceId(), 0);
			}
			else
			{
				dbHelper.insert(info.getDeviceId(), 0);
			}
			m_Adapter.refreshBindStatus(info.getDeviceId(), false);
			showToast("解除成功！");
		}
	};

	/**
	 * Shared by REQUEST_UNBIND and REQUEST_ABANDON, which are sent after onActivityResult has
	 * already removed the device's local rows. Posting MSG_REFRESH_DEVICES puts the pull view into
	 * refreshing, whose listener reloads the list.
	 */
	protected MethodHandler m_DeleteHandler = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			showToast(R.string.device_info_delete_ok);
			m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
		}
	};

	/**
	 * Created in initVaris. onWindowFocusChanged and loadDevices call stop on it with no null
	 * check, so initVaris must have run first.
	 */
	protected DeviceStatusManager m_StatusHandler = null;
	
	/**
	 * Reply to GetPulseList for a device with a model id but no match. The tag is the DeviceInfo.
	 * With a non-empty pulse list, the device's controller row is deleted and rewritten with the
	 * returned model id, one pulse row is stored per key, and the details screen opens. With a
	 * null or empty list nothing is stored and only a toast appears.
	 */
	protected MethodHandler m_DownloadPulseList = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			List<KeyPulse> pulse = ((GetPulseList) method).getPulse();
			if (pulse != null && pulse.size() > 0)
			{
				DeviceInfo di = (DeviceInfo) method.getTag();
				int modelId = ((GetPulseList)method).getModelId();
				ControllerHelper cHelper = ControllerHelper
						.newInstance(getApplicationContext());
				ControllerPulseHelper cpHelper = ControllerPulseHelper
						.newInstance(getApplicationContext());
				cHelper.delete(di.getDeviceId());
				cHelper.insert(
						new ControllerInfo(0,modelId, di.getDeviceId(), "", "", "", ""),false);
				for (int i = 0; i < pulse.size(); ++i)
				{
					cpHelper.insert(pulse.get(i).getKpCode(), pulse.get(i)
							.getKpPulse(), di.getDeviceId());
				}
				
				startActivityForResult(new Intent(DeviceInfoActivity.this,
						DeviceDetailsActivity.class).putExtra("device_id",
						di.getDeviceId()).putExtra("alias", di.getName())
						.putExtra("remote_online", di.getRemoteOnline()),
						REQUEST_DEVICE_CHANGED);
			}
			else
			{
				showToast(R.string.device_info_device_not_matched);
			}
		}
	};

	/**
	 * Error path for the device-list request. It ends the pull indicator and schedules the next
	 * poll, so polling goes on with the previous list.
	 */
	protected MethodHandler m_RefreshError = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			stopNetworkList();
			m_Handler.sendEmptyMessage(MSG_REFRESH_OVER);
			m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS,
					INTERVAL_REFRESH_STATUS);
		}
	};

	/**
	 * The device list arrives through RemoteListManager. When it finishes, its list becomes
	 * m_Devices and is also given to the status manager, so both hold the same list object.
	 * getStatus then fetches status for the new ids.
	 */
	protected MethodHandler m_RefreshRemotes = new RemoteListManager(this)
	{
		@Override
		public void onHandleStart()
		{
		}

		@Override
		public void onHandleEnd()
		{
			DeviceInfoActivity.this.m_Devices = getDevices();
			LogUtil.d("----- size :  " + m_Devices.size());
			LogUtil.d("----- size :  " + getDevices().size());
			DeviceInfoActivity.this.m_StatusHandler.setDevices(m_Devices);
			DeviceInfoActivity.this.getStatus();
		}
	};

	/**
	 * Reply to WiredStatusList. The reply's devices go to the status manager, which was given
	 * m_Devices in m_RefreshRemotes. The adapter is then handed m_Devices, the indicator is closed
	 * and the next poll is scheduled.
	 */
	protected NetworkActivity.MethodHandler m_StatusSuccess = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			LogUtil.d("----- status size :  " + m_Devices.size());
			m_StatusHandler.loadWebDevices(((WiredStatusList) method)
					.getDevices());
			if (m_Adapter != null)
			{
				m_Adapter.setList(m_Devices);
			}
			stopNetworkList();
			m_Handler.sendEmptyMessage(MSG_REFRESH_OVER);
			m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS,
					INTERVAL_REFRESH_STATUS);
		}
	};

	/**
	 * Ends the same way as the success path, so a failed status request still clears the pull
	 * indicator and keeps polling.
	 */
	protected NetworkActivity.MethodHandler m_StatusError = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			stopNetworkList();
			m_Handler.sendEmptyMessage(MSG_REFRESH_OVER);
			m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS,
					INTERVAL_REFRESH_STATUS);
		}
	};
	
	/**
	 * Last control time kept by the application for this device. ctrlPower passes it to getSwitch
	 * when choosing the remote command.
	 */
	protected long getLastRefreshTime(String deviceId)
	{
		return ((DoctorKonApplication)getApplication()).getLastCtrlTime(deviceId);
	}

	/**
	 * Toggles power for the device at index. A local command goes out when a LAN IP is known.
	 * Otherwise a remote command is sent if the device is remotely online, and failing both the
	 * user is asked to apply for a grant. Offline devices are ignored. A device with no model id
	 * (0 or less) has no controller yet, so only its master may start matching one.
	 */
	protected void ctrlPower(int index)
	{
		if (m_Devices.get(index).getDeviceOn())
		{
			if (m_Devices.get(index).getModelId() > 0)
			{
				((DoctorKonApplication)getApplication()).refreshCtrlTime(m_Devices.get(index).getDeviceId());
				// Device password from stored settings. It stays null when the device has no
				// settings row. The helper is closed as soon as the value is read.
				String devicePwd = null;
				DeviceHelper dHelper = DeviceHelper.newInstance(this);
				DeviceSettings setting = dHelper.getDevice(m_Devices.get(index).getDeviceId());
				if(setting != null){
					devicePwd = setting.getDevicePwd();
				}
				dHelper.close();
				String ip = getDeviceIpSilent(m_Devices.get(index).getDeviceId());
				if (!TextUtils.isEmpty(ip))
				{
					// The local command asks for the opposite of the device's current switch
					// state.
					CtrlPower ctrl = new CtrlPower(
							REQUEST_DEVICE_LOCAL_CONTROL, this, m_Devices.get(
									index).getDeviceId(), m_Devices.get(index)
									.getModelId(), !m_Devices.get(index)
									.getSwitch(), ip,devicePwd);
					// The tag carries the device id to m_LocalControl and m_LocalControlError.
					ctrl.setTag(m_Devices.get(index).getDeviceId());
					doNetworkMethod(ctrl, getString(R.string.key_test_sending));
				}
				else
				{
					if (m_Devices.get(index).getRemoteOnline())
					{
						String cmd = null;
						// The command is the opposite of the switch state read with the last
						// control time: a device seen as on gets POWEROFF-1, one seen as off gets
						// POWERON-1.
						if (m_Devices.get(index).getSwitch(getLastRefreshTime(m_Devices.get(index).getDeviceId())))
						{
							cmd = "POWEROFF-1";
						}
						else
						{
							cmd = "POWERON-1";
						}
						LogUtil.d("-------- send cmd :" + cmd);
						LogUtil.d("-------- send device : "
								+ m_Devices.get(index).getDeviceId());
						RemoteControl ctr = new RemoteControl(
								REQUEST_DEVICE_REMOTE_CONTROL, this, m_Devices
										.get(index).getDeviceId(), getToken(),
								cmd);
						ctr.setModelId(m_Devices.get(index).getModelId());
						ctr.setTag(m_Devices.get(index).getDeviceId());
						doNetworkMethod(ctr,
								getString(R.string.key_test_sending));
					}
					else
					{
						alertGrant(m_Devices.get(index).getDeviceId());
					}
				}
			}
			else
			{
				if(m_Devices.get(index).getIsMaster())
				{
					startActivityForResult(new Intent(DeviceInfoActivity.this,
							BrandSelectActivity.class).putExtra("device_id",
							m_Devices.get(index).getDeviceId()),
							REQUEST_MATCH_CONTROLLER);
				}else{
					showToast(R.string.edit_device_no_master);
				}
			}
		}
	}
	
	/**
	 * Confirmation dialog shown after a grant request is accepted. OK only closes it.
	 */
	protected void applySuccess()
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_grant_success);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				m_Bind.cancel();
			}
			
		});
		
		m_Bind.show();
	}

	/**
	 * Asks whether to unbind. The device rides on the OK button's tag and then on the UnBind
	 * method's tag, where m_UnbindSuccess reads it back.
	 */
	protected void showUnbindAlert(DeviceInfo info)
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_unbind);
		m_Bind.findViewById(R.id.btn_Ok).setTag(info);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						DeviceInfo info = (DeviceInfo) v.getTag();
						UnBind bind = new UnBind(REQUEST_DEVICE_UNBIND,
								getApplicationContext(), info.getDeviceId(),
								getToken());
						bind.setTag(info);
						doNetworkMethod(bind,
								getString(R.string.edit_device_unbinding));
						m_Bind.cancel();
					}
				});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_Bind.cancel();
					}
				});
		m_Bind.show();
	}

	/**
	 * Bind prompt built like showUnbindAlert, with the device's model id sent in the Bind request.
	 * It is not cancelable, so only its buttons close it.
	 */
	protected void showBindAlert(DeviceInfo info)
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_bind);
		m_Bind.findViewById(R.id.btn_Ok).setTag(info);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						DeviceInfo info = (DeviceInfo) v.getTag();
						Bind bind = new Bind(REQUEST_DEVICE_BIND,
								getApplicationContext(), info.getDeviceId(),
								getToken(),info.getModelId());
						bind.setTag(info);
						doNetworkMethod(bind,
								getString(R.string.edit_device_binding));
						m_Bind.cancel();
					}
				});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_Bind.cancel();
					}
				});
		m_Bind.setCancelable(false);
		m_Bind.show();
	}

	/**
	 * After a first bind, offers controller matching. OK opens brand selection under
	 * REQUEST_FIRST_MATCH, whose RESULT_OK leads on to showFirstLocationSuccess. Cancel reloads
	 * the list instead.
	 */
	protected void showFirstBindSuccess(String deviceId)
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_first_match);
		m_Bind.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						startActivityForResult(
								new Intent(DeviceInfoActivity.this,
										BrandSelectActivity.class).putExtra(
										"device_id", (String) v.getTag()),REQUEST_FIRST_MATCH);
						m_Bind.cancel();
					}
				});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
						m_Bind.cancel();
					}
				});
		m_Bind.setCancelable(false);
		m_Bind.show();
	}
	
	/**
	 * Last dialog of the first-setup chain. OK opens the remote editor with remote_online true,
	 * and its result under REQUEST_DEVICE_CHANGED reloads the list. Cancel reloads at once.
	 */
	protected void showFirstLocationSuccess(String deviceId)
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_first_location);
		m_Bind.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						startActivityForResult(
								new Intent(DeviceInfoActivity.this,
										EditRemoteActivity.class).putExtra(
										"device_id", (String) v.getTag()).putExtra("remote_online", true),REQUEST_DEVICE_CHANGED);
						m_Bind.cancel();
					}
				});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
						m_Bind.cancel();
					}
				});
		m_Bind.setCancelable(false);
		m_Bind.show();
	}
	
	/**
	 * Counts unread messages across the four message stores, with a null list counting as none.
	 * For example, two unread grants plus one unread revoke give 3, so the badge shows. INVISIBLE
	 * hides the badge and keeps its layout space.
	 */
	protected void checkMessage()
	{
		int unread = 0;
		GrantsMessageHelper gmHelper = GrantsMessageHelper.newInstance(getApplicationContext());
		UpdateMessageHelper umHelper = UpdateMessageHelper.newInstance(getApplicationContext());
		RevokeMessageHelper rHelper = RevokeMessageHelper.newInstance(this);
		AuthorizedMessageHelper aHelper = AuthorizedMessageHelper.newInstance(this);
		List<MessageContent> grantMessages = gmHelper.getAllMessages();
		List<MessageContent> updateMessages = umHelper.getAllMessages();
		List<MessageContent> revokeMessages = rHelper.getAllMessages();
		List<MessageContent> authorizedMessages = aHelper.getAllMessages();
		if(grantMessages != null)
		{
			for(MessageContent msg : grantMessages)
			{
				if(!msg.isRead())
					++unread;
			}
		}
		if(updateMessages != null)
		{
			for(MessageContent msg : updateMessages)
			{
				if(!msg.isRead())
					++unread;
			}
		}
		if(revokeMessages != null)
		{
			for(MessageContent msg : revokeMessages)
			{
				if(!msg.isRead())
					++unread;
			}
		}
		if(authorizedMessages != null)
		{
			for(MessageContent msg : authorizedMessages)
			{
				if(!msg.isRead())
					++unread;
			}
		}
		
		if(unread > 0)
		{
			findViewById(R.id.btn_Unread).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.btn_Unread).setVisibility(View.INVISIBLE);
		}
	}

	protected void showBindSuccess()
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_bind_success);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				m_Bind.cancel();
			}
			
		});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_Bind.cancel();
					}
				});
		m_Bind.show();
	}

	protected void showUnbindSuccess()
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_unbind_success);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				m_Bind.cancel();
			}
			
		});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_Bind.cancel();
					}
				});
		m_Bind.show();
	}

	/**
	 * Builds a comma-separated id list with no trailing comma: ids a, b and c give "a,b,c". A null
	 * or empty device list gives null, and getStatus only calls this when the list is non-empty.
	 */
	protected String joinIds()
	{
		String ids = null;
		if (m_Devices != null && m_Devices.size() > 0)
		{
			ids = "";
			for (int i = 0; i < m_Devices.size(); ++i)
			{
				ids += m_Devices.get(i).getDeviceId();
				if (i != m_Devices.size() - 1)
				{
					ids += ',';
				}
			}
		}
		return ids;
	}

	/**
	 * With no devices, no request is sent, but the adapter is cleared, the indicator is closed and
	 * the next poll is still scheduled, so the refresh chain ends the same way as after a reply.
	 */
	protected void getStatus()
	{
		if (m_Devices != null && m_Devices.size() > 0)
		{
			WiredStatusList lst = new WiredStatusList(REQUEST_REFRESH_STATUS,
					this, getToken(), joinIds());
			doNetworkList(lst, getString(R.string.device_info_refreshing_status));
		}
		else
		{
			if (m_Adapter != null)
			{
				m_Adapter.setList(m_Devices);
			}
			stopNetworkList();
			m_Handler.sendEmptyMessage(MSG_REFRESH_OVER);
			m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS,
					INTERVAL_REFRESH_STATUS);
		}
	}

	/**
	 * initVaris must come before initViews: initViews sends MessageList and posts a reload, and
	 * both rely on the handlers, m_StatusHandler and m_Adapter that initVaris sets up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);
		initVaris();
		initViews();
	}

	/**
	 * Polling runs only while the window has focus. Losing focus drops any pending poll and stops
	 * a status round in progress. Gaining focus starts the next poll after the usual 10 seconds.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS,
					INTERVAL_REFRESH_STATUS);
		}
		else
		{
			m_Handler.removeMessages(MSG_REFRESH_STATUS);
			m_StatusHandler.stop();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Polling stops before the list request so that no status round runs while m_Devices is being
	 * replaced. The reply goes to m_RefreshRemotes or m_RefreshError.
	 */
	protected void loadDevices()
	{
		m_Handler.removeMessages(MSG_REFRESH_STATUS);
		m_StatusHandler.stop();
		RemoteList list = new RemoteList(REQUEST_GET_REMOTES, this,
				((DoctorKonApplication) getApplication()).getToken());
		doNetworkList(list, getString(R.string.device_info_loading_device_list));
	}
	
	/**
	 * Stores the password typed after a wrong-password reply in the device's settings, where
	 * ctrlPower reads it for the next local command. The command is not resent. If the device has
	 * no settings row, the input is dropped.
	 */
	protected void showErrorPwdAlert(final String deviceId)
	{
		m_Grant = new Dialog(this,R.style.dialog);
		m_Grant.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Grant.setContentView(R.layout.alert_retry_pwd);
		m_Grant.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Grant.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				String pwd = ((EditText)m_Grant.findViewById(R.id.et_Content)).getText().toString();
				String id = (String)v.getTag();
				DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
				DeviceSettings setting = dHelper.getDevice(id);
				if(setting != null)
				{
					setting.setPassword(pwd);
					dHelper.update(setting);
				}
				dHelper.close();
				m_Grant.cancel();
			}
			
		});
		m_Grant.findViewById(R.id.btn_Cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_Grant.cancel();
			}
		});
		m_Grant.show();
	}
	
	
	/**
	 * Second step of the grant request. The typed text is sent with RemoteApply as the message to
	 * the device's owner, and success is shown by m_GrantSuccess.
	 */
	protected void inputMessage(final String deviceId)
	{
		m_Grant = new Dialog(this, R.style.dialog);
		m_Grant.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Grant.setContentView(R.layout.alert_device_grant_alias);
		m_Grant.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Grant.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String deviceId = (String) v.getTag();
						String token = getToken();
						String msg = ((EditText) m_Grant
								.findViewById(R.id.et_Content)).getText()
								.toString();
						RemoteApply grant = new RemoteApply(REQUEST_DEVICE_GRANT,
								DeviceInfoActivity.this, deviceId, token, msg);
						doNetworkMethod(grant,
								getString(R.string.remote_apply_applying));
						m_Grant.cancel();
					}
				});
		m_Grant.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						m_Grant.cancel();
					}
				});
		m_Grant.show();
	}

	/**
	 * First step of the grant request, shown when the device can be reached neither on the LAN nor
	 * remotely. OK closes this dialog before inputMessage replaces m_Grant with the next one.
	 */
	protected void alertGrant(String deviceId)
	{
		m_Grant = new Dialog(this, R.style.dialog);
		m_Grant.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Grant.setContentView(R.layout.alert_device_grant);
		m_Grant.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Grant.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						m_Grant.cancel();
						inputMessage((String) v.getTag());
					}
				});
		m_Grant.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						m_Grant.cancel();
					}
				});
		m_Grant.show();
	}

	/**
	 * Binds each request code to a handler style (progress or background) and a success and error
	 * handler, where null means no error handler. REQUEST_UNBIND and REQUEST_ABANDON share
	 * m_DeleteHandler.
	 */
	protected void initVaris()
	{
		registerAnimation(findViewById(R.id.tv_Title),
				findViewById(R.id.img_Loading),
				(TextView) findViewById(R.id.tv_Loading));
		registerMethodHandler(REQUEST_DEVICE_BIND, TYPE_PROGRESS,
				m_BindSuccess, null);
		registerMethodHandler(REQUEST_REFRESH_STATUS, TYPE_PROGRESS,
				m_StatusSuccess, m_StatusError);
		registerMethodHandler(REQUEST_DEVICE_LOCAL_CONTROL,
				TYPE_PROGRESS, m_LocalControl, m_LocalControlError);
		registerMethodHandler(REQUEST_DEVICE_REMOTE_CONTROL,
				TYPE_PROGRESS, m_RemoteControl, null);
		registerMethodHandler(REQUEST_GET_NEWS, TYPE_BACKGROUND,
				m_GetMessage, null);
		registerMethodHandler(REQUEST_DEVICE_FIRST_BIND, TYPE_PROGRESS,
				m_FirstBindSuccess, null);
		registerMethodHandler(REQUEST_DEVICE_UNBIND, TYPE_PROGRESS,
				m_UnbindSuccess, null);
		registerMethodHandler(REQUEST_GET_REMOTES, TYPE_PROGRESS,
				m_RefreshRemotes, m_RefreshError);
		registerMethodHandler(REQUEST_GET_PULSE_LIST, TYPE_PROGRESS,
				m_DownloadPulseList, null);
		registerMethodHandler(REQUEST_UNBIND, TYPE_PROGRESS,
				m_DeleteHandler, null);
		registerMethodHandler(REQUEST_ABANDON, TYPE_PROGRESS,
				m_DeleteHandler, null);
		registerMethodHandler(REQUEST_DEVICE_GRANT, TYPE_PROGRESS,m_GrantSuccess,null);
		// Both callbacks schedule the next poll and redraw every row, so a status round always
		// leads to the next one whether it succeeds or fails.
		m_StatusHandler = new DeviceStatusManager(REQUEST_LIST_STATUS, this)
		{
			@Override
			public void onRefreshOver()
			{
				DeviceInfoActivity.this.m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS,
						INTERVAL_REFRESH_STATUS);
				DeviceInfoActivity.this.m_Adapter.refreshAll();
			}

			@Override
			public void onRefreshError()
			{
				DeviceInfoActivity.this.m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS,
						INTERVAL_REFRESH_STATUS);
				DeviceInfoActivity.this.m_Adapter.refreshAll();
			}
		};
		// The adapter reports taps by index into m_Devices. It is built with the initial empty
		// list, and later lists reach it through setList.
		m_Adapter = new DeviceInfoAdapter(m_Devices,new DeviceInfoAdapter.OnItemClickListener()
		{
			
			@Override
			public void onShare(int type)
			{
				startActivity(new Intent(DeviceInfoActivity.this, ShareActivity.class)
					.putExtra("share_type", type)
					.putExtra("share_bitmap", BitmapTools.getCurrentDisplay(findViewById(R.id.layout_main))));
			}
			
			// Taps on offline devices are ignored. A device reachable neither remotely nor by LAN
			// IP gets the grant prompt. A matched device opens its details. An unmatched device
			// with a model id downloads its pulse list first. One without a model id goes to brand
			// selection if the user is its master, and otherwise gets a toast.
			@Override
			public void onItemClick(int index)
			{
				String ip = getDeviceIpSilent(m_Devices.get(index).getDeviceId());
				if(m_Devices.get(index).getDeviceOn())
				{
					if (!m_Devices.get(index).getRemoteOnline()
							&& TextUtils.isEmpty(ip))
					{
						if(m_Devices.get(index).getDeviceOn()){
							alertGrant(m_Devices.get(index).getDeviceId());
						}
					}
					else
					{
						if (m_Devices.get(index).getMatched())
						{
							startActivityForResult(new Intent(
									DeviceInfoActivity.this,
									DeviceDetailsActivity.class).putExtra(
									"device_id",
									m_Devices.get(index).getDeviceId())
									.putExtra("alias",
											m_Devices.get(index).getName())
									.putExtra(
											"remote_online",
											m_Devices.get(index)
													.getRemoteOnline()),
									REQUEST_DEVICE_CHANGED);
						}
						else
						{
							if (m_Devices.get(index).getModelId()>0)
							{
								// The DeviceInfo tag is read back by m_DownloadPulseList to store
								// pulses under that device and open its details.
								GetPulseList list = new GetPulseList(
										REQUEST_GET_PULSE_LIST,
										DeviceInfoActivity.this, m_Devices
												.get(index).getModelId());
								list.setTag(m_Devices.get(index));
								doNetworkMethod(
										list,
										getString(R.string.device_info_downloading_pulse_list));
							}
							else
							{
								if(m_Devices.get(index).getIsMaster())
								{
									startActivityForResult(new Intent(
											DeviceInfoActivity.this,
											BrandSelectActivity.class).putExtra(
											"device_id",
											m_Devices.get(index).getDeviceId()),
											REQUEST_MATCH_CONTROLLER);
								}else{
									showToast(R.string.edit_device_no_master);
								}
							}
						}
					}
				}
			}

			// Electricity view is allowed only for devices that are on. Others get an offline
			// toast.
			@Override
			public void onViewElectric(int index)
			{
				if(m_Devices.get(index).getDeviceOn())
				{
					startActivity(new Intent(DeviceInfoActivity.this,ViewElectricActivity.class)
						.putExtra("device_id", m_Devices.get(index).getDeviceId()));
				}
				else
				{
					showToast(R.string.device_info_device_offline);
				}
			}

			// Toggles binding: a device this user is master of gets the unbind prompt, and any
			// other gets the bind prompt.
			@Override
			public void onLocation(int index)
			{
				DeviceInfo info = m_Devices.get(index);
				if(info.getIsMaster())
				{
					showUnbindAlert(info);
				}
				else
				{
					showBindAlert(info);
				}
			}

			@Override
			public void onEdit(int index)
			{
				startActivityForResult(new Intent(DeviceInfoActivity.this,
						EditDeviceActivity.class).putExtra("alias",
						m_Devices.get(index).getName()).putExtra("device_id",
						m_Devices.get(index).getDeviceId()),
						REQUEST_DEVICE_CHANGED);
			}

			// Deletion goes through ConfirmActivity, which returns the device id under
			// REQUEST_CONFIRM.
			@Override
			public void onDelete(int index)
			{
				startActivityForResult(new Intent(DeviceInfoActivity.this,
						ConfirmActivity.class).putExtra("device_id",
						m_Devices.get(index).getDeviceId()), REQUEST_CONFIRM);				
			}

			@Override
			public LatLng getLocation()
			{
				return ((DoctorKonApplication)getApplication()).getLocation();
			}

			@Override
			public void onPower(int index)
			{
				ctrlPower(index);
			}
		}, this, (LinearLayout)findViewById(R.id.layout_devices));
	}
	
	/**
	 * The first few checks are independent ifs. The last three form one if/else-if chain, so
	 * REQUEST_ADD_DEVICE with a result other than OK falls through to the later branches, which do
	 * not match it either.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtil.d("------ on activity reulst : " + requestCode + "   , "
				+ resultCode);
		// Deletion removes the device's rows from all five local stores before asking the server.
		// If the device is still remotely online, a master unbinds it and any other user abandons
		// the grant, and m_DeleteHandler then reloads. Otherwise the deletion is reported and the
		// list reloads at once.
		if (requestCode == REQUEST_CONFIRM
				&& resultCode == Activity.RESULT_OK && data!=null)
		{
			String id = data.getStringExtra("device_id");
			DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
			ControllerHelper cHelper = ControllerHelper.newInstance(getApplicationContext());
			ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(getApplicationContext());
			DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
			RemoteModeHelper rmHelper = RemoteModeHelper.newInstance(getApplicationContext());
			if(dHelper.exists(id))
				dHelper.delete(id);
			if(cHelper.exists(id))
				cHelper.delete(id);
			if(cpHelper.exists(id))
				cpHelper.delete(id);
			if(dbHelper.exists(id))
				dbHelper.delete(id);
			rmHelper.delete(id);
			dHelper.close();
			cHelper.close();
			cpHelper.close();
			dbHelper.close();
			rmHelper.close();
			// The in-memory list is not touched by the deletes above, so the device's master and
			// online flags can still be read here.
			DeviceInfo info = getDeviceById(id);
			if(info!=null && info.getRemoteOnline()){
				if (info.getIsMaster())
				{
					UnBind unbind = new UnBind(REQUEST_UNBIND, this,
							info.getDeviceId(), getToken());
					doNetworkMethod(unbind,
							getString(R.string.device_info_unbinding));
				}
				else
				{
					AbandonGrant abandon = new AbandonGrant(REQUEST_ABANDON,
							this, info.getDeviceId(), getToken());
					doNetworkMethod(abandon,
							getString(R.string.device_info_abondon_grant));
				}
			}
			else
			{
				showToast(R.string.device_info_delete_ok);
				m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
			}
		}
		
		if(requestCode == REQUEST_FIRST_USE)
		{
			// A 500 ms delay before the reload, the same delay initViews uses on a normal start.
			m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICES,500);
		}
		
		if (requestCode == REQUEST_DEVICE_CHANGED)
		{
			LogUtil.d("-------- load devices -----");
			m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
		}
		
		// data is read only on RESULT_OK, where the match flow returns the device id.
		if (requestCode == REQUEST_FIRST_MATCH && resultCode == RESULT_OK)
		{
			m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
			showFirstLocationSuccess(data.getStringExtra("device_id"));
		}
		
		// RESULT_OK from the user-info screen closes this activity. Any other result recounts
		// unread messages for the badge.
		if(requestCode == REQUEST_USER_INFO)
		{
			if(resultCode == RESULT_OK)
			{
				finish();
			}
			else
			{
				checkMessage();
			}
		}
		
		if (requestCode == REQUEST_ADD_DEVICE && resultCode == RESULT_OK)
		{
			// A missing is_setup_device extra counts as true. For a device being set up, it is
			// added to the list once (no entry is added if the id is already present), shown, and
			// then checked in CheckDeviceStatusActivity before any bind.
			if (!data.getBooleanExtra("is_setup_device", true))
			{
				m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
			}
			else
			{
				if(m_Devices==null){
					m_Devices = new ArrayList<DeviceInfo>();
				}
				DeviceInfo info = getDeviceById(data.getStringExtra("device_id"));
				if(info == null){
					info = new DeviceInfo(data.getStringExtra("device_id"), data.getStringExtra("name"));
					m_Devices.add(info);
				}
				m_Adapter.setList(m_Devices);
				startActivityForResult(new Intent(DeviceInfoActivity.this,
						CheckDeviceStatusActivity.class).putExtra("device_id",
						data.getStringExtra("device_id")),
						REQUEST_CHECK_DEVICE);
			}
		}
		else if (requestCode == REQUEST_CHECK_DEVICE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				showBind(data.getStringExtra("device_id"));
			}
			else
			{
				m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
			}
		}
		else if (requestCode == REQUEST_MATCH_CONTROLLER)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * First-bind prompt after a device is added. Bind is sent with model id 0 and the device id
	 * String as tag, which m_FirstBindSuccess expects. Cancel reloads the list.
	 */
	protected void showBind(String deviceId)
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_first_bind);
		m_Bind.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						String id = (String) v.getTag();
						Bind bind = new Bind(REQUEST_DEVICE_FIRST_BIND,
								getApplicationContext(), id, getToken(), 0);
						bind.setTag(id);
						doNetworkMethod(bind,
								getString(R.string.edit_device_binding));
						m_Bind.cancel();
					}
				});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						m_Bind.cancel();
						m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
					}
				});
		m_Bind.setCancelable(false);
		m_Bind.show();
	}

	/**
	 * Offers brand selection under REQUEST_MATCH_CONTROLLER, whose RESULT_OK reloads the list.
	 * Cancel reloads at once.
	 */
	protected void showMatchController(String deviceId)
	{
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_device_match);
		m_Bind.findViewById(R.id.btn_Ok).setTag(deviceId);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						startActivityForResult(
								new Intent(DeviceInfoActivity.this,
										BrandSelectActivity.class).putExtra(
										"device_id", (String) v.getTag()),
								REQUEST_MATCH_CONTROLLER);
						m_Bind.cancel();
					}
				});
		m_Bind.findViewById(R.id.btn_Cancel).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						m_Handler.sendEmptyMessage(MSG_REFRESH_DEVICES);
						m_Bind.cancel();
					}
				});
		m_Bind.show();
	}

	/**
	 * Starts one status round. The status manager's callbacks set in initVaris schedule the one
	 * after.
	 */
	protected void refreshStatus()
	{
		m_StatusHandler.start();
	}
	
	/**
	 * True when the user is master of at least one device. A null or empty list gives false. The
	 * result is passed to the user-info screen as has_bind.
	 */
	protected boolean hasBindDevice()
	{
		if (m_Devices != null && m_Devices.size() > 0)
		{
			for (int i = 0; i < m_Devices.size(); ++i)
			{
				if (m_Devices.get(i).getIsMaster())
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Nulls the pull view's loading drawable and labels and makes a pull call loadDevices. A long
	 * press on the info button opens the engineer-mode screen.
	 */
	protected void initViews()
	{
		( (PullToRefreshScrollView) findViewById(R.id.lst_DeviceInfo)).getLoadingLayoutProxy().setLoadingDrawable(null);
		( (PullToRefreshScrollView) findViewById(R.id.lst_DeviceInfo)).getLoadingLayoutProxy().setPullLabel(null);
		( (PullToRefreshScrollView) findViewById(R.id.lst_DeviceInfo)).getLoadingLayoutProxy().setRefreshingLabel(null);
		( (PullToRefreshScrollView) findViewById(R.id.lst_DeviceInfo)).getLoadingLayoutProxy().setReleaseLabel(null);
		( (PullToRefreshScrollView) findViewById(R.id.lst_DeviceInfo)).setOnRefreshListener(new OnRefreshListener<ScrollView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				LogUtil.d("-----  load devices ---");
				loadDevices();
			}
			
		});
		findViewById(R.id.btn_AddDevice).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						startActivityForResult(new Intent(
								DeviceInfoActivity.this, AddDeviceActivity.class),
								REQUEST_ADD_DEVICE);
					}
				});
		findViewById(R.id.btn_Info).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(DeviceInfoActivity.this,
						UserInfoActivity.class).putExtra("has_bind", hasBindDevice()),REQUEST_USER_INFO);
			}
		});
		
		findViewById(R.id.btn_Info).setOnLongClickListener(new OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				startActivity(new Intent(
						DeviceInfoActivity.this,
						EnginnerModeMainActivity.class));
				return true;
			}

		});
		// The first-use flag is cleared before the add-device screen opens, so that screen opens
		// automatically only once. Its result reloads the list. Every later start reloads after
		// 500 ms instead.
		if(Config.getFirstUse(getApplicationContext()))
		{
			Config.setFirstUse(getApplicationContext(), false);
			startActivityForResult(new Intent(this, AddDeviceActivity.class),REQUEST_FIRST_USE);
		}
		else
		{
			m_Handler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICES,500);
		}		
		// Messages are fetched in the background with no progress text. The reply goes to
		// m_GetMessage, which updates the badge.
		MessageList list = new MessageList(REQUEST_GET_NEWS,this,getToken());
		doNetworkMethod(list, null);
		
		if(!Config.getHideUpdate(this))
		{
			UpdateChecker checker = new UpdateChecker(22, this, TYPE_BACKGROUND);
			checker.start();
		}
	}

	/**
	 * MSG_REFRESH_DEVICES does not call loadDevices directly. It sets the pull view to refreshing,
	 * whose listener calls loadDevices. MSG_REFRESH_OVER ends that state once the chain finishes.
	 */
	@Override
	protected void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_REFRESH_STATUS:
				refreshStatus();
				break;
			case MSG_REFRESH_DEVICES:
				LogUtil.d("-----  msg refresh devices---");
				( (PullToRefreshScrollView) findViewById(R.id.lst_DeviceInfo)).setRefreshing();
				break;
			case MSG_REFRESH_OVER:
				( (PullToRefreshScrollView) findViewById(R.id.lst_DeviceInfo)).onRefreshComplete();
				break;
		}
	}
}
