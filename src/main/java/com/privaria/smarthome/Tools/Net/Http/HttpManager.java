/*
 * Holds one process-wide Volley request queue, created on the first getInstance call from the
 * context passed then; later contexts are ignored until destroy clears the instance.
 */
package com.privaria.smarthome.Tools.Net.Http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.privaria.smarthome.Tools.LogUtil;

public class HttpManager {
    /**
     * Shared instance; null before first use and after destroy.
     */
    private static HttpManager s_Manager = null;
    protected RequestQueue mRequestQueue = null;

    protected Context mContext = null;

    public static HttpManager getInstance(Context context) {
        if (s_Manager == null) {
            s_Manager = new HttpManager(context);
        }
        return s_Manager;
    }

    private HttpManager(Context context) {
        mContext = context;
        // Volley.newRequestQueue creates and starts the queue's worker threads.
        mRequestQueue = Volley.newRequestQueue(mContext);

    }

    public void add(Request<?> request) {
    	LogUtil.d("--- add request ---");
        mRequestQueue.add(request);
    }

    /**
     * Only requests tagged with mContext are cancelled. After this, add() has no queue, and
     * getInstance makes a new instance.
     */
    public void destroy() {
        mRequestQueue.cancelAll(mContext);
        mRequestQueue = null;
        s_Manager = null;
    }

    public RequestQueue getQueue() {
        return mRequestQueue;
    }

}
