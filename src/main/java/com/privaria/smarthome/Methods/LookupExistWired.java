/*
 * Broadcasts an encrypted 16-byte discovery request and reads back the answering device's id and a
 * 128-byte alias. getAddress returns the broadcast address, and isBroadCast and getRepeat both
 * return true for the network layer. Replies that match CMD_RECV go to parseData, which stores the
 * id and alias and reports through m_Client.onResult.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

/**
 * 寻主机，有线模式
 */
public class LookupExistWired extends UdpDataMethod
{
	public static final byte REQUEST_SUCCESS = 1;
	public static final byte REQUEST_FAILED = 0;
	public static final byte REQUEST_EMPTY_DEV = 9;

	private static final int HEADER_LENGTH = 16;

	private static final int DEVICE_LENGTH = 12;
	private static final int ALIAS_LENGTH = 128;

	private static final byte[] CMD_SEND = { (byte) 0xd7, 0 };
	private static final byte[] CMD_RECV = { 7, (byte) 0xd1 };

	protected String m_Alias = null;
	protected String m_DeviceId = null;

	public LookupExistWired(int ID, Context context)
	{
		super(ID, context);
	}

	public LookupExistWired(int ID, IWebClient client, Context context)
	{
		super(ID, client, context);
	}

	@Override
	public String getAddress()
	{
		return UdpParamTools.IP_BROADCAST;
	}

	@Override
	public byte[] getContent()
	{
		// The device-id slot stays all zero bytes, because no target device is named for a
		// broadcast; the 2 bytes after the command are zero as well.
		byte[] data = new byte[HEADER_LENGTH];
		byte[] devId = new byte[DEVICE_LENGTH];

		byte[] user = new byte[2];

		int offset = 0;

		set(data, devId, offset);

		offset += devId.length;

		set(data, CMD_SEND, offset);

		offset += CMD_SEND.length;

		set(data, user, offset);

		byte[] content = null;
		try
		{
			content = UdpParamTools.encrypt(data);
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
	public void parseData(byte[] result)
	{
        int offset = HEADER_LENGTH;
        // Only one byte past the header, the return code, is required before decoding starts.
        if (result == null || result.length <= offset)
        {
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            return;
        }

        int index = HEADER_LENGTH;

        byte retCode = result[index];

        // Only return code 0 is treated as success; any other value is reported as an error and
        // leaves both fields unchanged.
        switch (retCode)
        {
        case 0:
            index++;

            try
            {
                // The device id is taken from the first 12 bytes of the reply's header, not from
                // the body.
                m_DeviceId = new String(result, 0, DEVICE_LENGTH, "UTF-8").trim();
                LogUtil.d("===== device:" + m_DeviceId);
                // The alias is read as 128 bytes starting at offset 17. If the reply is shorter
                // than 145 bytes, the constructor throws, the exception is only printed and
                // m_Alias keeps its previous value, yet success is still reported.
                m_Alias = new String(result, index, ALIAS_LENGTH, "UTF-8").trim();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
            break;

        default:
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            break;
        }
	}

	public String getDeviceId()
	{
		return m_DeviceId;
	}

	public String getAlias()
	{
		return m_Alias;
	}

    @Override
    public boolean isBroadCast() {
        return true;
    }

    @Override
    public boolean getRepeat() {
        return true;
    }

}
