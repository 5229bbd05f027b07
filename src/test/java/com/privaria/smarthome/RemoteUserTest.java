/*
 * Tests the owner's remote-user screens and the other account's request screen, checking both the
 * on-screen ticks and s_World's per-device grant maps (phone number to nickname). storedDevices
 * first puts two named devices into the phone's database. remoteUsers and addUser each return only
 * after their screen has finished loading. A started screen is opened from next(...) and its
 * outcome handed back with result(...), so the Intent that started it must be kept until then.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Structs.DeviceSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs I2-I5 (remote users: list, add, edit, revoke), I6 (asking for remote control) and the grant diff of AddRemoteUser. */
public class RemoteUserTest extends UserSteps {

	/** The phone's contacts: every picked entry has the other account's number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query, whatever its URI, gets a single row holding OTHER, so any picked contact
		 * yields that number; the write methods change nothing.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] {OTHER});
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static Map<String, String> grants(String id) {
		// This is the live map in s_World, so tests can seed grants with put before sign-in and
		// see the app's changes afterwards.
		return s_World.device(id).grants;
	}

	/** Devices as the device list or a LAN sync stores them on the phone. */
	private static void storedDevices() {
		DeviceHelper helper = DeviceHelper.newInstance(RuntimeEnvironment.getApplication());
		helper.insert(new DeviceSettings("DEV000000001", "Living room"), false);
		helper.insert(new DeviceSettings("DEV000000002", "Bedroom"), false);
	}

