/*
 * Message subtype for a revoke event. It keeps a mobile number and message text alongside the
 * fields it passes to the superclass constructor. Its title and body come from string resources,
 * and the body is filled in with the alias.
 */
package com.privaria.smarthome.Structs;

import android.content.Context;

import com.privaria.smarthome.R;

public class RevokeMessage extends MessageContent {
	protected String m_MobileNumber = null;
	protected String m_MessageContent = null;
	/**
	 * The two constructors differ only in whether an explicit id is passed on to the superclass.
	 */
	public RevokeMessage(String deviceId, String number, int id, String messageContent,String alias,String recTime) {
		super(id,deviceId,alias,recTime);
		this.m_MobileNumber = number;
		this.m_MessageContent = messageContent;
	}

	public RevokeMessage(String deviceId, String number, String messageContent,String alias,String recTime) {
		super(deviceId,alias,recTime);
		this.m_MobileNumber = number;
		this.m_MessageContent = messageContent;
	}

	public String getMobileNumber(){
		return m_MobileNumber;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public String getContent(Context ctx) {
		return ctx.getString(R.string.news_revoke, m_Alias);
	}

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.news_revole_title);
	}
}
