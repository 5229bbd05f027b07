package com.Evnovio.DoctorKon.Mock;

import android.content.Context;

import com.privaria.smarthome.Tools.Net.Http.HttpPostMethod;
import com.privaria.smarthome.Tools.Net.IWebClient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MockMethod extends HttpPostMethod {

    /**
     * Constructor
     *
     * @param requestId
     * @param client
     */
    public MockMethod(int requestId, IWebClient client, Context context) {
        super(requestId, client, context);
    }

    public MockMethod(int requestId, Context context) {
        super(requestId, context);
    }

    @Override
    public void start() {
        // Stands in for a real request: no data is posted, and the client always gets result 0
        // after a delay.
        // Each start() creates its own Timer thread, ended after its one task. onResult runs on
        // that thread, not on the UI thread.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                m_Result = RESULT_SUCCESS;
                if (m_Client != null)
                    m_Client.onResult(MockMethod.this, m_RequestId, m_Result);
            }
        };
        // Delay in milliseconds, so the client is answered half a second after start().
        timer.schedule(task, 500);
    }

    @Override
    public String getMethodName() {
        return null;
    }

    @Override
    public void parseData(JSONObject responseData) {
    }

    @Override
    public HashMap<String, String> getPostContent() {
        return null;
    }
}
