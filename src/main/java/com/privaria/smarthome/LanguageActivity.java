/*
 * Lets the user pick one of three display languages. onCreate inflates the layout before
 * initViews, because the first step there replays the saved language to place the check mark. Each
 * row tap passes its language id to setLanguage, which hands the id to Config and moves the single
 * visible mark. The back button only closes the screen.
 */
package com.privaria.smarthome;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

public class LanguageActivity extends NetworkActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {
	}
	
	protected void initViews() {
		// Shows the saved choice at start; this also writes the same value back through
		// Config.setLanguage.
		setLanguage(Config.getLanguage(this));
		findViewById(R.id.layout_English).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguage(Config.LANGUAGE_ENGLISH);
			}
		});
		findViewById(R.id.layout_TraditionalChinese).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguage(Config.LANGUAGE_TRADITIONAL_CHINESE);
			}
		});
		findViewById(R.id.layout_SimpleChinese).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguage(Config.LANGUAGE_SIMPLE_CHINESE);
			}
		});
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Stores the given language and shows its selection mark (1 English, 2 Traditional Chinese, 3 Simplified Chinese).
	 * @param languageId
	 */
	protected void setLanguage(int languageId) {
		Config.setLanguage(this, languageId);
		// All three marks are hidden first so that at most one stays visible after the switch.
		findViewById(R.id.img_EngSelect).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_TraSelect).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_SimSelect).setVisibility(View.INVISIBLE);
		// An id outside the three cases is still stored at the line above but leaves every mark
		// hidden.
		switch(languageId) {
		case Config.LANGUAGE_ENGLISH:
			findViewById(R.id.img_EngSelect).setVisibility(View.VISIBLE);
			break;
		case Config.LANGUAGE_TRADITIONAL_CHINESE:
			findViewById(R.id.img_TraSelect).setVisibility(View.VISIBLE);
			break;
		case Config.LANGUAGE_SIMPLE_CHINESE:
			findViewById(R.id.img_SimSelect).setVisibility(View.VISIBLE);
			break;
		}
	}
}
