/*
 * Sends a control command for one unit (wind, sweep, mode and set temperature) to a device and
 * reads back its current state. getContent packs the password, a type byte, the unit id and a
 * short text command from getCtrlText into one encrypted packet. parseData overwrites the
 * requested settings with the values the device reports and fills in the temperature, power and
 * consumption fields. As a result, the getters reflect the reply after RESULT_SUCCESS.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class CtrlDev extends UdpDataMethod 
{
	private static final byte[] CMD_SEND = new byte[]{0x10, 0x0d};
	private static final byte[] CMD_RECV = new byte[]{0x10, (byte) 0xd1};
	private static final String CMD_TAIL = "-1";
	private static final int CONTENT_LENGTH = 85;
	private static final int DEVICE_LENGTH = 12;
	private static final int HEADER_LENGTH = 16;
	private static final byte TYPE_AIRCONDITION = 0x04;
	
	/**
	 * These hold the requested settings until a successful reply replaces them with the device's
	 * reported values.
	 */
	private int m_SetTemp = 0;
	private int m_Mode = 0;
	private int m_WindSpeed = 0;
	private int m_WindDirection = 0;
	private int m_Id = 0;
	private String m_DeviceId = null;
	private String m_Ip = null;
	
	protected float m_CurDayPc = 0.0f;
	protected float m_CurMonthPc = 0.0f;
	protected float m_LocalTemp = 0.0f;
	protected boolean m_PowerOn = false;
	protected String m_Pwd = null;
	/**
	 * Set only when a reply carries status 0x09; this class never resets it.
	 */
	protected boolean m_IncorrectPwd = false;
	
	public CtrlDev(int requestId, Context ctx, String devId, int airId, int wind, int sweep, int mode, int temp, String ip, String pwd)
	{
		super(requestId, ctx);
		this.m_Ip = ip;
		this.m_TimeOutValue = 10000;
		this.m_Id = airId;
		this.m_DeviceId = devId;
		this.m_SetTemp = temp;
		this.m_Mode = mode;
		this.m_WindSpeed = wind;
		this.m_WindDirection = sweep;
		this.m_Pwd = pwd;
		LogUtil.d("----- ctrl dev : " + this.m_Id);
	}
	
	public CtrlDev(int requestId, IWebClient client, Context ctx, String devId, 
			int airId, int wind, int sweep, int mode, int temp, String ip, String pwd)
	{
		super(requestId, client, ctx);
		this.m_Ip = ip;
		this.m_TimeOutValue = 10000;
		this.m_Id = airId;
		this.m_DeviceId = devId;
		this.m_SetTemp = temp;
		this.m_Mode = mode;
		this.m_WindSpeed = wind;
		this.m_WindDirection = sweep;
		this.m_Pwd = pwd;
	}
	
	@Override
	public String getAddress()
	{
		return this.m_Ip;
	}
	
	public float getCurDayPc()
	{
		return this.m_CurDayPc;
	}

	public float getMonthDayPc()
	{
		return this.m_CurMonthPc;
	}

	/**
	 * 获取当前空调的开关状态
	 * 
	 * @return 开关状态
	 */
	public boolean getSwitch()
	{
		return this.m_PowerOn;
	}

	/**
	 * 获取室内温度
	 * 
	 * @return 室内温度
	 */
	public float getTempInHouse()
	{
		return this.m_LocalTemp;
	}

	/**
	 * 获取扫风模式
	 * 
	 * @return 扫风模式
	 */
	public int getSweep()
	{
		return this.m_WindDirection;
	}

	/**
	 * 获取风速
	 * 
	 * @return 风速
	 */
	public int getWind()
	{
		return this.m_WindSpeed;
	}

	/**
	 * 获取温度设置
	 * 
	 * @return 温度设置
	 */
	public int getTempSetting()
	{
		return this.m_SetTemp;
	}

	/**
	 * 获取空调模式
	 * 
	 * @return 空调模式
	 */
	public int getMode()
	{
		return this.m_Mode;
	}
	
	/**
	 * Example: sweep 0, mode 0, temp 24, wind 2 gives "W1C24F2-1"; sweep 1, mode 1, temp 26, wind
	 * 3 gives "SH26F3-1". Any nonzero sweep maps to S and any nonzero mode to H.
	 */
	public String getCtrlText()
	{
		String command = "";
		if (this.m_WindDirection == 0)
			command += "W1";
		else
			command += 'S';
		if (this.m_Mode == 0)
			command += 'C';
		else
			command += 'H';
		
		command += this.m_SetTemp;
		command += 'F';
		command += this.m_WindSpeed;
		command += CMD_TAIL;
		return command;
	}

	@Override
	public byte[] getContent()
	{
		// The 101 bytes are laid out as device id 0..11, command 12..13, length 85 at 14, password
		// 16..79, type byte 80, unit id 81..84 and control text 85..100.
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
		
		// The text goes into a 16-byte field, the last part of the 85-byte body.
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
	
	public boolean getIncorrectPwd()
	{
		return this.m_IncorrectPwd;
	}

	@Override
	public void parseData(byte[] data)
	{
		if (data == null || data.length < HEADER_LENGTH + 1)
		{
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			return;
		}
		
		int index = HEADER_LENGTH;
		if (data[index] != 0)
		{
			// Status 0x09 also flags a wrong password; every nonzero status reports RESULT_ERROR.
			if (data[index] == 0x09)
			{
				this.m_IncorrectPwd = true;
			}
			this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
		}
		else
		{
			// A success reply must reach offset 40, the last field read, so it needs at least 41
			// bytes.
			if (data.length < HEADER_LENGTH + 25)
			{
				this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			}
			else
			{
				index++;
				// The local temperature comes from offsets 17..20.
				this.m_LocalTemp = getFloat(data[index], data[HEADER_LENGTH + 2], data[HEADER_LENGTH + 3], data[HEADER_LENGTH + 4]);
				// index goes from 17 to 26, skipping bytes 21..25; the power byte at 26 counts as
				// on only when it is 0x01.
				index += 4 + 4 + 1;
				this.m_PowerOn = data[index] == 0x01;
				index++;
				// skip three bytes before the power consumption values
				index += 2;
				// Daily consumption is the int at 29..32 divided by 1000, so a raw 2500 yields
				// 2.5; the monthly value follows at 33..36.
				this.m_CurDayPc = getInt(data, index) / 1000.0f;
				index += 4;
				this.m_CurMonthPc = getInt(data, index) / 1000.0f;
				index += 4;
				// Mode, set temperature, wind speed and sweep follow one byte each at 37..40 and
				// are sign-extended from byte.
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
