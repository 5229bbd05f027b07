/*
 * Shows nearby Wi-Fi networks, refreshes the list on a repeating scan, and connects to the one the
 * user taps. If a password is needed it asks for one first, and on success it returns the SSID to
 * the caller and closes. Scanning is a loop: onCreate posts MSG_START_SCAN, handleMessage calls
 * startScan, and the finished scan reaches m_ScanOver. m_ScanOver fills the list and posts the
 * next MSG_START_SCAN after SCAN_INTERVAL; onDestroy breaks the loop. Connecting always reuses the
 * single m_AddWifiMethod. addWifi fills in its SSID and security, and its password is set either
 * by addWifi or by the dialog before it runs.
 */
package com.privaria.smarthome;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Evnovio.DoctorKon.Methods.AddWifi;
import com.Evnovio.DoctorKon.Methods.WifiScan;
import com.privaria.smarthome.Adapters.WifiScanAdapter;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.ArrayList;
import java.util.List;

public class WifiAddActivity extends NetworkActivity implements WifiScanAdapter.addWifiListener
{

    /**
     * Intent extra key that m_AddWifi uses to hand the connected SSID back to the launching
     * activity.
     */
    public static final String EXTRA_SSID = "ssid";

    //搜索wifi列表
    protected final static int REQUEST_START_SCAN = 1;
    //增加wifi
    protected final static int REQUEST_ADD_WIFI = 4;

    /**
     * One request object serves every selection. Before each run its password is either reset to
     * null in addWifi or replaced by the dialog text, so an earlier network's password is not sent
     * to an open one.
     */
    protected AddWifi m_AddWifiMethod = null;

    /**
     * Registered with m_AddWifi for REQUEST_ADD_WIFI. The error code picks the toast:
     * ERROR_WIFI_DISABLED asks the user to turn Wi-Fi on, and any other code reports a failed
     * connection.
     */
    protected MethodHandler m_AddWifiError = new MethodHandler()
    {

        @Override
        public void handle(WebMethod method)
        {
            if (method.getErrorCode() == AddWifi.ERROR_WIFI_DISABLED)
                showToast(R.string.network_open_wifi);
            else
                showToast(R.string.wifi_scan_connection_failed);
        }
    };

    /**
     * Reads the SSID back from the finished AddWifi request, which is m_AddWifiMethod. It then
     * returns RESULT_OK with that SSID on the original intent.
     */
    protected MethodHandler m_AddWifi = new MethodHandler()
    {
        @Override
        public void handle(WebMethod method)
        {
            setResult(RESULT_OK, getIntent().putExtra(EXTRA_SSID, ((AddWifi) method).getSSID()));
            finish();
        }
    };

    protected WifiScanAdapter m_Adapter = null;

    // 用于显示连接WIF过程进度条
    protected ProgressDialog m_WifiProgress = null;

    protected WifiScan m_Scanner = null;
    protected String m_ScanningLabel = null;

    /**
     * When non-empty, only networks whose SSID starts with this text are listed. When null or
     * empty, every scan result is shown.
     */
    protected String m_SsidStartFilter = null;

    protected Dialog m_PwdDialog = null;

    /**
     * Delay in milliseconds (10 s) from the end of one scan to the next MSG_START_SCAN.
     */
    protected final static int SCAN_INTERVAL = 10000;
    /**
     * 检查wifi连接完成
     */
    protected boolean m_WaitingWifi = false;

    /**
     * Message codes for m_Handler; handleMessage acts only on MSG_START_SCAN.
     */
    protected static final int MSG_START_SCAN = 8;
    protected static final int MSG_SCAN_OVER = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_wifi);

        // Renders each ScanResult as a row showing its SSID, and wires a tap on the row to addWifi
        // with that network's SSID and capabilities.
        m_Adapter = new WifiScanAdapter(this)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    convertView = View.inflate(parent.getContext(), R.layout.item_share, null);
                }

                ScanResult content = m_List.get(position);

                // The click listener looks the network up by this tag when the row is tapped. A
                // recycled row therefore maps to the position it was last bound to.
                convertView.setTag(position);

                convertView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        ScanResult contentClicked = m_List.get((Integer) v.getTag());

                        WifiAddActivity.this.addWifi(contentClicked.SSID, contentClicked.capabilities);
                    }
                });

                ((TextView) convertView.findViewById(R.id.tv_AppName)).setText(content.SSID);

                // Hides the divider under the last row only. For example, with 3 networks position
                // 2 hides img_Line while 0 and 1 show it. Both branches are needed because
                // recycled rows keep their old visibility.
                if (position == m_List.size() - 1)
                    convertView.findViewById(R.id.img_Line).setVisibility(View.INVISIBLE);
                else
                    convertView.findViewById(R.id.img_Line).setVisibility(View.VISIBLE);

                return convertView;
            }
        };

        ((ListView) findViewById(R.id.lst_Devices)).setAdapter(m_Adapter);

        // Both requests must exist before the first scan message runs, because startScan and
        // onDestroy use these fields without null checks.
        m_Scanner = new WifiScan(REQUEST_START_SCAN, this);
        m_AddWifiMethod = new AddWifi(REQUEST_ADD_WIFI, this, null, null, null);

        registerMethodHandler(REQUEST_START_SCAN, TYPE_ANIMATION, m_ScanOver, null);
        registerMethodHandler(REQUEST_ADD_WIFI, TYPE_PROGRESS, m_AddWifi, m_AddWifiError);

        // The first scan goes through the handler; from then on each finished scan in m_ScanOver
        // schedules the next one.
        m_Handler.sendEmptyMessage(MSG_START_SCAN);
    }

    protected void startScan()
    {
        doNetworkMethod(m_Scanner, m_ScanningLabel);
    }

    @Override
    public void onDestroy()
    {
        // Drops the pending delayed scan so that startScan is not called after the requests below
        // are destroyed.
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
        // A new dialog is built on each call and kept in m_PwdDialog so that the button listeners
        // can read its field and dismiss it.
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

                // An empty entry starts no connection, but the dialog is still dismissed, so the
                // user must tap the network again.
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
        // Both branches store the security and SSID on the shared request. The no-password branch
        // clears the password and connects at once. The other branch waits for the dialog's OK
        // button to supply the password and start the request.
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
     * Runs when the scan request completes. It reads the system's latest results from WifiManager,
     * applies the SSID prefix filter and queues the next scan.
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

                // Example: with filter "Cam", "Cam-01" and "Camera" are kept, while "Home" and
                // empty SSIDs are dropped. If a filter is set and getScanResults returns null, the
                // adapter keeps its previous list.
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

            // Posted on every completion, so a new scan begins SCAN_INTERVAL after the previous
            // one ends, until onDestroy removes the message.
            m_Handler.sendEmptyMessageDelayed(MSG_START_SCAN, SCAN_INTERVAL);
        }
    };
}
