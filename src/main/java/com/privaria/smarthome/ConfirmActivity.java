/*
 * Shows a yes or no prompt whose title can come from the EXTRA_CONTENT extra. Cancel finishes
 * without setting a result, so the caller gets RESULT_CANCELED. Ok returns RESULT_OK with the
 * launching Intent, so the caller gets back every extra it sent.
 */
package com.privaria.smarthome;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ConfirmActivity extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);
		initVaris();
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	protected void initVaris() {

	}

	protected void initViews() {
		
		String content = getIntent().getStringExtra(Config.EXTRA_CONTENT);
		// The title is only replaced when the extra is non-empty, so otherwise the layout's own
		// text stays.
		if(!TextUtils.isEmpty(content)){
			((TextView)findViewById(R.id.tv_Title)).setText(content);
		}
		
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}
}
