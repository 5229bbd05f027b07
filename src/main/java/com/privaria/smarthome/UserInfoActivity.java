/*
 * Settings hub for the user. onCreate reads whether a device is bound, builds one UpdateChecker,
 * and then wires each row to open its own screen. Only the update and logout rows do more: update
 * runs the same UpdateChecker on every click, and logout opens the login screen and ends this one
 * with RESULT_OK.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.privaria.smarthome.MethodHandler.UpdateChecker;

/**
 * The user's own page: phone number and the rows to messages, remote users, remote apply,
 * language, modes, the manual update check, sharing and logout. RESULT_OK (logout) closes the
 * device list; any other result lets it recount the unread messages.
 */
public class UserInfoActivity extends NetworkActivity {

	protected static final int REQUEST_CHECK_UPDATE = 1;
	
	/**
	 * Taken from the intent; it decides whether the remote-user row is shown.
	 */
	protected boolean m_HasBind = false;
	/**
	 * Built once, so repeated clicks reuse the same checker.
	 */
	protected UpdateChecker m_UpdateChecker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initVaris();
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {
		
	}

	protected void initVaris() {
		m_HasBind = getIntent().getBooleanExtra(Config.EXTRA_HAS_BIND, false);
		// type 1: user-triggered check, a dialog also when there is no update
		m_UpdateChecker = new UpdateChecker(REQUEST_CHECK_UPDATE, this, TYPE_PROGRESS);
	}

	protected void initViews() {
		// The phone number kept by the application; null shows as empty text.
		String num = ((DoctorKonApplication)getApplication()).getNum();
		((TextView)findViewById(R.id.tv_Phone)).setText(num == null ? "" : num);
		
		// remote users can only be managed for a bound device
		findViewById(R.id.layout_RemoteUser).setVisibility(m_HasBind ? View.VISIBLE : View.GONE);
		
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.layout_Message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this, MessageActivity.class));
			}
		});
		findViewById(R.id.layout_RemoteUser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reachable only when m_HasBind is true, because the row is hidden otherwise.
				startActivity(new Intent(UserInfoActivity.this, RemoteUserActivity.class));
			}
		});
		findViewById(R.id.layout_RemoteApply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this, RemoteApplyActivity.class));
			}
		});
		findViewById(R.id.layout_Language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this, LanguageActivity.class));
			}
		});
		findViewById(R.id.layout_Mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this, ModeSelectActivity.class));
			}
		});
		findViewById(R.id.layout_Update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new check of TYPE_PROGRESS, as chosen in initVaris().
				m_UpdateChecker.start();
			}
		});
		findViewById(R.id.layout_Share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.show(UserInfoActivity.this);
			}
		});
		findViewById(R.id.layout_Logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no auto login with the saved name and password after a logout
				startActivity(new Intent(UserInfoActivity.this, LoginActivity.class)
						.putExtra(LoginActivity.TAG_START_FROM_LOGOUT, true));
				// RESULT_OK tells the caller to close as well, so pressing back does not return to
				// the logged-out list.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
