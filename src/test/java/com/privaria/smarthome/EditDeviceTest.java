/*
 * Checks renaming the device and changing its password from the edit screen. edit seeds the owned
 * device with the given stored password through DeviceDetailsTest, joins its Wi-Fi and opens the
 * screen. dialog taps a row and returns the dialog that the activity keeps in m_Dialog. The
 * world's device password is "8888", so storing "0000" makes requests fail.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job E3: rename and device password from EditDeviceActivity, with the stored device password. */
public class EditDeviceTest extends AppTest {

	/**
	 * Sharing the details test's id lets its seeding helpers apply unchanged.
	 */
	static final String ID = DeviceDetailsTest.ID;

	private EditDeviceActivity edit(String pwd) {
		// The empty code list stores no key pulses.
		DeviceDetailsTest.ownDevice(pwd, List.of());
		DeviceDetailsTest.joinWifi("HomeWifi");
		return open(EditDeviceActivity.class, new Intent().putExtra("alias", "Living room").putExtra("device_id", ID));
	}

	private static Dialog dialog(EditDeviceActivity activity, int row) {
		click(activity, row);
		// m_Dialog holds the dialog that the tapped row opened.
		return activity.m_Dialog;
	}

	private static void enter(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static String storedPwd() {
		return DeviceHelper.newInstance(RuntimeEnvironment.getApplication()).getDevice(ID).getDevicePwd();
	}

	@Test
	public void renameSendsSetAliasAndStoresTheName() {
		EditDeviceActivity activity = edit("8888");
		Dialog alias = dialog(activity, R.id.layout_alias);
		enter(alias, R.id.et_Alias, "Lounge");
		alias.findViewById(R.id.btn_Ok).performClick();
		// The success toast comes only after the reply, and then the world's device and the local
		// table both hold the new name.
		waitForToast(activity.getString(R.string.edit_device_edit_success));
		assertEquals("Lounge", s_World.device(ID).alias);
		assertEquals("Lounge", DeviceHelper.newInstance(activity).getDevice(ID).getAlias());
	}

	@Test
	public void passwordChangeNeedsMatchingEntriesAndStoresTheNewOne() {
		EditDeviceActivity activity = edit("8888");
		Dialog pwd = dialog(activity, R.id.layout_pwd);
		enter(pwd, R.id.et_WifiPwd, "4321");
		enter(pwd, R.id.et_ConfirmPwd, "4322");
		pwd.findViewById(R.id.btn_Ok).performClick();
		// Entries that do not match are refused with a toast.
		assertEquals(activity.getString(R.string.edit_device_different_pwd), toast());
		enter(pwd, R.id.et_ConfirmPwd, "4321");
		pwd.findViewById(R.id.btn_Ok).performClick();
		waitForToast(activity.getString(R.string.edit_device_edit_success));
		assertEquals("4321", s_World.device(ID).password);
		assertEquals("4321", storedPwd());
		// A rename after the change must still work, so the newly stored password is the one being
		// sent.
		Dialog alias = dialog(activity, R.id.layout_alias);
		enter(alias, R.id.et_Alias, "Lounge");
		alias.findViewById(R.id.btn_Ok).performClick();
		waitFor(() -> "Lounge".equals(s_World.device(ID).alias));
	}

	@Test
	public void wrongStoredPasswordGivesTheToastAndChangesNothing() {
		EditDeviceActivity activity = edit("0000");
		Dialog pwd = dialog(activity, R.id.layout_pwd);
		enter(pwd, R.id.et_WifiPwd, "4321");
		enter(pwd, R.id.et_ConfirmPwd, "4321");
		pwd.findViewById(R.id.btn_Ok).performClick();
		waitForToast(activity.getString(R.string.edit_device_pwd_error));
		// On failure the device keeps its password and the stored one is not overwritten.
		assertEquals("8888", s_World.device(ID).password);
		assertEquals("0000", storedPwd());
	}

	@Test
	public void nonMasterGetsTheNoMasterAlert() {
		EditDeviceActivity activity = edit("8888");
		DeviceBindHelper bind = DeviceBindHelper.newInstance(activity);
		// Bind status 0 takes away master rights; the screen is reopened so it reads the new
		// status.
		bind.update(bind.getId(ID), ID, 0);
		activity = open(EditDeviceActivity.class, activity.getIntent());
		Dialog alert = dialog(activity, R.id.layout_alias);
		// For a non-master the dialog is only an alert, with no alias field.
		assertNull(alert.findViewById(R.id.et_Alias));
		alert.findViewById(R.id.btn_Ok).performClick();
		// Waiting 2 s shows that no rename reached the device.
		pass(2000);
		assertEquals("Living room", s_World.device(ID).alias);
	}
}
