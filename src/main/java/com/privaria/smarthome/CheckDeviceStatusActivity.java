/*
 * Polls WiredStatusList with the account token every 10 s until the first listed device reports it
 * is on, then finishes with RESULT_OK. When the tries run out it shows a dialog that cannot be
 * dismissed. Its OK button deletes the device's local records and finishes with RESULT_CANCELED.
 * MSG_CHECK_STATUS drives each try through handleMessage into getStatus.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.RemoteModeHelper;
import com.privaria.smarthome.Net.Http.Methods.WiredStatusList;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class CheckDeviceStatusActivity extends NetworkActivity {

	protected static final int REQUEST_CHECK_STATUS = 1;
	protected static final int MSG_CHECK_STATUS = 8;
	
	/**
	 * Since the counter rises before the check, the 10th call shows the error dialog: at most 9
	 * requests and about 90 s of delays in total.
	 */
	protected static final int MAX_TRY_COUNT = 10;
	protected static final int INTERVAL_CHECK_STATUS = 10000;
	
	protected int m_TryCount = 0;
	protected String m_DeviceId = null;
	private Dialog m_Bind = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_status_check);
		initVaris();
		initViews();
	}
	protected void initVaris()
	{
		m_DeviceId = getIntent().getStringExtra("device_id");
		// m_RefreshStatus is passed for both outcomes, so an error result goes through the same
		// device check.
		registerMethodHandler(REQUEST_CHECK_STATUS, TYPE_BACKGROUND, m_RefreshStatus, m_RefreshStatus);
	}
	
	protected MethodHandler m_RefreshStatus = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method) 
		{
			WiredStatusList lst = (WiredStatusList)method;
			// Only the first device in the list is looked at; a null list, an empty list or a
			// device that is off all schedule another try.
			if(lst.getDevices() == null
					|| lst.getDevices().size() <= 0
					|| !lst.getDevices().get(0).getDeviceOn())
				m_Handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, INTERVAL_CHECK_STATUS);
			else
			{
				checkSuccess();
			}
		}
		
	};
	
	protected MethodHandler m_RefreshError = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method) 
		{
			m_Handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, INTERVAL_CHECK_STATUS);
		}		
	};
	
	protected void initViews()
	{
		m_LoadingView = findViewById(R.id.img_Loading);
		m_LoadingView.startAnimation(m_LoadingAnimation);
		
		m_Handler.sendEmptyMessage(MSG_CHECK_STATUS);
	}
	
	protected void getStatus()
	{
		m_TryCount++;
		if(m_TryCount >= MAX_TRY_COUNT)
			showCheckError();
		else
		{
			WiredStatusList status = new WiredStatusList(REQUEST_CHECK_STATUS,this,getToken(),m_DeviceId);
			doNetworkMethod(status, null);
		}			
	}
	
	protected void showCheckError()
	{
		// No dialog is shown once the activity is being destroyed.
		if(m_Destroying)
			return;
		m_Bind = new Dialog(this, R.style.dialog);
		m_Bind.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Bind.setContentView(R.layout.alert_check_error);
		m_Bind.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkError();
				m_Bind.cancel();
			}
		});
		// Not cancelable, so pressing OK is the only way to reach checkError from here.
		m_Bind.setCancelable(false);
		m_Bind.show();
	}
	
	/**
	 * Deletes the device id from each helper's store, then reports RESULT_CANCELED. Every store
	 * except rmHelper's is checked with exists before the delete.
	 */
	protected void checkError()
	{
		DeviceHelper dHelper = DeviceHelper.newInstance(getApplicationContext());
		ControllerHelper cHelper = ControllerHelper.newInstance(getApplicationContext());
		ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(getApplicationContext());
		DeviceBindHelper dbHelper = DeviceBindHelper.newInstance(getApplicationContext());
		RemoteModeHelper rmHelper = RemoteModeHelper.newInstance(getApplicationContext());
		if(dHelper.exists(m_DeviceId))
			dHelper.delete(m_DeviceId);
		if(cHelper.exists(m_DeviceId))
			cHelper.delete(m_DeviceId);
		if(cpHelper.exists(m_DeviceId))
			cpHelper.delete(m_DeviceId);
		if(dbHelper.exists(m_DeviceId))
			dbHelper.delete(m_DeviceId);
		rmHelper.delete(m_DeviceId);
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
	
	/**
	 * The device's local records are kept; only the failure path deletes them.
	 */
	protected void checkSuccess()
	{
		setResult(RESULT_OK, getIntent());
		finish();		
	}

	@Override
	protected void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSG_CHECK_STATUS:
			getStatus();
			break;
		}
	}
}
