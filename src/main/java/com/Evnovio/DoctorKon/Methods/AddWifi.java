/*
 * Drives one Wi-Fi connection attempt as a WebMethod. The constructor registers m_Receiver for
 * network-state broadcasts. start() checks the Wi-Fi state, then reuses, updates or adds a saved
 * configuration and enables it. The result reaches m_Client through finish(): at once from
 * start(), from the receiver when the phone joins m_SSID, or through setTimeOut(). m_Waiting is
 * the shared gate: start() raises it, and finish(), setTimeOut() and destroy() lower it, so
 * neither the receiver nor the timeout reports once a result is out. The static helpers need no
 * instance, so a screen can decide whether to ask for a password before it builds one.
 */
package com.Evnovio.DoctorKon.Methods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.List;

/**
 * Connects the phone to the Wi-Fi network m_SSID. Succeeds once WifiManager reports a connection
 * to that SSID (already connected: at once). Wi-Fi off gives error code 7, a network the system
 * will not add gives ERROR_NETWORK, and no connection within CONNECT_TIME_OUT gives
 * ERROR_TIME_OUT. The callers show their own toasts, so default errors are off.
 */
@SuppressWarnings("deprecation")
public class AddWifi extends WebMethod {

    /**
     * Set as m_ErrorCode when start() finds Wi-Fi switched off; it is public so callers can tell
     * it apart from ERROR_NETWORK.
     */
    public static final int ERROR_WIFI_DISABLED = 7;

    /**
     * 30 s, in milliseconds, from start() to a connection.
     */
    protected static final int CONNECT_TIME_OUT = 30000;

    /**
     * Kept without quotes: quote() adds them where WifiManager wants the quoted form, and
     * isConnected() strips them before comparing.
     */
    protected String m_SSID = null;
    /**
     * Null means no password was given: a saved network is then reused as it is, and
     * buildConfiguration() treats null as an empty string.
     */
    protected String m_Password = null;
    /**
     * Only whether it contains WEP, PSK or EAP is ever read.
     */
    protected String m_Secure = null;

    /**
     * True only between start() and the first result, timeout or destroy(); the receiver and
     * setTimeOut() act only while it is set.
     */
    protected boolean m_Waiting = false;

