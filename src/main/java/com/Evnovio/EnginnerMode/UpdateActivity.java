/*
 * Sends a wired update. The user picks a file, and the form values plus the file's size are sent
 * as an UpdateWired request registered under number 2. Its success handler reads the form again
 * and starts a TcpMethod with the chosen path m_Dir, passing 1, the number whose handlers report
 * the final result by toast. Both steps go through doNetworkList, and each handler calls
 * stopNetworkList when its request ends.
 */
package com.Evnovio.EnginnerMode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.privaria.smarthome.Methods.UpdateWired;
import com.privaria.smarthome.NetworkActivity;
import com.privaria.smarthome.R;
import com.privaria.smarthome.Tools.Net.Tcp.TcpMethod;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.io.File;

public class UpdateActivity extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_update_wired);
		initVaris();
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	protected void initVaris() {
		registerMethodHandler(
				1,
				TYPE_PROGRESS,
				new MethodHandler() {

					@Override
					public void handle(WebMethod method) {
						stopNetworkList();
						showToast("升级成功");
					}
				}, new MethodHandler() {

					@Override
					public void handle(WebMethod method) {
						stopNetworkList();
						showToast("升级失败，Code = " + method.getErrorCode());

					}
				});
		registerMethodHandler(2, TYPE_PROGRESS, new MethodHandler() {

			@Override
			public void handle(WebMethod method) {
				String appversionString = ((EditText) findViewById(R.id.editText1))
						.getText().toString();
				String sdk = ((EditText) findViewById(R.id.editText2))
						.getText().toString();
				int version = Integer.valueOf(appversionString);
				// m_Dir was set in onActivityResult before the UpdateWired request that leads
				// here.
				TcpMethod requestMethod = TcpMethod.getInstance(version, 1,
						UpdateActivity.this, sdk, m_Dir);
				doNetworkList(requestMethod, "正在升级...");
			}
		}, new MethodHandler() {

			@Override
			public void handle(WebMethod method) {
				stopNetworkList();
			}
		});
	}

	/**
	 * Path of the chosen file from FileSelectorActivity; it stays null until a selection returns.
	 */
	String m_Dir = null;
	
	protected void initViews() {
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UpdateActivity.this,
								FileSelectorActivity.class);
						intent.putExtra(FileSelectorActivity.TAG_SELECTOR_TYPE, FileSelectorActivity.FILE_SELECTOR);
						// Request code 1 is matched in onActivityResult.
						startActivityForResult(intent, 1);
					}
				});
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		if (req == 1 && res == RESULT_OK && data != null) {
			m_Dir = data.getStringExtra(FileSelectorActivity.TAG_SELECTED_DIR);
			String appversionString = ((EditText) findViewById(R.id.editText1))
					.getText().toString();
			String sdk = ((EditText) findViewById(R.id.editText2))
					.getText().toString();
			String bootversionString = ((EditText) findViewById(R.id.editText4))
					.getText().toString();
			String boot = ((EditText) findViewById(R.id.editText5))
					.getText().toString();
			String ver = ((EditText) findViewById(R.id.editText3)).getText().toString();
			int version;
			int verValue;
			try {
				// Both numbers must parse before anything is sent; the other fields are passed as
				// text.
				version = Integer.valueOf(appversionString);
				verValue = Integer.valueOf(ver);
			} catch (NumberFormatException e) {
				showToast("版本号无效");
				return;
			}
			File f = new File(m_Dir);
			int fsize = 0;
			// A missing file sends size 0, and the long length is cast to int.
			if (f.exists()) {
				fsize = (int) f.length();
			}
			UpdateWired requestMethod = new UpdateWired(2, UpdateActivity.this, bootversionString, boot, version, fsize, verValue, sdk, 0, 0);
			doNetworkList(requestMethod, "正在升级...");
		}
		super.onActivityResult(req, res, data);
	}
}
