/*
 * Exercises the engineer mode's tools. Each test opens the menu, taps a row with tool, and opens
 * the started screen from the returned intent. It then types into fields, clicks, and checks what
 * reached s_World or what the screen shows. sendSetup, storeTestValues, storage and pickFirmware
 * are the shared set-ups, and storeTestValues must run before any tool that reads the stored
 * device values. Screens built with an ActivityController are torn down in finally blocks, and
 * sub-screen results are handed back by hand with receiveResult.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Evnovio.EnginnerMode.CheckWiredOnlineActivity;
import com.Evnovio.EnginnerMode.EnginnerModeMainActivity;
import com.Evnovio.EnginnerMode.FileSelectorActivity;
import com.Evnovio.EnginnerMode.SearchDeviceActivity;
import com.Evnovio.EnginnerMode.SetTempValue;
import com.Evnovio.EnginnerMode.SetupWeirdActivity;
import com.Evnovio.EnginnerMode.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Device;

/** Jobs K1-K7: the engineer mode's six tools; the setup packet's layout and the file selection. */
public class EngineerModeTest extends AppTest {

	/**
	 * The order matches the menu rows, so TOOLS[row] is the screen that row starts.
	 */
	static final Class<?>[] TOOLS = {SearchDeviceActivity.class, SetupWeirdActivity.class, SetTempValue.class,
			CheckPasswordActivity.class, CheckWiredOnlineActivity.class, UpdateActivity.class};

	/** Taps the row of the engineer mode's list and returns the screen it starts. */
	static Intent tool(Activity menu, int row) {
		ListView list = (ListView) menu.findViewById(R.id.lst_Functions);
		// Position and id are both passed as the row, and next(menu) then takes the intent that
		// the tap started.
		list.performItemClick(list.getChildAt(row), row, row);
		return next(menu);
	}

	static Intent tool(int row) {
		// Each call opens a fresh menu from an empty intent, so tests need not keep one around.
		return tool(open(EnginnerModeMainActivity.class, new Intent()), row);
	}

