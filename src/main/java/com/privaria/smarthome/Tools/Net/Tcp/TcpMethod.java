/*
 * Uploads a local file to the device at m_Ip over TCP port 15001 on a background thread.
 * getInstance fills in the address, file path and version, and start runs send on a new thread.
 * send opens the socket, the file and both streams in turn, writes a fixed header followed by the
 * file bytes, and reports to m_Client. Every exit from send goes through doFinal, which closes
 * whatever was opened.
 */
package com.privaria.smarthome.Tools.Net.Tcp;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpMethod extends WebMethod {
    /**
     * These codes tell which step of send failed, in the order the steps run: connect, file open,
     * input stream, output stream, transfer.
     */
    private static final int ERROR_SOCKET_CONNECT = 1;
    private static final int ERROR_SOCKET_INPUT = 3;
    private static final int ERROR_SOCKET_OUTPUT = 4;
    private static final int ERROR_SOCKET_SENDING = 5;
    private static final int ERROR_FILE = 2;
    private static final int PORT_TCP = 15001;

    private String m_Path = null;
    private String m_Ip = null;

    private Socket m_Socket = null;
    /**
     * Static, so it refers only to the thread started most recently by any instance.
     */
    private static Thread m_Thread = null;

    private int m_Version = 0;

    private InputStream m_FileSrc = null;
    private InputStream m_NetSrc = null;
    private OutputStream m_NetDest = null;

    private static TcpMethod s_Method = null;

    /**
     * Builds a fresh instance on every call and stores it in s_Method, replacing any earlier one.
     * Nothing is sent until start is called.
     */
    public static TcpMethod getInstance(int version, int requestId, Context ctx, String ip, String path) {
        s_Method = new TcpMethod(requestId, ctx);

        s_Method.m_Ip = ip;
        s_Method.m_Path = path;
        s_Method.m_Version = version;

        return s_Method;
    }

    public TcpMethod(int requestId, Context ctx) {
        super(requestId, ctx);
        m_ShowDefaultError = false;
        // 5 * 60000 = 300000. It is set after super, so this value replaces whatever the parent
        // constructor set.
        m_TimeOutValue = 5 * 60000;
    }

    public TcpMethod(int requestId, IWebClient client, Context ctx) {
        super(requestId, client, ctx);
        m_ShowDefaultError = false;
        m_TimeOutValue = 5 * 60000;
    }

    @Override
    public String getMethodName() {
        return null;
    }

    /**
     * Closes each resource that is still open and nulls it, so a second call does nothing. The
     * socket is closed first, which also closes its streams. Errors from close are swallowed or
     * only printed, so cleanup never throws.
     */
    protected void doFinal() {
        if (m_Socket != null) {
            try {
                m_Socket.close();
            } catch (Exception e) {
            }

            m_Socket = null;
        }

        if (m_FileSrc != null) {
            try {
                m_FileSrc.close();
            } catch (Exception e) {
            }

            m_FileSrc = null;
        }

        if (m_NetSrc != null) {
            try {
                m_NetSrc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_NetSrc = null;
        }

        if (m_NetDest != null) {
            try {
                m_NetDest.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_NetDest = null;
        }
    }

    protected void send() {
        // The digest is taken from the file path before connecting; 16 bytes of it go into the
        // header.
        byte[] md5Value = TcpTools.getMd5Value(m_Path);

        try {
            // Each step below calls doFinal to close everything opened so far before reporting. It
            // sets m_ErrorCode only when a client exists.
            m_Socket = new Socket(m_Ip, PORT_TCP);
        } catch (Exception e) {
            doFinal();

            if (m_Client != null) {
                m_ErrorCode = ERROR_SOCKET_CONNECT;
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            }

            return;
        }

        try {
            m_FileSrc = new FileInputStream(m_Path);
        } catch (Exception e) {
            doFinal();

            if (m_Client != null) {
                m_ErrorCode = ERROR_FILE;
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            }

            return;
        }

        try {
            m_NetSrc = m_Socket.getInputStream();
        } catch (Exception e) {
            doFinal();

            if (m_Client != null) {
                m_ErrorCode = ERROR_SOCKET_INPUT;
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            }

            return;
        }

        try {
            m_NetDest = m_Socket.getOutputStream();
        } catch (Exception e) {
            doFinal();

            if (m_Client != null) {
                m_ErrorCode = ERROR_SOCKET_OUTPUT;
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            }

            return;
        }

        // Example: a 2500-byte file goes out as 1024, 1024 and 452 bytes before read returns -1.
        byte[] cache = new byte[1024];
        int readLength;
        try {
            // header: 2-byte version, 4-byte file length, 16-byte MD5, then the file content
            m_NetDest.write(TcpTools.getByte(m_Version), 0, 2);
            // The length field is the value of available() taken before any read.
            m_NetDest.write(TcpTools.getByte(m_FileSrc.available()), 0, 4);
            m_NetDest.write(md5Value, 0, 16);

            while ((readLength = m_FileSrc.read(cache)) != -1) {
                m_NetDest.write(cache, 0, readLength);
            }

        } catch (Exception e) {
            LogUtil.d(e.getMessage());

            doFinal();
            if (m_Client != null) {
                m_ErrorCode = ERROR_SOCKET_SENDING;
                m_Client.onResult(this, m_RequestId, RESULT_ERROR);
            }

            return;
        }

        // Resources are closed before success is reported to the client.
        doFinal();
        m_Client.onResult(this, m_RequestId, RESULT_SUCCESS);
    }

    @Override
    public void start() {
        // Every start creates a new thread; m_Thread keeps only the latest one.
        m_Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                send();
                // Raised after send returns, whether the transfer succeeded or failed.
                m_BeTimeOut = true;
            }

        });
        m_Thread.start();
    }

}
