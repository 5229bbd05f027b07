package com.Evnovio.DoctorKon.Methods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;

public class WifiScan extends WebMethod {

    /**
     * Fires for every scan-results broadcast the system delivers while registered, not only for
     * scans started by start(), and always reports RESULT_SUCCESS.
     */
    protected BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (m_Client != null)
                m_Client.onResult(WifiScan.this, m_RequestId, RESULT_SUCCESS);
        }
    };

    /**
     * Constructor
     *
     * @param requestId
     * @param context
     */
    public WifiScan(int requestId, Context context) {
        super(requestId, context);
        // Registered as soon as the object is built; the owner must call destroy() with the same
        // context to unregister it.
        context.registerReceiver(m_Receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public String getMethodName() {
        return null;
    }

    @Override
    public void start() {
        LogUtil.d("------ start scan ----");
        WifiManager manager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);

        // The outcome arrives later through m_Receiver, not from this call.
        manager.startScan();
    }

    public void destroy() {
        m_Context.unregisterReceiver(m_Receiver);
    }
}
