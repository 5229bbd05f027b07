/*
 * Shows a sign-up form that requests an SMS code and then registers the phone number with a
 * password and that code, using two progress-dialog requests from NetworkActivity. A successful
 * code request starts a once-a-second countdown that keeps the send button disabled until another
 * code may be requested. A successful registration stores the returned token and number in the
 * application, opens DeviceInfoActivity and finishes with RESULT_OK. Errors get only the base
 * class's default toasts, since no error handlers are registered.
 */
package com.privaria.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.smarthome.Net.Http.Methods.Register;
import com.privaria.smarthome.Net.Http.Methods.SendSms;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class RegisterActivity extends NetworkActivity {
	
	/**
	 * Request ids used as keys in the base class's handler maps.
	 */
	protected static final int REQUEST_REGISTER = 1;
	protected static final int REQUEST_SEND_CODE = 2;
	protected static final int MSG_TIME_DELAYED = MSG_BASE_MAX + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initVaris();
		initViews();
	}
	/**
	 * Must run after super.onCreate, which creates the maps that registerMethodHandler fills.
	 */
	protected void initVaris()
	{
		registerMethodHandler(REQUEST_REGISTER, TYPE_PROGRESS, m_RegisterSuccess, null);
		registerMethodHandler(REQUEST_SEND_CODE, TYPE_PROGRESS, m_SendSuccess, null);
	}
	/**
	 * Checks run in order and stop at the first failure, so an empty code is reported even when
	 * the phone is empty too; the confirmation must equal the password exactly.
	 */
	protected boolean checkInput()
	{
		String phone = ((EditText)findViewById(R.id.et_Phone)).getText().toString();
		String password = ((EditText)findViewById(R.id.et_Password)).getText().toString();
		String confirm = ((EditText)findViewById(R.id.et_ConfirmPassword)).getText().toString();
		String code = ((EditText)findViewById(R.id.et_Code)).getText().toString();

		if (TextUtils.isEmpty(code))
		{
			showToast(R.string.register_hint_code);
			return false;
		}
		
		if (TextUtils.isEmpty(phone))
		{
			showToast(R.string.register_hint_phone);
			return false;
		}
		if (TextUtils.isEmpty(password))
		{
			showToast(R.string.register_hint_password);
			return false;
		}
		if (TextUtils.isEmpty(confirm) || !confirm.equals(password))
		{
			showToast(R.string.register_error_confirm_password);
			return false;
		}

		return true;
	}
	
	protected void initViews()
	{
		// Both requests here are TYPE_PROGRESS, so these animation views are never swapped for
		// them.
		registerAnimation(findViewById(R.id.tv_Title),findViewById(R.id.img_Loading),(TextView)findViewById(R.id.tv_Loading));
		findViewById(R.id.tv_SendCode).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String phone = ((EditText)findViewById(R.id.et_Phone)).getText().toString();
				
				if (TextUtils.isEmpty(phone))
				{
					showToast(R.string.register_hint_phone);
					return;
				}
				
				SendSms send = new SendSms(REQUEST_SEND_CODE,RegisterActivity.this, phone);
				// Only an empty phone number is rejected before the code request is sent.
				doNetworkMethod(send, getString(R.string.register_sending));
			}});
		findViewById(R.id.layout_Register).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkInput())
				{
					String phone = ((EditText)findViewById(R.id.et_Phone)).getText().toString();
					String password = ((EditText)findViewById(R.id.et_Password)).getText().toString();
					String code = ((EditText)findViewById(R.id.et_Code)).getText().toString();
					
					Register register = new Register(REQUEST_REGISTER,RegisterActivity.this, phone, password, code);
					doNetworkMethod(register, getString(R.string.register_registing));
				}
			}});
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	
	protected MethodHandler m_SendSuccess = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method) {
			Message msg = new Message();
			msg.what = MSG_TIME_DELAYED;
			// The cast holds because only SendSms is started under REQUEST_SEND_CODE; the first
			// countdown tick goes through m_Handler.
			msg.arg1 = ((SendSms)method).getWaitSeconds();
			m_Handler.sendMessage(msg);
		}
	};

	protected MethodHandler m_RegisterSuccess = new MethodHandler()
	{
		@Override
		public void handle(WebMethod method) {
			DoctorKonApplication app = (DoctorKonApplication)getApplication();
			// Both casts rely on only Register being started under REQUEST_REGISTER.
			app.setToken(((Register)method).getToken());
			app.setNum(((Register)method).getNumber());
			
			startActivity(new Intent(RegisterActivity.this,DeviceInfoActivity.class));	
			
			showToast(R.string.register_success);
			// Sets the result before finishing so the calling activity receives RESULT_OK.
			setResult(Activity.RESULT_OK,getIntent());
			finish();
			
		}
	};

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what)
		{
		case MSG_TIME_DELAYED:
		{
			// count down until a new code may be requested
			if (msg.arg1 > 0)
			{
				((TextView)findViewById(R.id.tv_SendCode)).setText(getString(R.string.register_code_avilid, msg.arg1));
				((TextView)findViewById(R.id.tv_SendCode)).setTextColor(Color.rgb(255, 255, 255));
				findViewById(R.id.tv_SendCode).setEnabled(false);
				// Each tick posts the next one 1000 ms later with one second less; for a wait of 3
				// the label shows 3, 2, 1, and then 0 re-enables the button. After onDestroy the
				// base handler drops these ticks, which ends the chain.
				Message timeMsg = new Message();
				timeMsg.what = MSG_TIME_DELAYED;
				timeMsg.arg1 = msg.arg1 - 1;
				m_Handler.sendMessageDelayed(timeMsg, 1000);
			}
			else
			{
				((TextView)findViewById(R.id.tv_SendCode)).setText(R.string.register_send_code);
				((TextView)findViewById(R.id.tv_SendCode)).setTextColor(Color.rgb(0, 167, 255));
				findViewById(R.id.tv_SendCode).setEnabled(true);
			}
			break;
		}
		}
	}

}
