/*
 * Shows a remote access request and lets the user answer it: the requester's phone, the device
 * alias and the message, all read from the launching intent's extras. OK returns the launching
 * intent to the caller with RESULT_OK and its content extra replaced by the typed reply. Cancel
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.privaria.smarthome;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class RemoteGrantActivity extends NetworkActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_grant);
		
		initVaris();
		initViews();
	}
	
	protected void initVaris()
	{
		
	}
	
	protected void initViews()
	{
		String content, phone, alias;
		// Any of these extras may be absent; string concatenation below then shows the word null
		// after the label.
		content = getIntent().getStringExtra("content");
		phone = getIntent().getStringExtra("mobile_number");
		alias = getIntent().getStringExtra("alias");
		((TextView)findViewById(R.id.tv_Phone)).setText(getString(R.string.remote_user_phone) + phone);
		((TextView)findViewById(R.id.tv_Device)).setText(getString(R.string.remote_user_device) + alias);
		((TextView)findViewById(R.id.tv_Msg)).setText(getString(R.string.remote_user_message) + content);
		
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = ((EditText)findViewById(R.id.et_Content)).getText().toString();
				setResult(RESULT_OK, getIntent().putExtra("content", content));
				finish();
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		
	}
}
