/*
 * Fetches the grants for the user's devices with a GET that carries only the token, and flattens
 * them into one list of Grant objects, each tagged with its device's weird_id. The reply must be a
 * JSON array of device objects, each holding a grants array. parseData builds the list, and
 * getGrants returns it afterwards.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Structs.Grant;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpGetMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGrantList extends HttpGetMethod {

	protected String m_DeviceId = null;
	protected String m_Token = null;
	protected List<Grant> m_Grants = null;
	
	public UserGrantList(int requestId, Context context, String token) {
		super(requestId, context);
			
		m_Token = token;
	}
	
	public UserGrantList(int requestId, IWebClient client, Context context, String token) {
		super(requestId, client, context);
		
		m_Token = token;
	}
	
	public List<Grant> getGrants() {
		return m_Grants;
	}

	@Override
	public HashMap<String, String> getContent() {
		HashMap<String, String> contents = new HashMap<String, String>();
		
		contents.put("token", m_Token);
		
		return contents;
	}

	@Override
	public void parseData(String root) {

		JSONArray jRoot = null;
		
		try {
			jRoot = new JSONArray(root);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// When the reply is not a JSON array, m_Grants keeps its earlier value, so getGrants
		// returns null if no parse has yet succeeded.
		if(jRoot == null)
			return;
		
		m_Grants = new ArrayList<Grant>();
		
		for(int i = 0; i < jRoot.length(); i++) {
			
			JSONObject jDevice = null;
			
			try {
				jDevice = jRoot.getJSONObject(i);
			}catch(Exception e) {				
			}
			
			if(jDevice != null) {
				
				String id = getString(jDevice, "weird_id");
				
                JSONArray jGrants = null;
				
				try {
	                jGrants = jDevice.getJSONArray("grants");
				} catch(Exception e) {
					// A device without a grants array is skipped, and the remaining devices are
					// still read.
					continue;
				}
				
				if(jGrants == null)
					continue;
				
				for(int j = 0; j < jGrants.length(); j++) {
					try {
						JSONObject jGrant = jGrants.getJSONObject(j);
						String content = jGrant.toString();
						
						// The first two quoted strings of the grant object are taken as mobile and alias
						int posStart = content.indexOf('\"');
						int posEnd = content.indexOf('\"', posStart + 1);
						
						// For the text {"a":"b"}, posStart is 1 and posEnd is 3, which gives
						// mobile a; the next quotes at 5 and 7 give alias b.
						int posStartUsername = content.indexOf('\"', posEnd + 1);
						int posEndUsername = content.indexOf('\"', posStartUsername + 1);
						
						LogUtil.d("------ :" + posStart + "-----:" + posEnd);
						
						String mobile = content.substring(posStart + 1, posEnd);
						String alias = content.substring(posStartUsername + 1, posEndUsername);
						m_Grants.add(new Grant(id, mobile, alias));
					}catch(Exception e) {
						// Any exception stops reading this device's remaining grants, while the
						// grants already added stay in the list.
						break;
					}
				}
			}
		}		
	}

	@Override
	public String getMethodName() {
		return "user_grant_list";
	}

}
