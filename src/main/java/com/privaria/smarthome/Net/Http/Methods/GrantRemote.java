/*
 * Sends a POST named grant_remote carrying a device id, a token, a mobile number and an alias.
 * getPostContent builds these four fields from the values stored by a constructor. parseData
 * ignores the reply, so the class exposes no result of its own.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class GrantRemote extends HttpPostMethod{
    protected String m_DeviceId = null;
    protected String m_Token = null;
    protected String m_Number = null;
    protected String m_Alias = null;

    public GrantRemote(int what, Context cxt, String deviceId, String token, String num, String alias) {
        super(what, cxt);

        m_Token = token;
        m_DeviceId = deviceId;
        m_Number = num;
        m_Alias = alias;
    }

    public GrantRemote(int what, IWebClient client, Context cxt, String deviceId, String token, String num, String alias) {
        super(what, client, cxt);

        m_Token = token;
        m_DeviceId = deviceId;
        m_Number = num;
        m_Alias = alias;
    }

    @Override
    public HashMap<String, String> getPostContent() {
        // The map keys are the field names sent, and null values are put as they are.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("weird_id", m_DeviceId);
        maps.put("token", m_Token);
        maps.put("mobile_alias", m_Alias);
        maps.put("mobile_number", m_Number);

        // Logs the alias at debug level each time the body is built.
        LogUtil.d("---- alias :" + m_Alias);

        return maps;
    }

    /**
     * Left empty, so no field is set from the reply.
     */
    @Override
    public void parseData(JSONObject obj) {
        
    }

    @Override
    public String getMethodName() {
        return "grant_remote";
    }
}
