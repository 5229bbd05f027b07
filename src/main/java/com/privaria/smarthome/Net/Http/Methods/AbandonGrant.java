/*
 * Posts a device id and a session token to the server's "abandon_grant" method. The inherited POST
 * machinery sends the map that getPostContent returns, and parseData reads nothing from the reply.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class AbandonGrant extends HttpPostMethod
{
    protected String m_Token = null;
    protected String m_DeviceId = null;

    public AbandonGrant(int requestId, Context context, String deviceId, String token)
    {
        super(requestId, context);
        m_Token = token;
        m_DeviceId = deviceId;
    }

    public AbandonGrant(int requestId, IWebClient client, Context context, String deviceId, String token)
    {
        super(requestId, client, context);
        m_Token = token;
        m_DeviceId = deviceId;
    }

    @Override
    public HashMap<String, String> getPostContent()
    {
        HashMap<String, String> maps = new HashMap<String, String>();
        // The id and token go under fixed form keys; a null constructor argument is put into the
        // map as a null value.
        maps.put("weird_id",m_DeviceId);
        maps.put("token", m_Token);
        return maps;
    }

    @Override
    public void parseData(JSONObject obj)
    {

    }

    @Override
    public String getMethodName()
    {
        return "abandon_grant";
    }
}
