/*
 * Follows a firmware update offered by a message that s_World queues for the Living room device.
 * homeList signs in on the home Wi-Fi and waits until the app knows the device's address.
 * confirmUpgrade stores the device password and walks from the list through user info to the
 * message and its confirm screen. The tests then check the pushed bytes, the version check and the
 * time-out path, and the last test checks the byte helpers behind the push header directly.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.smarthome.DB.DeviceHelper;
import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.Net.Tcp.TcpTools;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import standin.Device;

/** Job H3: a firmware update offered by an "upgrade" message; the header and version rules. */
public class FirmwareTest extends AppTest {

	/**
	 * The image is 34 bytes long, which the header test expects as length 0x22.
	 */
	static final byte[] FIRMWARE = "stand-in firmware image, version 2".getBytes(StandardCharsets.UTF_8);
	static final String LIVING = "DEV000000001";

	/** Logs the owner in on the home Wi-Fi and opens the device list until it knows Living room's address. */
	static DeviceInfoActivity homeList() {
		onWifi("HomeWifi");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity login = signIn("13800000000");
		DeviceInfoActivity list = open(DeviceInfoActivity.class, next(login));
		shadowOf(list).receiveResult(next(list), Activity.RESULT_CANCELED, null); // backs out of the first-use add screen
		waitFor(() -> ((DoctorKonApplication) list.getApplication()).getAddress(LIVING) != null);
		return list;
	}

	/** With Living room's password stored, from the list through user info to the messages, taps the upgrade message and confirms it. */
	MessageActivity confirmUpgrade(int version) {
		s_World.firmwareMessage(LIVING, version, "fw.bin", FIRMWARE);
		// The device's password is stored locally before the list opens; the other DeviceSettings
		// fields are left empty or null.
		DeviceHelper.newInstance(RuntimeEnvironment.getApplication()).insert(new DeviceSettings(LIVING, "", null, null, "8888"), false);
		DeviceInfoActivity list = homeList();
		click(list, R.id.btn_Info);
		UserInfoActivity info = open(UserInfoActivity.class, next(list));
		click(info, R.id.layout_Message);
		MessageActivity messages = open(MessageActivity.class, next(info));
		ListView rows = (ListView) messages.findViewById(R.id.lst_News);
		waitFor(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).performClick();
		Intent confirm = next(messages);
		UpdateWiredActivity screen = open(UpdateWiredActivity.class, confirm);
		String text = ((TextView) screen.findViewById(R.id.tv_Content)).getText().toString();
		// The confirm text shows the version in decimal, so 0x0180 appears as 384.
		assertTrue(text, text.contains("Living room") && text.contains("fw.bin") && text.contains(version + "") && text.contains("2024-01-01"));
		click(screen, R.id.btn_Ok);
		// The message screen only learns of the confirmation through this handed-back result.
		shadowOf(messages).receiveResult(confirm, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return messages;
	}

	@Test
	public void upgradeMessageDownloadsPushesAndChecksTheNewVersion() {
		MessageActivity messages = confirmUpgrade(0x0180);
		// Both conditions must hold: the update check is queued on the handler, and the device has
		// read the pushed image.
		waitFor(() -> messages.m_Handler.hasMessages(MessageActivity.MSG_CHECK_UPDATE_RESULT) && s_World.lastFirmware != null); // the device reads the push on its own thread
		assertArrayEquals(FIRMWARE, s_World.lastFirmware);
		assertTrue(s_World.lastFirmwareOk);
		// Advancing the clock by the check interval lets the queued check run and report the
		// sent-over toast.
		pass(MessageActivity.INTERVAL_CHECK_UPDATE);
		waitForToast(messages.getString(R.string.news_update_send_over));
		assertEquals(0x0180, s_World.device(LIVING).software);
		pass(5 * 60000); // the push's time-out must not fire after its success
		// Five minutes later there must be no dialog with a Cancel button, which is the shape of
		// the retry alert.
		assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.btn_Cancel) == null);
	}

	@Test
	public void unreachableDeviceShowsRetryAlertThatCancelCloses() {
		Device device = s_World.device(LIVING);
		MessageActivity messages = confirmUpgrade(2);
		// Once offline after the confirmation, the device stops answering, so the screen queues
		// its time-out.
		device.online = false;
		waitFor(() -> messages.m_Handler.hasMessages(NetworkActivity.MSG_TIME_OUT));
		// Ten seconds of clock time let the queued time-out fire and show the retry alert.
		pass(10000);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_Cancel) != null);
		Dialog alert = ShadowDialog.getLatestDialog();
		alert.findViewById(R.id.btn_Cancel).performClick();
		assertFalse(alert.isShowing());
		// No firmware was pushed.
		assertEquals(null, s_World.lastFirmware);
	}

	@Test
	public void headerCarriesLittleEndianVersionAndLengthWithMd5AndVersionsReadUnsigned() throws Exception {
		// getByte writes an int low byte first in four bytes: 0x0180 gives 80 01 00 00, and 34
		// gives 22 00 00 00.
		assertArrayEquals(new byte[]{(byte) 0x80, 0x01, 0, 0}, TcpTools.getByte(0x0180));
		assertArrayEquals(new byte[]{0x22, 0, 0, 0}, TcpTools.getByte(FIRMWARE.length));
		java.io.File file = java.io.File.createTempFile("firmware", ".bin");
		java.nio.file.Files.write(file.toPath(), FIRMWARE);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(FIRMWARE), TcpTools.getMd5Value(file.getPath()));
		// byteToInt takes the low byte and then the high byte and reads them unsigned, so FF FF
		// gives 65535 rather than -1.
		assertEquals(0x0180, UdpDataMethod.byteToInt((byte) 0x80, (byte) 0x01));
		assertEquals(0xFFFF, UdpDataMethod.byteToInt((byte) 0xFF, (byte) 0xFF));
	}
}
