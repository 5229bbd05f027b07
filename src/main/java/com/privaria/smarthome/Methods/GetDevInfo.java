/*
 * Queries an air-conditioner-type device for its summary state, decoding temperature, two power
 * flags, daily and monthly consumption, mode, set temperature and wind values from the reply.
 * getContent builds a 21-byte request, a header followed by the type byte and m_Id, and encrypts
 * it. The network layer matches replies through isResponse before handing them to parseData.
 * parseData fills the fields only for return code 0 and reports through m_Client.onResult.
 * getPowerOn then picks one of the two parsed power flags, depending on how recently the caller
 * last sent a control command.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

/**
 * 获取设备摘要信息
 */
public class GetDevInfo extends UdpDataMethod
{
	private static final int HEADER_LENGTH = 16;

	/**
	 * The payload after the header is 1 type byte plus a 4-byte id = 5 bytes.
	 */
	private static final int CONTENT_LENGTH = 5;

	private static final int DEVICE_LENGTH = 12;
	private static final int PC_LENGTH = 2;
	private static final int LOCAL_TEMP_LENGTH = 4;
	private static final int LOCAL_HUMI_LENGTH = 4;
	
	private static final int SWITCH_LENGTH = 1;
	private static final int AC_TEMP_LENGTH = 1;
	private static final int AC_MODE_LENGTH = 1;
	private static final int AC_WIND_LENGTH = 1;
	private static final int AC_SWEEP_LENGTH = 1;

	private static final byte TYPE_AIRCONDITION = 4;

	private static final byte[] CMD_SEND = { (byte) 0xdf, 0 };
	private static final byte[] CMD_RECV = { 15, (byte) 0xd1 };

	// 集中器外部温度
	private float m_LocalTemp = 0;

	/**
	 * Read from the reply two bytes after m_LocalPower.
	 */
	private boolean m_PowerOn = false;
	// 集中器本地状态
	private boolean m_LocalPower = false;
	private int m_SetTemp = 0;
	private int m_Mode = 0;
	private int m_WindSpeed = 0;
	private int m_WindDirection = 0;

	private int m_Id = 0;
	private String m_DeviceId = null;
	private String m_Ip = null;

	protected float m_CurDayPc = 0;
	protected float m_CurMonthPc = 0;

	public GetDevInfo(int ID, Context context, String deviceId, int id, String ip)
	{
		super(ID, context);
		m_TimeOutValue = 10 * 1000;
		m_Id = id;
		m_DeviceId = deviceId;
		m_Ip = ip;
	}

	public GetDevInfo(int ID, IWebClient client, Context context, String deviceId, int id, String ip)
	{
		super(ID, client, context);
		m_TimeOutValue = 10 * 1000;
		m_Id = id;
		m_DeviceId = deviceId;
		m_Ip = ip;
	}

	public float getCurDayPc()
	{
		return m_CurDayPc;
	}

	public float getMonthDayPc()
	{
		return m_CurMonthPc;
	}

	public int getSweep()
	{
		return m_WindDirection;
	}

	public int getWind()
	{
		return m_WindSpeed;
	}

	public int getTempSetting()
	{
		return m_SetTemp;
	}

	public int getMode()
	{
		return m_Mode;
	}

	/**
	 * Compares the caller's timestamp against System.currentTimeMillis, so both are in
	 * milliseconds. For example, a control sent 5000 ms ago returns m_PowerOn, while one sent
	 * 30000 ms ago returns m_LocalPower.
	 */
	public boolean getPowerOn(long lastCtrlTime)
	{
		// 最近控制过时用上报的开关状态，否则用集中器本地状态
		if (System.currentTimeMillis() - lastCtrlTime < 20000)
			return m_PowerOn;
		else
			return m_LocalPower;
	}

	public float getTempInHouse()
	{
		return m_LocalTemp;
	}

	@Override
	public String getAddress()
	{
		return m_Ip;
	}

	@Override
	public byte[] getContent()
	{
		// A 16-byte header followed by the 5-byte payload, 21 bytes in all.
		byte[] packet = new byte[HEADER_LENGTH + CONTENT_LENGTH];

		byte[] device = new byte[DEVICE_LENGTH];

		int offset = 0;

		set(device, m_DeviceId);

		set(packet, device, offset);

		offset += DEVICE_LENGTH;

		set(packet, CMD_SEND, offset);

		// Offset 14: the payload length 5 goes into the 2 bytes here, then the type byte at 16 and
		// m_Id at 17 to 20.
		offset = DEVICE_LENGTH + CMD_SEND.length;

		set(packet, CONTENT_LENGTH, offset);

		offset += PC_LENGTH;
		// 设备类型，空调
		set(packet, TYPE_AIRCONDITION, offset);

		offset += 1;

		setInt(packet, m_Id, offset);

		byte[] content = null;
		try
		{
			content = UdpParamTools.encrypt(packet);
		} catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.d("--- encrpyt error : " + e.getMessage());
		}

		return content;
	}

	@Override
	public boolean isResponse(byte[] cmd)
	{
		return equals(cmd, CMD_RECV);
	}

	@Override
	public void parseData(byte[] content)
	{
		int offset = HEADER_LENGTH;
		// The last field read sits at offset 41, so at least 42 bytes are required; a null or
		// shorter reply is an error.
		if (content == null || content.length < 42)
		{
			m_Client.onResult(this, m_RequestId, RESULT_ERROR);
			return;
		}

		int retCode = content[offset];

		switch (retCode)
		{
		case 0:

			offset++;

			// The 4 temperature bytes at 17 to 20 are combined by getFloat. The next 4 bytes
			// (LOCAL_HUMI_LENGTH) are skipped and not stored.
			m_LocalTemp = getFloat(content[offset], content[offset + 1], content[offset + 2], content[offset + 3]);

			offset += LOCAL_TEMP_LENGTH + LOCAL_HUMI_LENGTH;

			// m_LocalPower comes from offset 25 and m_PowerOn from offset 27. The offset then
			// advances to 28, and the 2 extra bytes move it to 30.
			m_LocalPower = content[offset] == 1;

			offset += AC_WIND_LENGTH;

			m_PowerOn = content[offset + 1] == 1;
			offset += AC_WIND_LENGTH;

			offset += AC_TEMP_LENGTH;

			offset += 2;

			// Daily consumption is read from offsets 30 to 33, monthly from 34 to 37, each divided
			// by 1000; a raw value of 1500 becomes 1.5.
			m_CurDayPc = (float) getInt(content, offset) / 1000;

			offset += 4;

			m_CurMonthPc = (float) getInt(content, offset) / 1000;

			offset += 4;

			// Mode is at 38, set temperature at 39, wind speed at 40 and wind direction at 41.
			// Each is a signed byte widened to int, so raw values of 0x80 and above become
			// negative.
			m_Mode = content[offset];

			offset += AC_MODE_LENGTH;

			m_SetTemp = content[offset];

			offset += AC_TEMP_LENGTH;

			m_WindSpeed = content[offset];

			offset += AC_WIND_LENGTH;

			m_WindDirection = content[offset];

			m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
			break;

		default:
			m_Client.onResult(this, m_RequestId, RESULT_ERROR);
			break;
		}
	}

    @Override
    public boolean isBroadCast() {
        return false;
    }



}
