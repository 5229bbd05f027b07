/*
 * Message subtype for an update event. It carries a url, an object code, a version, a name and a
 * time string, plus two flag integers that only setFlag sets. Title and body come from string
 * resources, and the body is formatted with the alias returned by getAlias.
 */
package com.privaria.smarthome.Structs;

import android.content.Context;

import com.privaria.smarthome.R;

public class UpdateMessage extends MessageContent {
	protected String m_Url = null;
	protected int m_Object = 0;
	protected int m_Version = 0;
	protected String m_Time = null;
	protected String m_Name = null;
	protected int m_FlagOperation = 0;
	protected int m_FlagObject = 0;
	
	public UpdateMessage(int id, String deviceId, int obj, int version,
			String url, String name, String time, String alias,String recvTime) {
		super(id,deviceId,alias,recvTime);
		this.m_Version = version;
		this.m_Url = url;
		this.m_Object = obj;
		this.m_Name = name;
		this.m_Time = time;
	}
	
	public UpdateMessage(String deviceId, int obj, int version, String url,
			String name, String time, String alias,String recvTime) {
		super(deviceId,alias,recvTime);
		this.m_Version = version;
		this.m_Url = url;
		this.m_Object = obj;
		this.m_Name = name;
		this.m_Time = time;
	}
	
	/**
	 * Neither constructor sets the flags, so both read back as 0 until this is called.
	 */
	public void setFlag(int oper, int obj){
		m_FlagOperation = oper;
		m_FlagObject = obj;
	}
	
	public int getFlagOperation(){
		return m_FlagOperation;
	}
	
	public int getFlagObject(){
		return m_FlagObject;
	}
	
	public String getName() {
		return m_Name;
	}
	
	public String getTime(){
		return m_Time;
	}

	public int getVersion() {
		return m_Version;
	}

	public String getUrl() {
		return m_Url;
	}

	public int getObject() {
		return m_Object;
	}
	

	/**
	 * Constant type code for this subtype; RevokeMessage returns a different code.
	 */
	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getContent(Context ctx) {
		return ctx.getString(R.string.news_update_content, getAlias());
	}

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.news_update_title);
	}
	
}
