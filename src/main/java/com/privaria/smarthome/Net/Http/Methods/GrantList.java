/*
 * Fetches the grant list for a device with a GET request and turns the JSON array reply into
 * NameValuePair entries. getContent supplies the request parameters from the device id and token
 * given to a constructor. parseData parses the reply and fills m_Grants, which getGrants returns.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Structs.NameValuePair;
import com.privaria.smarthome.Tools.Net.Http.HttpGetMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantList extends HttpGetMethod {
    protected String m_DeviceId = null;
    protected String m_Token = null;

    protected List<NameValuePair> m_Grants = null;

    public GrantList(int what, Context cxt, String deviceId, String token) {
        super(what, cxt);

        m_Token = token;
        m_DeviceId = deviceId;
    }

    public GrantList(int what, IWebClient client, Context cxt, String deviceId, String token) {
        super(what, client, cxt);

        m_Token = token;
        m_DeviceId = deviceId;
    }

    public List<NameValuePair> getGrants() {
        return m_Grants;
    }

    @Override
    public HashMap<String, String> getContent() {
        HashMap<String, String> params = new HashMap<String, String>();

        // Both values are put even when they are null.
        params.put("weird_id", m_DeviceId);
        params.put("token", m_Token);

        return params;
    }

    @Override
    public void parseData(String obj) {
        JSONArray array = null;
        try {
            // If the text is not a JSON array, the error is printed and m_Grants keeps its earlier
            // value, which is null for a new instance.
            array = new JSONArray(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (array != null) {
            // An empty array yields an empty list, not null.
            m_Grants = new ArrayList<NameValuePair>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject node = null;
                try {
                    // Elements that are not JSON objects leave node null and are skipped without a
                    // message.
                    node = array.getJSONObject(i);
                } catch (Exception e) {
                }

                if (node != null) {
                    // The mobile number becomes the name and the alias the value of each pair;
                    // getString is inherited from the base class.
                    NameValuePair grantUser = new NameValuePair(getString(node, "mobile_number"), getString(node,
                            "alias"));
                    m_Grants.add(grantUser);

                }
            }
        }
    }

    @Override
    public String getMethodName() {
        return "grant_list";
    }
}
