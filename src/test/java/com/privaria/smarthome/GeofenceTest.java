/*
 * Covers the remote modes that prompt to turn a device on when its user comes near and off when
 * they leave. atHome prepares a signed-in app with the device bound, stored and addressed.
 * EditRemoteActivity sets the location, distances and modes, and serve stores the modes and starts
 * LocationService. fix feeds positions a given number of metres north of the home point and lets
 * the service react; prompt opens the activity the service starts; and queries counts weird_status
 * requests to show whether the service asked for the device's state.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.DB.RemoteModeHelper;
import com.privaria.smarthome.Net.Http.Methods.ReverseGeocoder;
import com.privaria.smarthome.Service.LocationService;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Structs.RemoteMode;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

/** Jobs F1-F2: device location, distances and modes; the location service and its prompt. */
public class GeofenceTest extends AppTest {

	private static final String ID = "DEV000000001";
	private static final double LAT = 31.2, LNG = 121.45;
	/**
	 * This is the number of metres per degree of latitude on a sphere of radius 6371000 m, about
	 * 111195, so 2000 m north adds about 0.018 degrees.
	 */
	private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;

	/** Signed in, on the home Wi-Fi, with what the device list and the sync leave for the master's device. */
	private DoctorKonApplication atHome() {
		DoctorKonApplication app = (DoctorKonApplication) RuntimeEnvironment.getApplication();
		// Location permissions are granted so the location client and the service may read
		// positions.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		onWifi("HomeWifi");
		LoginActivity login = signIn("13800000000");
		// Only the intent the login started is consumed; the device list itself is never opened.
		next(login);
		// The device is bound with 1, stored with password 8888 and given an address, unlike
		// DEV000000003 in the grant test, which gets none of these.
		DeviceBindHelper.newInstance(app).insert(ID, 1);
		DeviceHelper.newInstance(app).insert(new DeviceSettings(ID, "Living room", "HomeWifi", "", "8888"), false);
		app.refreshAddress(ID, "127.0.0.1", "HomeWifi");
		return app;
	}

