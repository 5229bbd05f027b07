/*
 * Sends a device id and password to a given address and records whether the device accepted it.
 * getContent packs the header and password into one encrypted 80-byte packet. parseData reads the
 * status byte and sets m_PasswordCorrect before calling m_Client.onResult, so the flag is current
 * when the client is notified.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

/**
 * Sends the device password for checking. After RESULT_SUCCESS, isPasswordCorrect tells whether it matched.
 */
public class CheckPassword extends UdpDataMethod
{
	private static final int DEVICE_LENGTH = 12;
	private static final int HEADER_LENGTH = 16;
	private static final byte[] CMD_SEND = new byte[]{(byte) 0xd3, 0x00};
	private static final byte[] CMD_RECV = new byte[]{0x03, (byte) 0xd1};
	
	private String m_Password = null;
	private String m_DeviceId = null;
	/**
	 * Stays false until a reply with status 0 arrives; a status 0x01 reply or a too-short reply
	 * leaves it unchanged.
	 */
	private boolean m_PasswordCorrect = false;
	private String m_Ip = null;
	
	public CheckPassword(int requestId, Context ctx, String devId, String password, String ip)
	{
		super(requestId, ctx);
		// Twice the 5000 used by the header-only checks.
		this.m_TimeOutValue = 10000;
		this.m_Password = password;
		this.m_DeviceId = devId;
		this.m_Ip = ip;
	}
	
	public CheckPassword(int requestId, IWebClient client, Context ctx, String devId, String password, String ip)
	{
		super(requestId, client, ctx);
		this.m_TimeOutValue = 10000;
		this.m_Password = password;
		this.m_DeviceId = devId;
		this.m_Ip = ip;
	}
	
	public boolean isPasswordCorrect()
	{
		return this.m_PasswordCorrect;
	}
	
	@Override
	public String getAddress()
	{
		return this.m_Ip;
	}
	
	@Override
	public byte[] getContent()
	{
		final int CONTENT_LENGTH = 64;
		final int ALL_LENGTH = HEADER_LENGTH + CONTENT_LENGTH;
		
		int index = 0;
		byte[] content = new byte[ALL_LENGTH];
		byte[] device = new byte[DEVICE_LENGTH];
		// The password goes into a fixed 64-byte field, which is copied whole to offsets 16..79,
		// after the length written at 14.
		byte[] password = new byte[CONTENT_LENGTH];
		set(device, this.m_DeviceId);
		set(password, this.m_Password);
		set(content, device, 0);
		index += DEVICE_LENGTH;
		set(content, CMD_SEND, index);
		index = CMD_SEND.length + DEVICE_LENGTH;
		set(content, CONTENT_LENGTH, index);
		index += 2;
		set(content, password, index);
		
		byte[] ret = null;
    	try
    	{
    		// Null is returned if encryption throws.
    		ret = UdpParamTools.encrypt(content);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		LogUtil.d("--- encrpyt error : " + e.getMessage());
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
		// The status byte is at offset 16, so anything shorter than 17 bytes is an error.
		if (data == null || data.length < HEADER_LENGTH + 1)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			return;
		}
		
		// Status 0x01 reports result 1. Any other status reports 0, and m_PasswordCorrect is true only for
		// status 0.
		if (data[HEADER_LENGTH] == 0x01)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
		}
		else
		{
			if (data[HEADER_LENGTH] == 0)
			{
				this.m_PasswordCorrect = true;
			}
			else
			{
				this.m_PasswordCorrect = false;
			}
			this.m_Client.onResult(this, this.m_RequestId, RESULT_SUCCESS);
		}
	}

	@Override
	public boolean isBroadCast()
	{
		// Returns true, while getAddress still returns the ip given to the constructor.
		return true;
	}
}
