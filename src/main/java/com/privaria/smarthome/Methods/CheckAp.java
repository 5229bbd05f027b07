/*
 * Builds a header-only UDP request for one device and turns its reply into a success or error
 * result. getContent lays out a 16-byte header of device id, command and a zero field, then
 * encrypts it. Replies matched by isResponse go to parseData, which reports through m_Client.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class CheckAp extends UdpDataMethod
{
	private static final int DEVICE_LENGTH = 12;
	private static final int HEADER_LENGTH = 16;
	private static final byte[] CMD_SEND = new byte[]{0x16, 0x0d};
	private static final byte[] CMD_RECV = new byte[]{0x16, (byte) 0xd1};
	
	protected String m_DeviceId = null;
	private String m_Ip = null;
	
	public CheckAp(int id, Context ctx, String deviceId, String ip)
	{
		super(id, ctx);
		this.m_TimeOutValue = 5000;
		this.m_DeviceId = deviceId;
		this.m_Ip = ip;
	}
	
	public CheckAp(int id, IWebClient client, Context ctx, String deviceId, String ip)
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
		// Offset 14 is 12 + 2, so the last two header bytes get 0 because this request has no
		// body.
		index = CMD_SEND.length + DEVICE_LENGTH;
		
		set(content, 0, index);
		
		// Stays null if encryption throws, so no packet is returned.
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
		// The status byte sits at offset 16, just past the header, so a reply needs at least 17
		// bytes.
		if (data == null || data.length < HEADER_LENGTH + 1)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			return;
		}
		
		LogUtil.d("----------------------------------  check ap parser data : "+ data[HEADER_LENGTH]);
		// Only status 0 counts as success, and nothing after the status byte is read.
		if (data[HEADER_LENGTH] != 0)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
		}
		else
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_SUCCESS);
		}
	}

	@Override
	public boolean isBroadCast()
	{
		return false;
	}
}
