/*
 * Builds and sends an encrypted, fixed-layout UDP request that configures one device at a given IP
 * with an alias, a type byte, a password, a Wi-Fi SSID and a Wi-Fi password, then reads back the
 * device id. The inherited machinery calls getAddress and getContent to send, uses isResponse to
 * match a reply by its command bytes, and hands the reply to parseData. parseData reports success
 * or error to the client. After success, getDeviceId and getDeviceSettings expose the id together
 * with the values supplied to the constructor.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Structs.DeviceSettings;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

public class SetupWired extends UdpDataMethod
{
    /**
     * CMD_SEND is written at offset 12 of every request; CMD_RECV is the pattern isResponse checks
     * replies against.
     */
    private static final byte[] CMD_SEND = new byte[]{(byte)0xD1, 0};
    private static final byte[] CMD_RECV = new byte[]{1, (byte) 0xD1};

    /**
     * The 16 header bytes are the 12-byte device field, the 2 command bytes and a 2-byte length.
     * The same offset 16 is where parseData reads the reply's status byte.
     */
    private static final int HEADER_LENGTH = 16;
    private static final int ALIAS_LENGTH = 128;
    private static final int WIFI_PWD_LENGTH = 64;
    private static final int SSID_LENGTH = 128;
    private static final int PWD_LENGTH = 64;
    private static final int DEVICE_LENGTH = 12;

    public static final byte REQUEST_EMPTY_DEV = 9;

    protected String m_Wifi = null;
    protected String m_Alias = null;
    protected String m_Pwd = null;
    protected String m_WifiPwd=null;
    protected String m_Ip = null;
    protected byte m_Type = 0;

    protected String m_DeviceId = null;

    public SetupWired(int requestId, Context context,String wifi, String alias, String pwd,String wifi_pwd,byte type,String ip)
    {
        super(requestId,context);
        m_TimeOutValue = 45000;
        m_Wifi = wifi;
        m_Alias = alias;
        m_Pwd = pwd;
        m_WifiPwd=wifi_pwd;
        m_Ip = ip;
        m_Type = type;
    }

    public SetupWired(int requestId, IWebClient client,Context context, String wifi, String alias, String pwd,String wifi_pwd, byte type,String ip)
    {
        super(requestId,client,context);
        m_TimeOutValue = 45000;
        m_Wifi = wifi;
        m_Alias = alias;
        m_Pwd = pwd;
        m_WifiPwd=wifi_pwd;
        m_Ip = ip;
        m_Type = type;
    }

    @Override
    public boolean isBroadCast() { return false;}

    @Override
    public String getAddress() { return m_Ip;}

    @Override
    public byte[] getContent()
    {
        // 128 + 1 + 64 + 128 + 64 gives 385 payload bytes, so the buffer is 16 + 385 = 401 bytes
        // before encryption.
        int contentLength = ALIAS_LENGTH +1+PWD_LENGTH+SSID_LENGTH+WIFI_PWD_LENGTH;
        byte[] ret = new byte[HEADER_LENGTH+contentLength];
        byte[] head =new byte[DEVICE_LENGTH];//做空填充
        byte[] alias=new byte[ALIAS_LENGTH];
        byte[] wifi_pwd=new byte[WIFI_PWD_LENGTH];
        byte[] pwd=new byte[PWD_LENGTH];
        byte[] ssid=new byte[SSID_LENGTH];

        set(alias,m_Alias);
        set(wifi_pwd,m_WifiPwd);
        set(pwd,m_Pwd);
        set(ssid,m_Wifi);

        // Resulting layout: device field at 0–11, command at 12–13, length at 14–15, alias at
        // 16–143, type at 144, password at 145–208, SSID at 209–336 and Wi-Fi password at 337–400.
        // The wire order differs from the constructor's argument order.
        int index=0;
        set(ret, head, index);
        index+=head.length;
        set(ret, CMD_SEND, index);
        index+=CMD_SEND.length;
        set(ret, contentLength, index);
        index+=2;
        set(ret, alias, index);
        index+=alias.length;
        set(ret, m_Type, index);
        index+=1;
        set(ret,pwd,index);
        index+=pwd.length;
        set(ret,ssid,index);
        index+=ssid.length;
        set(ret,wifi_pwd,index);
        // If encryption throws, null is returned instead of a partly built packet.
        try
        {
            ret = UdpParamTools.encrypt(ret);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.d("--- encrpyt error : " + e.getMessage());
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
        // A reply must be longer than 16 bytes to carry the status byte; shorter or null replies
        // are reported as errors. A status of 0 means success.
        if (response != null && response.length > code) {
            if (response[code] != 0) {
                LogUtil.d("-------- failed----" + response[code]);
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            } else {
                try {
                    // The id comes from the reply's first 12 bytes with padding trimmed. If
                    // decoding throws, m_DeviceId stays null, but success is still reported.
                    m_DeviceId = new String(response, 0, DEVICE_LENGTH, "UTF-8").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
            }
        } else {
            LogUtil.d("-------- length ----" + (response == null ? "null" : String.valueOf(response.length)));
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
        }

    }

    public String getDeviceId()
    {
        return m_DeviceId;
    }

    public DeviceSettings getDeviceSettings()
    {
        // Pairs the id from the reply with the constructor's alias, SSID, Wi-Fi password and
        // password. Before a successful parse the id is null.
        return new DeviceSettings(m_DeviceId, m_Alias, m_Wifi, m_WifiPwd, m_Pwd);
    }
}
