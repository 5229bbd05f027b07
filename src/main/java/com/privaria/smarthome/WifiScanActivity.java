/*
 * Lets the user pick a Wi-Fi network, connects to it, and then opens SetDeviceActivity for that
 * SSID. Connecting works as in WifiAddActivity: addWifi fills the shared AddWifi request, asks for
 * a password when AddWifi.needInputPwd returns true, and runs the request. On success m_AddWifi
 * starts the intent prepared in addWifi. Scanning loops through MSG_START_SCAN, startScan and
 * m_ScanOver, which re-posts the message every 3 s. onCreate here sets no layout and posts no
 * first message, so the loop begins only when something else sends MSG_START_SCAN.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.Evnovio.DoctorKon.Methods.AddWifi;
import com.Evnovio.DoctorKon.Methods.WifiScan;
import com.privaria.smarthome.Adapters.WifiScanAdapter;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

public class WifiScanActivity extends NetworkActivity implements WifiScanAdapter.addWifiListener
{

    //搜索wifi列表
    protected final static int REQUEST_START_SCAN = 1;
    //增加wifi
    protected final static int REQUEST_ADD_WIFI = 4;

    protected AddWifi m_AddWifiMethod = null;

    protected MethodHandler m_AddWifiError = new MethodHandler()
    {

        @Override
        public void handle(WebMethod method)
        {
            // ERROR_WIFI_DISABLED asks the user to turn Wi-Fi on; every other failure code gives
            // the generic connection-failed toast.
            if (method.getErrorCode() == AddWifi.ERROR_WIFI_DISABLED)
                showToast(R.string.network_open_wifi);
            else
                showToast(R.string.wifi_scan_connection_failed);
        }

    };

    protected MethodHandler m_AddWifi = new MethodHandler()
    {

        @Override
        public void handle(WebMethod method)
        {
            // Opens the intent built in addWifi for the latest selection. Its result comes back
            // under REQUEST_ADD_WIFI, the same number the AddWifi request uses.
            startActivityForResult(m_ActivityAfterAdd, REQUEST_ADD_WIFI);
        }

    };

    // 增加wifi后到其他页面
    protected Intent m_ActivityAfterAdd = null;

    protected WifiScanAdapter m_Adapter = null;

    // 用于显示连接WIF过程进度条
    protected ProgressDialog m_WifiProgress = null;

    protected WifiScan m_Scanner = null;
    protected String m_ScanningLabel = null;

    protected String m_SsidStartFilter = null;

    protected Dialog m_PwdDialog = null;

    /**
     * Milliseconds (3 s) from the end of one scan to the next MSG_START_SCAN.
     */
    protected final static int SCAN_INTERVAL = 3000;

    protected boolean m_WaitingWifi = false;
    /**
     * True from onCreate until onDestroy; startScan checks it so that a scan message handled after
     * destruction starts nothing.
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
        m_AddWifiMethod = new AddWifi(REQUEST_ADD_WIFI, this, null, null, null);

        registerMethodHandler(REQUEST_START_SCAN, TYPE_ANIMATION, m_ScanOver, null);
        registerMethodHandler(REQUEST_ADD_WIFI, TYPE_PROGRESS, m_AddWifi, m_AddWifiError);
    }

    protected void startScan()
    {
        if (m_Enable)
            doNetworkMethod(m_Scanner, m_ScanningLabel);
    }

    @Override
    public void onDestroy()
    {
        // Cleared before the messages are removed and the requests destroyed, so any later
        // startScan call does nothing.
        m_Enable = false;
        m_Handler.removeMessages(MSG_START_SCAN);

        m_Scanner.destroy();
        m_AddWifiMethod.destroy();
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

    /**
     * wifi密码输入dialog
     */
    protected void inputPwd()
    {
        m_PwdDialog = new Dialog(this);
        m_PwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_PwdDialog.setContentView(R.layout.alert_input_password);
        ((TextView) m_PwdDialog.findViewById(R.id.tv_Title)).setText(R.string.network_input_password);
        m_PwdDialog.show();

        m_PwdDialog.findViewById(R.id.btn_Ok).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String content = ((EditText) m_PwdDialog.findViewById(R.id.et_Content)).getText().toString();

                // An empty entry starts no connection and only closes the dialog.
                if (!TextUtils.isEmpty(content))
                {
                    m_AddWifiMethod.setPassword(content);
                    doNetworkMethod(m_AddWifiMethod, getString(R.string.wifi_scan_connection_wifi));
                }

                if (m_PwdDialog != null)
                    m_PwdDialog.dismiss();
            }
        });

        m_PwdDialog.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (m_PwdDialog != null)
                    m_PwdDialog.dismiss();
            }
        });
    }

    @Override
    public void addWifi(String ssid, String security)
    {
        // Created before it is known whether a password is needed. If the dialog is cancelled, the
        // intent stays unused until the next selection replaces it.
        m_ActivityAfterAdd = new Intent(this, SetDeviceActivity.class).putExtra(SetDeviceActivity.EXTRA_SSID, ssid);

        // Both branches set security and SSID; only the no-password branch clears the password and
        // connects immediately.
        if (AddWifi.needInputPwd(ssid, security, getApplicationContext()))
        {
            m_AddWifiMethod.setSecure(security);
            m_AddWifiMethod.setSSID(ssid);
            inputPwd();
        }
        else
        {
            m_AddWifiMethod.setPassword(null);
            m_AddWifiMethod.setSecure(security);
            m_AddWifiMethod.setSSID(ssid);
            doNetworkMethod(m_AddWifiMethod, getString(R.string.wifi_scan_connection_wifi));
        }
    }

    /**
     * On scan completion, reads WifiManager's latest results, applies the optional SSID prefix
     * filter and schedules the next scan.
     */
    protected MethodHandler m_ScanOver = new MethodHandler()
    {
        public void handle(WebMethod method)
        {
            m_Handler.sendEmptyMessage(MSG_SCAN_OVER);

            if (m_Adapter != null)
            {
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                List<ScanResult> currList = wifiManager.getScanResults();

                // Example: with filter "Cam", "Cam-01" stays and "Home" or an empty SSID is
                // dropped. If a filter is set and the result list is null, the adapter keeps its
                // old list.
                if (TextUtils.isEmpty(m_SsidStartFilter))
                {
                    m_Adapter.setList(currList);
                }
                else
                {
                    if (currList != null)
                    {
                        List<ScanResult> matching = new ArrayList<ScanResult>();
                        for (int i = 0; i < currList.size(); i++)
                        {
                            //TODO 这里使用startsWith ，对于中文会不会有问题？
                            if (!TextUtils.isEmpty(currList.get(i).SSID) && currList.get(i).SSID.startsWith
                                    (m_SsidStartFilter))
                                matching.add(currList.get(i));
                        }

                        m_Adapter.setList(matching);
                    }
                }
            }

            // Re-posted after every scan; the loop stops only when onDestroy removes the message.
            m_Handler.sendEmptyMessageDelayed(MSG_START_SCAN, SCAN_INTERVAL);
        }
    };
}
