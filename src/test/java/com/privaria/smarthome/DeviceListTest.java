/*
 * Exercises the device list that follows login, against the test world: rows built from the
 * status-list reply, the repeating poll, power toggles over Wi-Fi or through the cloud, the
 * device-password prompt, bind and unbind, delete, grant requests, the unread badge and the update
 * alert. home is the way into the list: it signs in on an SSID and waits until the first
 * status-list reply has filled the rows, so row lookups see data. stored seeds the controller and
 * password that a row's power button needs. Tests find dialogs by a view id they contain, because
 * several can be on screen at once.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs B1-B7: the device list, the home screen after login. */
public class DeviceListTest extends AppTest {

	private static final String LIVING = "DEV000000001";
	/**
	 * OFFICE belongs to another account and appears only once a grant or stored settings put it in
	 * the list, as the row counts show.
	 */
	private static final String OFFICE = "DEV000000003";

	/** Opens the list as the first seed account on the given Wi-Fi, once the statuses are shown. */
	private DeviceInfoActivity home(String ssid) {
		loggedInOnWifi("13800000000", ssid);
		Config.setFirstUse(RuntimeEnvironment.getApplication(), false);
		DeviceInfoActivity activity = open(DeviceInfoActivity.class, new Intent());
		// The test waits for both the request and a drawn row, so the reply has been applied and
		// not merely sent.
		waitFor(() -> s_World.requests.contains("weird_status_list") && rows(activity).getChildCount() > 0);
		return activity;
	}

	/** A controller and the device password stored, as matching and setting up the device leave them. */
	private static void stored(String deviceId, String password) {
		// Without this a row has no controller and shows the match icon, as Bedroom does.
		ControllerHelper.newInstance(RuntimeEnvironment.getApplication()).insert(new ControllerInfo(0, 1001, deviceId, "", "", "", ""), false);
		DeviceHelper.newInstance(RuntimeEnvironment.getApplication()).insert(new DeviceSettings(deviceId, "", null, null, password), false);
	}

