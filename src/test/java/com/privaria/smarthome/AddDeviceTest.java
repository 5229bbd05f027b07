/*
 * Drives the add-device screens end to end under Robolectric against the shared s_World server,
 * from the phone's side. Scan results and the connected Wi-Fi are set through shadows, and started
 * intents are read through them. Robolectric starts no activity by itself, so each screen's result
 * is handed back to its caller by hand. The helpers run in a fixed order: take an intent with
 * started or next, open it with open, drive it with clicks and typing, and pass its result back
 * with returnTo. Replies arrive on worker threads, so every step that waits on the network goes
 * through waitFor.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Evnovio.EnginnerMode.SearchDeviceActivity;
import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Widget.SearchLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Device;

/** Jobs C1-C4: a new device through its access point, sync from the LAN, Wi-Fi connect, device hotspot. */
public class AddDeviceTest extends AppTest {

	/**
	 * Capabilities string given to every network from nearby, so all of them look WPA2-secured;
	 * the open-network test builds its own result with only [ESS].
	 */
	private static final String WPA = "[WPA2-PSK-CCMP][ESS]";

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Replaces the shadow's scan list with one result per SSID, in the given order, each at level
	 * -40 and frequency 2412.
	 */
	private static void nearby(String... ssids) {
		ScanResult[] results = new ScanResult[ssids.length];
		for (int i = 0; i < ssids.length; i++)
			results[i] = ShadowScanResult.newInstance(ssids[i], "00:00:00:00:00:0" + i, WPA, -40, 2412);
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
	}

