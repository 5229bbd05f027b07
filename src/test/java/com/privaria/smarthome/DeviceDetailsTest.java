/*
 * Drives the device details screen against the test world s_World, inherited from AppTest: status
 * display, controls over the device's Wi-Fi and through the cloud, the temperature limits, missing
 * key codes and the device-password retry. ownDevice must run first, because it signs in and seeds
 * the local tables the screen reads. joinWifi then decides whether commands go to the device's
 * local address or through the cloud, and tests tell the two apart by the request names the world
 * records. details returns only after the first status has been drawn, so later clicks and
 * assertions see loaded values.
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
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.privaria.smarthome.DB.ControllerHelper;
import com.privaria.smarthome.DB.ControllerPulseHelper;
import com.privaria.smarthome.DB.DeviceBindHelper;
import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.DB.DeviceLocationHelper;
import com.privaria.smarthome.Structs.ControllerInfo;
import com.privaria.smarthome.Structs.DeviceLocation;
import com.privaria.smarthome.Structs.DeviceSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.Device;
import standin.Vendor;

/** Jobs E1, E2: the details screen of one device, on its Wi-Fi and through the cloud. */
public class DeviceDetailsTest extends AppTest {

	/**
	 * The world must know this id, because device() looks it up there; EditDeviceTest reuses it
	 * with these helpers.
	 */
	static final String ID = "DEV000000001";

	/** Logs in, and stores the rows the list keeps for an owned device (settings with the known
	 * device password, bind, location) and the controller and key codes a tap on its row downloads
	 * (XML 1000 of its model). */
	static void ownDevice(String pwd, List<String> codes) {
		signIn("13800000000");
		Context ctx = RuntimeEnvironment.getApplication();
		// The app sends this stored password with its commands; the world's device expects "8888",
		// so passing "0000" makes it reject them.
		DeviceHelper.newInstance(ctx).insert(new DeviceSettings(ID, "Living room", null, null, pwd), false);
		DeviceBindHelper.newInstance(ctx).insert(ID, 1);
		DeviceLocationHelper.newInstance(ctx).insert(new DeviceLocation("121.4737", "31.2304", ID, "Shanghai"));
		// The pulses below are keyed to model 1001 even when the code list comes from another
		// model, which is how aCodeTheDeviceLacks leaves a command without a stored code.
		ControllerHelper.newInstance(ctx).insert(new ControllerInfo(0, 1001, ID, "", "", "", ""), false);
		ControllerPulseHelper cpHelper = ControllerPulseHelper.newInstance(ctx);
		for (String code : codes) {
			// One row for each code name, all under this device id; an empty list stores none, as
			// EditDeviceTest does.
			cpHelper.insert(code, Vendor.pulse(1001, code), ID);
		}
	}

	/** The phone joins the Wi-Fi and knows the device's address there, as the list's status poll leaves it. */
	static void joinWifi(String ssid) {
		// The phone joins the network before the app records the device's loopback address under
		// that SSID, so local commands reach the world's device instead of the cloud.
		onWifi(ssid);
		((DoctorKonApplication) RuntimeEnvironment.getApplication()).refreshAddress(ID, "127.0.0.1", ssid);
	}

