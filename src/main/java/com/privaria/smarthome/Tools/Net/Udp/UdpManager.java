/*
 * Single shared hub for UDP requests. Its constructor starts a UdpReceiver, which reports each
 * incoming datagram through notifyResponse. add puts a method on the wait list and pushes it to
 * UdpQueue for sending, and delete takes it off the list. m_NotifyLock guards the wait list
 * between the receiver and the callers.
 */
package com.privaria.smarthome.Tools.Net.Udp;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UdpManager {
    private static UdpManager s_Manager = null;
    private UdpQueue m_Queue = null;
    private List<UdpDataMethod> m_WaitTasks = null;
    protected Context m_Context;

    private Object m_NotifyLock = new Object();
    private UdpReceiver m_Receiver = null;

    /**
     * The Context from the first call is kept; the ctx of later calls is ignored.
     */
    public static UdpManager getInstance(Context ctx) {
        if (s_Manager == null) {
            s_Manager = new UdpManager(ctx);
        }

        return s_Manager;
    }

    private UdpManager(Context ctx) {
        m_Context = ctx;
        m_Queue = new UdpQueue(m_Context);
        m_WaitTasks = new ArrayList<UdpDataMethod>();
        m_Receiver = new UdpReceiver(this);

        m_Receiver.start();
    }

    public void notifyResponse(byte[] data, byte[] cmd, String hostIp) {
        LogUtil.d("===== start notify ===");
        // A reply whose command is not exactly CMD_LENGTH bytes is dropped without touching any
        // task.
        if (cmd == null || cmd.length != UdpParamTools.CMD_LENGTH)
            return;

        synchronized (m_NotifyLock) {
            // Matches are collected and removed after the loop, because removing by index while
            // iterating would skip the next task. A single reply is given to every task that
            // matches it.
            List<UdpDataMethod> removeArray = new ArrayList<UdpDataMethod>();

            for (int i = 0; i < m_WaitTasks.size(); i++) {
                LogUtil.d(" class " + m_WaitTasks.get(i).getClass().getName());
                if (m_WaitTasks.get(i).isResponse(cmd)) {
                    // parse runs while the lock is held. Java locks are reentrant, so parseData on
                    // this thread may call add or delete.
                    m_WaitTasks.get(i).parse(data, hostIp);
                    if (m_WaitTasks.get(i).getRepeat() == false) {
                        removeArray.add(m_WaitTasks.get(i));
                    }
                }
            }

            for (int i = 0; i < removeArray.size(); i++)
                m_WaitTasks.remove(removeArray.get(i));
        }

    }

    public void add(UdpDataMethod task) {
        LogUtil.d("--- add request ---");
        synchronized (m_NotifyLock) {
            // The task joins the wait list before it is queued, so a reply that returns quickly
            // can already find it. It is pushed to the queue even if it was already waiting.
            if (m_WaitTasks.contains(task) == false) {
                LogUtil.d("--- not contains request ---");
                m_WaitTasks.add(task);
            }
        }

        m_Queue.push(task);
    }

    public void delete(UdpDataMethod task) {
        LogUtil.d("---------  delete task " + task.getClass().getSimpleName());
        synchronized (m_NotifyLock) {
            if (m_WaitTasks.contains(task)) {
                m_WaitTasks.remove(task);
            }
        }
    }

    public void destroy() {
        // After this call the fields are null, so this instance can no longer accept tasks.
        m_Queue.cancelAll();
        m_Receiver.stop();
        m_WaitTasks.clear();

        m_WaitTasks = null;
        m_Queue = null;
        m_Receiver = null;
    }
}
