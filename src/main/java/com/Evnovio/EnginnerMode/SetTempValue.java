/*
 * Edits three stored Config values: IP, device and device password. onCreate pre-fills each field
 * when its stored value is non-empty, Apply writes all three back and closes, and Back closes
 * without saving.
 */
package com.Evnovio.EnginnerMode;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privaria.smarthome.Config;
import com.privaria.smarthome.R;

public class SetTempValue extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_set_temp_value);
		
		// append adds to whatever text the field already holds from the layout rather than
		// replacing it.
		if(!TextUtils.isEmpty(Config.getIp(getApplicationContext())))
			((EditText)findViewById(R.id.et_ip)).append(Config.getIp(getApplicationContext()));
		
		if(!TextUtils.isEmpty(Config.getDevice(getApplicationContext())))
			((EditText)findViewById(R.id.et_Device)).append(Config.getDevice(getApplicationContext()));
		
		if(!TextUtils.isEmpty(Config.getDevicePwd(getApplicationContext())))
			((EditText)findViewById(R.id.et_pwd)).append(Config.getDevicePwd(getApplicationContext()));
		
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_Apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each value is saved exactly as typed, empty strings included, so clearing a
				// field and applying stores an empty value.
				Config.setIp(getApplicationContext(), ((EditText) findViewById(R.id.et_ip)).getText().toString());
				Config.setDevice(getApplicationContext(), ((EditText) findViewById(R.id.et_Device)).getText().toString());
				Config.setDevicePwd(getApplicationContext(), ((EditText) findViewById(R.id.et_pwd)).getText().toString());
				
				finish();
			}
		});
	}
}
