/*
 * Base class for a single UDP command exchange with a device. start hands the method to
 * UdpManager, which queues its bytes for sending and keeps the method on a wait list. When a
 * datagram arrives whose command bytes pass isResponse, UdpManager calls parse, which records the
 * sender and passes the payload to parseData. parse and setTimeOut share m_BeTimeOut, so a
 * one-shot method acts only on the first of a reply or a timeout, while one whose getRepeat is
 * true keeps receiving. The other helpers pack and unpack little-endian fields in fixed-size byte
 * buffers.
 */
package com.privaria.smarthome.Tools.Net.Udp;

import android.content.Context;
import android.text.TextUtils;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.io.UnsupportedEncodingException;

public abstract class UdpDataMethod extends WebMethod {
    /**
     * Address of the last datagram given to parse. It is recorded even when the method has already
     * finished.
     */
    protected String m_HostIp = null;

    public String getHostIp() {
        return m_HostIp;
    }

    public UdpDataMethod(int requestId, Context ctx) {
        super(requestId, ctx);
    }

    public UdpDataMethod(int requestId, IWebClient client, Context ctx) {
        super(requestId, client, ctx);
    }

    public abstract boolean isBroadCast();

    public abstract byte[] getContent();

    public abstract String getAddress();

    public abstract boolean isResponse(byte[] cmd);

