/*
 * Requests the model information of a controlled device at a known IP and decodes the reply into
 * an id plus 64-byte brand and model strings. The request is the 16-byte header alone. The network
 * layer sends the encrypted bytes from getContent, matches replies with isResponse against
 * CMD_RECV, and then calls parseData. parseData fills m_Id, m_Brand and m_Model and reports
 * through m_Client.onResult. Return codes 0 and 5 are decoded identically and both report success;
 * any other code reports an error, and getBrand and getModel stay null until a successful parse.
 */
package com.privaria.smarthome.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Udp.UdpDataMethod;
import com.privaria.smarthome.Tools.Net.Udp.UdpParamTools;

/**
 * 请求控制设备空调。（获取机型信息）
 */
public class GetCtrlDevInfo extends UdpDataMethod
{
    public static final byte REQUEST_SUCCESS = 0;
    public static final byte REQUEST_FAILED = 1;
    public static final byte REQUEST_EMPTY_DEV = 9;

    /**
     * The 16-byte header is 12 device-id bytes, 2 command bytes and 2 trailing bytes.
     */
    private static final int HEADER_LENGTH = 16;
    private static final int DEVICE_LENGTH = 12;

    private static final int CTR_ID_LENGTH = 4;
    private static final int BRAND_LENGTH = 64;
    private static final int MODEL_LENGTH = 64;
    private static final int CTRL_DATA_LENGTH = 5;

    private static final int KEY_COUNT_LENGTH = 4;

    private static final byte[] CMD_SEND = { (byte) 0xd8, 0 };
    private static final byte[] CMD_RECV = { 8, (byte) 0xd1 };

    protected String m_IpAddress = null;
    protected String m_Brand = null;
    protected String m_Model = null;
    private byte m_ReturnCode = 0;

    private String m_Device = null;
    protected int m_Id = 0;

    public GetCtrlDevInfo(int ID, Context context, String ip, String deviceId)
    {
        super(ID, context);
        m_IpAddress = ip;
        m_Device = deviceId;
        m_TimeOutValue = 15000;
    }

    public GetCtrlDevInfo(int ID, IWebClient client, Context context, String ip, String deviceId)
    {
        super(ID, client, context);
        m_IpAddress = ip;
        m_Device = deviceId;
        m_TimeOutValue = 15000;
    }

    public byte getReturnCode()
    {
        return m_ReturnCode;
    }

    public String getDeviceId()
    {
        return m_Device;
    }

    public int getId()
    {
        return m_Id;
    }

    @Override
    public String getAddress()
    {
        return m_IpAddress;
    }

    @Override
    public byte[] getContent()
    {
        // Header only; nothing follows the command and its 2 trailing bytes.
        byte[] packet = new byte[HEADER_LENGTH];

        byte[] device = new byte[DEVICE_LENGTH];

        set(device, m_Device);//设置设备ID

        set(packet, device, 0);

        set(packet, CMD_SEND, DEVICE_LENGTH);//设置命令

        set(packet, 0, DEVICE_LENGTH + CMD_SEND.length);

        // Left null if encryption throws, and that null is what gets returned.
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
        // A null reply or one under 26 bytes is reported as an error, and the fields keep their
        // previous values.
        if (content == null || content.length < 26)
        {
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            return;
        }

        m_ReturnCode = content[offset];

        switch (m_ReturnCode)
        {
        case REQUEST_SUCCESS:
            // Skips the return code and the byte after it, so the id is read from offsets 18 to
            // 21, the brand from 22 to 85 and the model from 86 to 149.
            offset++;

            offset++;
            m_Id = getInt(content, offset);
            offset += CTR_ID_LENGTH;

            // Any exception from decoding, such as a reply too short to hold all 64 bytes, is only
            // printed. It leaves m_Brand unchanged, and parsing carries on, so success is still
            // reported.
            try
            {
                m_Brand = new String(content, offset, BRAND_LENGTH, "UTF-8").trim();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            offset += BRAND_LENGTH;

            try
            {
                m_Model = new String(content, offset, MODEL_LENGTH, "UTF-8").trim();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The result is reported before the values are logged, so the client can already read
            // them in its callback.
            m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);

            LogUtil.d("------ Id :" + m_Id);
            LogUtil.d("------ Brand :" + m_Brand);
            LogUtil.d("------ Model :" + m_Model);
            break;
        // Return code 5 is read with exactly the same layout as code 0 and is also reported as
        // success.
        case 5:
            offset++;

            offset++;
            m_Id = getInt(content, offset);
            offset += CTR_ID_LENGTH;

            try
            {
                m_Brand = new String(content, offset, BRAND_LENGTH, "UTF-8").trim();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            offset += BRAND_LENGTH;

            try
            {
                m_Model = new String(content, offset, MODEL_LENGTH, "UTF-8").trim();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);

            LogUtil.d("------ Id :" + m_Id);
            LogUtil.d("------ Brand :" + m_Brand);
            LogUtil.d("------ Model :" + m_Model);
            break;
        // Every other return code is reported as an error without changing the fields.
        default:
            m_Client.onResult(this, m_RequestId, RESULT_ERROR);

            break;
        }
    }

    public String getBrand()
    {
        return m_Brand;
    }

    public String getModel()
    {
        return m_Model;
    }

    @Override
    public boolean isBroadCast()
    {
        return false;
    }

}
