/*
 * Shows the user's stored messages (grants, updates, revocations and authorizations) and runs the
 * actions they start. Opening the screen requests the list from the server with the app token;
 * each returned item is saved through the helper for its type, and the visible list is then
 * rebuilt from all four helpers, newest first. Tapping a grant message opens a confirmation screen
 * whose result is sent as a remote grant. Tapping an update message stores it in m_Current and,
 * once confirmed, runs a chain: download the file, send an update request to the device's IP, push
 * the file over TCP, then poll the device's version until it matches or the retries run out. Every
 * step of that chain reads the same m_Current, and m_CurrentIndex counts the polls.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.smarthome.Adapters.MessageAdapter;
import com.privaria.smarthome.Adapters.MessageAdapter.OnItemClickListener;
import com.privaria.smarthome.DB.AuthorizedMessageHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.GrantsMessageHelper;
import com.privaria.smarthome.DB.ImageHelper;
import com.privaria.smarthome.DB.RevokeMessageHelper;
import com.privaria.smarthome.DB.UpdateMessageHelper;
import com.privaria.smarthome.Methods.CheckVersion;
import com.privaria.smarthome.Methods.UpdateWired;
import com.privaria.smarthome.Net.Http.Methods.GrantRemote;
import com.privaria.smarthome.Net.Http.Methods.MessageList;
import com.privaria.smarthome.Structs.AuthorizedMessage;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.GrantMessage;
import com.privaria.smarthome.Structs.MessageContent;
import com.privaria.smarthome.Structs.RevokeMessage;
import com.privaria.smarthome.Structs.UpdateMessage;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpDownloadMethod;
import com.privaria.smarthome.Tools.Net.Tcp.TcpMethod;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageActivity extends NetworkActivity {

	/**
	 * Request codes that registerMethodHandler binds to success and error handlers; the network
	 * call made with a code has its result sent to the handlers registered for that code.
	 */
	protected final static int REQUEST_GET_MSGS = 1;
	protected final static int REQUEST_CONFIRM = 2;
	protected final static int REQUEST_GRANT = 3;
	protected final static int REQUEST_DOWNLOAD = 4;
	protected final static int REQUEST_DOWNLOAD_METHOD = 5;
	protected final static int REQUEST_UPDATE_WIRED = 6;
	protected final static int REQUEST_SEND_FILE = 7;
	protected final static int REQUEST_CHECK_UPDATE_RESULT = 8;
	/**
	 * Codes for m_Handler messages handled in handleMessage, separate from the request codes
	 * above.
	 */
	protected final static int MSG_CHECK_UPDATE_RESULT = 9;
	protected final static int MSG_REFRESH_LIST = 8;
	
	/**
	 * The first version check runs 8000 ms after the file is sent. Each failed check that is still
	 * under the retry limit posts the next one with no delay.
	 */
	protected final static int MAX_RETRY_COUNT = 40;
	protected final static int INTERVAL_CHECK_UPDATE = 8000; // ms
		
	protected MessageAdapter m_Adapter = null;
	protected Dialog m_PwdDialog = null;
	protected Dialog m_Alert = null;		
	/**
	 * The update message last tapped. Every handler in the update chain reads its device id, URL,
	 * version or object, so a tap must set it before the chain starts.
	 */
	protected UpdateMessage m_Current = null;
	/**
	 * Number of failed version checks since the last file send. m_SendSuccess resets it to 0, and
	 * checkUpdateResult compares it with MAX_RETRY_COUNT.
	 */
	protected int m_CurrentIndex = 0;
	
	/**
	 * Runs when the message list arrives: saves each item through the helper for its type, then
	 * asks handleMessage to rebuild the list from the database.
	 */
	protected MethodHandler m_RefreshSuccess = new MethodHandler(){
		@Override
		public void handle(WebMethod method) {
			GrantsMessageHelper gmHelper = GrantsMessageHelper.newInstance(getApplicationContext());
			UpdateMessageHelper umHelper = UpdateMessageHelper.newInstance(getApplicationContext());
			
			RevokeMessageHelper rHelper = RevokeMessageHelper.newInstance(getApplicationContext());
			AuthorizedMessageHelper aHelper = AuthorizedMessageHelper.newInstance(getApplicationContext());
			List<MessageContent> msgs = ((MessageList)method).getMsgs();						
			
			if (msgs != null) {
				for(int i = 0; i < msgs.size(); i++) {
					if (msgs.get(i).getType() == MessageContent.TYPE_GRANTS) {
						gmHelper.insert((GrantMessage)msgs.get(i), MessageActivity.this);
					} else if (msgs.get(i).getType() == MessageContent.TYPE_AUTHORIZED) {
						aHelper.insert((AuthorizedMessage)msgs.get(i), MessageActivity.this);
					} else if (msgs.get(i).getType() == MessageContent.TYPE_REVOKE) {
						rHelper.insert((RevokeMessage)msgs.get(i), MessageActivity.this);
					}else {
						umHelper.insert((UpdateMessage)msgs.get(i));
					}				
				}					
			}	
			// Sent even when msgs is null, so the screen still shows what is already stored.
			m_Handler.sendEmptyMessage(MSG_REFRESH_LIST);
		}		
	};
		
	/**
	 * After the file download, starts the update request if the device has an IP address, and
	 * otherwise ends the chain.
	 */
	protected MethodHandler m_DownloadSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			
			String ipAddress = getDeviceIp(m_Current.getDeviceId());
			
			if (!TextUtils.isEmpty(ipAddress)) {
				ImageHelper iHelper  = ImageHelper.newInstance(getApplicationContext());
				String path = iHelper.getPath(m_Current.getUrl());
				// The file is read from "HomeApp/" on external storage plus the path ImageHelper
				// records for the message URL. The same path is built in m_UpdateSuccess.
				String folderDir = Environment.getExternalStorageDirectory().getPath() + "/HomeApp/";
				String dir = folderDir + path;
				File f = new File(dir);
				// The size stays 0 if the file is not there, so the request still goes out with
				// size 0.
				int size = 0;
				if (f.exists()) {
					size = (int) f.length();
				}
				DeviceHelper helper = DeviceHelper.newInstance(getApplicationContext());
				// The password is null when the device has no stored settings.
				DeviceSettings setting = helper.getDevice(m_Current.getDeviceId());
				helper.close();
				UpdateWired update = new UpdateWired(REQUEST_UPDATE_WIRED, MessageActivity.this, 
						m_Current.getDeviceId(), setting == null ? null : setting.getDevicePwd(), m_Current.getVersion(), size, 
						m_Current.getObject(), ipAddress, m_Current.getFlagOperation(), m_Current.getFlagObject());
				doNetworkList(update, getString(R.string.news_updating));
			} else {
				stopNetworkList();
			}
		}		
	};
	
	protected MethodHandler m_GrantSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			showToast(R.string.news_grant_success);
		}		
	};
	
	/**
	 * After the device accepts the update request, sends the downloaded file over TCP to the
	 * device's IP. The request is tagged REQUEST_SEND_FILE so that m_SendSuccess or m_UpdateError
	 * runs next.
	 */
	protected MethodHandler m_UpdateSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			ImageHelper iHelper  = ImageHelper.newInstance(getApplicationContext());
			String path = iHelper.getPath(m_Current.getUrl());
			String folderDir = Environment.getExternalStorageDirectory().getPath() + "/HomeApp/";
			String dir = folderDir + path;
			
			LogUtil.d("----- send dir : "+dir);
			
			String ipAddress = getDeviceIp(m_Current.getDeviceId());			
			
			if (TextUtils.isEmpty(ipAddress)){				
				stopNetworkList();
			} else {
				doNetworkList(TcpMethod.getInstance(m_Current.getVersion(), 
						REQUEST_SEND_FILE, MessageActivity.this, ipAddress, dir), getString(R.string.news_updating));

			}
		}
	};
	
	/**
	 * Starts polling: resets the failure count and schedules the first check INTERVAL_CHECK_UPDATE
	 * ms later through handleMessage.
	 */
	protected MethodHandler m_SendSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			m_CurrentIndex = 0;
			m_Handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE_RESULT, INTERVAL_CHECK_UPDATE);
		}
		
	};
	
	/**
	 * Compares the version the device reports with the message version. When the message object is
	 * 8, the firmware version is checked; otherwise the software version is. A mismatch shows the
	 * error dialog and a match shows the success toast, and either way the chain stops.
	 */
	protected MethodHandler m_CheckSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			LogUtil.d("---- check ok 1:"+m_Current.getObject());
			LogUtil.d("---- check ok 2:"+m_Current.getVersion());
			LogUtil.d("---- check ok 3:"+((CheckVersion)method).getFirmVer());
			LogUtil.d("---- check ok 4:"+((CheckVersion)method).getSoftVer());
			if (m_Current.getObject() == 8) {
				if (((CheckVersion)method).getFirmVer() != m_Current.getVersion()) {
					showErrorAlert();
				} else {
					showToast(R.string.news_update_send_over);
				}
			} else {
				if (((CheckVersion)method).getSoftVer() != m_Current.getVersion()) {
					showErrorAlert();
				} else {
					showToast(R.string.news_update_send_over);
				}
			}
			
			stopNetworkList();
		}
	};
	
	/**
	 * A failed check is not final; it goes to checkUpdateResult, which retries or gives up.
	 */
	protected MethodHandler m_CheckError = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			checkUpdateResult();
		}
	};
	
	/**
	 * Used for the download, update and send steps: any failure ends the chain and offers a retry,
	 * which starts again from the download.
	 */
	protected MethodHandler m_UpdateError = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			stopNetworkList();
			showRetryAlert();
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);		
		initVaris();
		initViews();
	}
	
	/**
	 * Builds a CheckVersion request for m_Current's device. The result goes to m_CheckSuccess or
	 * m_CheckError.
	 */
	protected void check() {
		String ip = getDeviceIpSilent(m_Current.getDeviceId());
		CheckVersion check = new CheckVersion(REQUEST_CHECK_UPDATE_RESULT, this, 
				m_Current.getDeviceId(), ip);
		doNetworkList(check, getString(R.string.new_update_checking));
	}
	
	protected void showErrorAlert() {
		m_Alert = new Dialog(this, R.style.dialog);
		m_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Alert.setContentView(R.layout.alert_update_error);
		m_Alert.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_Alert.cancel();
			}
		});
		m_Alert.show();
	}
	
	/**
	 * Worked example: at counts 0 to 39 a failure raises the count and posts the next check at
	 * once; a failure at count 40 stops with the error dialog. That gives at most 41 checks after
	 * one send.
	 */
	protected void checkUpdateResult() {
		if (m_CurrentIndex >= MAX_RETRY_COUNT)  {
			stopNetworkList();
			showErrorAlert();
		} else {
			m_CurrentIndex++;
			m_Handler.sendEmptyMessage(MSG_CHECK_UPDATE_RESULT);
		}
	}
	
	protected void showRetryAlert() {
		m_Alert = new Dialog(this, R.style.dialog);
		m_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Alert.setContentView(R.layout.alert_update_retry);
		m_Alert.findViewById(R.id.btn_Ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_Alert.cancel();
				// Retrying starts the whole chain again from the download. The file name gets a
				// new time suffix on each attempt.
				HttpDownloadMethod download = new HttpDownloadMethod(REQUEST_DOWNLOAD_METHOD, MessageActivity.this, 
						"img" + System.currentTimeMillis(), m_Current.getUrl());
				doNetworkList(download, getString(R.string.news_downloading_files));				
			}
		});
		
		m_Alert.findViewById(R.id.btn_Cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_Alert.cancel();
			}
		});
		
		// Any exception thrown while showing the dialog is swallowed, so the retry prompt may
		// simply not appear.
		try {
			m_Alert.show();
		}	catch (Exception e) {
			
		}
	}
	
	protected void initVaris() {
		// Each tap calls read() on the message and writes it back through its type's helper. Grant
		// taps then open RemoteGrantActivity (REQUEST_CONFIRM), and update taps set m_Current and
		// open UpdateWiredActivity (REQUEST_DOWNLOAD). Authorized and revoke taps are only saved.
		m_Adapter = new MessageAdapter(null, new OnItemClickListener() {
			
			@Override
			public void onItemClick(MessageContent content) {
				content.read();
				if (content.getType() == MessageContent.TYPE_GRANTS) {
					GrantsMessageHelper gHelper = GrantsMessageHelper.newInstance(getApplicationContext());
					gHelper.update((GrantMessage)content, MessageActivity.this);
					
					startActivityForResult(new Intent(MessageActivity.this, RemoteGrantActivity.class)
						.putExtra("alias", content.getAlias())
						.putExtra("mobile_number", ((GrantMessage)content).getMobileNumber())
						.putExtra("device_id", ((GrantMessage)content).getDeviceId())
						.putExtra("content", ((GrantMessage)content).getContent(MessageActivity.this)), REQUEST_CONFIRM);
				} else if (content.getType() == MessageContent.TYPE_UPDATE) {
					m_Current = (UpdateMessage)content;
					UpdateMessageHelper uMHelper = UpdateMessageHelper.newInstance(getApplicationContext());
					uMHelper.update(m_Current);
					startActivityForResult(new Intent(MessageActivity.this, UpdateWiredActivity.class)
						.putExtra("alias", content.getAlias())
						.putExtra(Config.EXTRA_VERSION, ((UpdateMessage)content).getVersion()+ "")
						.putExtra(Config.EXTRA_TIME, ((UpdateMessage)content).getTime())
						.putExtra("device_id", ((UpdateMessage)content).getDeviceId())
						.putExtra("name", ((UpdateMessage)content).getName()), REQUEST_DOWNLOAD);
				} else if (content.getType() == MessageContent.TYPE_AUTHORIZED) {
					AuthorizedMessageHelper aHelper = AuthorizedMessageHelper.newInstance(getApplicationContext());
					aHelper.update((AuthorizedMessage) content, MessageActivity.this);
				} else if (content.getType() == MessageContent.TYPE_REVOKE) {
					RevokeMessageHelper rHelper = RevokeMessageHelper.newInstance(getApplicationContext());
					rHelper.update((RevokeMessage) content, MessageActivity.this);
				}
				
				// Redraws the rows so the new state from read() shows at once.
				m_Adapter.notifyDataSetChanged();
			}
		});
	}
	
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RemoteGrantActivity returns mobile_number, device_id and content. The content becomes
		// the nickname in the grant request, together with the app token.
		if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK && data != null) {
			
			String mobileNumber = data.getStringExtra("mobile_number");
			String deviceId = data.getStringExtra("device_id");
			String token = ((DoctorKonApplication)getApplication()).getToken();
			String nickName= data.getStringExtra("content");
			
			GrantRemote grant = new GrantRemote(REQUEST_GRANT, this, deviceId, token, mobileNumber, nickName);
			doNetworkMethod(grant, getString(R.string.news_granting));
		} else if (requestCode == REQUEST_DOWNLOAD && resultCode == RESULT_OK) {
			HttpDownloadMethod download = new HttpDownloadMethod(REQUEST_DOWNLOAD_METHOD, this, 
					"img" + System.currentTimeMillis(), m_Current.getUrl());
			doNetworkList(download, getString(R.string.news_downloading_files));			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	protected void initViews() {
		
		((ListView)findViewById(R.id.lst_News)).setAdapter(m_Adapter);
		findViewById(R.id.btn_Back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.tv_All).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_Adapter.selectAll();
			}
		});
		
		findViewById(R.id.btn_Edit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.btn_Edit).setVisibility(View.GONE);
				findViewById(R.id.tv_All).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);					
				// Edit mode shows the delete controls; Cancel below reverses every one of these
				// steps.
				m_Adapter.setShowDelete(true);
			}
		});
		
		findViewById(R.id.btn_Cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.btn_Edit).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_All).setVisibility(View.GONE);
				findViewById(R.id.layout_edit).setVisibility(View.GONE);					
				m_Adapter.setShowDelete(false);
			}
		});
		
		findViewById(R.id.btn_Delete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes each selected message through the helper for its type (anything that is
				// not grant, revoke or authorized goes to the update helper), then rebuilds the
				// list from the database.
				List<MessageContent> msg = m_Adapter.getDeleteContents();
				
				GrantsMessageHelper mHelper = GrantsMessageHelper.newInstance(getApplicationContext());
				UpdateMessageHelper uHelper = UpdateMessageHelper.newInstance(getApplicationContext());
				
				RevokeMessageHelper rHelper = RevokeMessageHelper.newInstance(getApplicationContext());
				AuthorizedMessageHelper aHelper = AuthorizedMessageHelper.newInstance(getApplicationContext());
				
				for (int i = 0; i < msg.size(); i++) {
					if (msg.get(i).getType() == MessageContent.TYPE_GRANTS) {
						mHelper.delete(msg.get(i).getId());
					} else if (msg.get(i).getType() == MessageContent.TYPE_REVOKE) {
						rHelper.delete(msg.get(i).getId());
					} else if (msg.get(i).getType() == MessageContent.TYPE_AUTHORIZED) {
						aHelper.delete(msg.get(i).getId());
					}
					else {
						uHelper.delete(msg.get(i).getId());
					}
				}			
				
				m_Handler.sendEmptyMessage(MSG_REFRESH_LIST);
			}
		});
		
		registerMethodHandler(REQUEST_CHECK_UPDATE_RESULT, TYPE_PROGRESS, m_CheckSuccess, m_CheckError);
		// Only the message-list request uses TYPE_ANIMATION, shown on the views passed to
		// registerAnimation below; the other requests use TYPE_PROGRESS.
		registerMethodHandler(REQUEST_GET_MSGS, TYPE_ANIMATION, m_RefreshSuccess, null);
		registerMethodHandler(REQUEST_GRANT, TYPE_PROGRESS, m_GrantSuccess, null);
		registerMethodHandler(REQUEST_DOWNLOAD_METHOD, TYPE_PROGRESS, m_DownloadSuccess, m_UpdateError);
		registerMethodHandler(REQUEST_UPDATE_WIRED, TYPE_PROGRESS, m_UpdateSuccess, m_UpdateError);
		registerMethodHandler(REQUEST_SEND_FILE, TYPE_PROGRESS, m_SendSuccess, m_UpdateError);
		
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView)findViewById(R.id.tv_Loading));
		
		// The message list is requested as soon as the views and handlers are set up, so every
		// response handler is already registered.
		String token = ((DoctorKonApplication)getApplication()).getToken();
		MessageList list = new MessageList(REQUEST_GET_MSGS, this, token);
		doNetworkMethod(list, getString(R.string.news_refreshing));
	}
	
	/**
	 * Sorts in place, newest first: d2.compareTo(d1) puts later receive times earlier. The pattern
	 * has four spaces between date and time. If either time fails to parse, the pair compares as
	 * equal and keeps its relative place.
	 */
	public void sort(List<MessageContent> lst) {
		Comparator<MessageContent> sort = new Comparator<MessageContent>() {
			@Override
			public int compare(MessageContent lhs, MessageContent rhs) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
				int i = 0;
								
				try {
					Date d1 = format.parse(lhs.getRecvTime());
					Date d2 = format.parse(rhs.getRecvTime());
					i = d2.compareTo(d1);
				} catch (Exception e) {
					
				}
				
				return i;
			}
		};
		Collections.sort(lst, sort);
	}
		
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_CHECK_UPDATE_RESULT:
				check();
				break;
			// Builds one list from all four tables; a null result from any helper is skipped, and
			// the merged list is sorted before it goes to the adapter.
			case MSG_REFRESH_LIST:
				GrantsMessageHelper mHelper = GrantsMessageHelper.newInstance(getApplicationContext());
				UpdateMessageHelper uMHelper = UpdateMessageHelper.newInstance(getApplicationContext());
				RevokeMessageHelper rHelper = RevokeMessageHelper.newInstance(getApplicationContext());
				AuthorizedMessageHelper aHelper = AuthorizedMessageHelper.newInstance(getApplicationContext());
				
				List<MessageContent> msgs = new ArrayList<MessageContent>();
				List<MessageContent> grants = mHelper.getAllMessages();
				List<MessageContent> updates = uMHelper.getAllMessages();
				List<MessageContent> revokes = rHelper.getAllMessages();
				List<MessageContent> authorized = aHelper.getAllMessages();
				
				if (grants != null)
					msgs.addAll(grants);
				if (updates != null)
					msgs.addAll(updates);
				if (revokes != null)
					msgs.addAll(revokes);
				if (authorized != null)
					msgs.addAll(authorized);
				
				sort(msgs);
				m_Adapter.setList(msgs);
				break;				
			default:
				break;
		}	
	}
}