	/** A fix the given metres north of the home position, after the client's scan span. */
	private static void fix(double metres) {
		pass(3100);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Only latitude changes, so the distance from home equals the given metres; for example,
		// 200 m adds 200 / 111195 ≈ 0.0018 degrees.
		location.setLatitude(LAT + metres / METRES_PER_DEGREE);
		location.setLongitude(LNG);
		// The time and elapsed-realtime stamps mark the position as current.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// The short pass lets the listeners run before the next position is fed.
		pass(100);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the latest dialog; this throws a NullPointerException when no dialog has been shown.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder all = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), all);
		return all.toString();
	}

	/**
	 * Walks the view tree depth first and takes the text of every TextView, one per line; buttons
	 * are included because they are TextViews.
	 */
	private static void collect(View view, StringBuilder all) {
		if (view instanceof TextView)
			all.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), all);
	}

	private static View mode(EditRemoteActivity edit, boolean leaving) {
		// Child 0 of the content layout is the arriving mode and child 1 is the leaving mode.
		return ((ViewGroup) edit.findViewById(R.id.layout_Content)).getChildAt(leaving ? 1 : 0);
	}

	private static ActivityController<EditRemoteActivity> editRemote(String id, boolean remoteOnline) {
		return Robolectric.buildActivity(EditRemoteActivity.class,
				new Intent().putExtra("device_id", id).putExtra("remote_online", remoteOnline)).setup();
	}

	/** The distance typed into InputDistanceActivity, opened from the mode's distance row. */
	private static InputDistanceActivity distance(EditRemoteActivity edit, View mode, String value) {
		mode.findViewById(R.id.layout_Distance).performClick();
		Intent intent = next(edit);
		InputDistanceActivity input = open(InputDistanceActivity.class, intent);
		type(input, R.id.et_Content, value);
		click(input, R.id.btn_Ok);
		// Only an accepted value finishes the input screen, and only then is its result passed
		// back; a rejected value leaves the edit screen unchanged.
		if (input.isFinishing())
			shadowOf(edit).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		return input;
	}

	@Test
	public void deviceLocationDistanceAndModeSavedOnLeaving() {
		DoctorKonApplication app = atHome();
		fix(0);
		ActivityController<EditRemoteActivity> controller = editRemote(ID, true);
		EditRemoteActivity edit = controller.get();
		CheckBox open = mode(edit, false).findViewById(R.id.cb_Socket);
		open.performClick();
		// Without a stored location the arriving mode cannot be enabled: the box stays unchecked
		// and a dialog explains why.
		assertFalse(open.isChecked());
		assertTrue(dialogText().contains("Set the device location first."));

		click(edit, R.id.layout_Location);
		Intent intent = next(edit);
		LocationActivity location = open(LocationActivity.class, intent);
		// OK enables once the position and its geocoded address are known, and the address line
		// starts with the coordinates to five decimals.
		waitFor(() -> location.findViewById(R.id.btn_Ok).isEnabled());
		assertTrue(text(location, R.id.tv_Address).startsWith("31.20000, 121.45000\n"));
		click(location, R.id.btn_Ok);
		shadowOf(edit).receiveResult(intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		Device device = s_World.device(ID);
		// The chosen location reaches both the device record in s_World and the local
		// DeviceLocation table.
		waitFor(() -> "31.20000, 121.45000".equals(text(edit, R.id.tv_Location)));
		assertEquals("31.20000, 121.45000", device.address);
		assertEquals("31.2", device.lat);
		assertEquals("121.45", device.lng);
		DeviceLocation stored = DeviceLocationHelper.newInstance(app).getLocation(ID);
		assertEquals("31.20000, 121.45000", stored.getAddress());

		open.performClick();
		assertTrue(open.isChecked());
		// With the location set the box can be checked, and 800 m is accepted.
		distance(edit, mode(edit, false), "800");
		assertEquals("800M", ((TextView) mode(edit, false).findViewById(R.id.tv_Distance)).getText().toString());
		click(edit, R.id.btn_Back);
		// Leaving and destroying the screen saves the modes: arriving enabled at 800 m with the
		// stored latitude, leaving disabled, and LocationService started.
		controller.pause().stop().destroy();
		RemoteMode arriving = RemoteModeHelper.newInstance(app).getMode(ID, false);
		assertTrue(arriving.getEnable());
		assertEquals(800, arriving.getDistance());
		assertEquals("31.2", arriving.getLatitude());
		assertFalse(RemoteModeHelper.newInstance(app).getMode(ID, true).getEnable());
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** The location and the modes as EditRemoteActivity leaves them, then the service it starts. */
	private static LocationService serve(DoctorKonApplication app, int arriving, int leaving) {
		// The DeviceLocation constructor takes longitude before latitude.
		DeviceLocationHelper.newInstance(app).insert(new DeviceLocation(String.valueOf(LNG), String.valueOf(LAT), ID, "Home"));
		RemoteModeHelper modes = RemoteModeHelper.newInstance(app);
		// The arriving row has the leaving flag false and the leaving row has it true; a distance
		// of 0 leaves that mode disabled.
		modes.insert(new RemoteMode(ID, -1, String.valueOf(LAT), String.valueOf(LNG), "Home", arriving, false, true, arriving > 0));
		modes.insert(new RemoteMode(ID, -1, String.valueOf(LAT), String.valueOf(LNG), "Home", leaving, true, true, leaving > 0));
		// Calling create and then startCommand with flags 0 and start id 1 runs LocationService as
		// a started service.
		return Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class)).create().startCommand(0, 1).get();
	}

	/** Lets a second of real time go by with the looper running: time for a query that should not come. */
	private static void quiet() {
		long end = System.currentTimeMillis() + 1000;
		// waitFor keeps the looper running while it polls, so delayed work still runs during the
		// second.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static int queries() {
		// The count is taken under the list's lock, so it never overlaps a change made by other
		// code holding that lock.
		synchronized (s_World.requests) {
			return (int) s_World.requests.stream().filter("weird_status"::equals).count();
		}
	}

	/** The prompt the service starts, opened as the system would. */
	private static RemotePromptActivity prompt(DoctorKonApplication app) {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The service starts the prompt through the application, so the intent is read from the
		// application's shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RemotePromptActivity.class.getName(), intent.getComponent().getClassName());
		return open(RemotePromptActivity.class, intent);
	}

	@Test
	public void arrivingPromptsToPowerOnAndLeavingToPowerOff() {
		DoctorKonApplication app = atHome();
		Device device = s_World.device(ID);
		device.on = false;
		// Both modes are set to 500 m, and the device is off so the arriving mode has something to
		// do.
		serve(app, 500, 500);
		// 2000 m is outside the 500 m circle and arms arriving; 200 m then crosses inside, and the
		// prompt shows 200 m as 0.20km.
		fix(2000);
		fix(200);
		RemotePromptActivity arrived = prompt(app);
		assertEquals("You are 0.20km from Living room. Turn it on?", text(arrived, R.id.tv_Title));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		click(arrived, R.id.btn_Ok);
		waitFor(() -> device.on && arrived.isFinishing());
		assertEquals("Done.", toast());

		// Back at 2000 m the user has crossed outward, and the leaving mode prompts to turn the
		// device off.
		fix(2000);
		RemotePromptActivity left = prompt(app);
		assertEquals("You are leaving. Turn off Living room?", text(left, R.id.tv_Title));
		click(left, R.id.btn_Ok);
		waitFor(() -> !device.on && left.isFinishing());
	}

	@Test
	public void modeArmsOnlyFromTheOtherSideAndIgnoresMovesUnder15Metres() {
		DoctorKonApplication app = atHome();
		s_World.device(ID).on = false;
		serve(app, 500, 0);
		// Starting inside at 200 m brings no prompt, because arriving arms only after a position
		// outside, here 2000 m.
		fix(200);
		fix(2000);
		// 510 m is still outside, and 498 m is inside but only 12 m from 510 m, under the 15 m a
		// move must cover, so it is ignored and no status query is made.
		fix(510);
		fix(498);
		quiet();
		assertEquals(0, queries());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// 480 m is 30 m from 510 m and 18 m from 498 m, enough either way, so the service queries
		// the status once and prompts.
		fix(480);
		assertEquals("You are 0.48km from Living room. Turn it on?", text(prompt(app), R.id.tv_Title));
		assertEquals(1, queries());
	}

	@Test
	public void noPromptWhenDeviceAlreadyInThatStateOrStatusFails() {
		DoctorKonApplication app = atHome();
		// The device keeps its own state: crossing inward queries its status once, and because no
		// prompt follows, the device was already on.
		serve(app, 500, 0);
		fix(2000);
		fix(200);
		waitFor(() -> queries() == 1);
		quiet();
		assertNull(shadowOf(app).peekNextStartedActivity());
		// Now the device is off but s_World's tokens are cleared, so on the next crossing the
		// status query is made and fails, and again no prompt follows.
		s_World.device(ID).on = false;
		s_World.tokens.clear();
		fix(2000);
		fix(200);
		waitFor(() -> queries() == 2);
		quiet();
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void distanceMustBeANumberOfAtLeast300() {
		EditRemoteActivity edit = editRemote(ID, true).get();
		View open = mode(edit, false);
		// A word is rejected by the input screen itself with the number toast, and that screen
		// stays open.
		InputDistanceActivity input = distance(edit, open, "far");
		assertEquals(edit.getString(R.string.input_distance_input), toast());
		assertFalse(input.isFinishing());
		// 100 passes the number check but is below the 300 m minimum, so the edit screen keeps its
		// 500M default and shows the minimum-distance toast.
		distance(edit, open, "100");
		assertEquals(edit.getString(R.string.edit_remote_min_distance), toast());
		assertEquals("500M", ((TextView) open.findViewById(R.id.tv_Distance)).getText().toString());
		// 300 is the smallest distance that is accepted.
		distance(edit, open, "300");
		assertEquals("300M", ((TextView) open.findViewById(R.id.tv_Distance)).getText().toString());
	}

	@Test
	public void othersDeviceOffersOnlyTheGrantRequest() {
		atHome();
		// DEV000000003 is not bound in atHome and is opened with remote_online false.
		EditRemoteActivity edit = editRemote("DEV000000003", false).get();
		click(edit, R.id.layout_Location);
		// Tapping location starts no screen; a dialog says that only the owner may set it.
		assertNull(next(edit));
		assertTrue(dialogText().contains("Only the owner of this device can set its location."));
		CheckBox close = mode(edit, true).findViewById(R.id.cb_Socket);
		// Checking a mode is refused too, and the dialog's OK opens a second dialog for the
		// request text.
		close.performClick();
		assertFalse(close.isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Ok).performClick();
		Dialog alias = ShadowDialog.getLatestDialog();
		((EditText) alias.findViewById(R.id.et_Content)).setText("Let me in");
		alias.findViewById(R.id.btn_Ok).performClick();
		waitFor(() -> dialogText().contains("The request has been sent."));
		// The typed text reaches s_World as the alias_message of the first message queued for the
		// other account.
		assertEquals("Let me in", s_World.messages.get("13900000000").get(0).optString("alias_message"));
	}

	@Test
	public void geocodedAddressIsReadyWhenTheClientHearsIt() {
		String[] heard = new String[1];
		ReverseGeocoder geocoder = new ReverseGeocoder(1, RuntimeEnvironment.getApplication());
		// The callback reads the address at the moment it is called, so the test proves the
		// address is set before the client is told.
		geocoder.setClient((method, id, code) -> heard[0] = ((ReverseGeocoder) method).getAddress());
		geocoder.setLocation(new LatLng(LAT, LNG));
		geocoder.start();
		waitFor(() -> heard[0] != null);
		// The geocoded address is the coordinates written to five decimals.
		assertEquals("31.20000, 121.45000", heard[0]);
	}
}
