/*
 * Builds an encrypted UDP request that gives the device at the given IP a Wi-Fi SSID, a Wi-Fi
 * password and the device password, then judges the reply. getContent lays out a fixed 176-byte
 * frame and encrypts it with UdpParamTools. isResponse picks out replies by the two-byte CMD_RECV
 * code. parseData makes one RESULT_SUCCESS or RESULT_ERROR callback on m_Client for m_RequestId,
 * and reports success only when the device echoes back the same SSID and Wi-Fi password.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class SetAp extends UdpDataMethod {
	private final static int DEVICE_LENGTH = 12;
	private final static int HEADER_LENGTH = 16;
	/**
	 * Written into requests after the device id; replies are matched on CMD_RECV instead.
	 */
	private final static byte CMD_SEND[] = { 0x15, 0x0d };
	private final static byte CMD_RECV[] = { 0x15, (byte) 0xD1};
	
	private String m_WifiPwd = null;
	private String m_SSID = null;
	private String m_DevicePwd = null;
	protected String m_DeviceId = null; 
	private String m_Ip = null;
	
	public SetAp ( int id , Context ctx , String deviceId , String ip , String ssid , String wifiPwd , String devicePwd) {
		super(id , ctx);
		m_TimeOutValue = 5000;
		m_DeviceId = deviceId;
		m_Ip = ip;
		m_WifiPwd = wifiPwd;
		m_SSID = ssid;
		m_DevicePwd = devicePwd;
	}
	
	public SetAp ( int id ,IWebClient client , Context ctx , String deviceId , String ip , String ssid , String wifiPwd , String devicePwd) {
		super(id ,client , ctx);
		m_TimeOutValue = 5000;
		m_DeviceId = deviceId;
		m_Ip = ip;
		m_WifiPwd = wifiPwd;
		m_SSID = ssid;
		m_DevicePwd = devicePwd;
	}
	
	@Override
	public String getAddress() {
		return m_Ip;
	}

	@Override
	public byte[] getContent() {
		int idx = 0;
		// The 16-byte header plus device password (64), SSID (32) and Wi-Fi password (64) gives 16
		// + 160 = 176 bytes, and that 160 is the 0xA0 written as the payload length.
		int len = HEADER_LENGTH + 64 + 32 + 64;
		byte data[] = new byte[len];
	
		byte device[] = new byte[DEVICE_LENGTH];
		byte devicePwd[] = new byte[64];
		byte ssid[] = new byte[32];
		byte wifiPwd[] = new byte[64];
		
		set(device , m_DeviceId);
		set(devicePwd , m_DevicePwd);
		set(ssid , m_SSID);
		set(wifiPwd , m_WifiPwd);
		
		set(data , device , idx);
		idx += DEVICE_LENGTH;
		set(data , CMD_SEND , idx);
		idx += CMD_SEND.length;
		// payload length
		set(data , 0xA0 , idx);
		// After the 12-byte id, the 2-byte command and the 2-byte length, idx is 16, equal to
		// HEADER_LENGTH, so the payload starts right after the header.
		idx += 2;
		set(data , devicePwd , idx);
		idx += 64;
		set(data , ssid , idx);
		idx += 32;
		set(data , wifiPwd , idx);
		
		byte ret[] = null;
		LogUtil.d("-----  ");
		try {
			// If encryption throws, the trace is printed and getContent returns null.
			ret = UdpParamTools.encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	@Override
	public boolean isResponse(byte[] param) {
		return equals(param, CMD_RECV);
	}

	@Override
	public void parseData(byte[] param) {
		LogUtil.d("--------------------------------------- rcv ");
		if ( param == null || param.length < HEADER_LENGTH + 1 ) {
			m_Client.onResult(this, m_RequestId , RESULT_ERROR);
			return;
		}
		
		// The status byte is the first byte after the header, and only 0 leads on to the echo
		// check.
		int ret = param[HEADER_LENGTH];
		
		if ( ret != 0 ) {
			m_Client.onResult(this, m_RequestId , RESULT_ERROR);
		} else {
			String ssid = null;
			String pwd = null;
			try {
				// The echo is a 32-byte SSID and then a 64-byte password, so a reply shorter than
				// 16 + 1 + 96 = 113 bytes makes new String throw, and the catch reports an error.
				// trim strips chars up to U+0020, NUL bytes included.
				ssid = new String(param , HEADER_LENGTH + 1, 32);
				ssid = ssid.trim();
				pwd = new String(param , HEADER_LENGTH + 1 + 32, 64);
				pwd = pwd.trim();
				
				// A null m_SSID or m_WifiPwd throws here, and the catch also reports that as an
				// error.
				if (  !m_SSID.equals(ssid) || !m_WifiPwd.equals(pwd) ) {
					m_Client.onResult(this, m_RequestId , RESULT_ERROR);
				} else {
					m_Client.onResult(this, m_RequestId , RESULT_SUCCESS);
				}
			} catch ( Exception ex ) {
				m_Client.onResult(this, m_RequestId , RESULT_ERROR);
			}
		}
	}

	@Override
	public boolean isBroadCast() {
		return false;
	}

}