	private static LinearLayout rows(DeviceInfoActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.layout_devices);
	}

	private static View row(DeviceInfoActivity activity, int position) {
		return rows(activity).getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// Icons are compared by the drawable resource they were created from.
		return shadowOf(row.findViewById(R.id.img_Power).getBackground()).getCreatedFromResId();
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	/** The newest dialog on screen that has the view id. */
	private static Dialog dialogWith(int id) {
		// The one-slot array lets the lambda hand back the dialog it found.
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			// Later dialogs overwrite earlier ones, so the newest showing dialog with the id wins.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && dialog.findViewById(id) != null)
					found[0] = dialog;
			return found[0] != null;
		});
		return found[0];
	}

	private static int count(String method) {
		// The request list is locked while counting, so the count is not taken while a request is
		// being added.
		synchronized (s_World.requests) {
			return (int) s_World.requests.stream().filter(method::equals).count();
		}
	}

	@Test
	public void listShowsDevicesWithTemperatureAndPowerAndKeepsPolling() {
		stored(LIVING, "8888");
		DeviceInfoActivity activity = home("HomeWifi");
		assertEquals(3, rows(activity).getChildCount()); // two devices and the share row
		assertEquals("Living room", text(row(activity, 0), R.id.tv_Name));
		// 29 is the device's indoor temperature from the status-list reply.
		assertEquals("29", text(row(activity, 0), R.id.tv_TempInhouse));
		// The icon shows the action the button will take: power_off while the device is on and
		// power_on once it is off, as the toggle test confirms.
		assertEquals(R.drawable.ic_list_power_off, icon(row(activity, 0)));
		assertEquals("Bedroom", text(row(activity, 1), R.id.tv_Name));
		// Only LIVING has a stored controller, so Bedroom shows the match icon.
		assertEquals(R.drawable.ic_list_power_on_match, icon(row(activity, 1)));
		DeviceBindHelper binds = DeviceBindHelper.newInstance(activity);
		// The status-list reply also writes the bind status and the alias into the local tables.
		assertEquals(1, binds.getStatus(LIVING));
		assertEquals("Bedroom", DeviceHelper.newInstance(activity).getDevice("DEV000000002").getAlias());
		// Focus starts the repeating poll; the device is then switched off in the world, and after
		// 10 s a newer poll must flip the icon of row 0.
		activity.onWindowFocusChanged(true);
		s_World.device(LIVING).control("POWEROFF-1");
		int polls = count("weird_status_list");
		pass(10000);
		waitFor(() -> icon(row(activity, 0)) == R.drawable.ic_list_power_on);
		assertTrue(count("weird_status_list") > polls);
	}

	@Test
	public void powerTogglesTheDeviceOnItsWifiAndThroughTheCloudElsewhere() {
		stored(LIVING, "8888");
		DeviceInfoActivity activity = home("HomeWifi");
		click(row(activity, 0), R.id.img_Power);
		waitFor(() -> !s_World.device(LIVING).on);
		waitFor(() -> icon(row(activity, 0)) == R.drawable.ic_list_power_on);
		// The toggle went to the local address, so no cloud request was counted.
		assertEquals(0, count("remote_control"));
		// Logging in on another SSID makes the same button send one cloud request.
		loggedInOnWifi("13800000000", "Elsewhere");
		click(row(activity, 0), R.id.img_Power);
		waitFor(() -> s_World.device(LIVING).on);
		waitFor(() -> icon(row(activity, 0)) == R.drawable.ic_list_power_off);
		assertEquals(1, count("remote_control"));
	}

	@Test
	public void statusPollEndingDoesNotEndTheRunningPowerRequest() {
		stored(LIVING, "8888");
		DeviceInfoActivity activity = home("HomeWifi");
		activity.onWindowFocusChanged(true);
		pass(6000);
		// The click comes 6 s after focus and times out at 16 s, so the poll due at 10 s ends
		// while the power request is still waiting.
		s_World.device(LIVING).online = false; // the power request waits for its 10 s time-out
		click(row(activity, 0), R.id.img_Power);
		// m_NetworkAccessing marks the power request as in flight.
		assertTrue(activity.m_NetworkAccessing);
		pass(4000);
		waitFor(() -> !activity.m_Devices.get(0).getDeviceOn());
		// The poll's reply marks the device off, but the flag must stay set because the power
		// request has not ended.
		assertTrue(activity.m_NetworkAccessing);
	}

	@Test
	public void serversLocalSwitchIsTheStateTheCloudToggleReads() {
		stored(LIVING, "8888");
		DeviceInfoActivity activity = home("Elsewhere");
		// Away from the Wi-Fi, the server's local switch field sets getSwitch(0), and the toggle
		// reads it to send power off through the cloud.
		assertTrue(activity.m_Devices.get(0).getSwitch(0));
		click(row(activity, 0), R.id.img_Power);
		waitFor(() -> !s_World.device(LIVING).on);
		assertEquals(1, count("remote_control"));
	}

	@Test
	public void wrongDevicePasswordAsksForItAndStoresTheNewOne() {
		stored(LIVING, "1111");
		DeviceInfoActivity activity = home("HomeWifi");
		click(row(activity, 0), R.id.img_Power);
		Dialog retry = dialogWith(R.id.et_Content);
		assertTrue(s_World.device(LIVING).on);
		((EditText) retry.findViewById(R.id.et_Content)).setText("8888");
		retry.findViewById(R.id.btn_Ok).performClick();
		assertEquals("8888", DeviceHelper.newInstance(activity).getDevice(LIVING).getDevicePwd());
		click(row(activity, 0), R.id.img_Power);
		waitFor(() -> !s_World.device(LIVING).on);
	}

	@Test
	public void statusFieldsInsideTheServersStringsFillTheRows() {
		// Both devices change under the world's lock, so the app never sees one changed and the
		// other not.
		synchronized (s_World) {
			s_World.device(LIVING).indoorTemp = 23.4f;
			s_World.device("DEV000000002").online = false;
		}
		stored(LIVING, "8888");
		((DoctorKonApplication) RuntimeEnvironment.getApplication()).setLocation(new LatLng(31.2397, 121.4998));
		DeviceInfoActivity activity = home("HomeWifi");
		// 23.4 is shown as 23.
		assertEquals("23", text(row(activity, 0), R.id.tv_TempInhouse));
		assertEquals("2.69km", text(row(activity, 0), R.id.tv_Distance));
		// The address comes from the server's status string and is stored locally.
		assertEquals("1 Century Avenue, Shanghai", DeviceLocationHelper.newInstance(activity).getLocation(LIVING).getAddress());
		// An offline device's row hides its distance and reads as off.
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.tv_Distance).getVisibility());
		assertFalse(activity.m_Devices.get(1).getDeviceOn());
		// The status reply also records the device's local address for later Wi-Fi commands.
		assertEquals("127.0.0.1", ((DoctorKonApplication) activity.getApplication()).getAddress(LIVING).IP);
	}

	@Test
	public void unbindAndBindChangeTheRowAndTheServer() {
		DeviceInfoActivity activity = home("HomeWifi");
		// The location label toggles binding: after its confirm dialog, the first tap unbinds and
		// the second binds again.
		click(row(activity, 0), R.id.tv_Location);
		dialogWith(R.id.btn_Ok).findViewById(R.id.btn_Ok).performClick();
		waitForToast("解除成功！");
		assertNull(s_World.device(LIVING).owner);
		assertEquals(0, DeviceBindHelper.newInstance(activity).getStatus(LIVING));
		// Unbinding also clears the master flag on the list entry.
		assertFalse(activity.m_Devices.get(0).getIsMaster());
		click(row(activity, 0), R.id.tv_Location);
		dialogWith(R.id.btn_Ok).findViewById(R.id.btn_Ok).performClick();
		waitFor(() -> "13800000000".equals(s_World.device(LIVING).owner));
		waitFor(() -> activity.m_Devices.get(0).getIsMaster());
		assertEquals(1, DeviceBindHelper.newInstance(activity).getStatus(LIVING));
	}

	private static void confirmDelete(DeviceInfoActivity activity, int position) {
		click(row(activity, position), R.id.tv_Delete);
		// The list's request goes through a separately opened ConfirmActivity, and its result is
		// handed back through receiveResult as if it had returned.
		Intent request = next(activity);
		ConfirmActivity confirm = open(ConfirmActivity.class, request);
		click(confirm, R.id.btn_Ok);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
	}

	@Test
	public void deleteRemovesTheRowAndUnbindsOrAbandonsTheGrant() {
		synchronized (s_World) {
			// A grant to the signed-in account adds Office to the list: three devices plus the
			// share row.
			s_World.device(OFFICE).grants.put("13800000000", "me");
		}
		stored(LIVING, "8888");
		DeviceInfoActivity activity = home("HomeWifi");
		assertEquals(4, rows(activity).getChildCount());
		confirmDelete(activity, 0);
		// Deleting an owned device unbinds it, removes its stored controller and reloads the list,
		// which is the second remote_list request.
		waitFor(() -> count("remote_list") == 2 && rows(activity).getChildCount() == 3);
		assertNull(s_World.device(LIVING).owner);
		assertFalse(ControllerHelper.newInstance(activity).exists(LIVING));
		assertEquals("Bedroom", text(row(activity, 0), R.id.tv_Name));
		assertEquals("Office", text(row(activity, 1), R.id.tv_Name));
		confirmDelete(activity, 1);
		// Deleting a granted device only abandons the grant; the owner stays the same.
		waitFor(() -> count("abandon_grant") == 1 && rows(activity).getChildCount() == 2);
		assertTrue(s_World.device(OFFICE).grants.isEmpty());
		assertEquals("13900000000", s_World.device(OFFICE).owner);
	}

	@Test
	public void deviceOfAnotherOwnerOffersTheGrantRequest() throws Exception {
		stored(OFFICE, "1234");
		DeviceInfoActivity activity = home("HomeWifi");
		assertEquals("Office", text(row(activity, 2), R.id.tv_Name));
		// Tapping power on another owner's device offers a grant request instead of toggling the
		// device.
		click(row(activity, 2), R.id.img_Power);
		dialogWith(R.id.btn_Ok).findViewById(R.id.btn_Ok).performClick();
		// After confirming, this prompt takes the alias that is sent to the owner.
		Dialog alias = dialogWith(R.id.et_Content);
		((EditText) alias.findViewById(R.id.et_Content)).setText("Neighbour Li");
		alias.findViewById(R.id.btn_Ok).performClick();
		waitFor(() -> count("request_grant") == 1);
		// A final confirmation dialog follows the request.
		dialogWith(R.id.btn_Ok);
		// The device is still on, so nothing was toggled.
		assertTrue(s_World.device(OFFICE).on);
		// The owner's first queued message carries the alias and the requester's number.
		JSONObject message = s_World.messages.get("13900000000").get(0);
		assertEquals("Neighbour Li", message.getString("alias_message"));
		assertEquals("13800000000", message.getString("mobile_number"));
	}

	@Test
	public void unreadBadgeShowsForAnUnreadMessage() throws Exception {
		DeviceInfoActivity none = home("HomeWifi");
		// With no unread message the badge is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, none.findViewById(R.id.btn_Unread).getVisibility());
		s_World.addMessage("13800000000", new JSONObject().put("type", "grant").put("weird_id", LIVING)
				.put("mobile_number", "13900000000").put("alias_message", "let me").put("weird_alias", "Living room"));
		// A new list is opened after the message is queued, and it must show the badge.
		DeviceInfoActivity activity = home("HomeWifi");
		waitFor(() -> activity.findViewById(R.id.btn_Unread).getVisibility() == View.VISIBLE);
	}

	@Test
	public void newerVersionShowsUpdateAlertThatCanBeHidden() {
		s_World.updateVersion = 2;
		DeviceInfoActivity activity = home("HomeWifi");
		Dialog alert = dialogWith(R.id.cb_Hide);
		assertEquals("Stand-in release 2", ((TextView) alert.findViewById(R.id.tv_Content)).getText().toString());
		((CheckBox) alert.findViewById(R.id.cb_Hide)).setChecked(true);
		// With the box checked, confirming opens the download link in a view intent and stores the
		// hide flag.
		alert.findViewById(R.id.btn_Ok).performClick();
		Intent view = next(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(s_World.base() + "files/app.apk", view.getDataString());
		assertTrue(Config.getHideUpdate(activity));
	}
}