	private static RemoteUserActivity remoteUsers() {
		UserInfoActivity info = userInfo();
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_RemoteUser).getVisibility());
		RemoteUserActivity remote = go(info, R.id.layout_RemoteUser, RemoteUserActivity.class);
		// Waiting on m_UserGrants as well as the flag makes sure the user list has arrived before
		// rows are read.
		waitFor(() -> !remote.m_NetworkAccessing && remote.m_UserGrants != null);
		return remote;
	}

	/** Drags a finger across the row from x 300 to toX; the same x is a tap. */
	private static void swipe(View row, float toX) {
		// All three events share time 0 and y 20, and only x moves. A toX of 300 is a tap; 150 is
		// a 150-pixel drag to the left that uncovers the row's delete button.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	private static boolean ticked(Activity activity, String name) {
		// Relies on the label and its img_Select tick sharing a parent. VISIBLE means ticked; any
		// other visibility means not.
		return ((View) withText(activity, name).getParent()).findViewById(R.id.img_Select).getVisibility() == View.VISIBLE;
	}

	/** btn_Add → AddUserActivity with the number typed or picked → AddRemoteUserActivity with its master devices loaded. */
	private static AddRemoteUserActivity addUser(RemoteUserActivity remote, Intent[] request, boolean pick) {
		click(remote, R.id.btn_Add);
		// The request goes back through the one-element array, because the caller later needs it
		// to hand AddRemoteUserActivity's result to RemoteUserActivity.
		request[0] = next(remote);
		AddUserActivity add = open(AddUserActivity.class, request[0]);
		if (pick) {
			// Registering Contacts under the contacts authority lets the picked data URI below
			// resolve to OTHER. On AddUserActivity, btn_Cancel is what starts the picker.
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
			click(add, R.id.btn_Cancel);
			Intent contacts = next(add);
			assertEquals(Intent.ACTION_PICK + " " + ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, contacts.getAction() + " " + contacts.getType());
			shadowOf(add).receiveResult(contacts, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
		} else {
			type(add, R.id.et_Content, OTHER);
		}
		click(add, R.id.btn_Ok);
		assertTrue(add.isFinishing());
		Intent toAddRemote = next(add);
		// the result goes to RemoteUserActivity when AddRemoteUserActivity closes
		assertTrue((toAddRemote.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		AddRemoteUserActivity addRemote = open(AddRemoteUserActivity.class, toAddRemote);
		// m_Permissions turning non-null marks the master devices as loaded; ticks read before
		// that would find no rows.
		waitFor(() -> !addRemote.m_NetworkAccessing && addRemote.m_Permissions != null);
		return addRemote;
	}

	@Test
	public void ownerAddsRemoteUserForOneDevice() {
		storedDevices();
		signIn(OWNER);
		RemoteUserActivity remote = remoteUsers();
		Intent[] request = new Intent[1];
		AddRemoteUserActivity addRemote = addUser(remote, request, true);
		// Every device starts ticked for a new user, so unticking Bedroom leaves a grant on Living
		// room only.
		assertTrue(ticked(addRemote, "Living room") && ticked(addRemote, "Bedroom"));
		clickText(addRemote, "Bedroom");
		assertFalse(ticked(addRemote, "Bedroom"));
		click(addRemote, R.id.btn_Save);
		// Saving without a nickname is refused with a toast and the screen stays open, which is
		// why save is clicked twice.
		assertEquals(addRemote.getString(R.string.add_remote_input_nickname), toast());
		type(addRemote, R.id.et_Name, "Neighbour");
		click(addRemote, R.id.btn_Save);
		waitFor(addRemote::isFinishing);
		assertEquals("Neighbour", grants("DEV000000001").get(OTHER));
		assertTrue(grants("DEV000000002").isEmpty());
		result(remote, request[0], addRemote);
		waitFor(() -> texts(remote, R.id.tv_Number).contains(OTHER));
		assertEquals("[Neighbour]", texts(remote.findViewById(R.id.layout_users), R.id.tv_Title).toString());
		click(remote, R.id.btn_Mode);
		click(remote, R.id.tv_GrantDevices);
		assertEquals(View.GONE, remote.findViewById(R.id.layout_grant_user).getVisibility());
		// Bedroom got no grant, so Living room is the only device in the device view.
		assertEquals("[Living room]", texts(remote.findViewById(R.id.layout_devices), R.id.tv_Title).toString());
	}

	@Test
	public void editingGrantsTicksAndUnticks() {
		storedDevices();
		grants("DEV000000001").put(OTHER, "Neighbour");
		signIn(OWNER);
		RemoteUserActivity remote = remoteUsers();
		// A tap, not a swipe: it opens EditRemoteUserActivity for the only user row.
		swipe(((ViewGroup) remote.findViewById(R.id.layout_users)).getChildAt(0), 300);
		Intent request = next(remote);
		EditRemoteUserActivity user = open(EditRemoteUserActivity.class, request);
		waitFor(() -> !user.m_NetworkAccessing && user.m_Permissions != null);
		assertTrue(ticked(user, "Living room"));
		clickText(user, "Bedroom");
		// Each tick takes effect through the server at once, without a save. The Bedroom grant
		// reuses the nickname of the existing grant.
		waitFor(() -> ticked(user, "Bedroom"));
		assertEquals("Neighbour", grants("DEV000000002").get(OTHER));
		clickText(user, "Living room");
		waitFor(() -> !ticked(user, "Living room"));
		assertFalse(grants("DEV000000001").containsKey(OTHER));
		click(user, R.id.btn_Back);
		result(remote, request, user);
		// After back, RemoteUserActivity reloads with one device grant left, Bedroom.
		waitFor(() -> !remote.m_NetworkAccessing && remote.m_DeviceGrants.size() == 1);
		click(remote, R.id.btn_Mode);
		click(remote, R.id.tv_GrantDevices);
		clickText(remote, "Bedroom");
		EditRemoteDeviceActivity device = opened(remote, EditRemoteDeviceActivity.class);
		// Unticking and reticking on the device screen removes the grant, then restores it with
		// the same nickname "Neighbour".
		clickText(device, "Neighbour");
		waitFor(() -> !ticked(device, "Neighbour"));
		assertTrue(grants("DEV000000002").isEmpty());
		clickText(device, "Neighbour");
		waitFor(() -> ticked(device, "Neighbour"));
		assertEquals("Neighbour", grants("DEV000000002").get(OTHER));
	}

	@Test
	public void revokingUserRevokesEveryDevice() {
		grants("DEV000000001").put(OTHER, "Neighbour");
		grants("DEV000000002").put(OTHER, "Neighbour");
		signIn(OWNER);
		RemoteUserActivity remote = remoteUsers();
		View row = ((ViewGroup) remote.findViewById(R.id.layout_users)).getChildAt(0);
		swipe(row, 150);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_Delete).getVisibility());
		click(remote, R.id.tv_Delete);
		waitFor(() -> !remote.m_NetworkAccessing && texts(remote, R.id.tv_Number).isEmpty());
		// Deleting the user clears the grant on every device, not only one.
		assertTrue(grants("DEV000000001").isEmpty() && grants("DEV000000002").isEmpty());
		RemoteUserActivity again = remoteUsers();
		assertEquals(0, again.m_UserGrants.size());
	}

	@Test
	public void otherAsksOwnerForRemoteControl() throws Exception {
		storedDevices();
		grants("DEV000000001").put(OTHER, "Neighbour");
		signIn(OTHER);
		RemoteApplyActivity apply = go(userInfo(), R.id.layout_RemoteApply, RemoteApplyActivity.class);
		waitFor(() -> !apply.m_NetworkAccessing && apply.m_Permissions != null);
		// Living room is already granted to OTHER, so it shows ticked. Tapping the unticked
		// Bedroom starts the screen for the request text.
		assertTrue(ticked(apply, "Living room"));
		assertFalse(ticked(apply, "Bedroom"));
		clickText(apply, "Bedroom");
		Intent request = next(apply);
		ContentInputActivity input = open(ContentInputActivity.class, request);
		type(input, R.id.et_Content, "May I?");
		click(input, R.id.btn_Ok);
		result(apply, request, input);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_Ok) != null);
		// The request lands as the owner's first message, with the same fields MessagesTest seeds.
		JSONObject message = s_World.messages.get(OWNER).get(0);
		assertEquals("grant DEV000000002 " + OTHER + " May I?", message.getString("type") + " " + message.getString("weird_id")
				+ " " + message.getString("mobile_number") + " " + message.getString("alias_message"));
	}

	@Test
	public void addingKnownUserSendsOnlyTheChangedDevices() {
		grants("DEV000000001").put(OTHER, "Neighbour");
		grants("DEV000000002").put(OTHER, "Neighbour");
		signIn(OWNER);
		RemoteUserActivity remote = remoteUsers();
		AddRemoteUserActivity addRemote = addUser(remote, new Intent[1], false);
		clickText(addRemote, "Living room");
		type(addRemote, R.id.et_Name, "Friend");
		// Counts the requests already made, so only those caused by this save are compared.
		int sent = s_World.requests.size();
		click(addRemote, R.id.btn_Save);
		waitFor(addRemote::isFinishing);
		List<String> requests = new ArrayList<>(s_World.requests.subList(sent, s_World.requests.size()));
		// Only Living room changed, so a single revoke_remote goes out. Bedroom is not re-sent
		// despite the new nickname, and keeps "Neighbour".
		assertEquals("[revoke_remote]", requests.toString());
		assertFalse(grants("DEV000000001").containsKey(OTHER));
		assertEquals("Neighbour", grants("DEV000000002").get(OTHER));
	}
}
