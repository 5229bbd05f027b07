/*
 * Drives a password-reset form in two network steps: an SMS code request for the entered phone,
 * then a reset request carrying phone, new password and code. Success of the SMS request starts a
 * countdown on the send-code button, which handleMessage carries on by reposting a delayed message
 * to itself each second. Success of the reset stores the returned token and number in the
 * application object, opens DeviceInfoActivity and finishes with RESULT_OK. initVaris registers
 * both success handlers under the same request ids that the SendSms and Register calls later
 * carry, so it runs before initViews wires the buttons.
 */
package com.privaria.smarthome;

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

public class ResetActivity extends NetworkActivity {
	/**
	 * Request ids link each network call to the handler registered for it in initVaris.
	 */
	protected static final int REQUEST_REGISTER = 1;
	protected static final int REQUEST_SEND_CODE = 2;
	/**
	 * Message code for one countdown tick, with arg1 holding the seconds left.
	 */
	protected static final int MSG_TIME_DELAYED = 8;

	/**
	 * Posts the server's wait time as the first countdown tick. handleMessage then schedules each
	 * later tick itself.
	 */
	protected MethodHandler m_SendSuccess = new MethodHandler() {

		@Override
		public void handle(WebMethod method) {
			Message msg = new Message();
			msg.what = MSG_TIME_DELAYED;
			msg.arg1 = ((SendSms)method).getWaitSeconds();
			m_Handler.sendMessage(msg);
			
		}
	};
	
	/**
	 * Stores the new credentials first, then opens the device screen and returns RESULT_OK with
	 * the activity's own intent to whatever started this screen.
	 */
	protected MethodHandler m_RegisterSuccess = new MethodHandler(){

		@Override
		public void handle(WebMethod method) {
			Register reg = (Register) method;
			DoctorKonApplication application = (DoctorKonApplication) getApplication();
			application.setToken(reg.getToken());
			application.setNum(reg.getNumber());
			startActivity(new Intent(ResetActivity.this, DeviceInfoActivity.class));
			showToast(R.string.reset_success);
			setResult(RESULT_OK, getIntent());
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initVaris();
		initViews();
	}

	protected void initVaris() {
		registerMethodHandler(REQUEST_REGISTER, TYPE_PROGRESS, m_RegisterSuccess, null);
		registerMethodHandler(REQUEST_SEND_CODE, TYPE_PROGRESS, m_SendSuccess, null);
	}

	/**
	 * Fields are checked in the order code, phone, password, confirmation, and only the first
	 * failure is toasted. For example, with both code and phone empty only the code hint appears.
	 * The confirmation must equal the password exactly, with no trimming.
	 */
	protected boolean checkInput() {
		String account = ((EditText)findViewById(R.id.et_Phone)).getText().toString();
		String password = ((EditText)findViewById(R.id.et_Password)).getText().toString();
		String confirm = ((EditText)findViewById(R.id.et_ConfirmPassword)).getText().toString();
		String code = ((EditText)findViewById(R.id.et_Code)).getText().toString();
		if(TextUtils.isEmpty(code)) {
			showToast(R.string.register_hint_code);
			return false;
		}
		if(TextUtils.isEmpty(account)) {
			showToast(R.string.register_hint_phone);
			return false;
		}
		if(TextUtils.isEmpty(password)) {
			showToast(R.string.register_hint_password);
			return false;
		}
		if(TextUtils.isEmpty(confirm) || !confirm.equals(password)){
			showToast(R.string.register_error_confirm_password);
			return false;
		}
		return true;
	}
	protected void initViews() {
		// The screen reuses the register layout, and the title and action labels are replaced with
		// reset wording below.
		registerAnimation(findViewById(R.id.tv_Title), findViewById(R.id.img_Loading), (TextView) findViewById(R.id.tv_Loading));

		((TextView)findViewById(R.id.tv_Title)).setText(R.string.reset_title);
		((TextView)findViewById(R.id.tv_Register)).setText(R.string.reset_reset);

		findViewById(R.id.tv_SendCode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = ((EditText)findViewById(R.id.et_Phone)).getText().toString();
				// The phone is only checked for emptiness here, with no format check.
				if(TextUtils.isEmpty(phone)) {
					showToast(R.string.register_hint_phone);
				} else {
					SendSms send = new SendSms(REQUEST_SEND_CODE, ResetActivity.this, phone);
					doNetworkMethod(send, getString(R.string.register_sending));
				}
			}
		});

		findViewById(R.id.layout_Register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are read again after validation, and the confirmation is not sent.
				if(checkInput()) {
					String account = ((EditText)findViewById(R.id.et_Phone)).getText().toString();
					String password = ((EditText)findViewById(R.id.et_Password)).getText().toString();
					String code = ((EditText)findViewById(R.id.et_Code)).getText().toString();
					Register reg = new Register(REQUEST_REGISTER, ResetActivity.this, account, password, code);
					doNetworkMethod(reg, getString(R.string.register_registing));
				}
			}
		});
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_TIME_DELAYED:
				// While seconds remain, the button shows the count, is disabled and is scheduled
				// to show one second less after 1000 ms. At zero it gets back its label, blue
				// colour and click. A wait of 3 shows 3, 2, 1 and re-enables after about three
				// seconds, and a wait of 0 or less re-enables at once. The disabled button stops a
				// second request while counting.
				if(msg.arg1 > 0) {
					((TextView) findViewById(R.id.tv_SendCode)).setText(getString(R.string.register_code_avilid, msg.arg1));
					((TextView) findViewById(R.id.tv_SendCode)).setTextColor(Color.rgb(255, 255, 255));
					findViewById(R.id.tv_SendCode).setEnabled(false);
					Message m = new Message();
					m.what = MSG_TIME_DELAYED;
					m.arg1 = msg.arg1 - 1;
					m_Handler.sendMessageDelayed(m, 1000);
				} else {
					((TextView) findViewById(R.id.tv_SendCode)).setText(R.string.register_send_code);
					((TextView) findViewById(R.id.tv_SendCode)).setTextColor(Color.rgb(0, 167, 255));
					findViewById(R.id.tv_SendCode).setEnabled(true);
				}
				break;
		}
	}
}
