/*
 * Sends a power on or off command for one unit to a device and reads back its current state. The
 * packet layout matches CtrlDev, with the same command code and 85-byte body; only the text field
 * differs. parseData decodes the same reply fields, so the getters report the device's values
 * after RESULT_SUCCESS.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class CtrlPower extends UdpDataMethod 
{
	private static final byte[] CMD_SEND = new byte[]{0x10, 0x0d};
	private static final byte[] CMD_RECV = new byte[]{0x10, (byte) 0xd1};
	private static final int CONTENT_LENGTH = 85;
	private static final int DEVICE_LENGTH = 12;
	private static final int HEADER_LENGTH = 16;
	private static final byte TYPE_AIRCONDITION = 0x04;
	
	private int m_Id = 0;
	private String m_DeviceId = null;
	/**
	 * This only chooses the text command; the reply's power flag goes into m_PowerOn, not here.
	 */
	private boolean m_IsOn = false;
	private String m_Ip = null;
	
	protected float m_CurDayPc = 0.0f;
	protected float m_CurMonthPc = 0.0f;
	protected float m_LocalTemp = 0.0f;
	protected boolean m_PowerOn = false;
	/**
	 * Unlike in CtrlDev, these settings start at 0 and are set only from a successful reply.
	 */
	private int m_SetTemp = 0;
	private int m_Mode = 0;
	private int m_WindSpeed = 0;
	private int m_WindDirection = 0;
	protected String m_Pwd = null;
	/**
	 * Set only by a reply with status 0x09 and never cleared.
	 */
	protected boolean m_IncorrectPwd = false;
	
	public CtrlPower(int requestId, Context ctx, String devId, int airId, boolean isOn, String ip, String pwd)
	{
		super(requestId, ctx);
		this.m_Ip = ip;
		this.m_TimeOutValue = 10000;
		this.m_Id = airId;
		this.m_DeviceId = devId;
		this.m_IsOn = isOn;
		m_Pwd = pwd;
		LogUtil.d("----- ctrl dev : " + this.m_Id);
	}
	
	public CtrlPower(int requestId, IWebClient client, Context ctx, String devId, int airId, boolean isOn, String ip, String pwd){
		super(requestId, client, ctx);
		this.m_Ip = ip;
		this.m_TimeOutValue = 10000;
		this.m_Id = airId;
		this.m_DeviceId = devId;
		this.m_IsOn = isOn;
		m_Pwd = pwd;
	}
	
	public float getCurDayPc()
	{
		return	this.m_CurDayPc;
	}
	
	public float getMonthDayPc()
	{
		return	this.m_CurMonthPc;
	}
	
	public boolean getIncorrectPwd()
	{
		return this.m_IncorrectPwd;
	}
	
	public boolean getSwitch()
	{
		return	this.m_PowerOn;
	}

	public float getTempInHouse()
	{
		return	this.m_LocalTemp;
	}


	public int getSweep()
	{
		return	this.m_WindDirection;
	}

	public int getWind()
	{
		return	this.m_WindSpeed;
	}


	public int getTempSetting()
	{
		return	this.m_SetTemp;
	}

	public int getMode()
	{
		return	this.m_Mode;
	}
	
	@Override
	public String getAddress()
	{
		return this.m_Ip;
	}
	
	public String getCtrlText()
	{
		// Both strings fit the 16-byte text field: "POWERON-1" has 9 characters and "POWEROFF-1"
		// has 10.
		return this.m_IsOn ? "POWERON-1" : "POWEROFF-1";
	}

	@Override
	public byte[] getContent()
	{
		// 101 bytes: device id 0..11, command 12..13, length 85 at 14, password 16..79, type 80,
		// unit id 81..84 and text 85..100.
		final int ALL_LENGTH = CONTENT_LENGTH + HEADER_LENGTH;
		
		int index = 0;
		
		byte[] content = new byte[ALL_LENGTH];
		byte[] device = new byte[DEVICE_LENGTH];
		byte[] password = new byte[64];
		set(device, this.m_DeviceId);
		set(content, device, 0);
		set(password, this.m_Pwd);
		
		index += DEVICE_LENGTH;
		set(content, CMD_SEND, index);
		index = CMD_SEND.length + DEVICE_LENGTH;
		set(content, CONTENT_LENGTH, index);
		index += 2;
		
		set(content, password, index);
		index += 64;
		set(content, TYPE_AIRCONDITION, index);
		index += 1;
		setInt(content, this.m_Id, index);
		index += 4;

		byte[] ctrlText = new byte[16];
		set(ctrlText, getCtrlText());
		set(content, ctrlText, index);

		// Null is returned if encryption throws.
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
	public void parseData(byte[] data)
	{
		// The status byte is at 16, so at least 17 bytes are needed to read it.
		if (data == null || data.length < HEADER_LENGTH + 1)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			return;
		}
        int index = HEADER_LENGTH;
		if (data[index] != 0)
		{
			if (data[index] == 0x09)
			{
				this.m_IncorrectPwd = true;
			}
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
		}
		else
		{
			// The last field read is at offset 40, so a success reply needs 41 bytes.
			if (data.length < HEADER_LENGTH + 25)
			{
				this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			}
			else
			{
				index++;
				this.m_LocalTemp = getFloat(data[index], data[HEADER_LENGTH + 2], data[HEADER_LENGTH + 3], data[HEADER_LENGTH + 4]);
				// index moves from 17 to 26, skipping 21..25; only the value 0x01 at 26 means
				// powered on.
				index += 4 + 4 + 1;
				this.m_PowerOn = data[index] == 0x01;
				index++;
				// skip three bytes before the power consumption values
				index += 2;
				// The consumption ints at 29..32 and 33..36 are divided by 1000; for example, a
				// raw 12345 gives 12.345.
				this.m_CurDayPc = getInt(data, index) / 1000.0f;
				index += 4;
				this.m_CurMonthPc = getInt(data, index) / 1000.0f;
				index += 4;
				// The last four single bytes, 37..40, give the mode, set temperature, wind speed
				// and sweep.
				this.m_Mode = data[index];
				index++;
				this.m_SetTemp = data[index];
				index++;
				this.m_WindSpeed = data[index];
				index++;
				this.m_WindDirection = data[index];
				this.m_Client.onResult(this, this.m_RequestId, RESULT_SUCCESS);
			}
		}
	}

	@Override
	public boolean isBroadCast()
	{
		return false;
	}
}
