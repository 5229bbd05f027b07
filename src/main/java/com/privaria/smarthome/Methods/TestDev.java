/*
 * Sends an encrypted UDP test command to one device that carries a password, a key code and a
 * pulse string, and reports whether the device accepted it. getContent lays out a fixed 1378-byte
 * packet, isResponse matches replies by command bytes, and parseData turns the reply's status byte
 * into a success or error result for the client.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class TestDev extends UdpDataMethod
{
    private static final byte[] CMD_SEND = new byte[]{(byte)0xD4, 0};
    private static final byte[] CMD_RECV = new byte[]{4, (byte) 0xD1};

    private static final int HEADER_LENGTH = 16;
    /**
     * Equals WIRED_PWD_LENGTH + KEY_CODE_LENGTH + 2 + PULSE_LENGTH (64 + 16 + 2 + 1280), and it is
     * the value written into the header's length field.
     */
    private static final int CONTENT_LENGTH = 1362;
    private static final int WIRED_PWD_LENGTH = 64;
    private static final int PULSE_LENGTH = 1280;
    private static final int KEY_CODE_LENGTH = 16;
    private static final int DEVICE_LENGTH = 12;

    private String m_KeyPulse = null;
    private String m_Index = null;
    private String m_Pwd = null;
    private String m_DeviceId = null;
    private String m_Ip = null;

    public TestDev(int requestId, Context context, String deviceId, String wiredPwd,String keyCode,String pulse,String ip)
    {
        super(requestId,context);
        LogUtil.d("Key Code : " + keyCode);
        // Waits 10000 ms for a reply, against 45000 ms in SetupWired.
        m_TimeOutValue = 10000;
        m_Pwd = wiredPwd;
        m_Index = keyCode;
        m_DeviceId = deviceId;
        m_KeyPulse=pulse;
        m_Ip = ip;
    }

    public TestDev(int requestId, IWebClient client,Context context, String deviceId, String wiredPwd, String keycode,String pulse,String ip)
    {
        super(requestId,client,context);
        m_TimeOutValue = 10000;
        m_Pwd = wiredPwd;
        m_Index = keycode;
        m_DeviceId = deviceId;
        m_KeyPulse=pulse;
        m_Ip = ip;
    }

    @Override
    public boolean isBroadCast() { return false;}

    @Override
    public String getAddress() { return m_Ip;}

    @Override
    public byte[] getContent()
    {
        int index=0;
        // 1362 payload bytes plus the 16-byte header gives a 1378-byte buffer.
        int contentLength=WIRED_PWD_LENGTH+KEY_CODE_LENGTH+2+PULSE_LENGTH;
        byte[] ret=new byte[HEADER_LENGTH+contentLength];
        byte[] deviceId=new byte[DEVICE_LENGTH];
        byte[] pwd=new byte[WIRED_PWD_LENGTH];
        byte[] pulse=new byte[PULSE_LENGTH];
        byte[] keycode=new byte[KEY_CODE_LENGTH];
        set(deviceId,m_DeviceId);
        set(pwd,m_Pwd);
        // The value set returns for the pulse string is later written as the two-byte pulse length
        // field. The whole 1280-byte pulse block is still sent either way.
        int pulselength=set(pulse,m_KeyPulse);
        set(keycode,m_Index);

        set(ret,deviceId,index);
        index+=DEVICE_LENGTH;
        set(ret,CMD_SEND,index);
        index+=CMD_SEND.length;
        set(ret,CONTENT_LENGTH,index);
        index+=2;
        set(ret,pwd,index);
        index+=WIRED_PWD_LENGTH;
        set(ret,keycode,index);
        index+=KEY_CODE_LENGTH;
        set(ret,pulselength,index);
        index+=2;
        set(ret,pulse,index);
        try
        {
            ret = UdpParamTools.encrypt(ret);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.d("--- encrpyt error : " + e.getMessage());
            // An encryption failure yields null rather than an unencrypted packet.
            ret = null;
        }

        return ret;
    }

    @Override
    public boolean isResponse(byte[] response)
    {
        return equals(response, CMD_RECV);
    }

    @Override
    public void parseData(byte[] response)
    {
        int code = HEADER_LENGTH;
        // The status byte sits at offset 16, so at least 17 bytes are needed. A 0 there means
        // success; any other value, a short reply or null means error.
        if (response != null && response.length >= code+1) {
            if (response[code] == 0) {
                m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
            } else {
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            }
        } else {
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
        }

    }
}
