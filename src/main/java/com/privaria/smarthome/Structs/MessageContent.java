/*
 * Abstract base for messages. It keeps the id, device id, alias, receive time and a read flag,
 * while each subclass supplies its type constant, title and content, the last two built with a
 * Context. The read flag starts false and read() sets it; nothing here clears it.
 */
package com.privaria.smarthome.Structs;

import android.content.Context;

public abstract class MessageContent {

	public static final int TYPE_UPDATE = 1;
	public static final int TYPE_GRANTS = 2;
	public static final int TYPE_AUTHORIZED = 3;
	public static final int TYPE_REVOKE = 4;

	protected int m_Id = 0;
	protected String m_Type = null;
	protected String m_DeviceId = null;
	protected String m_Alias = null;
	protected String m_RecvTime = null;
	protected boolean m_Read = false;
	
	public MessageContent(int id, String deviceId, String alias, String time) {
		
		m_Id = id;
		m_DeviceId = deviceId;
		m_Alias = alias;
		m_RecvTime = time;
	}
	
	/**
	 * Leaves the id at 0.
	 */
	public MessageContent(String deviceId, String alias, String time) {
		
		m_DeviceId = deviceId;
		m_Alias = alias;
		m_RecvTime = time;
	}
	
	public String getRecvTime() { return m_RecvTime; }
	
	public int getId() { return m_Id; }
	
	public String getDeviceId() { return m_DeviceId; }
	
	public String getAlias() { return m_Alias; }
	
	public abstract int getType();
	
	public abstract String getTitle(Context ctx);
	
	public abstract String getContent(Context ctx);

	public void read() { m_Read = true; }

	public boolean isRead() { return m_Read; }

}
