/*
 * Requests a device's power consumption for a given mode and start/end range, and decodes the
 * reply into a float array. getContent writes a 9-byte payload (a mode byte, a start int and an
 * end int) after the 16-byte header and encrypts it. parseData reads a count and that many 4-byte
 * values, scales each by 1/1000 and stores them in m_Values. Return code 1 is reported as an error
 * and 0 as success. Any other code also reports success but sets m_CtrlDev to false.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Overview: 功耗查询
 */
public class PowerConsumpiton extends UdpDataMethod
{
	private static final int HEADER_LENGTH = 16;

	private static final int DEVICE_LENGTH = 12;
	private static final int ALIAS_LENGTH = 128;
	private static final int PSWD_LENGTH = 64;

	private static final byte[] CMD_SEND = { (byte) 0x12, 0x0D };
	private static final byte[] CMD_RECV = { (byte) 0x12, (byte) 0xd1 };

	private String m_DeviceId = null;
	private String m_Ip = null;

	private int m_Mode = 0;
	private int m_Start = 0x00;
	private int m_End = 0x00;
	private float[] m_Values = null;
	/**
	 * Starts true and is set to false only when a reply's return code is neither 0 nor 1.
	 */
	private boolean m_CtrlDev = true;

	public PowerConsumpiton(int ID, Context context, String deviceId, String ip,
			int mode, int start, int end)
	{
		super(ID, context);
		m_TimeOutValue = 10 * 1000;
		m_Start = start;
		m_End = end;
		m_DeviceId = deviceId;
		m_Ip = ip;
		m_Mode = mode;
	}

	public PowerConsumpiton(int ID, IWebClient client, Context context,
			String deviceId, String ip, int mode, int start, int end)
	{
		super(ID, client, context);
		m_TimeOutValue = 10 * 1000;
		m_Start = start;
		m_End = end;
		m_DeviceId = deviceId;
		m_Ip = ip;
		m_Mode = mode;
	}

	public boolean getCtrlDev()
	{
		return m_CtrlDev;
	}

	public float[] getValues()
	{
		return m_Values;
	}

	public int getMode()
	{
		return m_Mode;
	}

	@Override
	public String getAddress()
	{
		return m_Ip;
	}

	@Override
	public byte[] getContent()
	{
		// Allocates 208 bytes (16 + 128 + 64), but only the first 25 are written; the remaining
		// bytes stay zero.
		byte[] packet = new byte[HEADER_LENGTH + ALIAS_LENGTH + PSWD_LENGTH];

		byte[] device = new byte[DEVICE_LENGTH];

		int offset = 0;

		set(device, m_DeviceId);

		set(packet, device, offset);

		offset += device.length;

		set(packet, CMD_SEND, offset);

		offset += CMD_SEND.length;

		// The payload size 9 goes into the 2 bytes at offset 14. The mode then sits at 16, the
		// start at 17 to 20 and the end at 21 to 24.
		int size = 1 + 4 + 4;

		set(packet, size, offset);

		offset += 2;
		// set mode
		set(packet, (byte) m_Mode, offset);

		offset += 1;
		// set start time
		setInt(packet, m_Start, offset);

		offset += 4;
		// set end time
		setInt(packet, m_End, offset);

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
		if (content == null || content.length < 1 + HEADER_LENGTH)
		{
			m_Client.onResult(this, m_RequestId, RESULT_ERROR);
			return;
		}

		int retCode = content[offset];

		if (retCode == 1)
			m_Client.onResult(this, m_RequestId, RESULT_ERROR);
		else
		{
			offset++;
			// The count is read from offsets 17 to 20 only if those 4 bytes exist; otherwise it is
			// 0, and the result is an empty array.
			int count = offset + 4 <= content.length ? getInt(content, offset) : 0;

			offset += 4;
			List<Integer> pcValues = new ArrayList<Integer>();
			// The count comes from the packet, so reading stops at the first value that would run
			// past the buffer.
			for (int i = 0; i < count; i++)
			{
				if (offset + 4 > content.length)
					break;
				int val = getInt(content, offset);
				offset += 4;
				pcValues.add(val);
			}

			// Mode 0 maps values one to one; any other mode shifts them up one index and leaves
			// index 0 at 0.0. For example, raw values 1200 and 3400 give [1.2, 3.4] in mode 0 and
			// [0.0, 1.2, 3.4] otherwise.
			if (m_Mode == 0x0)
			{
				m_Values = new float[pcValues.size()];
				for (int i = 0; i < pcValues.size(); i++)
				{
					m_Values[i] = ((float) pcValues.get(i).intValue()) / 1000;
				}
			} else
			{
				m_Values = new float[pcValues.size() + 1];
				for (int i = 0; i < pcValues.size(); i++)
				{
					m_Values[i + 1] = ((float) pcValues.get(i).intValue()) / 1000;
				}
			}

			if (retCode == 0)
				m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
			else if (retCode == 1)
				m_Client.onResult(this, m_RequestId, RESULT_ERROR);
			else
			{
				m_CtrlDev = false;

				m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
			}

		}
	}

    @Override
    public boolean isBroadCast() {
        return false;
    }

}