    /**
     * Registered in the constructor; the owner must call destroy() to unregister it.
     */
    protected BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null when the broadcast carries no network info; the SSID check in isConnected()
            // then decides alone.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Broadcasts arrive for any network change, also outside an attempt, so both m_Waiting
            // and the current SSID are checked. A broadcast whose info says not connected never
            // succeeds, even while the old SSID still shows.
            if (m_Waiting && (info == null || info.isConnected()) && isConnected())
                finish(RESULT_SUCCESS);
        }
    };

    /**
     * @param ssid     network name without quotes
     * @param password null for an open network or a saved one
     * @param secure   the ScanResult capabilities string, e.g. "[WPA2-PSK-CCMP][ESS]"
     */
    public AddWifi(int requestId, Context context, String ssid, String password, String secure) {
        super(requestId, context);
        m_SSID = ssid;
        m_Password = password;
        m_Secure = secure;
        // Errors reach the caller only through the client callback.
        m_ShowDefaultError = false;
        m_TimeOutValue = CONNECT_TIME_OUT;
        // Registered here rather than in start(), so it stays registered across several start()
        // calls until destroy().
        context.registerReceiver(m_Receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * True when the network is secured (WEP, PSK or EAP) and the phone has no saved configuration
     * for it, so the user must give a password.
     */
    public static boolean needInputPwd(String ssid, String secure, Context context) {
        // Open networks never need a password, even when unsaved.
        if (!isSecure(secure))
            return false;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // ssid must be bare, because getConfiguration() adds the quotes itself.
        return getConfiguration(manager, ssid) == null;
    }

    protected static boolean isSecure(String secure) {
        // Plain substring test: "[WPA2-PSK-CCMP][ESS]" contains PSK and counts as secure, while
        // "[ESS]" or null does not.
        return secure != null && (secure.contains("WEP") || secure.contains("PSK") || secure.contains("EAP"));
    }

    protected static WifiConfiguration getConfiguration(WifiManager manager, String ssid) {
        // The null check covers WifiManager returning no list; no saved configuration is then
        // found.
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are compared in quoted form, so "Home" matches "\"Home\"" only; the
                // first match wins.
                if (config != null && ("\"" + ssid + "\"").equals(config.SSID))
                    return config;
            }
        }
        return null;
    }

    protected static String quote(String value) {
        // No escaping is done: quote characters inside value are passed through as they are.
        return "\"" + value + "\"";
    }

    public void setSSID(String ssid) {
        m_SSID = ssid;
    }

    public String getSSID() {
        return m_SSID;
    }

    public void setPassword(String password) {
        m_Password = password;
    }

    public void setSecure(String secure) {
        m_Secure = secure;
    }

    @Override
    public String getMethodName() {
        return null;
    }

    /**
     * True when the phone's current Wi-Fi connection is to m_SSID.
     */
    protected boolean isConnected() {
        WifiManager manager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // Without a target SSID nothing counts as connected, so an empty m_SSID never succeeds.
        if (info == null || info.getSSID() == null || TextUtils.isEmpty(m_SSID))
            return false;
        String current = info.getSSID();
        // "\"Home\"" becomes "Home" before the comparison; an unquoted name is compared as it is,
        // and the length test leaves a lone quote character alone.
        if (current.length() > 1 && current.startsWith("\"") && current.endsWith("\""))
            current = current.substring(1, current.length() - 1);
        return m_SSID.equals(current);
    }

    protected WifiConfiguration buildConfiguration() {
        // A fresh configuration on every call, so no fields of a saved network carry over; start()
        // copies only its networkId.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(m_SSID);
        // A null password becomes empty, so an unsaved secured network is configured with an empty
        // key instead of failing here.
        String pwd = m_Password == null ? "" : m_Password;

        // WEP is tested before isSecure() because WEP strings also pass isSecure(), and WEP needs
        // the key fields rather than preSharedKey.
        if (m_Secure != null && m_Secure.contains("WEP")) {
            // 10, 26 or 58 hex digits are a raw key and go unquoted.
            boolean hex = pwd.matches("[0-9A-Fa-f]+") && (pwd.length() == 10 || pwd.length() == 26 || pwd.length() == 58);
            config.wepKeys[0] = hex ? pwd : quote(pwd);
            config.wepTxKeyIndex = 0;
            // Key management NONE together with both open and shared authentication lets either
            // WEP authentication mode be used.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (isSecure(m_Secure)) {
            config.preSharedKey = quote(pwd);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // Open network: no key management.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    @Override
    public void start() {
        LogUtil.d("------ add wifi : " + m_SSID);
        // Resets the state left by an earlier attempt, so start() can run again on the same
        // instance.
        m_BeTimeOut = false;
        m_Result = RESULT_SUCCESS;
        m_ErrorCode = 0;
        // Raised before the checks below, so finish() and the receiver see an attempt in progress.
        m_Waiting = true;

        WifiManager manager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
        if (!manager.isWifiEnabled()) {
            m_ErrorCode = ERROR_WIFI_DISABLED;
            finish(RESULT_ERROR);
            return;
        }

        // Already on the target network: the result is a success without touching saved
        // configurations.
        if (isConnected()) {
            finish(RESULT_SUCCESS);
            return;
        }

        // A saved network is reused as it is when no password was given, and updated otherwise.
        WifiConfiguration saved = getConfiguration(manager, m_SSID);
        int networkId;
        if (saved != null && m_Password == null) {
            networkId = saved.networkId;
        } else if (saved != null) {
            WifiConfiguration config = buildConfiguration();
            // updateNetwork needs the saved networkId so that it changes that entry instead of
            // adding another.
            config.networkId = saved.networkId;
            networkId = manager.updateNetwork(config);
        } else {
            networkId = manager.addNetwork(buildConfiguration());
        }

        // updateNetwork and addNetwork both give -1 when refused. Passing true to enableNetwork
        // also disables the other saved networks, so the phone tries only this one.
        if (networkId == -1 || !manager.enableNetwork(networkId, true)) {
            m_ErrorCode = ERROR_NETWORK;
            finish(RESULT_ERROR);
            return;
        }
        // The network-state broadcasts that follow the reconnect reach m_Receiver.
        manager.reconnect();

        // The result now comes from m_Receiver or from the timeout.
        if (isConnected())
            finish(RESULT_SUCCESS);
    }

    /**
     * Every result goes through here, including those from the receiver; no callback is made when
     * m_Client is null.
     */
    protected void finish(int result) {
        // Lowered first, so a broadcast or timeout arriving after the result cannot report a
        // second time.
        m_Waiting = false;
        m_Result = result;
        if (m_Client != null)
            m_Client.onResult(this, m_RequestId, result);
    }

    /**
     * A timeout counts only while the connection is still awaited.
     */
    @Override
    public void setTimeOut() {
        // After a success or destroy() a pending timeout does nothing, so a late timeout never
        // replaces a reported success.
        if (m_Waiting) {
            m_Waiting = false;
            m_Result = RESULT_ERROR;
            super.setTimeOut();
        }
    }

    public void destroy() {
        // Keeps a pending timeout from reporting.
        m_Waiting = false;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
            // registered; swallowing it lets destroy() be called more than once.
            m_Context.unregisterReceiver(m_Receiver);
        } catch (IllegalArgumentException e) {
        }
    }
}
