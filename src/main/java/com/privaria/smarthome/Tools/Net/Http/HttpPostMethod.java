/*
 * Base for POST calls, mirroring the GET base. start passes getPostContent's map as parameters to
 * a PostStringRequest for the base URL plus getMethodName, queued on the shared HttpManager queue.
 * On a reply, parse checks the error field and parseData sees the JSON only when no error was
 * found. Volley failures are mapped to error codes, and both paths end with the IWebClient
 * notification.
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
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.Request.PostStringRequest;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpPostMethod extends WebMethod {

	/**
	 * From the smarthome.api system property, or the default; the method name is appended with no
	 * separator.
	 */
	protected String URL_HEADER = System.getProperty("smarthome.api", "https://api.homecontrol.example/if3/v1/");
	private static final String TAG_ERROR = "error";

    protected Parcelable m_Data = null;

	public HttpPostMethod(int id, Context mContext) {
		super(id, mContext);
	}

	public HttpPostMethod(int id, IWebClient client, Context mContext) {
		super(id, client, mContext);
	}

	public abstract String getMethodName();

	public abstract HashMap<String,String> getPostContent();

	public abstract void parseData(JSONObject response);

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
     * Falls back to 0 for a null object or an unreadable key.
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
     * Returns null and sets RESULT_ERROR when the "error" field is non-empty; a null input also
     * comes back null, with m_Result unchanged.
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

		postString(getMethodName(),getPostContent());

	}

	protected void postString(String method, final HashMap<String,String> params){
		// Unlike the GET base, parameters stay out of the URL and are handed to PostStringRequest
		// instead.
		String url = URL_HEADER + method;



		PostStringRequest sr = new PostStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.d("---- get String response : " + response);
				JSONObject data = parse(HttpParamTools.getResult(response));

				// parse returns null both on an error field and on a null result, so parseData
				// only receives a usable object.
				if (data != null) {
					parseData(data);
				}

				m_Client.onResult(HttpPostMethod.this, m_RequestId, m_Result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				m_Result = RESULT_ERROR;

				// Unmatched VolleyError types keep the earlier m_ErrorCode.
				if (error instanceof TimeoutError) {
					m_ErrorCode = ERROR_TIME_OUT;
				} else if (error instanceof ServerError) {
					m_ErrorCode = ERROR_SERVER;
				} else if (error instanceof NetworkError) {
					m_ErrorCode = ERROR_NETWORK;
				}

				m_Client.onResult(HttpPostMethod.this, m_RequestId, m_Result);
			}
		}, params);
		HttpManager.getInstance(m_Context).add(sr);
	}

}
