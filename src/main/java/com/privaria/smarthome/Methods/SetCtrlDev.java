/*
 * Sends an encrypted UDP request to the device at the given IP, carrying a device password, a
 * fixed type byte, a numeric id, a brand, a model and a 2-byte code. getContent builds and
 * encrypts a 215-byte frame. isResponse matches replies by CMD_RECV. parseData maps the status
 * byte after the 16-byte header to one RESULT_SUCCESS or RESULT_ERROR callback on m_Client.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class SetCtrlDev extends UdpDataMethod {
	private final static int DEVICE_LENGTH = 12;
	private final static int HEADER_LENGTH = 16;
	private final static int TYPE_LENGTH = 1;
	private final static int ID_LENGTH = 4;
	private final static int PWD_LENGTH = 64;
	private final static int BRAND_LENGTH = 64;
	private final static int MODEL_LENGTH = 64;
	private final static int FCODE_LENGTH = 2;
	/**
	 * 1 + 4 + 64 + 64 + 64 + 2 = 199 bytes, written into the length field and added to
	 * HEADER_LENGTH for a 215-byte frame.
	 */
	private final static int CONTENT_LENGTH =  TYPE_LENGTH + ID_LENGTH + PWD_LENGTH + BRAND_LENGTH + MODEL_LENGTH + FCODE_LENGTH;
	private final static byte CMD_SEND[] = { (byte) 0xd5 , 0x00 };
	private final static byte CMD_RECV[] = { (byte) 0x05 , (byte) 0xd1 };
	private final static byte TYPE_AIRCONDITION = 0x04;
	
	private int m_Id = 0; 
	private String m_DeviceId = null;
	private String m_Pwd = null;
	private String m_Model = null;
	private String m_Brand = null;
	private String m_Ip = null;
	private int m_Code = 0;
	
	public SetCtrlDev( int reqId , Context ctx , String deviceId , String pwd , String model , String brand , int code , int id , String ip ) {
		super(reqId , ctx);
		// This timeout value is ten times the 3000 that SetCtrlData uses.
		m_TimeOutValue = 30000;
		m_Id = id;
		m_DeviceId = deviceId;
		m_Code = code;
		m_Model = model;
		m_Brand = brand;
		m_Pwd = pwd;
		m_Ip = ip;
	}
	
	public SetCtrlDev( int reqId , IWebClient client ,Context ctx , String deviceId , String pwd , String model , String brand , int code , int id , String ip ) {
		super(reqId ,  client , ctx);
		m_TimeOutValue = 30000;
		m_Id = id;
		m_DeviceId = deviceId;
		m_Code = code;
		m_Model = model;
		m_Brand = brand;
		m_Pwd = pwd;
		m_Ip = ip;
	}
	
	@Override
	public String getAddress() {
		return m_Ip;
	}

	@Override
	public byte[] getContent() {
		int idx = 0;
		int len = HEADER_LENGTH + CONTENT_LENGTH;
		byte data[] = new byte[len];
		byte device[] = new byte[DEVICE_LENGTH];
		byte pwd[] = new byte[PWD_LENGTH];
		byte model[] = new byte[MODEL_LENGTH];
		byte brand[] = new byte[BRAND_LENGTH];
		set(pwd , m_Pwd);
		set(model , m_Model);
		set(brand , m_Brand);
		set(device , m_DeviceId);
		
		set(data , device , idx);
		idx += DEVICE_LENGTH;
		set(data , CMD_SEND , idx);
		idx += CMD_SEND.length;
		set(data , CONTENT_LENGTH , idx);
		// The payload order differs from the order of terms in CONTENT_LENGTH: the password comes
		// first at offset 16, and the type byte follows at 80.
		idx += 2;
		set(data , pwd , idx);
		idx += PWD_LENGTH;
		set(data , TYPE_AIRCONDITION , idx);
		idx += TYPE_LENGTH;
		setInt(data , m_Id , idx);
		// The id ends at offset 85, where the brand starts; the model follows at 149.
		idx += ID_LENGTH;
		set(data , brand , idx);
		idx += BRAND_LENGTH;
		set(data , model , idx);
		// Only the last 2 bytes, from offset 213, remain for the code.
		idx += MODEL_LENGTH;
		set(data , m_Code , idx);
		
		byte[] ret = null;
		
		try {
			// A failed encryption is logged, and getContent then returns null.
			ret = UdpParamTools.encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("--- encrpyt error : " + e.getMessage());
		}
		
		return ret;
	}

	@Override
	public boolean isResponse(byte[] param) {
		LogUtil.d("----- is reps : dev");
		return equals(param, CMD_RECV);
	}

	@Override
	public void parseData(byte[] param) {
		// Defaults to 1, so a missing or too-short reply is reported as an error instead of
		// throwing.
		int ret = 1;
		if ( param != null && param.length >= HEADER_LENGTH + 1)
			ret = param[HEADER_LENGTH];
		
		if ( ret == 0 )
			m_Client.onResult(this, m_RequestId , RESULT_SUCCESS);
		else {
			m_Client.onResult(this, m_RequestId , RESULT_ERROR);
		}
		
	}

	@Override
	public boolean isBroadCast() {
		return false;
	}

}
