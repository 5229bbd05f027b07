/*
 * Asks one device for its firmware and software version numbers and keeps them for the getters.
 * Like CheckAp, the request is a 16-byte header only. parseData fills m_FirmVer and m_SoftVer
 * before reporting success, so they are meaningful only after RESULT_SUCCESS.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class CheckVersion extends UdpDataMethod
{
	private static final int DEVICE_LENGTH = 12;
	private static final int HEADER_LENGTH = 16;
	private static final byte[] CMD_SEND = new byte[]{0x17, 0x0d};
	private static final byte[] CMD_RECV = new byte[]{0x17, (byte) 0xd1};
	/**
	 * Both versions stay 0 until a successful reply is parsed.
	 */
	private int m_FirmVer = 0;
	private int m_SoftVer = 0;
	protected String m_DeviceId = null;
	private String m_Ip = null;
	
	public CheckVersion(int id, Context ctx, String deviceId, String ip)
	{
		super(id, ctx);
		this.m_TimeOutValue = 5000;
		this.m_DeviceId = deviceId;
		this.m_Ip = ip;
	}
	
	public CheckVersion(int id, IWebClient client, Context ctx, String deviceId, String ip)
	{
		super(id, client, ctx);
		this.m_TimeOutValue = 5000;
		this.m_DeviceId = deviceId;
		this.m_Ip = ip;
	}
	
	@Override
	public String getAddress()
	{
		return this.m_Ip;
	}

	@Override
	public byte[] getContent()
	{
		int index = 0;
		
		byte[] content = new byte[HEADER_LENGTH];
		byte[] device = new byte[DEVICE_LENGTH];
		set(device, this.m_DeviceId);
		set(content, device, 0);
		index += DEVICE_LENGTH;
		
		set(content, CMD_SEND, index);
		// Offset 14: the two remaining header bytes get 0, since no body follows.
		index = CMD_SEND.length + DEVICE_LENGTH;
		
		set(content, 0, index);
		
		// Null is returned if encryption throws.
		byte[] ret = null;
    	try
    	{
    		ret = UdpParamTools.encrypt(content);
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
		return ret;
	}

	@Override
	public boolean isResponse(byte[] data)
	{
		return super.equals(data, CMD_RECV);
	}

	@Override
	public void parseData(byte[] data)
	{
		// Needs 21 bytes: the status at 16 plus four version bytes at 17..20.
		if (data == null || data.length < HEADER_LENGTH + 4 + 1)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			return;
		}

		if (data[HEADER_LENGTH] != 0)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
		}
		else
		{
			// byteToInt builds each version from two consecutive bytes: the firmware from 17 and
			// 18, the software from 19 and 20.
			this.m_FirmVer = byteToInt(data[HEADER_LENGTH + 1], data[HEADER_LENGTH + 2]);
			this.m_SoftVer = byteToInt(data[HEADER_LENGTH + 3], data[HEADER_LENGTH + 4]);
			this.m_Client.onResult(this, this.m_RequestId, RESULT_SUCCESS);
		}
	}
	
	public int getFirmVer()
	{
		return this.m_FirmVer;
	}
	
	public int getSoftVer()
	{
		return this.m_SoftVer;
	}

	@Override
	public boolean isBroadCast()
	{
		return false;
	}
}
