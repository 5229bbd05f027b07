/*
 * Collects a phone number, typed or picked from contacts, and opens AddRemoteUserActivity for it.
 * The new user is seeded with any device grants an existing entry with that number already holds,
 * so the next screen's diff queues only real changes.
 */
package com.privaria.smarthome;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privaria.smarthome.Structs.UserGrants;

import java.util.List;

public class AddUserActivity extends NetworkActivity {
	protected List<UserGrants> m_UserGrants = null;
	protected static final int REQUEST_PICK_CONTACTS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_add_user);
		initVaris();
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	protected void initVaris() {
		// May be null when the caller passes no list; the OK handler then copies nothing.
		m_UserGrants = getIntent().getParcelableArrayListExtra("user_grants");
	}

	protected void initViews() {
		// This button opens the contact picker limited to phone numbers; the chosen number arrives
		// in onActivityResult.
		findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				intent.setType("vnd.android.cursor.dir/phone_v2");
				startActivityForResult(intent, REQUEST_PICK_CONTACTS);
			}
		});

		findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = ((EditText) findViewById(R.id.et_Content)).getText().toString();
				// Starts with no grants. If several stored entries share the number, their devices
				// are merged, and an empty number skips the copy.
				UserGrants user = new UserGrants("", phone);
				if (m_UserGrants != null && !TextUtils.isEmpty(phone)) {
					for (UserGrants ug : m_UserGrants) {
						if (phone.equals(ug.getNumber())) { // /< find user grants,
																// copy it
							List<String> devices = ug.getDevices();
							if (devices != null) {
								for (String deviceId : devices) {
									user.grant(deviceId);
								}
							}
						}
					}
				}
				// The seeded user travels under the same "user_grants" key that
				// AddRemoteUserActivity reads.
				startActivity(new Intent(AddUserActivity.this, AddRemoteUserActivity.class).putExtra("user_grants", user)
						.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
					
				// Closed so that going back from the next screen does not return here; the caller's
				// result comes when the next screen closes (FLAG_ACTIVITY_FORWARD_RESULT).
				AddUserActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_CONTACTS && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// Only the first row of the picked entry is read, and its number replaces the
				// field's text.
				Cursor cursor = getContentResolver().query(uri,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					String number = cursor.getString(0);
					cursor.close();
					((EditText)findViewById(R.id.et_Content)).setText(""); // clear the previous content
					((EditText)findViewById(R.id.et_Content)).append(number);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
