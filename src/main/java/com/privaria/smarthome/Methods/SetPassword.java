/*
 * Asks the device at the given IP to replace its password by sending the current and the new
 * password in an encrypted UDP frame. parseData reads the reply's status byte, sets the flag that
 * checkPwd returns, and makes one onResult call on m_Client. getPassword returns the new password
 * given to the constructor.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class SetPassword extends UdpDataMethod {
	private final static int DEVICE_LENGTH = 12;
	private final static int HEADER_LENGTH = 16;
	private final static byte CMD_SEND[] = { (byte)0xda, 0x00 };
	private final static byte CMD_RECV[] = { 0x0a, (byte)0xd1};
	private final static int PSWD_LENGTH = 64;
	
	private String m_Password = null;
	private String m_DeviceId = null;
	private String m_NewPassword = null;
	private String m_Ip = null;
	/**
	 * Written only by parseData: true after status 0, false after any status other than 0 or 1,
	 * and left as it was after status 1 or a short reply.
	 */
	private boolean m_PwdCorrect = false;
	
	public SetPassword ( int reqId , Context ctx , String deviceId , String password , String newPassword , String ip ) {
		super(reqId , ctx);
		m_TimeOutValue = 10000;
		m_Password = password;
		m_DeviceId = deviceId;
		m_NewPassword = newPassword;
		m_Ip = ip; 
	}
	
	public SetPassword ( int reqId ,IWebClient client, Context ctx , String deviceId , String password , String newPassword , String ip ) {
		super(reqId ,client, ctx);
		m_TimeOutValue = 10000;
		m_Password = password;
		m_DeviceId = deviceId;
		m_NewPassword = newPassword;
		m_Ip = ip; 
	}
	
	public boolean checkPwd() {
		return m_PwdCorrect;
	}
	
	@Override
	public String getAddress() {
		return m_Ip;
	}

	@Override
	public byte[] getContent() {
		int idx = 0;
		// 16 + 64 + 64 = 144 bytes, and the two password fields make up the 0x80 = 128-byte
		// payload.
		int len = HEADER_LENGTH + PSWD_LENGTH + PSWD_LENGTH;
		byte data[] = new byte[len];
		
		byte device[] = new byte[DEVICE_LENGTH];
		
		byte oldPwd[] = new byte[PSWD_LENGTH];
		byte newPwd[] = new byte[PSWD_LENGTH];
		
		set(device , m_DeviceId);
		set(oldPwd , m_Password);
		set(newPwd , m_NewPassword);
		
		set(data , device , idx);
		idx += DEVICE_LENGTH;
		set(data , CMD_SEND , idx);
		idx += CMD_SEND.length;
		// payload length
		set(data , 0x80 , idx);
		// The old password fills offsets 16 to 79 and the new one fills 80 to 143.
		idx += 2;
		set(data , oldPwd , idx);
		idx += PSWD_LENGTH;
		set(data , newPwd , idx);
		
		byte ret[] = null;
		
		try {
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
		// A null reply, or one with no byte at offset 16, is an error and leaves m_PwdCorrect
		// unchanged.
		if ( param == null || param.length < HEADER_LENGTH + 1 ) {
			m_Client.onResult(this, m_RequestId , RESULT_ERROR);
			return;
		}
		
		int ret1 = 1;
		if ( param.length > HEADER_LENGTH )
			ret1 = param[HEADER_LENGTH];
		
		// Status 1 gives RESULT_ERROR, status 0 gives RESULT_SUCCESS with m_PwdCorrect set, and
		// any other value gives RESULT_SUCCESS with it cleared. For example, status 2 yields
		// success while checkPwd returns false.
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

	/**
	 * Returns the new password.
	 */
	public String getPassword() {
		return m_NewPassword;
	}
}
