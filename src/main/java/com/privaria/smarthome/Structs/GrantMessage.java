/*
 * A message of type TYPE_GRANTS that adds a mobile number and its own text to the id, device id,
 * alias and time kept by MessageContent.
 */
package com.privaria.smarthome.Structs;

import android.content.Context;

import com.privaria.smarthome.R;

public class GrantMessage extends MessageContent {

	protected String m_MobileNumber = null;
	protected String m_MessageContent = null;
	
	public GrantMessage(String deviceId, String number, int id, String messageContent, String alias, String time) {
		
		super(id, deviceId, alias, time);
		m_MobileNumber = number;
		m_MessageContent = messageContent;
	}
	/**
	 * Leaves the message id at 0.
	 */
	public GrantMessage(String deviceId, String number, String messageContent, String alias, String time) {
		
		super(deviceId, alias, time);
		m_MobileNumber = number;
		m_MessageContent = messageContent;
	}

	public String getMobileNumber() { return m_MobileNumber; }

	public int getType() {
		return TYPE_GRANTS;
	}
	public String getContent(Context ctx) { return m_MessageContent; }

	/**
	 * Builds the title by joining three string resources with the mobile number and the alias
	 * between them, so the resources must read correctly around those two values.
	 */
	public String getTitle(Context ctx) { return ctx.getString(R.string.news_grant_title_tag1) + getMobileNumber() + ctx.getString(R.string.news_grant_title_tag2) + getAlias() + ctx.getString(R.string.news_grant_title_tag3);  }
}
