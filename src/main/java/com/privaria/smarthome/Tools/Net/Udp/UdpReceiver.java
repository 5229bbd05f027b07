/*
 * Receives UDP datagrams on UdpParamTools.PORT_RECV and hands each decrypted payload to a
 * UdpManager. start launches two threads that share m_List and m_Signal. The receive thread blocks
 * on the socket, wraps each datagram in a RecvPacket and pushes it under the lock with a notify.
 * The handler thread pops packets, newest first, decrypts them, cuts out the command bytes and
 * calls notifyResponse. stop flags both loops to end, closes the socket and wakes the handler;
 * start does nothing after its first call.
 */
package com.privaria.smarthome.Tools.Net.Udp;

import com.privaria.smarthome.Tools.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Stack;

public class UdpReceiver
{
	private volatile boolean m_Start = false;
	private volatile boolean m_Destroy = false;
	protected volatile DatagramSocket m_Socket = null;
	protected Thread m_Thread = null;
	protected Thread m_Handler = null;
	protected UdpManager m_Manager = null;
	protected Stack<RecvPacket> m_List = null;
	private Object m_Signal = new Object();

	/**
	 * Holds one received datagram: the sender's host name, the whole receive buffer and the number
	 * of bytes actually filled.
	 */
	class RecvPacket
	{
		public String HOST_NAME = null;
		public byte[] DATA = null;
		public int LENGTH = 0;
	}

	public UdpReceiver(UdpManager manager)
	{
		m_Manager = manager;
		m_List = new Stack<RecvPacket>();
	}

	/**
	 * Closing the socket ends the blocked receive, and the notify wakes the waiting handler; both
	 * threads then leave their loops.
	 */
	public void stop()
	{
		m_Destroy = true;
		if (m_Socket != null)
		{
			m_Socket.close();
		}
		synchronized (m_Signal)
		{
			m_Signal.notify();
		}
	}

	/**
	 * Copies CMD_LENGTH bytes starting at CMD_START out of the decrypted payload. It returns null
	 * for null input or for a payload too short to hold that range, and notifyResponse is then
	 * called with a null cmd.
	 */
	private byte[] parseCmd(byte[] content)
	{
		if (content == null)
		{
			return null;
		}

		if (content.length < UdpParamTools.CMD_START + UdpParamTools.CMD_LENGTH)
		{
			return null;
		}

		byte[] cmd = new byte[UdpParamTools.CMD_LENGTH];
		for (int i = 0; i < UdpParamTools.CMD_LENGTH; i++)
		{
			cmd[i] = content[i + UdpParamTools.CMD_START];
		}
		return cmd;
	}

	public void start()
	{
		if (m_Start == true)
		{
			return;
		}

		m_Start = true;

		m_Handler = new Thread(new Runnable()
		{
			public void run()
			{
				while (m_Start == true && m_Destroy == false)
				{
					if (m_List.isEmpty() == false)
					{
						RecvPacket packet = m_List.pop();
						// LENGTH, not DATA.length, tells decrypt how many buffer bytes are real,
						// since every buffer is MAX_PACKAGE_SIZE long.
						byte[] decrypt = UdpParamTools.decrypt(packet.DATA, packet.LENGTH);
						byte[] cmd = parseCmd(decrypt);
						if (m_Manager != null)
						{
							m_Manager.notifyResponse(decrypt, cmd, packet.HOST_NAME);
						}
					}
					else
					{
						synchronized (m_Signal)
						{
							try
							{
								// Checked again under the lock, so a packet pushed after the
								// check above is not missed.
								if (m_List.isEmpty() && m_Destroy == false)
									m_Signal.wait();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		m_Thread = new Thread(new Runnable()
		{
			public void run()
			{
				DatagramSocket socket = null;
				try
				{
					// Created unbound so SO_REUSEADDR can be set before bind. If the constructor
					// throws, socket stays null and the loop below never runs.
					socket = m_Socket = new DatagramSocket(null);
					socket.setReuseAddress(true);
					socket.bind(new InetSocketAddress(UdpParamTools.PORT_RECV));
				}
				catch (Exception e)
				{
					LogUtil.d("------ can't start -----");
				}
				while (m_Start == true && m_Destroy == false && socket != null)
				{
					// A fresh buffer per datagram is required because the queued RecvPacket keeps
					// a reference to it; one reused buffer would overwrite packets not yet
					// handled.
					byte[] data = new byte[UdpParamTools.MAX_PACKAGE_SIZE];
					DatagramPacket dp = new DatagramPacket(data, data.length);
					try
					{
						socket.receive(dp);
					}
					catch (IOException e)
					{
						// No packet was received; a closed socket ends the loop on the next check.
						e.printStackTrace();
						continue;
					}

					synchronized (m_Signal)
					{
						RecvPacket packet = new RecvPacket();
						// getHostName may do a reverse lookup, which runs here on the receive
						// thread, before the packet is queued.
						packet.HOST_NAME = dp.getAddress().getHostName();
						packet.DATA = data;
						packet.LENGTH = dp.getLength();
						m_List.push(packet);
						m_Signal.notify();
					}
				}

				if (socket != null)
				{
					socket.close();
				}
			}
		});
		m_Thread.start();
		m_Handler.start();
	}

	/**
	 * Formats bytes as two-digit lowercase hex, each preceded by a comma: {0x0A, (byte)0xFF} gives
	 * ",0a,ff", and an empty array gives an empty string.
	 */
	public String getShowString(byte[] data)
	{
		if (data == null)
		{
			return null;
		}
		String str = "";
		for (int i = 0; i < data.length; i++)
		{
			String aa = Integer.toHexString(byteToInt(data[i]));
			if (aa.length() == 1)
			{
				aa = "0" + aa;
			}
			str += ("," + aa);
		}
		return str;
	}

	/**
	 * Reads the byte as unsigned: (byte)0xFF, which is -1, gives 255.
	 */
	public static int byteToInt(byte b)
	{
		return b & 0xFF;
	}
}
