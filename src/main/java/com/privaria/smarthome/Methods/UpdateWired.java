/*
 * Sends an encrypted UDP request to one device that carries its id, password, a type byte, two
 * flag bytes, a version and a size, and reports the device's status byte as the result. getContent
 * builds an 89-byte packet, isResponse matches replies by command bytes, and parseData records any
 * non-zero status in m_ErrorCode before notifying the client.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class UpdateWired extends UdpDataMethod
{
    /**
     * CMD_SEND goes at offset 12 of the request; CMD_RECV is what isResponse matches replies
     * against.
     */
    private static final byte[] CMD_SEND = new byte[]{(byte)0x11,0xD};
    private static final byte[] CMD_RECV = new byte[]{(byte) 0x11, (byte) 0xD1};

    private static final int HEADER_LENGTH = 16;
    private static final int PWD_LENGTH = 64;
    private static final int DEVICE_LENGTH = 12;

    protected String m_Pwd = null;
    protected String m_Ip = null;
    protected int m_Type=0;
    protected int m_Size=0;
    protected int m_Version=0;
    protected String m_DeviceId = null;
    protected int m_FlagOper=0;
    protected int m_FlagObj=0;

    public UpdateWired(int requestId, Context context,String deviceId, String pwd, int version,int size,int type,String ip,int oper,int obj)
    {
        super(requestId,context);
        m_TimeOutValue = 10000;
        m_Pwd = pwd;
        m_Ip = ip;
        m_Type=type;
        m_Version=version;
        m_Size=size;
        m_DeviceId=deviceId;
        m_FlagOper=oper;
        m_FlagObj=obj;
    }

    public UpdateWired(int requestId, IWebClient client,Context context,String deviceId, String wiredPwd,int version,int size ,int type,String ip,int oper,int obj)

    {
        super(requestId,client,context);
        m_TimeOutValue = 10000;
        m_Pwd = wiredPwd;
        m_Ip = ip;
        m_Type=type;
        m_Version=version;
        m_Size=size;
        m_DeviceId=deviceId;
        m_FlagOper=oper;
        m_FlagObj=obj;
    }

    @Override
    public boolean isBroadCast() { return false;}

    @Override
    public String getAddress() { return m_Ip;}

    @Override
    public byte[] getContent()
    {
        // The payload is 3 flag or type bytes, a 2-byte version, a 4-byte size and the 64-byte
        // password: 73 bytes, or 89 with the header.
        int contentLength=3+2+4+PWD_LENGTH;
        byte[] ret = new byte[HEADER_LENGTH + contentLength ];
        byte[] deviceid=new byte[DEVICE_LENGTH];
        byte[] pwd = new byte[PWD_LENGTH];
        set(pwd, m_Pwd);
        set(deviceid,m_DeviceId);

        int index=0;
        set(ret,deviceid,index);
        index+=deviceid.length;
        set(ret,CMD_SEND,index);
        // Resets index to the absolute offset 14, the same value the running sum already reached.
        index=DEVICE_LENGTH+CMD_SEND.length;
        set(ret,contentLength,index);
        index+=2;
        set(ret,pwd,index);
        index+=pwd.length;
        set(ret,(byte)m_Type,index);
        index+=1;
        set(ret,(byte)m_FlagObj,index);
        index+=1;
        set(ret,(byte)m_FlagOper,index);
        index+=1;
        set(ret,m_Version,index);
        // The version takes two bytes at 83–84, and setInt puts the size in the last four bytes,
        // 85–88, filling the buffer exactly.
        index+=2;
        setInt(ret,m_Size,index);

        try
        {
            ret = UdpParamTools.encrypt(ret);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.d("--- encrpyt error : " + e.getMessage());
            // An encryption failure returns null in place of the packet.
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
        LogUtil.d("------ setup wire parse data ------");
        int code = HEADER_LENGTH;
        if (response != null && response.length > code) {
            // Any non-zero status at offset 16 is kept in m_ErrorCode so callers can tell failure
            // kinds apart. A reply of 16 bytes or fewer is an error with m_ErrorCode left
            // unchanged.
            if (response[code] != 0) {
                LogUtil.d("-------- failed----" + response[code]);
                m_ErrorCode=response[code];
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            } else {
                m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
            }
        } else {
            LogUtil.d("-------- length ----" + (response == null ? "null" : String.valueOf(response.length)));
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
        }

    }

}
