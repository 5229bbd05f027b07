/*
 * Sends the device at the given IP its password, a Wi-Fi SSID and a Wi-Fi password in an encrypted
 * UDP frame. The reply's status byte becomes one onResult call on m_Client and sets a flag that
 * checkPwd returns. Replies are picked out by CMD_RECV through isResponse. getWifi returns the
 * SSID passed to the constructor.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class SetWifi extends UdpDataMethod {
	private final static int DEVICE_LENGTH = 12;
	private final static int HEADER_LENGTH = 16;
	private final static byte CMD_SEND[] = { (byte)0xdb, 0x00 };
	private final static byte CMD_RECV[] = { 0x0b, (byte)0xd1};
	private final static int PSWD_LENGTH = 64 ;
	/**
	 * The SSID field is 128 bytes, twice as wide as the 64-byte password fields.
	 */
	private final static int ALIAS_LENGTH = 128;
	
	private String m_Password = null;
	private String m_DeviceId = null;
	private String m_SSID = null;
	private String m_WifiPwd = null;
	private String m_Ip = null;
	/**
	 * Written only by parseData, according to the reply's status byte.
	 */
	private boolean m_PwdCorrect = false;
	
	public SetWifi ( int reqId , Context ctx , String deviceId , String password , String ip , String ssid , String wifipwd ) {
		super(reqId , ctx);
		m_TimeOutValue = 10000;
		m_Password = password;
		m_DeviceId = deviceId;
		m_Ip = ip;
		m_SSID = ssid;
		m_WifiPwd = wifipwd;
	}
	
	public SetWifi ( int reqId ,IWebClient client, Context ctx , String deviceId , String password  , String ip , String ssid , String wifipwd ) {
		super(reqId ,client, ctx);
		m_TimeOutValue = 10000;
		m_Password = password;
		m_DeviceId = deviceId;
		m_Ip = ip;
		m_SSID = ssid;
		m_WifiPwd = wifipwd;
	}
	
	public boolean checkPwd() {
		return m_PwdCorrect;
	}
	
	public String getWifi() {
		return m_SSID;
	}
	
	@Override
	public String getAddress() {
		return m_Ip;
	}

	@Override
	public byte[] getContent() {
		int idx = 0;
		// 16 + 64 + 128 + 64 = 272 bytes, and the length field below carries 0x100 = 256.
		int len = HEADER_LENGTH + PSWD_LENGTH + ALIAS_LENGTH + PSWD_LENGTH;
		byte data[] = new byte[len];
		
		byte device[] = new byte[DEVICE_LENGTH];
		
		byte pwd[] = new byte[PSWD_LENGTH];
		
		byte wifipwd[] = new byte[PSWD_LENGTH];
		
		byte ssid[] = new byte[ALIAS_LENGTH];
		
		set(device , m_DeviceId);
		set(pwd , m_Password);
		set(ssid , m_SSID);
		set(wifipwd , m_WifiPwd);
		
		set(data , device , idx);
		idx += DEVICE_LENGTH;
		set(data , CMD_SEND , idx);
		idx += CMD_SEND.length;
		// payload length
		set(data , 0x100 , idx);
		// The device password fills offsets 16 to 79, the SSID 80 to 207 and the Wi-Fi password
		// 208 to 271.
		idx += 2;
		set(data , pwd , idx);
		idx += PSWD_LENGTH;
		set(data , ssid , idx);
		idx += ALIAS_LENGTH;
		set(data , wifipwd , idx);
		
		byte ret[] = null;
		
		try {
			// An encryption failure is logged, and getContent returns null.
			ret = UdpParamTools.encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("--- encrpyt error : " + e.getMessage());
		}
		
		return ret;
	}

	@Override
	public boolean isResponse(byte[] param) {
		return equals(param, CMD_RECV);
	}

	@Override
	public void parseData(byte[] param) {
		// A reply too short to hold the status byte at offset 16 is reported as an error, and
		// m_PwdCorrect is left untouched.
		if ( param == null || param.length < HEADER_LENGTH + 1 ) {
			m_Client.onResult(this, m_RequestId , RESULT_ERROR);
			return;
		}
		
		int ret1 = 1;
		if ( param.length > HEADER_LENGTH )
			ret1 = param[HEADER_LENGTH];
		
		// Status 1 gives RESULT_ERROR, and status 0 gives RESULT_SUCCESS with checkPwd true. Any
		// other value, such as 0x7F or a negative byte, gives RESULT_SUCCESS with checkPwd false.
		if ( ret1 == 1 )
		{
			m_Client.onResult(this, m_RequestId , RESULT_ERROR);
		}
		else if ( ret1 == 0 ) {
			m_PwdCorrect = true;
			m_Client.onResult(this, m_RequestId , RESULT_SUCCESS);
		} else if ( ret1 == 1 ) {
			m_Client.onResult(this, m_RequestId ,  RESULT_ERROR);
		}else
		{
			m_PwdCorrect = false;
			m_Client.onResult(this, m_RequestId , RESULT_SUCCESS);
		}
	}

	@Override
	public boolean isBroadCast() {
		return false;
	}

}
