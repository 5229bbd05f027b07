/*
 * Sends one encrypted UDP request that stores a pulse pattern with a 16-byte index under a numeric
 * id on the device at the given IP. getContent packs a 16-byte header and a 1303-byte payload.
 * isResponse matches replies by CMD_RECV. parseData turns the reply's status byte into exactly one
 * onResult call on m_Client.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class SetCtrlData  extends UdpDataMethod {
	private final static int DEVICE_LENGTH = 12;
	private final static int HEADER_LENGTH = 16;
	private final static int TYPE_LENGTH = 1;
	private final static int ID_LENGTH = 4;
	private final static int INDEX_LENGTH = 16;
	private final static int PULSE_LENGTH = 1280;
	private final static int PULSE_LENGTH_LENGTH = 2;
	/**
	 * 1 + 4 + 16 + 1280 + 2 = 1303 bytes, and the same value is written into the frame's 2-byte
	 * length field.
	 */
	private final static int CONTENT_LENGTH = TYPE_LENGTH + ID_LENGTH + INDEX_LENGTH + PULSE_LENGTH + PULSE_LENGTH_LENGTH;
	private final static byte CMD_SEND[] = { (byte) 0xd6 , 0x00 };
	private final static byte CMD_RECV[] = { (byte) 0x06 , (byte) 0xd1 };
	/**
	 * Every request built here carries this same type byte.
	 */
	private final static byte TYPE_AIRCONDITION = 0x04;
	
	private String m_DeviceId = null;
	private String m_Ip = null;
	private String m_Index = null;
	private String m_Pulse = null;
	private int m_Id = 0;
	
	public SetCtrlData( int reqId, Context ctx,String deviceId  ,int id ,String pulse , String index , String ip ) {
		super( reqId, ctx );
		m_TimeOutValue = 3000;
		m_Id = id;
		m_DeviceId = deviceId;
		m_Pulse = pulse;
		m_Index = index;
		m_Ip = ip;
	}
	
	public SetCtrlData( int reqId, IWebClient client, Context ctx,String deviceId  ,int id ,String pulse , String index , String ip ) {
		super( reqId, client , ctx );
		m_TimeOutValue = 3000;
		m_Id = id;
		m_DeviceId = deviceId;
		m_Pulse = pulse;
		m_Index = index;
		m_Ip = ip;
	}
	
	@Override
	public String getAddress() {
		return m_Ip;
	}

	@Override
	public byte[] getContent() {
		int idx = 0;
		// 16 + 1303 = 1319 bytes in total.
		int len = HEADER_LENGTH + CONTENT_LENGTH;
		byte data[] = new byte[len];
		byte device[] = new byte[DEVICE_LENGTH];
		byte index[] = new byte[INDEX_LENGTH];
		byte pulse[] = new byte[PULSE_LENGTH];
		
		set(device , m_DeviceId);
		set(index , m_Index);
		// The value returned by set is later written as the 2-byte pulse length, while the pulse
		// field still takes its full 1280 bytes in the frame.
		int pulselen = set(pulse , m_Pulse);
		
		set(data , device , idx);
		idx += DEVICE_LENGTH;
		set(data , CMD_SEND , idx);
		idx += CMD_SEND.length;
		set(data , CONTENT_LENGTH, idx);
		idx += 2;
		set(data , TYPE_AIRCONDITION , idx);
		idx += TYPE_LENGTH;
		// The id is written through setInt into a 4-byte slot, unlike the 2-byte length fields
		// that go through set.
		setInt(data , m_Id , idx);
		idx += ID_LENGTH;
		set(data , index , idx);
		idx += INDEX_LENGTH;
		set(data , pulselen , idx);
		idx += PULSE_LENGTH_LENGTH;
		set(data , pulse , idx);
		
		byte[] ret = null;
		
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
		LogUtil.d("----- is reps : data");
		return equals(param, CMD_RECV);
	}

	@Override
	public void parseData(byte[] param) {
		// ret starts at 1, so a null reply, or one with no status byte at offset 16, is reported
		// as an error without any exception.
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