	/** Waits for the next started activity of this class (or with this action), skipping others. */
	private static Intent started(String name) {
		// One-element array so the lambda can hand the match out; it stays null only if waitFor
		// has already failed the test.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			// getNextStartedActivity removes each intent it returns, so intents skipped here are
			// gone for later calls; that is why the first test drains the self-started add screen
			// before pressing the button.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// && binds tighter than ||, so this matches an intent whose action is name, or one
				// with an explicit component of that class; the null check keeps action-only
				// intents such as the Wi-Fi settings one from throwing.
				if (name.equals(intent.getAction()) || intent.getComponent() != null && name.equals(intent.getComponent().getClassName()))
					return (found[0] = intent) != null;
			}
			// Queue is empty: waitFor idles again and looks once more, until its deadline fails
			// the test.
			return false;
		});
		return found[0];
	}

	private static Dialog dialog() {
		// Latest dialog created, which may be one shown earlier and already dismissed; callers
		// that need a new one compare identity, as the bind step does.
		return ShadowDialog.getLatestDialog();
	}

	private static void returnTo(Activity caller, Intent request, Activity callee) {
		// Replays the callee's result code and intent into the caller's onActivityResult;
		// Robolectric finds the request code by this intent object, so request must be the very
		// intent that started the callee.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static ViewGroup rows(SearchLayout list) {
		// Row container of a SearchLayout; each child is one found item, with its name in tv_Name.
		return (ViewGroup) list.findViewById(SearchLayout.LAYOUT_DEVICES);
	}

	private static String rowName(SearchLayout list, int index) {
		return ((TextView) rows(list).getChildAt(index).findViewById(R.id.tv_Name)).getText().toString();
	}

	/** Taps the list header; the first tap of the screen shows the notice, whose Ok starts the search. */
	private static void search(SearchLayout list) {
		// performClick runs the listener at once, so the notice dialog already exists on the next
		// line.
		list.findViewById(SearchLayout.LAYOUT_USER).performClick();
		dialog().findViewById(R.id.btn_Ok).performClick();
	}

	private static void pickNetwork(ListView list, String ssid) {
		// The adapter fills from the scan asynchronously, so rows are awaited first.
		waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row view with no convertView; it is not attached to the list, so the
			// click reaches the app only through a listener set on the row itself.
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_AppName)).getText().toString().equals(ssid)) {
				row.performClick();
				return;
			}
		}
		// Fails naming the SSID when no row matches.
		throw new AssertionError("no row " + ssid);
	}

	/**
	 * Opens setup, picks the network through the Wi-Fi chooser and hands the choice back; pick
	 * must be the intent set started, so returnTo matches it to set's request.
	 */
	private static SetDeviceActivity setDevice(Intent intent, String network) {
		SetDeviceActivity set = open(SetDeviceActivity.class, intent);
		click(set, R.id.tv_SelectWifi);
		Intent pick = started(SearchWifiDialogActivity.class.getName());
		SearchWifiDialogActivity search = open(SearchWifiDialogActivity.class, pick);
		pickNetwork((ListView) search.findViewById(R.id.lst_Devices), network);
		returnTo(set, pick, search);
		return set;
	}

	@Test
	public void newDeviceInAccessPointModeIsSetUpCheckedBoundAndListed() {
		// Happy path across four screens: add list, device setup, status check, then bind with
		// brand match.
		signIn("13800000000");
		onWifi("HomeWifi");
		DeviceInfoActivity home = open(DeviceInfoActivity.class, new Intent());
		// Discarded so that the intent from btn_AddDevice is the next one found.
		started(AddDeviceActivity.class.getName()); // the first start opens it by itself
		click(home, R.id.btn_AddDevice);
		Intent addIntent = started(AddDeviceActivity.class.getName());
		AddDeviceActivity add = open(AddDeviceActivity.class, addIntent);
		// Three networks visible; only the device's own network is expected in the list.
		nearby("HomeWifi", "Privaria-0009", "Neighbour");
		search(add.m_WifiView);
		waitFor(() -> rows(add.m_WifiView).getChildCount() > 0);
		assertEquals(1, rows(add.m_WifiView).getChildCount());
		assertEquals("Privaria-0009", rowName(add.m_WifiView, 0));
		rows(add.m_WifiView).getChildAt(0).performClick();
		// Tapping the row sends the user to system Wi-Fi settings; the phone then joins the device
		// network, and focus returning to the add screen is what starts setup.
		started(Settings.ACTION_WIFI_SETTINGS);
		onWifi("Privaria-0009");
		add.onWindowFocusChanged(true);
		Intent setIntent = started(SetDeviceActivity.class.getName());
		assertEquals("Privaria-0009", setIntent.getStringExtra(SetDeviceActivity.EXTRA_SSID));

		// The device is told to join HomeWifi while the phone stays on Privaria-0009.
		SetDeviceActivity set = setDevice(setIntent, "HomeWifi");
		type(set, R.id.tv_NickName, "Hall");
		type(set, R.id.et_WifiPwd, "homepass");
		type(set, R.id.et_DevicePwd, "4321");
		type(set, R.id.et_ConfirmDevicePwd, "4321");
		// layout_Set sends the settings to the device; the dialog with tv_Content appears only
		// after its reply.
		click(set, R.id.layout_Set);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_Content) != null);
		assertEquals(set.getString(R.string.add_device_success, "HomeWifi"), ((TextView) dialog().findViewById(R.id.tv_Content)).getText().toString());
		// Checked on both sides: s_World's device holds alias, device password, home SSID and
		// Wi-Fi password, and the local DeviceHelper row holds the alias.
		Device device = s_World.device("DEV000000009");
		assertEquals("Hall", device.alias);
		assertEquals("4321", device.password);
		assertEquals("HomeWifi", device.ssid);
		assertEquals("homepass", device.wifiPwd);
		assertEquals("Hall", DeviceHelper.newInstance(set).getDevice("DEV000000009").getAlias());
		dialog().findViewById(R.id.btn_Ok).performClick();
		// Results climb back in order: setup to add, whose finishing is checked, then add to home.
		returnTo(add, setIntent, set);
		assertTrue(add.isFinishing());
		returnTo(home, addIntent, add);

		assertEquals("Hall", home.getDeviceById("DEV000000009").getName());
		// Home then opens the status check; once that finishes, its result makes home show the
		// bind dialog.
		Intent checkIntent = started(CheckDeviceStatusActivity.class.getName());
		CheckDeviceStatusActivity check = open(CheckDeviceStatusActivity.class, checkIntent);
		waitFor(check::isFinishing);
		returnTo(home, checkIntent, check);
		Dialog bind = dialog();
		bind.findViewById(R.id.btn_Ok).performClick(); // first bind
		// Needs a new dialog with a Cancel button, since getLatestDialog can still return the bind
		// dialog while the bind reply is pending.
		waitFor(() -> dialog() != bind && dialog().findViewById(R.id.btn_Cancel) != null); // the brand-match offer
		// Binding has made this account the device's owner in s_World.
		assertEquals("13800000000", device.owner);
		dialog().findViewById(R.id.btn_Ok).performClick(); // brand match
		Intent match = started(BrandSelectActivity.class.getName());
		assertEquals("DEV000000009", match.getStringExtra("device_id"));
		// The brand screen is never opened; its OK result with the device id goes straight to
		// home, which then offers location settings.
		shadowOf(home).receiveResult(match, Activity.RESULT_OK, new Intent().putExtra("device_id", "DEV000000009"));
		dialog().findViewById(R.id.btn_Ok).performClick(); // location settings
		Intent location = started(EditRemoteActivity.class.getName());
		assertTrue(location.getBooleanExtra("remote_online", false));
		// The device ends as a master row, and exactly one row carries its id though it was both
		// added and updated.
		waitFor(() -> home.getDeviceById("DEV000000009") != null && home.getDeviceById("DEV000000009").getIsMaster());
		assertEquals(1, home.m_Devices.stream().filter(d -> d.getDeviceId().equals("DEV000000009")).count());
	}

	@Test
	public void returningOnAnotherNetworkStartsNoSetup() {
		signIn("13800000000");
		onWifi("HomeWifi");
		AddDeviceActivity add = open(AddDeviceActivity.class, new Intent());
		nearby("Privaria-0009");
		search(add.m_WifiView);
		waitFor(() -> rows(add.m_WifiView).getChildCount() == 1);
		rows(add.m_WifiView).getChildAt(0).performClick();
		started(Settings.ACTION_WIFI_SETTINGS);
		// No onWifi to the device network here, so the phone is still on HomeWifi.
		add.onWindowFocusChanged(true);
		Intent intent;
		// Drains every intent add started; none may target SetDeviceActivity, and an intent
		// without a component counts as not matching.
		while ((intent = next(add)) != null)
			assertFalse(SetDeviceActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
	}

	@Test
	public void setupChecksNameAndDevicePasswordAndToastsWhenNoDeviceAnswers() {
		nearby("HomeWifi");
		SetDeviceActivity set = setDevice(new Intent().putExtra(SetDeviceActivity.EXTRA_SSID, "Privaria-0009"), "HomeWifi");
		// Empty name is caught first.
		click(set, R.id.layout_Set);
		assertEquals(set.getString(R.string.set_device_input_name), toast());
		type(set, R.id.tv_NickName, "Hall");
		type(set, R.id.et_DevicePwd, "4321");
		type(set, R.id.et_ConfirmDevicePwd, "1234");
		// Confirmation differs from the password.
		click(set, R.id.layout_Set);
		assertEquals(set.getString(R.string.set_device_different_pwd), toast());
		type(set, R.id.et_DevicePwd, "43");
		type(set, R.id.et_ConfirmDevicePwd, "43");
		// Matching but two characters long: rejected for length.
		click(set, R.id.layout_Set);
		assertEquals(set.getString(R.string.set_device_pwd_length), toast());
		// The device is still in access-point mode and would answer; turning apMode off in s_World
		// makes it silent.
		assertTrue(s_World.device("DEV000000009").apMode);
		s_World.device("DEV000000009").apMode = false;
		// Empty device passwords pass the checks, so this tap reaches the device.
		type(set, R.id.et_DevicePwd, "");
		type(set, R.id.et_ConfirmDevicePwd, "");
		click(set, R.id.layout_Set);
		// 46 s of app time lets every retry and timeout run out before the failure toast.
		pass(46000);
		waitForToast(set.getString(R.string.set_device_set_failed));
	}

	@Test
	public void choosingTheDevicesOwnNetworkSetsItUpAloneAndSaysWhere() {
		nearby("HomeWifi", "Privaria-0009");
		// The chosen network is the device's own SSID.
		SetDeviceActivity set = setDevice(new Intent().putExtra(SetDeviceActivity.EXTRA_SSID, "Privaria-0009"), "Privaria-0009");
		type(set, R.id.tv_NickName, "Hall");
		type(set, R.id.et_WifiPwd, "devicepass");
		click(set, R.id.layout_Set);
		// The device leaves access-point mode but stores empty ssid and wifiPwd, so it joins no
		// home network; the success text names the device network.
		waitFor(() -> !s_World.device("DEV000000009").apMode && dialog() != null && dialog().findViewById(R.id.tv_Content) != null);
		assertEquals("", s_World.device("DEV000000009").ssid);
		assertEquals("", s_World.device("DEV000000009").wifiPwd);
		assertEquals(set.getString(R.string.add_device_success, "Privaria-0009"), ((TextView) dialog().findViewById(R.id.tv_Content)).getText().toString());
	}

	@Test
	public void deviceThatNeverComesOnlineIsDroppedAfterItsTries() {
		signIn("13800000000");
		CheckDeviceStatusActivity check = open(CheckDeviceStatusActivity.class, new Intent().putExtra("device_id", "DEV000000009"));
		// The row is inserted before the looper runs again, so the first poll already sees it; the
		// final Ok deletes it.
		DeviceHelper.newInstance(check).insert(new DeviceSettings("DEV000000009", "Hall"), false);
		// Each round waits until the next check is queued, then runs 10 s of app time so it fires;
		// nine rounds give nine weird_status_list requests in s_World.
		for (int i = 0; i < 9; i++) {
			waitFor(() -> check.m_Handler.hasMessages(CheckDeviceStatusActivity.MSG_CHECK_STATUS));
			pass(10000);
		}
		assertEquals(9, s_World.requests.stream().filter("weird_status_list"::equals).count());
		// After the last try a dialog shows; its Ok finishes with RESULT_CANCELED and the local
		// row is gone.
		waitFor(() -> dialog() != null && dialog().isShowing());
		dialog().findViewById(R.id.btn_Ok).performClick();
		assertTrue(check.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
		assertFalse(DeviceHelper.newInstance(check).exists("DEV000000009"));
	}

	@Test
	public void settingUpAListedDeviceAgainKeepsOneRow() {
		signIn("13800000000");
		DeviceInfoActivity home = open(DeviceInfoActivity.class, new Intent());
		// Home starts the add screen when opened; cancelling it lets the list load, with
		// DEV000000002 among its rows.
		shadowOf(home).receiveResult(started(AddDeviceActivity.class.getName()), Activity.RESULT_CANCELED, null);
		waitFor(() -> home.getDeviceById("DEV000000002") != null);
		click(home, R.id.btn_AddDevice);
		Intent addIntent = started(AddDeviceActivity.class.getName());
		// Result as if setup of an already listed device succeeded under the name Bedroom; the row
		// count must stay one.
		shadowOf(home).receiveResult(addIntent, Activity.RESULT_OK, new Intent().putExtra("device_id", "DEV000000002").putExtra("name", "Bedroom"));
		assertEquals(1, home.m_Devices.stream().filter(d -> d.getDeviceId().equals("DEV000000002")).count());
	}

	/** Searches the LAN from a new AddDeviceActivity and waits for the rows and the remote list. */
	private static AddDeviceActivity lan(int devices) {
		AddDeviceActivity add = open(AddDeviceActivity.class, new Intent());
		search(add.m_SyncView);
		// Rows come from the LAN search and m_RemoteDevices from the server; both must be in, and
		// rows are checked by exact count.
		waitFor(() -> rows(add.m_SyncView).getChildCount() == devices && add.m_RemoteDevices != null);
		return add;
	}

	/** Taps the row, enters the password and hands a success back to the list. */
	private static CheckPasswordActivity checkPassword(AddDeviceActivity add, int row, String... passwords) {
		rows(add.m_SyncView).getChildAt(row).performClick();
		Intent intent = started(CheckPasswordActivity.class.getName());
		CheckPasswordActivity check = open(CheckPasswordActivity.class, intent);
		// Each password is tried in turn on the same screen; ShadowToast.reset clears the last
		// toast so the wait sees only this try's toast.
		for (String password : passwords) {
			type(check, R.id.et_Content, password);
			ShadowToast.reset();
			click(check, R.id.btn_Ok);
			waitFor(() -> toast() != null || check.isFinishing());
		}
		// Only a finished screen has a result to pass back; a failed try leaves it open and
		// returns it for inspection.
		if (check.isFinishing())
			returnTo(add, intent, check);
		return check;
	}

	@Test
	public void deviceOnTheLanIsSyncedAfterItsPassword() {
		signIn("13800000000");
		onWifi("HomeWifi");
		// Three devices on the LAN; row 2 is Office, DEV000000003.
		AddDeviceActivity add = lan(3);
		assertEquals("Office", rowName(add.m_SyncView, 2));
		// Wrong password toasts and keeps the check screen open.
		CheckPasswordActivity check = checkPassword(add, 2, "0000");
		assertEquals(check.getString(R.string.check_password_error_password), toast());
		assertFalse(check.isFinishing());
		// A new check screen with the right password; success makes add fetch the device's data
		// and finish.
		checkPassword(add, 2, "1234");
		waitForToast(add.getString(R.string.add_device_synchronized));
		assertTrue(add.isFinishing());
		// Default true, so a missing extra fails here too.
		assertFalse(shadowOf(add).getResultIntent().getBooleanExtra("is_setup_device", true));
		DeviceSettings saved = DeviceHelper.newInstance(add).getDevice("DEV000000003");
		assertEquals("Office", saved.getAlias());
		assertEquals("1234", saved.getDevicePwd());
		// The synced controller keeps model 1001, with as many codes as s_World's device has.
		assertEquals(1001, ControllerHelper.newInstance(add).getController("DEV000000003").getModelId());
		assertEquals(s_World.device("DEV000000003").codes.size(), ControllerPulseHelper.newInstance(add).getAllCodes("DEV000000003").size());
	}

	@Test
	public void syncClosesItsProgressWithoutControllerOrAddress() {
		// Another account; row 1 is Bedroom, accepted with an empty password.
		signIn("13900000000");
		onWifi("HomeWifi");
		AddDeviceActivity add = lan(3);
		assertEquals("Bedroom", rowName(add.m_SyncView, 1));
		checkPassword(add, 1, "");
		waitFor(add::isFinishing);
		// The device is saved without a controller, and the progress dialog is cleared rather than
		// left open.
		waitFor(() -> add.m_ProgressDialog == null);
		assertTrue(DeviceHelper.newInstance(add).exists("DEV000000002"));
		assertFalse(ControllerHelper.newInstance(add).exists("DEV000000002"));

		// Second search on a new screen; the check screen's OK result is handed in directly with
		// device id and password.
		AddDeviceActivity again = lan(3);
		rows(again.m_SyncView).getChildAt(0).performClick();
		Intent intent = started(CheckPasswordActivity.class.getName());
		shadowOf(again).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("device_id", "DEV000000001").putExtra("password", "8888"));
		onWifi("Elsewhere"); // the phone leaves before the controller info comes back
		// Leaving the network makes the app refuse with the different-SSID toast, close its
		// progress, stay open and save nothing.
		waitForToast(again.getString(R.string.common_diffrent_ssid));
		waitFor(() -> again.m_ProgressDialog == null);
		assertFalse(again.isFinishing());
		assertFalse(DeviceHelper.newInstance(again).exists("DEV000000001"));
	}

	@Test
	public void phoneJoinsTheDeviceNetworkBeforeSetup() {
		// Setup opened with no SSID starts the Wi-Fi chooser by itself.
		SetDeviceActivity set = open(SetDeviceActivity.class, new Intent());
		Intent pick = started(WifiAddActivity.class.getName());
		nearby("Privaria-0010", "HomeWifi");
		// Built through a controller kept in screen, so the test can later pause, stop and destroy
		// it.
		ActivityController<WifiAddActivity> screen = Robolectric.buildActivity(WifiAddActivity.class, pick).setup();
		WifiAddActivity add = screen.get();
		// Picking the network shows a password dialog.
		pickNetwork((ListView) add.findViewById(R.id.lst_Devices), "Privaria-0010");
		((TextView) dialog().findViewById(R.id.et_Content)).setText("devpass1");
		dialog().findViewById(R.id.btn_Ok).performClick();
		// The last network enabled holds the passphrase in double quotes, the form
		// WifiConfiguration uses for text passphrases.
		int network = shadowOf(wifi()).getLastEnabledNetwork().first;
		assertEquals("\"devpass1\"", shadowOf(wifi()).getWifiConfiguration(network).preSharedKey);
		waitFor(add::isFinishing);
		returnTo(set, pick, add);
		// The finished chooser's result gives setup its device SSID.
		assertEquals("Privaria-0010", set.m_SSIDDevice);
		// After destroy, no scan restart may stay queued in the handler.
		screen.pause().stop().destroy();
		assertFalse(add.m_Handler.hasMessages(WifiAddActivity.MSG_START_SCAN));
	}

	@Test
	public void wifiConnectNeedsWifiOnAndOpensSetupOnTheNetwork() {
		// Single open network: capabilities only [ESS], no security.
		shadowOf(wifi()).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Privaria-0010", "00:00:00:00:00:01", "[ESS]", -40, 2412)));
		SearchDeviceActivity search = open(SearchDeviceActivity.class, new Intent());
		ListView list = (ListView) search.findViewById(R.id.lst_Devices);
		waitFor(() -> list.getAdapter().getCount() > 0);
		android.view.View row = list.getAdapter().getView(0, null, list);
		// With Wi-Fi off, Add only toasts.
		wifi().setWifiEnabled(false);
		row.findViewById(R.id.btn_Add).performClick();
		waitForToast(search.getString(R.string.network_open_wifi));
		wifi().setWifiEnabled(true);
		row.findViewById(R.id.btn_Add).performClick(); // an open network: no password asked
		// Setup is started with the SSID and the phone is connected to it; getSSID returns the
		// name in quotes.
		assertEquals("Privaria-0010", started(SetDeviceActivity.class.getName()).getStringExtra(SetDeviceActivity.EXTRA_SSID));
		assertEquals("\"Privaria-0010\"", wifi().getConnectionInfo().getSSID());
	}

	private static SetApActivity setAp(String deviceId, String alias) {
		EditDeviceActivity edit = open(EditDeviceActivity.class, new Intent().putExtra("device_id", deviceId).putExtra("alias", alias));
		click(edit, R.id.layout_ap);
		Intent intent = started(SetApActivity.class.getName());
		assertEquals(deviceId, intent.getStringExtra("device_id"));
		SetApActivity set = open(SetApActivity.class, intent);
		// Waits until the remote list from the server has loaded, before any input.
		waitFor(() -> set.m_RemoteList.getDevices() != null);
		return set;
	}

	/**
	 * Each call overwrites all three fields, then taps Confirm.
	 */
	private static void hotspot(SetApActivity set, String ssid, String pwd, String confirm) {
		type(set, R.id.et_SSID, ssid);
		type(set, R.id.et_WifiPwd, pwd);
		type(set, R.id.et_ConfirmPwd, confirm);
		click(set, R.id.btn_Confirm);
	}

	@Test
	public void hotspotChangeReachesTheDeviceAndItsCheckEnds() {
		signIn("13800000000");
		onWifi("HomeWifi");
		// Local record for DEV000000001 holding the device password that the change is sent with.
		DeviceHelper.newInstance(RuntimeEnvironment.getApplication()).insert(new DeviceSettings("DEV000000001", "Living room", "HomeWifi", "", "8888"), false);
		SetApActivity set = setAp("DEV000000001", "Living room");
		assertEquals("Living room", ((TextView) set.findViewById(R.id.tv_Alias)).getText().toString());
		hotspot(set, "LivingAP", "apsecret1", "apsecret1"); // sent with the stored device password
		// s_World records the new hotspot name and password.
		waitFor(() -> "LivingAP".equals(s_World.device("DEV000000001").apSsid));
		assertEquals("apsecret1", s_World.device("DEV000000001").apPwd);
		// Then the AP check opens and finishes with RESULT_OK; back in set, its dialog's Ok
		// finishes set.
		Intent checkIntent = started(CheckApStatusActivity.class.getName());
		CheckApStatusActivity check = open(CheckApStatusActivity.class, checkIntent);
		waitFor(check::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		returnTo(set, checkIntent, check);
		dialog().findViewById(R.id.btn_Ok).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void hotspotInputIsCheckedAndNeedsMasterAndAddress() {
		signIn("13800000000");
		onWifi("HomeWifi");
		// DEV000000003 is not master for this account: Confirm shows a new dialog and s_World
		// keeps an empty apSsid.
		SetApActivity other = setAp("DEV000000003", "Office");
		Dialog before = dialog();
		hotspot(other, "OfficeAP", "apsecret1", "apsecret1");
		assertTrue(dialog() != before && dialog().isShowing()); // not the master
		assertEquals("", s_World.device("DEV000000003").apSsid);
		SetApActivity set = setAp("DEV000000002", "Bedroom");
		// On Bedroom the checks run in order: empty name, 33-character name, 5-character password,
		// mismatch, then not on the home network.
		hotspot(set, "", "apsecret1", "apsecret1");
		assertEquals(set.getString(R.string.set_ap_ssid_hint), toast());
		hotspot(set, "123456789012345678901234567890123", "apsecret1", "apsecret1");
		assertEquals(set.getString(R.string.set_ap_ssid_too_long), toast());
		hotspot(set, "BedroomAP", "short", "short");
		assertEquals(set.getString(R.string.set_ap_pwd_too_short), toast());
		hotspot(set, "BedroomAP", "apsecret1", "apsecret2");
		assertEquals(set.getString(R.string.set_ap_pwd_no_match), toast());
		onWifi("Elsewhere");
		hotspot(set, "BedroomAP", "apsecret1", "apsecret1");
		assertEquals(set.getString(R.string.common_diffrent_ssid), toast());
		// A status check for a device whose hotspot never changed: after 60 s of app time it
		// finishes RESULT_CANCELED and apSsid stays empty.
		CheckApStatusActivity check = open(CheckApStatusActivity.class, new Intent().putExtra("device_id", "DEV000000002"));
		pass(60000);
		waitFor(check::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
		assertEquals("", s_World.device("DEV000000002").apSsid);
	}
}
