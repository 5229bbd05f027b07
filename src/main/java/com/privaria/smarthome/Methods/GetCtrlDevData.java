/*
 * Builds an encrypted 16-byte request asking a device at a known IP for its remote-control key
 * data, and decodes the reply into a key count, a type byte, an id and a list of 16-byte text
 * entries. The network layer takes the bytes to send from getContent and uses isResponse to match
 * a reply's command bytes against CMD_RECV. It then calls parseData, which fills the fields and
 * reports the outcome through m_Client.onResult. getPulseList returns null, and the other getters
 * return zero, until a reply with return code 0 has been parsed.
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
 * 请求控制设备空调。（遥控按键数据）
 */
public class GetCtrlDevData extends UdpDataMethod
{
	/**
	 * Compared with the byte right after the 16-byte reply header; parseData handles only
	 * REQUEST_SUCCESS, and every other value is reported as an error.
	 */
	public static final byte REQUEST_SUCCESS = 0;
	public static final byte REQUEST_FAILED = 1;
	public static final byte REQUEST_EMPTY_DEV = 9;
	
	/**
	 * The header is 12 device-id bytes, 2 command bytes, then 2 more bytes: 12 + 2 + 2 = 16.
	 */
	private static final int HEADER_LENGTH = 16;
	private static final int DEVICE_LENGTH = 12;
	private static final int CTR_ID_LENGTH = 4;
	private static final int KEY_COUNT_LENGTH = 4;
	
	private static final byte[] CMD_SEND = {(byte) 0xd9, 0};
	private static final byte[] CMD_RECV = {9, (byte) 0xd1};

	protected String m_IpAddress = null;
	private byte m_Type = 0;
    private int m_Id = 0;
	private byte m_ReturnCode = 0;

	private String m_Device = null;
	
	private List<String> m_PulseList = null;
	private int m_KeyCount = 0;

	
	public GetCtrlDevData(int ID, Context context, String ip, String deviceId)
	{
		super(ID, context);
		m_IpAddress = ip;
		m_Device = deviceId;
		m_TimeOutValue = 15000;
	}

	public GetCtrlDevData(int ID, IWebClient client, Context context, String ip,
			String deviceId)
	{
		super(ID, client, context);
		m_IpAddress = ip;
		m_Device = deviceId;
		m_TimeOutValue = 15000;
	}

	public String getDeviceId()
	{
		return m_Device;
	}

	public byte getType()
	{
		return m_Type;
	}

	public byte getReturnCode()
	{
		return m_ReturnCode;
	}

    public int getId()
    {
        return m_Id;
    }
	
	public List<String> getPulseList()
	{
		return m_PulseList;
	}

	@Override
	public String getAddress()
	{
		return m_IpAddress;
	}

	@Override
	public byte[] getContent()
	{
		// The request is the header alone, with no payload after it.
		byte[] packet = new byte[HEADER_LENGTH];
		
		byte[] device = new byte[DEVICE_LENGTH];

		set(device, m_Device);//设置设备ID

		set(packet, device, 0);
		
		set(packet, CMD_SEND, DEVICE_LENGTH);//设置命令
		
		set(packet, 0, DEVICE_LENGTH + CMD_SEND.length);

		// Stays null if encryption throws, so the caller receives null rather than an exception.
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
		LogUtil.d("-------start parse-------");
		int offset = HEADER_LENGTH;
        // The minimum reply is 16 header + 1 return code + 4 key count + 1 type + 4 id = 26 bytes;
        // a null or shorter reply is reported as an error and no field changes.
        if (content == null || content.length < 1 + HEADER_LENGTH + KEY_COUNT_LENGTH + 1 + CTR_ID_LENGTH) {
            LogUtil.d("-------return-------");
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            return;
        }

		m_ReturnCode = content[offset];
		LogUtil.d("retCode : " + m_ReturnCode);

		switch (m_ReturnCode)
		{
		case REQUEST_SUCCESS:
			// After the return code come a 4-byte key count, a 1-byte type, a 4-byte id, and then
			// the count of 16-byte entries.
			offset++;
			
			m_KeyCount = getInt(content, offset);
			offset += KEY_COUNT_LENGTH;
			
			m_Type = content[offset];
			offset ++;
			
			m_Id = getInt(content, offset);
			offset += CTR_ID_LENGTH;
			
			m_PulseList = new ArrayList<String>();

			LogUtil.d("----- count:" + m_KeyCount);
			LogUtil.d("----- length:" + content.length);
			LogUtil.d("----- index:" + offset);
			
			String data = null;
			// The count comes from the packet, so the loop stops at the first entry that would run
			// past the buffer; for example, a count of 3 in a 58-byte reply (26 + 32) yields two
			// entries and is still reported as success.
			for (int i = 0; i < m_KeyCount; i++)
			{
				if (offset + 16 > content.length)
					break;
				// Decoded with the platform default charset, then trimmed of padding.
				data = new String(content, offset, 16);
				offset += 16;
				m_PulseList.add(data.trim());
			}
			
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
