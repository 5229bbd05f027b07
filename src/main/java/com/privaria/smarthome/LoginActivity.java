/*
 * Collects a user name and password and runs a Login web method through doNetworkMethod. On
 * success it stores the token and user name in the application object, optionally remembers the
 * password, and opens DeviceInfoActivity. initVaris registers the success and error handlers under
 * REQUEST_LOGIN before initViews can queue an automatic login. Login carries that same id so its
 * result reaches m_LoginSuccess or m_LoginError. The register and reset screens close this one
 * when they return RESULT_OK.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.smarthome.Net.Http.Methods.Login;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class LoginActivity extends NetworkActivity{

	/**
	 * Used by both the register and reset screens, so RESULT_OK from either one finishes this
	 * activity.
	 */
	protected static final int REQUEST_REGISTER = 255; 
	protected static final int MSG_LOGIN = 8;
	/**
	 * Intent extra; when it is true, the automatic login in initViews is skipped.
	 */
	public static final String TAG_START_FROM_LOGOUT = "start_from_logout";
	/**
	 * Passed both to registerMethodHandler and to each Login, so the result is routed to the
	 * handlers registered here.
	 */
	protected static final int REQUEST_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initVaris();
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {
		switch(msg.what) {
		case MSG_LOGIN:
			login();
			break;
		}
	}

	protected void initVaris() {
		registerMethodHandler(REQUEST_LOGIN, TYPE_ANIMATION, m_LoginSuccess, 
				m_LoginError);
	}
	
	protected void initViews() {
		// Starts in pan mode; the delayed runnable at the end of initViews switches to resize mode
		// 500 ms later.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		registerAnimation(findViewById(R.id.tv_Title),findViewById(R.id.img_Loading),
				(TextView)findViewById(R.id.tv_Loading));
		String userName = Config.getUserName(this);
		if (!TextUtils.isEmpty(userName)) {
			((EditText)findViewById(R.id.et_UserName)).append(userName);
		}
		// This flag both restores the saved password here and triggers the automatic login below.
		if (Config.getSaveUserName(this)) {
			String savedPwd = Config.getPassword(this);
			if (!TextUtils.isEmpty(savedPwd)) {
				((EditText)findViewById(R.id.et_Password)).append(savedPwd);
			}
			((CheckBox)findViewById(R.id.cb_Remember)).setChecked(true);
		}
		((CheckBox)findViewById(R.id.cb_Remember)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Unchecking clears the flag at once, but checking does not set it; that happens
				// only after a successful login.
				if(!isChecked) {
					Config.setSaveUserName(getApplicationContext(), isChecked);
				}
			}
		});
		findViewById(R.id.btn_Login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btn_Register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
			}
		});
		findViewById(R.id.tv_Forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, ResetActivity.class), REQUEST_REGISTER);
			}
		});
		((EditText)findViewById(R.id.et_Password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					login();
				}
				// Returning false lets the keyboard's default handling of the action still run.
				return false;
			}
		});
		// auto login with saved credentials, unless the user just logged out
		if(Config.getSaveUserName(getApplicationContext())
				&& !getIntent().getBooleanExtra(TAG_START_FROM_LOGOUT, false)) {
			// While this message is queued, login() returns without acting, so taps on the login
			// button in the first 500 ms are ignored. The message is dequeued before handleMessage
			// calls login(), so the automatic login then proceeds.
			m_Handler.sendEmptyMessageDelayed(MSG_LOGIN, 500);
		}
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 500);
	}


	protected void login() {
		// Skips the request while the delayed automatic login is still pending, which avoids
		// sending two requests.
		if(!m_Handler.hasMessages(MSG_LOGIN)) {
			String userName = ((EditText)findViewById(R.id.et_UserName)).getText().toString();
			if(TextUtils.isEmpty(userName)) {
				findViewById(R.id.et_UserName).requestFocus();
			}else{
				String password = ((EditText)findViewById(R.id.et_Password)).getText().toString();
				if(TextUtils.isEmpty(password)) {
					findViewById(R.id.et_Password).requestFocus();
				}else{
					// Only the password is trimmed; the user name is sent exactly as typed.
					Login login = new Login(REQUEST_LOGIN, this, userName, password.trim());
					doNetworkMethod(login, getString(R.string.login_loading));
				}
			}
		}
	}
	
	protected MethodHandler m_LoginSuccess = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			// The remember flag and password are saved only after the server accepts the login.
			// The saved password is the untrimmed field text.
			if(((CheckBox)findViewById(R.id.cb_Remember)).isChecked()) {
				String password = ((EditText)findViewById(R.id.et_Password)).getText().toString();
				Config.setSaveUserName(getApplicationContext(), true);
				Config.setPassword(getApplicationContext(), password);
			}else{
				Config.setSaveUserName(getApplicationContext(), false);
			}

			String userName = ((EditText)findViewById(R.id.et_UserName)).getText().toString();
			// The token and user name are kept on the application object for use by later screens.
			DoctorKonApplication app = (DoctorKonApplication)getApplication();
			app.setToken(((Login)method).getToken());
			app.setNum(userName);
			Config.setUserName(getApplicationContext(), userName);
			startActivity(new Intent(LoginActivity.this, DeviceInfoActivity.class));
			// Finishing removes the login screen, so going back from the device screen does not
			// return here.
			finish();
		}
	};
	
	/**
	 * On failure only the password field is cleared; the user name stays for the next attempt.
	 */
	protected MethodHandler m_LoginError = new MethodHandler() {
		@Override
		public void handle(WebMethod method) {
			((EditText)findViewById(R.id.et_Password)).setText("");
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and results are passed to super unchanged.
		if(requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
