/*
 * Runs a Wi-Fi scan and lists the results without ever connecting; addWifi is empty.
 * MSG_START_SCAN leads to startScan, which starts WifiScan only when no scan is in flight and the
 * activity has not been destroyed. m_ScanOver then clears the in-flight flag and refreshes the
 * adapter from WifiManager's results, applying the optional SSID prefix filter. Unlike the other
 * two activities, it does not re-post MSG_START_SCAN after a scan, so each scan needs its own
 * message.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.Evnovio.DoctorKon.Methods.WifiScan;
import com.privaria.smarthome.Adapters.WifiScanAdapter;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

public class WifiSearchActivity extends NetworkActivity implements WifiScanAdapter.addWifiListener
{
    //搜索wifi列表
    protected final static int REQUEST_START_SCAN = 1;

    protected WifiScanAdapter m_Adapter = null;

    protected WifiScan m_Scanner = null;

    /**
     * Set when a scan starts and cleared in m_ScanOver, so a second MSG_START_SCAN cannot launch
     * an overlapping scan.
     */
    protected boolean m_WifiScanning = false;

    protected String m_ScanningLabel = null;

    protected String m_SsidStartFilter = null;

    protected Dialog m_PwdDialog = null;

    protected boolean m_WaitingWifi = false;

    /**
     * True between onCreate and onDestroy; startScan refuses to run once it is false.
     */
    protected boolean m_Enable = false;

    protected static final int MSG_START_SCAN = 8;
    protected static final int MSG_SCAN_OVER = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_Enable = true;

        m_Scanner = new WifiScan(REQUEST_START_SCAN, this);

        registerMethodHandler(REQUEST_START_SCAN, TYPE_BACKGROUND, m_ScanOver, null);
    }

    protected void startScan()
    {
        if (!m_WifiScanning && m_Enable)
        {
            m_WifiScanning = true;
            doNetworkMethod(m_Scanner, m_ScanningLabel);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cleared first so that a scan message handled during or after teardown starts nothing.
        m_Enable = false;
        m_Handler.removeMessages(MSG_START_SCAN);
        m_Scanner.destroy();
        super.onDestroy();
    }

    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_START_SCAN:
                startScan();
                break;
        }
    }

    protected MethodHandler m_ScanOver = new MethodHandler()
    {
        public void handle(WebMethod method)
        {
            // Cleared before the adapter check, so the next startScan works even when there is no
            // adapter.
            m_WifiScanning = false;

            m_Handler.sendEmptyMessage(MSG_SCAN_OVER);

            if (m_Adapter != null)
            {
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                List<ScanResult> currList = wifiManager.getScanResults();

                if (TextUtils.isEmpty(m_SsidStartFilter))
                {
                    m_Adapter.setList(currList);
                }
                else
                {
                    // With a filter, the adapter gets only the matches; for example, "Cam" keeps
                    // "Cam-01" and drops "Home". A null result list leaves the adapter unchanged.
                    List<ScanResult> matching = new ArrayList<ScanResult>();
                    if (currList != null)
                    {
                        for (int i = 0; i < currList.size(); i++)
                        {
                            //TODO 这里使用startsWith ，对于中文会不会有问题？
                            if (!TextUtils.isEmpty(currList.get(i).SSID) && currList.get(i).SSID.startsWith
                                    (m_SsidStartFilter))
                                matching.add(currList.get(i));
                        }
                        m_Adapter.setList(matching);
                    }
                    return;
                }
            }
        }
    };

    /**
     * Empty, so any network selection reported through the listener is ignored here.
     */
    @Override
    public void addWifi(String ssid, String security)
    {
    }
}
