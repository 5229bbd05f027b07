/*
 * Posts a device id, a token and a model id to the server's "bind" method, along with fixed type
 * and model strings. The inherited POST machinery sends the map from getPostContent, and parseData
 * takes nothing from the reply.
 */
package com.privaria.smarthome.Net.Http.Methods;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;

import org.json.JSONObject;

public class Bind extends HttpPostMethod
{
    protected String m_Token = null;
    protected String m_DeviceId = null;
    protected int m_ModelId =0;
    public Bind(int requestId, Context context, String deviceId, String token,int modelId)
    {
        super(requestId, context);
        m_Token = token;
        m_DeviceId = deviceId;
        m_ModelId=modelId;
    }

    public Bind(int requestId, IWebClient client, Context context, String deviceId, String token,int modelId)
    {
        super(requestId, client, context);
        m_Token = token;
        m_DeviceId = deviceId;
        m_ModelId=modelId;
    }

    @Override
    public HashMap<String, String> getPostContent()
    {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("weird_id",m_DeviceId);
        maps.put("token", m_Token);
        // The type and model values are always these constant strings, whatever device is being
        // bound.
        maps.put("weird_type","111");
        maps.put("weird_model", "123");
        // The model id is sent as its decimal string; for example, 7 becomes "7".
        maps.put("weird_model_id", m_ModelId+"");
        return maps;
    }

    @Override
    public void parseData(JSONObject obj)
    {

    }

    @Override
    public String getMethodName()
    {
        return "bind";
    }
}
