/*
 * Builds a setup request from the form fields, encrypts it with AES and sends it by UDP to the
 * DHCP server address of the current Wi-Fi network. A background thread listens on another UDP
 * port and shows each decrypted reply. onCreate reads the server address into ip, sizes the field
 * buffers and starts the receive thread. The send button fills those buffers through the set
 * overloads, packs them in a fixed order into one array, shows it as hex, encrypts it and hands it
 * to a new thread through contentSend. Replies pass from recv to the Handler mh as Message
 * objects, so they are decoded and shown on the main thread. onDestroy clears running and closes
 * the shared socket ds to end the receive loop.
 */
package com.Evnovio.EnginnerMode;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.privaria.smarthome.R;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SetupWeirdActivity extends Activity {

	protected byte TYPE;
	protected byte[] DEVICE_ID;
	/**
	 * Command code copied into bytes 12 and 13 of the request, right after the 12-byte device id.
	 */
	protected byte[] SETUP_WEIRD_REQUEST = { (byte) 0xd1, 0x00 };
	/**
	 * Body length, written low byte first by set(byte[], int); allocated in onCreate.
	 */
	protected byte[] LENGTH;
	protected byte[] WEIRD_ALIAS; // 128bytes
	protected byte[] WIFI_SSID; // 128bytes
	protected byte[] WIFI_PSWD; // 64bytes
	protected byte[] WEIRD_PWD; // 64bytes
	protected byte[] CONTENT;

	public void setText(int resId, String msg) {
		TextView tv = (TextView) findViewById(resId);
		tv.setText(msg);
	}

	public String getValue(int resId) {
		EditText et = (EditText) findViewById(resId);
		return et.getText().toString();
	}

	/**
	 * Copies the UTF-8 bytes of the string into the fixed buffer. A shorter string is zero-filled
	 * to the end, so "abc" in 12 bytes gives 3 bytes and then 9 zeros. A longer one keeps the
	 * first length-1 bytes and ends with 0, so a 130-byte alias in 128 keeps 127 bytes. An exact
	 * fit is copied with no terminator, and an empty or null string only zeroes b[0].
	 */
	public void set(byte[] b, String string) {
		if (TextUtils.isEmpty(string)) {
			b[0] = 0;
		} else {
			byte[] bb = null;
			try {
				bb = string.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (b.length > bb.length) {
				for (int i = 0; i < bb.length; i++) {
					b[i] = bb[i];
				}
				for (int i = bb.length; i < b.length; i++) {
					b[i] = 0;
				}
			} else if (b.length < bb.length) {
				for (int i = 0; i < b.length - 1; i++) {
					b[i] = bb[i];
				}
				b[b.length - 1] = 0;
			} else {
				for (int i = 0; i < b.length; i++) {
					b[i] = bb[i];
				}
			}
		}
	}

	/**
	 * Copies all of a into content starting at index fill; the caller advances fill by a.length
	 * after each call.
	 */
	public void set(byte[] content, byte[] a, int fill) {
		for (int i = 0; i < a.length; i++) {
			content[fill + i] = a[i];
		}
	}

	public void set(byte[] b, byte value, int fill) {
		b[fill] = value;
	}

	/**
	 * Writes the low byte first: 385 (0x0181) gives b[0]=0x81 and b[1]=0x01, which byteToInt2
	 * reads back as 385.
	 */
	public void set(byte[] b, int value) {
		b[0] = (byte) (value & 0xff);
		b[1] = (byte) ((value >> 8) & 0xff);
	}

	public static int byteToInt(byte b) {
		return b & 0xff;
	}

	/**
	 * Hex of up to length bytes starting at begin, two lowercase digits per byte, stopping early
	 * at the end of content.
	 */
	public String getShowString(int begin, int length, byte[] content) {
		String showString = "";
		for (int i = begin; i < content.length && i < begin + length; i++) {
			String tempstring = Integer.toHexString(byteToInt(content[i]));
			if (tempstring.length() == 1) {
				tempstring = '0' + tempstring;
			}
			showString += tempstring;
		}
		return showString;
	}

	public String getShowString(byte[] content) {
		if (content == null) {
			return null;
		}
		String showString = "";
		for (int i = 0; i < content.length; i++) {
			String tempstring = Integer.toHexString(byteToInt(content[i]));
			if (tempstring.length() == 1) {
				tempstring = '0' + tempstring;
			}
			showString += tempstring;
		}
		return showString;
	}

	/**
	 * Unlike set(byte[], int), this puts the high byte first: 385 gives {0x01, 0x81}.
	 */
	public static byte[] intToByteArray(final int integer) {
		byte[] byteArray = new byte[2];

		byteArray[0] = (byte) ((integer >> 8) & 0xFF);
		byteArray[1] = (byte) (integer & 0xFF);
		return byteArray;
	}

	/**
	 * Message what code that recv sets and mh checks.
	 */
	int show = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_setup_weird);
		findViewById(R.id.btn_Back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		List<String> types = new ArrayList<String>();
		types.add("AP直连");
		types.add("STATION wifi连接");
		// The target for sendUdp is the DHCP server address of the current Wi-Fi network, also
		// shown in hostip.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		ip = Formatter.formatIpAddress(dhcpInfo.serverAddress);
		setText(R.id.hostip, ip);
		((Spinner) findViewById(R.id.type)).setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_expandable_list_item_1, types));
		// These sizes fix the packet layout, and the send handler reads their lengths, so they
		// must be allocated before the button can be used.
		LENGTH = new byte[2];
		DEVICE_ID = new byte[12];
		WEIRD_ALIAS = new byte[128];
		WIFI_SSID = new byte[128];
		WIFI_PSWD = new byte[64];
		WEIRD_PWD = new byte[64];
		findViewById(R.id.send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The header is 12 + 2 + 2 = 16 bytes and the body is 128 + 1 + 64 + 128 +
						// 64 = 385, the 1 being the connection type byte, so content is 401 bytes.
						int headlength = DEVICE_ID.length
								+ SETUP_WEIRD_REQUEST.length + LENGTH.length;

						int length = WEIRD_ALIAS.length + 1
								+ WEIRD_PWD.length + WIFI_SSID.length
								+ WIFI_PSWD.length;

						set(LENGTH, length);
						set(DEVICE_ID, getValue(R.id.deviceid));
						set(WEIRD_ALIAS, getValue(R.id.weirdalias));
						set(WEIRD_PWD, getValue(R.id.weirdpswd));
						set(WIFI_SSID, getValue(R.id.wifi_ssid));
						set(WIFI_PSWD, getValue(R.id.wifi_pwd));

						byte[] content = new byte[headlength + length];
						for (int i = 0; i < content.length; i++) {
							content[i] = 0;
						}
						int fill = 0;
						set(content, DEVICE_ID, fill);
						fill = fill + DEVICE_ID.length;
						set(content, SETUP_WEIRD_REQUEST, fill);
						fill = fill + SETUP_WEIRD_REQUEST.length;
						set(content, LENGTH, fill);
						fill = fill + LENGTH.length;
						set(content, WEIRD_ALIAS, fill);
						fill = fill + WEIRD_ALIAS.length;
						// Spinner position 0 sends type 0x00 and any other position sends 0x01;
						// this byte sits at offset 144, between the alias and the device password.
						if (((Spinner) findViewById(R.id.type))
								.getSelectedItemPosition() == 0) {
							set(content, (byte) 0x00, fill);
						} else {
							set(content, (byte) 0x01, fill);
						}
						fill = fill + 1;
						set(content, WEIRD_PWD, fill);
						fill = fill + WEIRD_PWD.length;
						set(content, WIFI_SSID, fill);
						fill = fill + WIFI_SSID.length;
						set(content, WIFI_PSWD, fill);

						setText(R.id.command, getShowString(SETUP_WEIRD_REQUEST));
						setText(R.id.length, getShowString(LENGTH));

						byte[] con;
						setText(R.id.content, getShowString(content));
						try {
							// PKCS5 padding rounds the 401 bytes up to 416; on failure nothing is
							// sent.
							con = encrypt(content);
						} catch (Exception e) {
							Log.d("Moon", "Exception :" + e.getMessage());
							return;
						}
						contentSend = con;
						setText(R.id.aes128, getShowString(con));
						// Sending runs off the main thread because Android does not allow network
						// I/O there.
						new Thread(new Runnable() {

							@Override
							public void run() {
								sendUdp(contentSend);
							}
						}).start();

					}
				});
		// Started once per onCreate; it runs until running is cleared or the socket fails.
		new Thread(new Runnable() {

			@Override
			public void run() {
				recv();
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. msg.obj is the
	 * raw packet buffer and arg1 is the received byte count.
	 */
	Handler mh = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == show) {
				byte[] allcontent = (byte[]) msg.obj;
				// Only arg1 bytes are decrypted; with NoPadding that count must be a multiple of
				// 16, otherwise decrypt returns null.
				byte[] contentbyte = decrypt(allcontent, msg.arg1);
				// The raw view prints all 512 buffer bytes, not only the received ones.
				setText(R.id.recv, getShowString(allcontent));
				setText(R.id.decrypt, getShowString(contentbyte));
				// The reply is read as id 0-11, command 12-13, length 14-15, status 16, firmware
				// 17-18 and software 19-20, so at least 21 bytes are needed.
				if (contentbyte == null || contentbyte.length < 21)
					return;
				String weirdcode = null;
				try {
					weirdcode = new String(contentbyte, 0, 12, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				setText(R.id.recv_deviceId, weirdcode + '('
						+ getShowString(0, 12, contentbyte) + ')');
				setText(R.id.recv_command, getShowString(12, 2, contentbyte));
				setText(R.id.recv_length,
						byteToInt2(contentbyte[14], contentbyte[15]) + "("
								+ getShowString(14, 2, contentbyte) + ")");
				// Status values other than 0 or 1 leave the previous text in place.
				if (contentbyte[16] == 0) {
					setText(R.id.recv_status, "SUCCESS");
				} else if (contentbyte[16] == 1) {
					setText(R.id.recv_status, "SETUP_FAILURE");
				}
				setText(R.id.recv_firm, byteToInt2(contentbyte[17], contentbyte[18]) + "("
						+ getShowString(17, 2, contentbyte) + ")");
				setText(R.id.recv_soft, byteToInt2(contentbyte[19], contentbyte[20]) + "("
						+ getShowString(19, 2, contentbyte) + ")");
			}
		};
	};

	/**
	 * Reads a pair with b1 as the low byte and b0 as the high byte: 0x81, 0x01 gives 385.
	 */
	public static int byteToInt2(byte b1, byte b0) {
		return ((b0 & 0xff) << 8) + (b1 & 0xff);
	}

	/**
	 * Volatile because recv creates it on the worker thread while onDestroy closes it on the main
	 * thread; closing it unblocks receive.
	 */
	volatile DatagramSocket ds;
	String ip = null;
	byte[] contentSend;
	/**
	 * Loop flag for recv, cleared by onDestroy.
	 */
	volatile boolean running = true;

	@Override
	public void onDestroy() {
		running = false;
		if (ds != null) {
			ds.close();
		}
		super.onDestroy();
	}

	/**
	 * Opens a new unbound socket for each send and closes it after one packet to ip at
	 * UdpParamTools.PORT_SEND.
	 */
	public void sendUdp(byte[] allcontent) {
		Log.d("Moon", "----send");
		DatagramSocket s = null;
		try {
			s = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		InetAddress local = null;
		try {
			local = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		DatagramPacket p = new DatagramPacket(allcontent, allcontent.length, local,
				UdpParamTools.PORT_SEND);
		try {
			s.send(p);
		} catch (IOException e) {
			e.printStackTrace();
		}
		s.close();
	}

	protected void recv() {
		Log.d("Moon", "----- recv----");
		try {
			// Created unbound because setReuseAddress only takes effect when it is set before
			// bind.
			ds = new DatagramSocket(null);
			ds.setReuseAddress(true);
			ds.bind(new InetSocketAddress(UdpParamTools.PORT_RECV));
			while (running) {
				Log.d("Moon", "----- start----");
				// A new buffer is made on each pass because the handler still holds the previous
				// one after the next receive starts.
				byte[] allcontent = new byte[512];

				DatagramPacket dp = new DatagramPacket(allcontent,
						allcontent.length);
				ds.receive(dp);
				Log.d("Moon", "length :" + dp.getLength());
				Message msg = new Message();
				msg.what = show;
				msg.arg1 = dp.getLength();
				msg.obj = allcontent;
				mh.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any error ends the loop, including the exception from receive when onDestroy closes
			// the socket.
			Log.d("Moon", "----- eeeeee----");
		}
		// Also when onDestroy came before the socket was made and so could not close it.
		if (ds != null) {
			ds.close();
		}
	}

	/**
	 * Uses the same key and zero-filled IV as encrypt but does no padding removal, so the result
	 * keeps any padding bytes the sender added; returns null on any exception.
	 */
	public byte[] decrypt(byte[] code, int length) {
		byte[] clean = null;
		try {
			LogUtil.d("----- clearText : " + getShowString(code));
			SecureRandom sr = new SecureRandom();
			SecretKeySpec keyspec = new SecretKeySpec(
					"AES_KEY_16_BYTES".getBytes("UTF-8"), "AES");
			sr.setSeed("AES_KEY_16_BYTES".getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			byte[] ivBytes = new byte[cipher.getBlockSize()];

			for (int i = 0; i < ivBytes.length; i++) {
				ivBytes[i] = 0;
			}

			IvParameterSpec ivParamSpec = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivParamSpec, sr);
			clean = cipher.doFinal(code, 0, length);
			LogUtil.d("----- decrypt : " + getShowString(clean));
			return clean;
		} catch (Exception e) {
			LogUtil.d("EXCEPTION : " + e.getMessage());
		}
		return clean;
	}

	/**
	 * AES-CBC with PKCS5 padding and a zero-filled IV; the output length is the input rounded up
	 * to the next multiple of 16, with a full extra block when the input is already aligned.
	 */
	private byte[] encrypt(byte[] clearText) throws Exception {
		SecureRandom sr = new SecureRandom();
		SecretKeySpec keyspec = new SecretKeySpec(
				"AES_KEY_16_BYTES".getBytes("UTF-8"), "AES");
		sr.setSeed("AES_KEY_16_BYTES".getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] ivBytes = new byte[cipher.getBlockSize()];

		for (int i = 0; i < ivBytes.length; i++) {
			ivBytes[i] = 0;
		}

		IvParameterSpec ivParamSpec = new IvParameterSpec(ivBytes);
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivParamSpec, sr);
		byte[] cipherText = cipher.doFinal(clearText);
		LogUtil.d(getShowString(cipherText));
		return cipherText;
	}

}
