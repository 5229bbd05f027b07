/*
 * Sends queued UDP datagrams from one background worker thread. The queue is itself a Stack, so
 * push on any thread stores a UdpDataMethod and then calls start. start creates the worker on the
 * first push and only wakes it on later ones. The worker pops the newest entry first and sends it
 * either as a broadcast or as a plain datagram. Each send opens, uses and closes its own socket,
 * then posts a debug intent. After cancelAll the worker leaves its loop and start returns at once,
 * because m_Destroy stays set.
 */
package com.privaria.smarthome.Tools.Net.Udp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privaria.smarthome.Tools.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Stack;

public class UdpQueue extends Stack<UdpDataMethod>
{
	private static final long serialVersionUID = 1L;
	private Thread m_Thread = null;
	/**
	 * Set by the first start and never cleared, so later calls to start only wake the existing
	 * worker.
	 */
	private volatile boolean m_Start = false;
	private volatile boolean m_Destroy = false;
	private Context m_Context = null;
	public static final String DEBUG_BROADCAST = "privaria_debug";
	private Object m_Signal = new Object();
	/**
	 * Entry being sent, kept in a field so send and sendBroadcast can name its class in their
	 * debug output; written only by the worker.
	 */
	private UdpDataMethod m_Current = null;

	public UdpQueue(Context ctx)
	{
		m_Context = ctx;
	}

	private void start()
	{
		if (m_Destroy == true)
		{
			return;
		}

		if (m_Start == true)
		{
			synchronized (m_Signal)
			{
				m_Signal.notify();
			}
			return;
		}

		m_Start = true;
		m_Thread = new Thread(new Runnable()
		{
			public void run()
			{
				while (m_Start == true && m_Destroy == false)
				{
					try
					{
						// The worker drains entries while any exist and sleeps on m_Signal only
						// when the stack is still empty under the lock, so a push between the two
						// checks is not missed.
						if (isEmpty() == false)
						{
							// Stack pop is last in, first out: with A and then B pushed before the
							// worker runs, B is sent first.
							m_Current = pop();
							if (m_Current.isBroadCast() == true)
							{
								sendBroadcast(m_Current.getContent(),
										m_Current.getPort(), m_Current.getAddress());
							}
							else
							{
								send(m_Current.getContent(), m_Current.getPort(), m_Current.getAddress());
							}
						}
						else
						{
							synchronized (m_Signal)
							{
								LogUtil.d("=-=---- start wait");
								if (isEmpty() && m_Destroy == false)
									m_Signal.wait();
								LogUtil.d(" wait over ");
							}
						}
					}
					catch (Exception ex)
					{
						// A failure in one send, such as an unknown host, is logged and reported
						// by a debug intent, and the loop goes on with the next entry.
						LogUtil.d("=-=---- send error : " + ex.getMessage());
						m_Context.sendBroadcast(new Intent(DEBUG_BROADCAST).putExtra("debug", "send exception : " + ex.getMessage()));
						ex.printStackTrace();
					}
				}
			}
		});
		m_Thread.start();
	}

	private void sendBroadcast(byte[] pkg, int port, String ip) throws Exception
	{
		LogUtil.d("----- send pgk : " + ip + "   port :" + port);
		LogUtil.d("----- send length : " + pkg.length);
		DatagramSocket socket = new DatagramSocket();
		try
		{
			// SO_BROADCAST lets this socket send to a broadcast address.
			socket.setBroadcast(true);
			InetAddress local = InetAddress.getByName(ip);
			DatagramPacket p = new DatagramPacket(pkg, pkg.length, local, port);
			socket.send(p);
		}
		finally
		{
			// Closed in finally so a failing getByName or send does not leave the socket open; the
			// exception still reaches the worker's catch.
			socket.close();
		}
		if (m_Current != null)
		{
			// The debug text has no separator before the class name, as in "ip:" + ip +
			// ",length:12" followed directly by the class name.
			m_Context.sendBroadcast(new Intent(DEBUG_BROADCAST).putExtra("debug", "ip:" + ip + ",length:" + pkg.length + m_Current.getClass().getName()));
			Log.d("Moon", "----- send ------ "
					+ m_Current.getClass().getSimpleName());
		}
	}

	private void send(byte[] pkg, int port, String ip) throws Exception
	{
		LogUtil.d("----- send pgk : " + ip + "   port :" + port);
		LogUtil.d("----- send length : " + pkg.length);
		DatagramSocket socket = new DatagramSocket();
		try
		{
			InetAddress local = InetAddress.getByName(ip);
			DatagramPacket p = new DatagramPacket(pkg, pkg.length, local, port);
			socket.send(p);
		}
		finally
		{
			socket.close();
		}
		if (m_Current != null)
		{
			m_Context.sendBroadcast(new Intent(DEBUG_BROADCAST).putExtra("debug", "ip:" + ip + ",length:" + pkg.length + m_Current.getClass().getName()));
			Log.d("Moon", "----- send ------ "
					+ m_Current.getClass().getSimpleName());
		}
	}

	@Override
	public UdpDataMethod push(UdpDataMethod task)
	{
		// The entry is stored before start runs, so a worker woken by the notify finds it on its
		// next check.
		UdpDataMethod result = super.push(task);
		start();
		return result;
	}

	public void cancelAll()
	{
		// This is set before the thread is woken so that a later push cannot start a new worker
		// and the woken worker leaves its loop.
		m_Destroy = true;
		synchronized (m_Signal)
		{
			m_Signal.notify();
		}
	}
}
