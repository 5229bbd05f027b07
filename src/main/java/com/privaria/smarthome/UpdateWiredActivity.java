/*
 * Shows the alias, name, version and time taken from the launching intent's extras in one text,
 * and returns the user's choice. On RESULT_OK the caller receives its own intent back, extras
 * included.
 */
package com.privaria.smarthome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Confirms a firmware update offered by an "upgrade" message. OK returns RESULT_OK with the
 * launching intent; Cancel sets no result.
 */
public class UpdateWiredActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_wired);
		initViews();
	}

	protected String valueOf(String extra) {
		String value = getIntent().getStringExtra(extra);
		// A missing extra shows as empty text rather than "null".
		return value == null ? "" : value;
	}

	protected void initViews() {
		((TextView)findViewById(R.id.tv_Content)).setText(getString(R.string.update_wired_content,
				valueOf(Config.EXTRA_ALIAS), valueOf(Config.EXTRA_NAME),
				valueOf(Config.EXTRA_VERSION), valueOf(Config.EXTRA_TIME)));
		
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent that started this screen is returned unchanged, so the caller gets
				// back the extras it sent.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}
}
