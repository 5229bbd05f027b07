/*
 * Fetches the account's message feed with a GET that carries only the token, then turns the JSON
 * array reply into typed message objects kept in m_Msgs. parseData picks the message class for
 * each element from its "type" field. It stamps each message with the phone's current time at
 * parse, not a time from the server. getMsgs returns null until a reply has parsed as an array,
 * and after that it returns the list object itself.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Structs.AuthorizedMessage;
import com.privaria.smarthome.Structs.GrantMessage;
import com.privaria.smarthome.Structs.MessageContent;
import com.privaria.smarthome.Structs.RevokeMessage;
import com.privaria.smarthome.Structs.UpdateMessage;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpGetMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageList extends HttpGetMethod
{
	protected String m_Token = null;
	/**
	 * Replaced by a new list on each reply that parses as an array; left as it was when the reply
	 * is not a JSON array.
	 */
	protected List<MessageContent> m_Msgs = null;
	
	public MessageList(int id, Context context, String token)
	{
		super(id, context);
		m_Token = token;
	}

	public MessageList(int id, IWebClient listener, Context context, String token)
	{
		super(id, listener, context);
		m_Token = token;
	}
	
	public List<MessageContent> getMsgs()
	{
		return m_Msgs;
	}

	@Override
	public HashMap<String, String> getContent()
	{
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("token", m_Token);
		return maps;
	}

	@Override
	public void parseData(String str)
	{
		LogUtil.d("--- grants:" + str);
		JSONArray array = null;
		try
		{
			array = new JSONArray(str);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// A reply that is not a JSON array leaves m_Msgs unchanged, so callers still see the
		// previous list or null.
		if (array != null)
		{
			m_Msgs = new ArrayList<MessageContent>();
			for (int i = 0; i < array.length(); ++i)
			{
				JSONObject obj = null;
				try
				{
					obj = array.getJSONObject(i);
				}
				catch (Exception e)
				{

				}
				// Elements that cannot be read as objects are dropped without a log entry, so the
				// list can be shorter than the array.
				if (obj != null)
				{
					String type = getString(obj, "type");
					// Matching is exact and null-tolerant: a missing or unrecognised type falls
					// through to the final branch and becomes a GrantMessage.
					if ("upgrade".equals(type))
					{
						// The pattern puts four spaces between date and time, and each of the four
						// branches repeats it, so a format change must be made in all of them.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd    HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						UpdateMessage msg = new UpdateMessage(getString(obj,
								"weird_id"), getInt(obj, "object"),
								getInt(obj, "version_code"), getString(obj,
										"download_url"), getString(obj, "name"),
								getString(obj, "compile_date"), getString(obj,
										"weird_alias"), sdf.format(date));
						// update_flag is optional: if it is missing or is not an object, the
						// exception is swallowed and the message is still added, only without
						// setFlag.
						try
						{
							JSONObject updateFlag = obj.getJSONObject("update_flag");
							msg.setFlag(getInt(updateFlag, "operation"),
									getInt(updateFlag, "operation_object"));
						}
						catch (Exception e)
						{

						}
						m_Msgs.add(msg);
					}
					else if ("authroized".equals(type))
					{
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd    HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						// Authorized and revoke messages pass null where grant messages pass
						// alias_message; otherwise they read the same fields.
						MessageContent msg = new AuthorizedMessage(getString(obj,
								"weird_id"), getString(obj, "mobile_number"),
								null, getString(obj,
										"weird_alias"), sdf.format(date));
						m_Msgs.add(msg);
					}
					else if ("revoke".equals(type))
					{
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd    HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						MessageContent msg = new RevokeMessage(getString(obj,
								"weird_id"), getString(obj, "mobile_number"),
								null, getString(obj,
										"weird_alias"), sdf.format(date));
						m_Msgs.add(msg);
					}
					else
					{
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd    HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						// The catch-all branch, and the only one that reads alias_message.
						MessageContent msg = new GrantMessage(getString(obj,
								"weird_id"), getString(obj, "mobile_number"),
								getString(obj, "alias_message"), getString(obj,
										"weird_alias"), sdf.format(date));
						m_Msgs.add(msg);
					}
				}
			}
		}
	}

	@Override
	public String getMethodName()
	{
		return "message_list";
	}

}
