/*
 * Asks the user for text. The EXTRA_CONTENT extra of the launching Intent becomes the title. Ok
 * returns RESULT_OK with the original Intent and puts the EditText contents in it under the same
 * key. Cancel finishes without a result.
 */
package com.privaria.smarthome;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ContentInputActivity extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_input);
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
		((TextView) findViewById(R.id.tv_Title)).setText(content);

		findViewById(R.id.btn_Cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});

		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String content = ((EditText) findViewById(R.id.et_Content))
						.getText().toString();
				// putExtra overwrites the incoming title under EXTRA_CONTENT with the typed text,
				// so the caller reads the input there, which may be an empty string.
				setResult(RESULT_OK,
						getIntent().putExtra(Config.EXTRA_CONTENT, content));
				finish();
			}
		});
	}

}