	static DeviceDetailsActivity details() {
		DeviceDetailsActivity activity = open(DeviceDetailsActivity.class, new Intent()
				.putExtra("device_id", ID).putExtra("alias", "Living room").putExtra("remote_online", true));
		// The expected text rounds half up: 27.4 plus 0.5 gives 27.9, and the int cast gives 27.
		String indoor = activity.getString(R.string.device_details_temp_house, (int) (0.5f + device().indoorTemp));
		// Waiting for this exact text makes sure the first status reply has been applied.
		waitFor(() -> indoor.equals(text(activity, R.id.tv_TempInHouse)));
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The option the screen highlights as chosen. */
	static boolean chosen(Activity activity, int id) {
		// Options are recognised as chosen only by this highlight colour, so every chosen() check
		// depends on it.
		return ((TextView) activity.findViewById(id)).getCurrentTextColor() == Color.rgb(0, 187, 255);
	}

	static Device device() {
		// This is the world's live object, so tests set its fields before opening the screen and
		// read them back after commands.
		return s_World.device(ID);
	}

	@Test
	public void statusOnOpenThroughCloudThenEvery30sOnWifi() {
		Device d = device();
		// The screen must show mode 1 as heating, wind 3 as high and sweep 1 as rounds.
		d.setTemp = 22; d.mode = 1; d.wind = 3; d.sweep = 1; d.indoorTemp = 27.4f;
		ownDevice("8888", Vendor.codes(1001));
		((DoctorKonApplication) RuntimeEnvironment.getApplication()).setLocation(new LatLng(31.2304, 121.4837));
		DeviceDetailsActivity activity = details();
		assertTrue(s_World.requests.contains("weird_status"));
		assertEquals("22", text(activity, R.id.tv_TempSetting));
		assertEquals(activity.getString(R.string.device_details_temp_house, 27), text(activity, R.id.tv_TempInHouse));
		// The day and month energy values are shown divided by 1000.
		assertEquals(activity.getString(R.string.device_details_eletricity, d.curDayPc() / 1000f), text(activity, R.id.tv_EleToday));
		assertEquals(activity.getString(R.string.device_details_eletricity_month, d.curMonthPc() / 1000f), text(activity, R.id.tv_EleMonth));
		assertEquals(String.format("%.2fkm", 0.95f), text(activity, R.id.tv_Distance));
		assertTrue(chosen(activity, R.id.tv_Heating) && chosen(activity, R.id.tv_SpeedHigh) && chosen(activity, R.id.tv_WindRounds));
		joinWifi("HomeWifi");
		// This runs after joining, so any request the world records from here on is a cloud call;
		// the poll on Wi-Fi must make none.
		s_World.requests.clear();
		d.setTemp = 19; d.on = false;
		// After 30 s the screen polls again, now over the local address, and shows OFF for the
		// powered-off device.
		pass(30000);
		waitFor(() -> "OFF".equals(text(activity, R.id.tv_TempSetting)));
		assertTrue(s_World.requests.isEmpty());
	}

	@Test
	public void controlsOnWifiChangeTheDeviceAndShowItsReply() {
		ownDevice("8888", Vendor.codes(1001));
		joinWifi("HomeWifi");
		DeviceDetailsActivity activity = details();
		Device d = device();
		// The world's device starts at 26, so one increase reads 27.
		click(activity, R.id.img_Increase);
		waitFor(() -> "27".equals(text(activity, R.id.tv_TempSetting)));
		assertEquals(27, d.setTemp);
		click(activity, R.id.tv_Heating);
		waitFor(() -> chosen(activity, R.id.tv_Heating));
		click(activity, R.id.tv_WindRounds);
		waitFor(() -> chosen(activity, R.id.tv_WindRounds));
		click(activity, R.id.tv_SpeedHigh);
		waitFor(() -> chosen(activity, R.id.tv_SpeedHigh));
		click(activity, R.id.img_Decrease);
		waitFor(() -> "26".equals(text(activity, R.id.tv_TempSetting)));
		// Mode, sweep, wind and temperature follow the clicks: heating, rounds, high, and 27 minus
		// one.
		assertEquals("1 1 3 26", d.mode + " " + d.sweep + " " + d.wind + " " + d.setTemp);
		click(activity, R.id.img_Power);
		waitFor(() -> "OFF".equals(text(activity, R.id.tv_TempSetting)));
		assertFalse(d.on);
		assertEquals(R.drawable.ic_power_off, shadowOf(activity.findViewById(R.id.img_Power).getBackground()).getCreatedFromResId());
		click(activity, R.id.img_Increase);
		// While the device is off, the temperature keys are refused with a toast.
		assertEquals(activity.getString(R.string.device_details_device_power_off), toast());
		click(activity, R.id.img_Power);
		waitFor(() -> "26".equals(text(activity, R.id.tv_TempSetting)));
		// Powering on restores the device's earlier mode and wind.
		assertTrue(d.on && d.mode == 1 && d.wind == 3);
		assertFalse(s_World.requests.contains("remote_control"));
	}

	@Test
	public void controlsThroughCloudChangeTheDeviceAndShowItsReply() {
		ownDevice("8888", Vendor.codes(1001));
		// No joinWifi here, so every command goes through the cloud.
		DeviceDetailsActivity activity = details();
		Device d = device();
		click(activity, R.id.tv_SpeedNormal);
		waitFor(() -> chosen(activity, R.id.tv_SpeedNormal));
		assertEquals(2, d.wind);
		click(activity, R.id.img_Power);
		waitFor(() -> "OFF".equals(text(activity, R.id.tv_TempSetting)));
		assertFalse(d.on);
		click(activity, R.id.img_Power);
		waitFor(() -> "26".equals(text(activity, R.id.tv_TempSetting)));
		assertTrue(d.on && d.wind == 2);
		// Three cloud commands: the speed change, power off and power on.
		assertEquals(3, s_World.requests.stream().filter("remote_control"::equals).count());
	}

	@Test
	public void leavingWhileTheStatusLoadsClosesItsProgress() {
		ownDevice("8888", Vendor.codes(1001));
		joinWifi("HomeWifi");
		device().online = false; // GetDevInfo waits for its time-out
		ActivityController<DeviceDetailsActivity> screen = Robolectric.buildActivity(DeviceDetailsActivity.class, new Intent()
				.putExtra("device_id", ID).putExtra("alias", "Living room").putExtra("remote_online", true)).setup();
		// After 100 ms the progress dialog shows while the status request is still waiting.
		pass(100);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Tearing the screen down must dismiss that dialog.
		screen.pause().stop().destroy();
		assertFalse(progress.isShowing());
	}

	@Test
	public void temperatureStaysWithin16To30() {
		ownDevice("8888", Vendor.codes(1001));
		joinWifi("HomeWifi");
		device().setTemp = 30;
		DeviceDetailsActivity high = details();
		click(high, R.id.img_Increase);
		assertEquals(high.getString(R.string.device_details_temp_reach_max), toast());
		device().setTemp = 16;
		DeviceDetailsActivity low = details();
		click(low, R.id.img_Decrease);
		assertEquals(low.getString(R.string.device_details_temp_reach_min), toast());
		// The 2 s wait gives any command that was sent time to arrive, so an unchanged 16 shows
		// that none was.
		pass(2000);
		assertEquals(16, device().setTemp);
	}

	@Test
	public void aCodeTheDeviceLacksGivesTheToast() {
		ownDevice("8888", Vendor.codes(1003));
		joinWifi("HomeWifi");
		DeviceDetailsActivity activity = details();
		click(activity, R.id.tv_Heating);
		assertEquals(activity.getString(R.string.device_details_command_no_exsit), toast());
		pass(2000);
		// Mode stays 0, so nothing reached the device.
		assertEquals(0, device().mode);
	}

	@Test
	public void powerOnWithoutSavedStatusSendsTheStoredDefaultCode() {
		// The device is off and has no saved status, so powering on must send one of these two
		// stored codes; the assertion below spells out the state they set.
		ownDevice("8888", List.of("SC25F1", "W1C25F1"));
		joinWifi("HomeWifi");
		Device d = device();
		d.on = false;
		click(details(), R.id.img_Power);
		waitFor(() -> d.on);
		assertEquals("S C 25 1", (d.sweep == 1 ? "S" : "W1") + " " + (d.mode == 0 ? "C" : "H") + " " + d.setTemp + " " + d.wind);
		ControllerPulseHelper.newInstance(RuntimeEnvironment.getApplication()).delete(ID);
		// The single replacement row has an empty pulse, yet mode and sweep must still come out as
		// its name reads.
		ControllerPulseHelper.newInstance(RuntimeEnvironment.getApplication()).insert("SH25F1", "", ID);
		d.on = false;
		// A fresh screen is opened so that it reads the replaced code.
		click(details(), R.id.img_Power);
		waitFor(() -> d.on);
		assertEquals(1, d.sweep);
		assertEquals(1, d.mode);
	}

	@Test
	public void wrongDevicePasswordAsksAgainAndStoresTheNewOne() {
		ownDevice("0000", Vendor.codes(1001));
		joinWifi("HomeWifi");
		DeviceDetailsActivity activity = details();
		click(activity, R.id.img_Increase);
		waitFor(() -> activity.m_Alert != null && activity.m_Alert.isShowing());
		Dialog alert = activity.m_Alert;
		// The rejected command left the temperature at 26.
		assertEquals(26, device().setTemp);
		((EditText) alert.findViewById(R.id.et_Content)).setText("8888");
		alert.findViewById(R.id.btn_Ok).performClick();
		// Confirming stores the new password at once, before any retry.
		assertEquals("8888", DeviceHelper.newInstance(activity).getDevice(ID).getDevicePwd());
		click(activity, R.id.img_Increase);
		waitFor(() -> "27".equals(text(activity, R.id.tv_TempSetting)));
	}
}
