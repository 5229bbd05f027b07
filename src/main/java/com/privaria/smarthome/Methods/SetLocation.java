/*
 * Sends an encrypted UDP request with the device password, longitude, latitude and a free-text
 * description to the device at the given IP, and reports whether the device accepted it. The three
 * getters return the latitude, longitude and description passed to the constructor. getContent
 * builds the frame, isResponse recognizes replies by CMD_RECV, and parseData makes one callback on
 * m_Client per reply.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class SetLocation extends UdpDataMethod {
	private final static int DEVICE_LENGTH = 12;
	private final static int HEADER_LENGTH = 16;
	private final static byte CMD_SEND[] = { 0x14, 0x0D };
	private final static byte CMD_RECV[] = { 0x14, (byte) 0xD1};
	private final static int PSWD_LENGTH = 64 ;
	private final static int ADDR_LENGTH = 128;
	private final static int TUDE_LENGTH = 32;
	
	private String m_DeviceId = null;
	private String m_Pwd = null;
	private String m_Desc = null;
	private String m_Longti = null;
	private String m_Lati = null;
	private String m_Ip = null;
	
	/**
	 * Latitude is passed before longitude here, but getContent writes longitude first.
	 */
	public SetLocation ( int id , Context ctx , String deviceId , String pwd , String lati , String longti , String desc , String ip ) {
		super(id , ctx);
		m_TimeOutValue = 30000;
		m_DeviceId = deviceId;
		m_Pwd = pwd;
		m_Ip = ip;
		m_Desc = desc;
		m_Longti = longti;
		m_Lati = lati;
	}
	
	public SetLocation ( int id , IWebClient client , Context ctx , String deviceId , String pwd , String lati , String longti , String desc , String ip ) {
		super(id ,client , ctx);
		m_TimeOutValue = 30000;
		m_DeviceId = deviceId;
		m_Pwd = pwd;
		m_Desc = desc;
		m_Longti = longti;
		m_Lati = lati;
		m_Ip = ip;
	}
	
	public String getLatitude() {
		return m_Lati;
	}
	
	public String getLongitude() {
		return m_Longti;
	}
	
	public String getDesc() {
		return m_Desc;
	}
	
	@Override
	public String getAddress() {
		return m_Ip;
	}

	@Override
	public byte[] getContent() {
		int idx = 0;
		// 16 + 64 + 32 + 32 + 128 = 272 bytes, of which the 256 after the header is the 0x0100
		// written as the payload length.
		int len = HEADER_LENGTH + PSWD_LENGTH + TUDE_LENGTH + TUDE_LENGTH + ADDR_LENGTH;
		byte data[] = new byte[len];
	
		byte device[] = new byte[DEVICE_LENGTH];
		byte pwd[] = new byte[PSWD_LENGTH];
		byte lati[] = new byte[TUDE_LENGTH];
		byte longti[] = new byte[TUDE_LENGTH];
		byte address[] = new byte[ADDR_LENGTH];
		
		set(pwd , m_Pwd);
		set(lati , m_Lati);
		set(longti , m_Longti);
		set(address , m_Desc);
		set(device , m_DeviceId);
		
		set(data , device , idx);
		idx += DEVICE_LENGTH;
		set(data , CMD_SEND , idx);
		idx += CMD_SEND.length;
		// payload length
		set(data , 0x0100 , idx);
		idx += 2;
		set(data , pwd , idx);
		// Longitude goes at offset 80 and latitude at 112, the reverse of the constructor's
		// argument order; the description fills 144 to 271.
		idx += PSWD_LENGTH;
		set(data , longti , idx);
		idx += TUDE_LENGTH;
		set(data , lati , idx);
		idx += TUDE_LENGTH;
		set(data , address , idx);
		
		byte ret[] = null;
		
		try {
			// On an encryption exception the message is logged and null is returned.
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
		// ret stays 1, an error, unless the reply has a status byte at offset 16, and only a
		// status of 0 counts as success.
		int ret = 1;
		if ( param != null && param.length >= HEADER_LENGTH + 1 )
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
