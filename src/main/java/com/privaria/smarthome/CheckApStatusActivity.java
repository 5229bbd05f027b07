/*
 * Waits for a device to answer a CheckAp request at its local IP, then reports the outcome.
 * MSG_CHECK_STATUS drives each try through handleMessage into getStatus. A successful answer
 * finishes with RESULT_OK. A failed request, or a missing IP, schedules the next try 3 s later,
 * and running out of tries finishes with RESULT_CANCELED. Both results return the launching
 * intent.
 */
package com.privaria.smarthome;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.privaria.smarthome.Methods.CheckAp;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class CheckApStatusActivity extends NetworkActivity 
{
	protected static final int REQUEST_CHECK_STATUS = 1;
	protected static final int MSG_CHECK_STATUS = 8;
	
	/**
	 * The counter rises before the limit check, so the 20th call gives up and at most 19 requests
	 * are sent.
	 */
	protected static final int MAX_TRY_COUNT = 20;
	protected static final int INTERVAL_CHECK_STATUS = 3000;
	
	protected int m_TryCount = 0;
	protected String m_DeviceId = null;
	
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
		// Runs as a background request with separate handlers: any success ends the wait, and an
		// error only reschedules.
		registerMethodHandler(REQUEST_CHECK_STATUS, TYPE_BACKGROUND, m_RefreshStatus, m_RefreshError);
	}

	protected MethodHandler m_RefreshStatus = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method) 
		{
			checkSuccess();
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
		// The loading spinner starts before the first check.
		m_LoadingView.startAnimation(m_LoadingAnimation);
		
		// The first check runs immediately; later ones are delayed by INTERVAL_CHECK_STATUS.
		m_Handler.sendEmptyMessage(MSG_CHECK_STATUS);
	}
	
	protected void getStatus()
	{
		m_TryCount++;
		if(m_TryCount >= MAX_TRY_COUNT)
			checkError();
		else
		{
			LogUtil.d("------- try count : " + m_TryCount);
			String ip = getDeviceIp(m_DeviceId);
			// Without an address nothing is sent; the next try follows as after a failure.
			if(TextUtils.isEmpty(ip)) {
				m_Handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, INTERVAL_CHECK_STATUS);
				return;
			}
			CheckAp check = new CheckAp(REQUEST_CHECK_STATUS, this, m_DeviceId, ip);
			check.setShowDefaultError(false);
			doNetworkMethod(check, null);
		}			
	}

	protected void checkError()
	{
		LogUtil.d("--------   on check error: ");
		// The launching intent goes back unchanged, so the caller can match the result to its
		// device.
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
	protected void checkSuccess()
	{
		LogUtil.d("--------   on check ok: ");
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
