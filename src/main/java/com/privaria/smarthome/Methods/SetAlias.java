/*
 * Sends a password and a new alias to a device at a known IP and reports whether the device
 * accepted them. getContent lays out a 16-byte header, a 64-byte password and a 128-byte alias,
 * then encrypts the packet. Replies matched by isResponse go to parseData, which sets m_PwdCorrect
 * and reports through m_Client.onResult. getAlias returns the alias given to the constructor, not
 * a value read back from the device.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

/**
 * 设置集中器别名
 */
public class SetAlias extends UdpDataMethod
{
    private static final int HEADER_LENGTH = 16;
    private static final int DEVICE_LENGTH = 12;
    private static final int ALIAS_LENGTH = 128;
    private static final int PSWD_LENGTH = 64;

    private static final byte[] CMD_SEND = { (byte) 0xdc, 0 };
    private static final byte[] CMD_RECV = { 12, (byte) 0xd1 };

    private String m_Password = null;
    private String m_DeviceId = null;
    private String m_Alias = null;
    private String m_Ip = null;

    /**
     * Set true by return code 0 and false by any code other than 0 and 1; a code of 1 or a short
     * reply leaves it unchanged.
     */
    private boolean m_PwdCorrect = false;

    public SetAlias(int ID, Context context, String deviceId, String password, String ip, String alias)
    {
        super(ID, context);
        m_TimeOutValue = 10 * 1000;
        m_Password = password;
        m_DeviceId = deviceId;
        m_Ip = ip;
        m_Alias = alias;
    }

    public SetAlias(int ID, IWebClient client, Context context, String deviceId, String password, String ip,
            String alias)
    {
        super(ID, client, context);
        m_TimeOutValue = 10 * 1000;
        m_Password = password;
        m_DeviceId = deviceId;
        m_Ip = ip;
        m_Alias = alias;
    }

    public boolean checkPwd()
    {
        return m_PwdCorrect;
    }

    public String getAlias()
    {
        return m_Alias;
    }

    @Override
    public String getAddress()
    {
        return m_Ip;
    }

    @Override
    public byte[] getContent()
    {
        // 208 bytes in all: device id at 0 to 11, command at 12 and 13, and a payload length of
        // 192 at 14 and 15. The password follows at 16 to 79 and the alias at 80 to 207.
        byte[] packet = new byte[HEADER_LENGTH + ALIAS_LENGTH + PSWD_LENGTH];
        byte[] device = new byte[DEVICE_LENGTH];
        byte[] password = new byte[PSWD_LENGTH];
        byte[] alias = new byte[ALIAS_LENGTH];

        set(device, m_DeviceId);
        set(password, m_Password);
        set(alias, m_Alias);

        int offset = 0;

        set(packet, device, offset);

        offset += device.length;

        set(packet, CMD_SEND, offset);

        offset += CMD_SEND.length;

        int size = ALIAS_LENGTH + PSWD_LENGTH;

        set(packet, size, offset);

        offset += 2;

        set(packet, password, offset);

        offset += password.length;

        set(packet, alias, offset);

        byte[] content = null;
        try
        {
            content = UdpParamTools.encrypt(packet);
        }
        catch (Exception e)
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
        // A null reply, or one with no byte after the header, is reported as an error.
        if (content == null || content.length < 1 + HEADER_LENGTH)
        {
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            return;
        }
        int retCode = content[offset];
        // Return code 1 is an error. Both 0 and any other code report success, so after a success
        // callers must check checkPwd to tell an accepted request from a rejected one.
        if (retCode == 1)
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
        else if (retCode == 0)
        {
            m_PwdCorrect = true;
            m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
        }
        else if (retCode == 1)
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
        else
        {
            // Codes other than 0 and 1 still report success, with the flag cleared.
            m_PwdCorrect = false;
            m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
        }

    }

    @Override
    public boolean isBroadCast()
    {
        return false;
    }

}
