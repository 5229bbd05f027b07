/*
 * Base for GET calls. start builds a URL from the base plus getMethodName and getContent's
 * parameters, then queues a Volley StringRequest on the shared HttpManager queue. On a reply it
 * runs the error check in parse, then the subclass's parseData, then notifies the IWebClient.
 * Volley failures are mapped to WebMethod error codes before the same notification. The get
 * helpers read JSON fields and fall back to fixed defaults instead of throwing.
 */
package com.privaria.smarthome.Tools.Net.Http;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpGetMethod extends WebMethod {

    /**
     * Read from the smarthome.api system property, with the built-in default when it is unset;
     * method names are appended directly, so the base must end with a slash.
     */
    protected String URL_HEADER = System.getProperty("smarthome.api", "https://api.homecontrol.example/if3/v1/");
    private static final String TAG_ERROR = "error";
    /**
     * Hides WebMethod.m_Data; setTag and getTag use the base field, not this one.
     */
    protected Parcelable m_Data = null;

    public HttpGetMethod(int id, Context mContext) {
        super(id, mContext);
    }

    public HttpGetMethod(int id, IWebClient client, Context mContext) {
        super(id, client, mContext);
    }

    public abstract String getMethodName();

    public abstract HashMap<String,String> getContent();

    public abstract void parseData(String response);

    public boolean arrayResp(){
        return false;
    }


    /**
     * Returns -1 when the object is null or the key is missing or not numeric.
     */
    protected float getFloat(JSONObject jsonobj,String key){
        float value = -1;
        if(jsonobj!=null){
            try {
                value = (float)jsonobj.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;

    }

    /**
     * Falls back to 0 for a null object or a value that cannot be read as an int.
     */
    protected int getInt(JSONObject jsonobj,String key){
        int value = 0;
        if(jsonobj!=null){
            try {
                value = jsonobj.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;

    }

    /**
     * Falls back to null for a null object or a missing key.
     */
    protected String getString(JSONObject jsonobj,String key){
        String value = null;
        if(jsonobj!=null){
            try {
                value = jsonobj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Falls back to false.
     */
    protected boolean getBoolean(JSONObject jsonobj,String key){
        boolean value = false;
        if(jsonobj!=null){
            try {
                value = jsonobj.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }



    /**
     * A non-empty "error" field sets RESULT_ERROR, stores the text in m_ErrorMsg and returns null;
     * otherwise the object comes back unchanged, and a null input leaves m_ErrorMsg null.
     */
    protected JSONObject parse(JSONObject jsonObject) {

        try {
            m_ErrorMsg = getString(jsonObject,TAG_ERROR);
            if(!TextUtils.isEmpty(m_ErrorMsg)){
                m_Result = RESULT_ERROR;
                return null;
		        }


            return jsonObject;
        } catch (Exception e) {
            return null;
        }

    }


    public void start(){

        getString(getMethodName(),getContent());

    }

    protected void getString(String method, final HashMap<String,String> params){
        String url = URL_HEADER + method;
        url = HttpParamTools.getUrl(url,params);

        StringRequest sr = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.d("---- get String response : " + response);
                // Here parse only sets m_Result and m_ErrorMsg; its return value is dropped and
                // parseData gets the raw text in every case.
                parse(HttpParamTools.getResult(response));

                parseData(response);

                m_Client.onResult(HttpGetMethod.this,m_RequestId,m_Result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                m_Result = RESULT_ERROR;

                // Other VolleyError types leave m_ErrorCode at its earlier value.
                if (error instanceof TimeoutError) {
                    m_ErrorCode = ERROR_TIME_OUT;
                } else if (error instanceof ServerError) {
                    m_ErrorCode = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    m_ErrorCode = ERROR_NETWORK;
                }

                m_Client.onResult(HttpGetMethod.this,m_RequestId,m_Result);
            }
        });
        // Queued on the single queue held by HttpManager.
        HttpManager.getInstance(m_Context).add(sr);
    }

}