	static View row(Activity activity, int listId, int textId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		// pass(10) lets the list lay out its children before they are read. Only the rows
		// currently shown are searched, and null comes back when no row has the text, so a
		// caller's findViewById on the result then throws.
		pass(10);
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString()))
				return list.getChildAt(i);
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void longPressOnInfoOpensEngineerModeWithItsSixTools() {
		DeviceInfoActivity list = FirmwareTest.homeList();
		list.findViewById(R.id.btn_Info).performLongClick();
		EnginnerModeMainActivity menu = open(EnginnerModeMainActivity.class, next(list));
		for (int row = 0; row < TOOLS.length; row++)
			assertEquals(TOOLS[row].getName(), tool(menu, row).getComponent().getClassName());
	}

	@Test
	public void searchDeviceListsScanFilteredByPrefixAndHandsSsidOn() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeWifi", "00:00:00:00:00:01", "[WPA2-PSK]", -40, 2412),
				ShadowScanResult.newInstance("Privaria-0009", "00:00:00:00:00:09", "[ESS]", -50, 2412)));
		SearchDeviceActivity search = (SearchDeviceActivity) open(SearchDeviceActivity.class, tool(0));
		type(search, R.id.et_StartWith, "Privaria-");
		click(search, R.id.btn_Apply);
		pass(3000);
		waitFor(() -> ((ListView) search.findViewById(R.id.lst_Devices)).getCount() == 1);
		row(search, R.id.lst_Devices, R.id.tv_SSID, "Privaria-0009").findViewById(R.id.btn_Add).performClick();
		WifiInfo joined = ShadowWifiInfo.newInstance(); // the system joins the device's network
		shadowOf(joined).setSSID("Privaria-0009");
		shadowOf(wifi).setConnectionInfo(joined);
		search.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent setup = next(search);
		assertEquals(SetDeviceActivity.class.getName(), setup.getComponent().getClassName());
		assertEquals("Privaria-0009", setup.getStringExtra("ssid"));
	}

	/** Opens Setup Weird on a network whose DHCP server is the stand-in, types the fields and sends. */
	ActivityController<SetupWeirdActivity> sendSetup(int type) {
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds the address as an int whose lowest byte is the first octet.
		dhcp.serverAddress = 0x0100007F; // 127.0.0.1
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ActivityController<SetupWeirdActivity> screen = Robolectric.buildActivity(SetupWeirdActivity.class, tool(1)).setup();
		SetupWeirdActivity setup = screen.get();
		assertEquals("127.0.0.1", text(setup, R.id.hostip));
		// Waits until the screen's DatagramSocket field ds exists and is bound, so the send below
		// goes out with a socket ready for the reply.
		waitFor(() -> ReflectionHelpers.getField(setup, "ds") != null && ((DatagramSocket) ReflectionHelpers.getField(setup, "ds")).isBound());
		type(setup, R.id.weirdalias, "Hall");
		type(setup, R.id.weirdpswd, "4321");
		type(setup, R.id.wifi_ssid, "HomeWifi");
		type(setup, R.id.wifi_pwd, "wifipass");
		((Spinner) setup.findViewById(R.id.type)).setSelection(type);
		// The spinner's type is chosen just before sending; with type 1 chosen, the packet test
		// reads byte 144 as 1.
		click(setup, R.id.send);
		// The controller is returned rather than the activity so callers can take the screen
		// through pause, stop and destroy.
		return screen;
	}

	@Test
	public void setupWeirdShowsTheDevicesDecodedReply() {
		ActivityController<SetupWeirdActivity> screen = sendSetup(0);
		try {
			SetupWeirdActivity setup = screen.get();
			// The reply arrives asynchronously, and the status text reads SUCCESS only once the
			// reply has been decoded.
			waitFor(() -> text(setup, R.id.recv_status).equals("SUCCESS"));
			assertTrue(text(setup, R.id.recv_deviceId).startsWith("DEV000000009"));
			assertEquals("01d1", text(setup, R.id.recv_command));
			assertEquals("1(0100)", text(setup, R.id.recv_soft));
			Device device = s_World.device("DEV000000009");
			// The device in s_World must have taken the typed alias and Wi-Fi password from the
			// packet.
			assertEquals("Hall", device.alias);
			assertEquals("wifipass", device.wifiPwd);
		} finally {
			// This runs even when an assertion fails, so the screen always goes through its
			// teardown callbacks.
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void setupPacketIsLaidOutLittleEndianAtTheProtocolsOffsets() {
		ActivityController<SetupWeirdActivity> screen = sendSetup(1);
		try {
			SetupWeirdActivity setup = screen.get();
			assertEquals("8101", text(setup, R.id.length)); // 385, low byte first
			String hex = text(setup, R.id.content);
			// The content view shows the packet as hex, two characters per byte, which are parsed
			// back into bytes here.
			byte[] p = new byte[hex.length() / 2];
			for (int i = 0; i < p.length; i++)
				p[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			// The 401 bytes are the 385 counted by the length field plus the 16 bytes at offsets 0
			// to 15 that come before the alias.
			assertEquals(401, p.length);
			// Offsets 12 to 15 hold the command d1 00 and the length 81 01, both low byte first.
			assertArrayEquals(new byte[]{(byte) 0xd1, 0, (byte) 0x81, 1}, Arrays.copyOfRange(p, 12, 16));
			// The field widths follow from the offsets: alias 128 bytes from 16, a one-byte type
			// at 144, password 64 bytes from 145, SSID 128 bytes from 209, and Wi-Fi password 64
			// bytes from 337 to the end.
			assertEquals("Hall", new String(p, 16, 4));
			assertEquals(1, p[144]);
			assertEquals("4321", new String(p, 145, 4));
			assertEquals("HomeWifi", new String(p, 209, 8));
			assertEquals("wifipass", new String(p, 337, 8));
			// Waits for the reply before teardown, so the exchange is over when the screen is
			// destroyed.
			waitFor(() -> text(setup, R.id.recv_status).equals("SUCCESS"));
		} finally {
			screen.pause().stop().destroy();
		}
	}

	/**
	 * Apply stores the address, device id and password and closes the screen; the password check
	 * and online list screens read these stored values afterwards.
	 */
	SetTempValue storeTestValues() {
		SetTempValue values = open(SetTempValue.class, tool(2));
		type(values, R.id.et_ip, "127.0.0.1");
		type(values, R.id.et_Device, "DEV000000001");
		type(values, R.id.et_pwd, "8888");
		click(values, R.id.btn_Apply);
		return values;
	}

	@Test
	public void setTempValuesSurviveReopening() {
		// The finishing check shows that Apply closed the screen.
		assertTrue(storeTestValues().isFinishing());
		SetTempValue again = open(SetTempValue.class, tool(2));
		assertEquals("127.0.0.1", text(again, R.id.et_ip));
		assertEquals("DEV000000001", text(again, R.id.et_Device));
		assertEquals("8888", text(again, R.id.et_pwd));
	}

	@Test
	public void checkPasswordTakesTheStoredDeviceAndTellsWrongFromRight() {
		// Signing in first gives the app its device list before the password check runs.
		FirmwareTest.homeList();
		storeTestValues();
		Intent intent = tool(3);
		// The check screen's intent already carries the device id stored by storeTestValues.
		assertEquals("DEV000000001", intent.getStringExtra("device_id"));
		CheckPasswordActivity check = open(CheckPasswordActivity.class, intent);
		type(check, R.id.et_Content, "0000");
		// A wrong password leaves the screen open with an error toast, while the right one closes
		// it with RESULT_OK.
		click(check, R.id.btn_Ok);
		waitForToast(check.getString(R.string.check_password_error_password));
		type(check, R.id.et_Content, "8888");
		click(check, R.id.btn_Ok);
		waitFor(() -> check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
	}

	@Test
	public void checkWiredOnlineListsTheAnsweringDevices() {
		storeTestValues();
		CheckWiredOnlineActivity online = open(CheckWiredOnlineActivity.class, tool(4));
		ListView list = (ListView) online.findViewById(R.id.lst_Devices);
		// Rows are added as answers arrive, so the test waits for all three before reading them.
		waitFor(() -> list.getCount() == 3);
		// Each adapter item's string form is concatenated, so the checks below match text from any
		// row.
		String rows = "";
		for (int i = 0; i < 3; i++)
			rows += list.getAdapter().getItem(i);
		assertTrue(rows, rows.contains("DEV000000001 Living room") && rows.contains("DEV000000002 Bedroom") && rows.contains("DEV000000003 Office"));
		assertTrue(rows, rows.contains("online: true") && rows.contains("set: 26 °C"));
	}

	/** Mounts external storage and puts a firmware file in folder "firmware" and a note at its root. */
	static File storage() throws Exception {
		// Marks external storage as mounted so the file pickers can list it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		// The tree holds one folder with one file and one file at the root; the entry counts in
		// the selection test rely on this.
		new File(root, "firmware").mkdirs();
		Files.write(new File(root, "firmware/fw.bin").toPath(), FirmwareTest.FIRMWARE);
		Files.write(new File(root, "note.txt").toPath(), new byte[]{1});
		return root;
	}

	/** Selects the row with this name; a second tap on a folder enters it. */
	static void tap(Activity picker, String name, int times) {
		// The row is looked up again for every tap because the previous tap may have rebuilt the
		// list.
		for (int i = 0; i < times; i++)
			row(picker, R.id.lst_Files, R.id.tv_Content, name).performClick();
	}

	/** button1 → FileSelectorActivity → firmware/fw.bin → confirm, the result back on the update screen. */
	static void pickFirmware(UpdateActivity update, File root) {
		click(update, R.id.button1);
		Intent pick = next(update);
		FileSelectorActivity picker = open(FileSelectorActivity.class, pick);
		// The picker opens above the storage root, so two taps on the root's name enter it, two
		// taps on firmware enter that folder, and one tap on fw.bin selects it.
		tap(picker, root.getName(), 2);
		tap(picker, "firmware", 2);
		tap(picker, "fw.bin", 1);
		click(picker, R.id.btn_Confirm);
		// ShadowActivity.receiveResult passes the picker's result code and data to the update
		// screen's onActivityResult, which the test must do by hand.
		shadowOf(update).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void updateWiredPushesThePickedFileToTheDevice() throws Exception {
		File root = storage();
		UpdateActivity update = (UpdateActivity) open(UpdateActivity.class, tool(5));
		type(update, R.id.editText2, "127.0.0.1");
		type(update, R.id.editText3, "1");
		type(update, R.id.editText4, "DEV000000001");
		type(update, R.id.editText5, "8888");
		pickFirmware(update, root);
		// The first pick happens with the version field still empty, so the update is refused with
		// the invalid-version toast.
		waitForToast("版本号无效"); // no version typed
		type(update, R.id.editText1, "3");
		// The file is picked again after the version 3 is typed, and this time the update goes
		// through.
		pickFirmware(update, root);
		waitForToast("升级成功");
		waitFor(() -> s_World.lastFirmware != null); // the device reads the push on its own thread
		assertArrayEquals(FirmwareTest.FIRMWARE, s_World.lastFirmware);
		assertTrue(s_World.lastFirmwareOk);
		// The device takes the typed version 3 as its software version.
		assertEquals(3, s_World.device("DEV000000001").software);
	}

	@Test
	public void fileSelectionShowsFoldersOnlyWhenAskedAndNoFolderIconOnFiles() throws Exception {
		File root = storage();
		// Folder mode lists only folders, so inside the root there is 1 entry, firmware, and
		// note.txt is hidden.
		FileSelectorActivity folders = open(FileSelectorActivity.class, new Intent().putExtra("type", FileSelectorActivity.FOLDER_SELECTOR));
		tap(folders, root.getName(), 2);
		assertEquals(1, ((ListView) folders.findViewById(R.id.lst_Files)).getCount());
		FileSelectorActivity files = open(FileSelectorActivity.class, new Intent().putExtra("type", FileSelectorActivity.FILE_SELECTOR));
		tap(files, root.getName(), 1);
		// One tap only selects the root, which enables Enter; Enter then opens it and lists both
		// firmware and note.txt.
		assertTrue(files.findViewById(R.id.btn_Enter).isEnabled());
		click(files, R.id.btn_Enter);
		assertEquals(2, ((ListView) files.findViewById(R.id.lst_Files)).getCount());
		// Files get no folder icon, so their icon view has no background.
		assertNull(row(files, R.id.lst_Files, R.id.tv_Content, "note.txt").findViewById(R.id.img_Icon).getBackground());
		tap(files, "note.txt", 1);
		// Selecting a file disables Enter, since a file cannot be entered.
		assertFalse(files.findViewById(R.id.btn_Enter).isEnabled());
		tap(files, "firmware", 2);
		assertNull(row(files, R.id.lst_Files, R.id.tv_Content, "fw.bin").findViewById(R.id.img_Icon).getBackground());
		tap(files, "fw.bin", 1);
		click(files, R.id.btn_Confirm);
		// The result carries the chosen file's full path under select_dir.
		assertEquals(new File(root, "firmware/fw.bin").getPath(), shadowOf(files).getResultIntent().getStringExtra("select_dir"));
	}
}