    /**
     * Builds a float from little-endian bytes, with b0 lowest. Shifts bind tighter than &, so each
     * byte is shifted and then masked, which removes sign extension. Example: 0x00, 0x00, 0x80,
     * 0x3F gives bits 0x3F800000, which is 1.0f.
     */
    public static float getFloat(byte b0, byte b1, byte b2, byte b3) {
        float value = 0;

        try {
            value = Float.intBitsToFloat((0xFF000000 & b3 << 24) + (0x00FF0000 & b2 << 16) + (0x0000FF00 & b1 << 8) + (0x000000FF & b0));
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Unsigned 16-bit little-endian value in the range 0 to 65535; b0 = 0x34 and b1 = 0x12 give
     * 0x1234 = 4660.
     */
    public static int byteToInt(byte b0,byte b1){
        return ((b1 << 8) & 0xFF00) + (b0 & 0xFF);
    }
    @Override
    public String getMethodName() {
        return null;
    }

    @Override
    public void start() {
        UdpManager.getInstance(m_Context).add(this);
    }

    @Override
    public void setTimeOut() {
        LogUtil.d("------- data method set time out-------");
        // Only a method that has not finished yet reacts here. One-shot methods leave the wait
        // list, so a late reply is not matched to them.
        if (m_BeTimeOut == false) {
            LogUtil.d("------- get repeat -------");
            if (getRepeat() == false) {
                LogUtil.d("------- delete -------");
                UdpManager.getInstance(m_Context).delete(this);
            }

            super.setTimeOut();
        }
    }

    public void parse(byte[] content, String ip) {
        m_HostIp = ip;
        // The flag is raised before parseData runs, so a one-shot method ignores later replies and
        // its own timeout.
        if (m_BeTimeOut == false) {

            if (getRepeat() == false)
                m_BeTimeOut = true;
            parseData(content);
        }
    }

    public abstract void parseData(byte[] data);

    /**
     * Copies strData as UTF-8 into a fixed-size field and returns the full encoded length, not the
     * number of bytes written. Shorter text is zero-padded. Longer text is cut to length-1 bytes
     * plus a 0, and text exactly as long as the buffer fills it with no terminator. Example: a
     * 4-byte field and "abcdef" give "abc\0" and return 6. Null or empty text writes only value[0]
     * = 0 and returns 0.
     */
    public int set(byte[] value, String strData) {
        int outputLength = 0;

        if (TextUtils.isEmpty(strData)) {
            value[0] = (byte) 0;
        } else {
            byte[] content = null;
            try {
                content = strData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return outputLength;
            }
            int index;
            if (value.length > content.length) {
                for (index = 0; index < content.length; index++) {
                    value[index] = content[index];
                }

                for (index = content.length; index < value.length; index++) {
                    value[index] = 0;
                }
            } else if (value.length < content.length) {
                for (index = 0; index < value.length - 1; index++) {
                    value[index] = content[index];
                }

                value[value.length - 1] = '\0';
            } else {
                for (index = 0; index < value.length; index++) {
                    value[index] = content[index];
                }
            }

            outputLength = content.length;
        }
        return outputLength;
    }

    /**
     * Returns a copy of length bytes starting at start, or null when value is null or too short.
     * For example, a 10-byte array allows start 8 with length 2 but not with length 3.
     */
    public byte[] get(byte[] value, int start, int length) {
        byte[] data = null;

        int index;
        if (value != null && value.length >= start + length) {
            data = new byte[length];

            for (index = 0; index < length; index++) {
                data[index] = value[start + index];
            }
        }

        return data;
    }
    public int getPort(){
        return UdpParamTools.PORT_SEND;
    }
    /**
     * Copies src at start only when it fits entirely; otherwise nothing is written.
     */
    public void set(byte[] value, byte[] src, int start) {
        if (value != null && src != null
                && value.length >= src.length + start) {
            for (int index = 0; index < src.length; index++) {
                value[start + index] = src[index];
            }
        }
    }

    /**
     * Does nothing in this class.
     */
    public void setHeader(byte[] value, String suffix,int length,byte[] cmd){
    }
    public void set(byte[] value, byte data, int start) {
        if (value != null && value.length > start) {
            value[start] = data;
        }
    }

    /**
     * Writes the low 32 bits little-endian and drops the higher bits, so 0x100000001L is stored as
     * 01 00 00 00.
     */
    public void set(byte[] value, long val, int start) {
        if (value != null && value.length >= start + 4) {
            value[start + 3] = (byte) ((val >> 24) & 0xFF);
            value[start + 2] = (byte) ((val >> 16) & 0xFF);
            value[start + 1] = (byte) ((val >> 8) & 0xFF);
            value[start] = (byte) (val & 0xFF);
        }
    }
    public void setInt(byte[] value, int val, int start) {
        if (value != null && value.length >= start + 4) {
            value[start + 3] = (byte) ((val >> 24) & 0xFF);
            value[start + 2] = (byte) ((val >> 16) & 0xFF);
            value[start + 1] = (byte) ((val >> 8) & 0xFF);
            value[start] = (byte) (val & 0xFF);
        }
    }
    /**
     * Reads 4 bytes little-endian. It returns 0 when the range does not fit, which cannot be told
     * apart from a stored 0. Bytes 01 00 00 80 give 0x80000001, a negative int.
     */
    public int getInt(byte[] value, int start) {
        int val = 0;

        if (value != null && value.length >= start + 4) {
            int b0 = value[start] & 0xFF;
            int b1 = (value[start + 1] & 0xFF) << 8;
            int b2 = (value[start + 2] & 0xFF) << 16;
            int b3 = (value[start + 3] & 0xFF) << 24;
            val = b0 + b1 + b2 + b3;
        }

        return val;
    }
    /**
     * Writes only the low 16 bits. An int argument selects this overload, so set(buf, 5, i) writes
     * 2 bytes; a long selects the 4-byte overload and a byte selects the 1-byte one.
     */
    public void set(byte[] value, int val, int start) {
        if (value != null && value.length >= start + 2) {
            value[start + 1] = (byte) ((val >> 8) & 0xFF);
            value[start] = (byte) (val & 0xFF);
        }
    }

    /**
     * Compares contents byte by byte and gives false if either array is null or the lengths
     * differ. Its signature differs from Object.equals, so it does not change how lists match this
     * object.
     */
    protected boolean equals(byte[] value0, byte[] value1) {
        boolean result = false;

        if (value0 != null && value1 != null && value0.length == value1.length) {
            result = true;

            for (int index = 0; index < value0.length; index++) {
                if ((value0[index] & 0xFF) != (value1[index] & 0xFF)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Removes the method from the wait list only; anything already queued for sending is not
     * touched here.
     */
    public void destroy() {
        UdpManager.getInstance(m_Context).delete(this);
    }

    /**
     * One-shot by default. Overriding this to return true keeps the method on the wait list after
     * each reply and each timeout.
     */
    public boolean getRepeat() {
        return false;
    }
}
