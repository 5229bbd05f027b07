/*
 * Asks the user for a device password and verifies it with a CheckPassword request sent to the
 * device's local IP. When the password is correct the screen closes with RESULT_OK, carrying
 * device_id and the password in a fresh intent. A wrong password or a failed check shows a toast
 * and keeps the screen open for another attempt.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privaria.smarthome.Methods.CheckPassword;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class CheckPasswordActivity extends NetworkActivity 
{
	protected static final int REQUEST_CHECK_PASSWORD = 1;
	
	protected String m_DeviceId = null;
	/**
	 * Captured when OK is pressed and returned to the caller only if the device accepts it.
	 */
	protected String m_Password = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_password);
		initVaris();
		initViews();
	}
	
	protected void initVaris()
	{
		m_DeviceId = getIntent().getStringExtra("device_id");		
	}
	
	protected MethodHandler m_Success = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method)
		{
			CheckPassword check = (CheckPassword)method;
			if(check.isPasswordCorrect())
			{
				// A new intent rather than the launching one, so the result carries just these two
				// extras.
				setResult(RESULT_OK, new Intent()
						.putExtra("device_id", m_DeviceId)
						.putExtra("password", m_Password));
				finish();
			}
			else
			{
				showToast(R.string.check_password_error_password);
			}
		}		
	};
	
	protected MethodHandler m_Error = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method) 
		{
			showToast(R.string.check_password_error_checking);
		}		
	};
	
	protected void initViews()
	{
		// Registered before the buttons are wired, so no request can start without its handlers.
		registerMethodHandler(REQUEST_CHECK_PASSWORD, TYPE_PROGRESS, m_Success, m_Error);
		
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String ip = getDeviceIp(m_DeviceId);
				// Without a known IP, pressing OK does nothing and shows no message.
				if(!TextUtils.isEmpty(ip))
				{
					// The text is sent as typed, empty or not.
					m_Password = ((EditText)findViewById(R.id.et_Content)).getText().toString();
					CheckPassword check = new CheckPassword(REQUEST_CHECK_PASSWORD,
							CheckPasswordActivity.this,m_DeviceId,m_Password,ip);
					doNetworkMethod(check,getString(R.string.check_password_checking));
				}
			}
		});
	}
	
	/**
	 * This screen posts no messages, so there is nothing to handle.
	 */
	@Override
	protected void handleMessage(Message msg) 
	{
		
	}
}
