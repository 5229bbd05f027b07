/*
 * A news message telling that a phone number was given access to a device, identified by the
 * device id, alias and time that MessageContent keeps. Its title and body come from string
 * resources, and the body is filled in with the alias.
 */
package com.privaria.smarthome.Structs;

import android.content.Context;

import com.privaria.smarthome.R;

public class AuthorizedMessage extends MessageContent {
	
	protected String m_MobileNumber = null;
	protected String m_MessageContent = null;

	/**
	 * The id is forwarded to the superclass; the other constructor omits it and uses the
	 * superclass constructor without an id.
	 */
	public AuthorizedMessage(String deviceId, String number, int id, String messageContent, String alias, String time) {
		super(id, deviceId, alias, time);
		m_MobileNumber = number;
		m_MessageContent = messageContent;
	
	}
	
	public AuthorizedMessage(String deviceId, String number, String messageContent, String alias, String time) {
		super(deviceId, alias, time);
		m_MobileNumber = number;
		m_MessageContent = messageContent;		
	}

	public String getMobileNumber() {
		return m_MobileNumber;
	}

	@Override
	public int getType() {
		// Fixed type code 3 for this kind of message.
		return 3;
	}

	@Override
	public String getContent(Context ctx) {
		// The displayed text is built from m_Alias; the stored message text and number are not
		// part of it.
		return ctx.getString(R.string.news_authorized, m_Alias);
	}

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.news_authorized_title);
	}

}
