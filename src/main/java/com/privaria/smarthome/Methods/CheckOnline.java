/*
 * Broadcasts an online query and collects one status record for each reply that carries the full
 * payload. getContent sends a zeroed 12-byte device id and a zeroed 64-byte body. getRepeat
 * returns true. Each fully parsed reply pushes a DeviceStatus onto m_Status, and getStatus pops
 * the newest one first.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Structs.DeviceStatus;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

import java.io.UnsupportedEncodingException;
import java.util.Stack;

public class CheckOnline extends UdpDataMethod
{
	private static final int DEVICE_LENGTH = 12;
	private static final int HEADER_LENGTH = 16;
	private static final byte[] CMD_SEND = new byte[]{(byte)0xd2, 0x00};
	private static final byte[] CMD_RECV = new byte[]{2, (byte)0xd1};
	
	/**
	 * Filled by parseData and drained by getStatus; it receives only replies of at least 343
	 * bytes.
	 */
	private Stack<DeviceStatus> m_Status = new Stack<DeviceStatus>();
	
	public CheckOnline(int id, Context ctx, String devId, String password)
	{
		super(id, ctx);
	}
	
	public CheckOnline(int id, IWebClient client, Context ctx, String devId, String password)
	{
		super(id, client, ctx);
	}
	
	@Override
	public String getAddress()
	{
		return UdpParamTools.IP_BROADCAST;
	}
	
	@Override
	public byte[] getContent()
	{
		final int CONTENT_LENGTH = 64;
		final int ALL_LENGTH = HEADER_LENGTH + CONTENT_LENGTH;
		
		int index = 0;
		
		// A 16-byte header plus a 64-byte body gives 80 bytes; the length 64 goes at offset 14 and
		// the all-zero account at offset 16.
		byte[] content = new byte[ALL_LENGTH];
		byte[] device = new byte[DEVICE_LENGTH];
		byte[] account = new byte[CONTENT_LENGTH];
		
		set(content, device, 0);
		index += DEVICE_LENGTH;
		set(content, CMD_SEND, index);
		index = CMD_SEND.length + DEVICE_LENGTH;
		set(content, CONTENT_LENGTH, index);
		index += 2;
		set(content, account, index);
		
		byte[] ret = null;
    	try
    	{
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
	public boolean getRepeat()
	{
		return true;
	}
	
	public DeviceStatus getStatus()
	{
		// Returns null once every pushed status has been taken.
		return this.m_Status.isEmpty() ? null : this.m_Status.pop();
	}
	
	@Override
	public void parseData(byte[] data)
	{
		if (data == null || data.length < HEADER_LENGTH + 1)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			return;
		}
		
		String deviceId = null;
		boolean isOnline = false;
		boolean state = false;
		String addr = null;
		float usage = 0.0f;
		int sweep = 0;
		
		try
		{
			deviceId = new String(data, 0, DEVICE_LENGTH, "UTF-8");
		}
		catch (Exception e)
		{
			LogUtil.d(e.getMessage());
		}
		
		// Status 0x01 is an error; 0 means online, and any other value still succeeds with
		// isOnline false.
		if (data[HEADER_LENGTH] == 0x01)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
		}
		else
		{
			isOnline = data[HEADER_LENGTH] == 0;

			// A reply longer than 150 bytes covers offsets up to 150: address text at 17..144,
			// state at 145, sweep at 146 and the usage float at 147..150.
			if (data.length > 150)
			{
				try
				{
					addr = new String(data, 17, 128, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				
				addr = addr.trim();
				
				state = data[145] != 0x00;
				sweep = data[146];
				usage = getFloat(data[147], data[148], data[149], data[150]);
			}
			
			// Latitude at 151..182, longitude at 183..214 and name at 215..342 end at offset 342,
			// hence 343; these three decode with the platform default charset, not UTF-8.
			if (data.length >= 343)
			{
				try
				{
					String latitude = new String(data, 151, 32).trim();
					String longitude = new String(data, 183, 32).trim();
					String name = new String(data, 215, 128).trim();
					
					this.m_Status.add(new DeviceStatus(deviceId, isOnline, state, sweep, 
							usage, this.m_HostIp, addr, latitude, longitude, name
							));
				}
				catch (Exception e)
				{
					LogUtil.d("--- check Online error" + e.getMessage());
				}
			}

			// Success is reported whether or not a status was pushed, so a reply of 17 to 342
			// bytes leaves getStatus returning null.
			this.m_Client.onResult(this, this.m_RequestId, RESULT_SUCCESS);
		}
	}
	
	@Override
	public boolean isBroadCast()
	{
		return true;
	}
}
