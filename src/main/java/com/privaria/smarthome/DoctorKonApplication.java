/*
 * Keeps state for the whole process: the login token, the phone number, the last map location,
 * each device's network address by device id, and the last control time of each device. onCreate
 * sets up the map SDK and the HTTP and UDP singletons with the application context. It also
 * installs a handler that logs any uncaught exception to the log and to a file, then kills the
 * process. Address lookups and updates synchronize on m_Lock, but the control-time list is read
 * and written without that lock.
 */
package com.privaria.smarthome;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.privaria.smarthome.Structs.DeviceAddress;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.Http.HttpManager;
import com.privaria.smarthome.Tools.Net.Udp.UdpManager;

import java.util.ArrayList;
import java.util.List;

public class DoctorKonApplication extends Application {

	/**
	 * Guards m_DeviceAddress in getAddress and refreshAddress.
	 */
	protected Object m_Lock = new Object();

	private String m_Token = null;
	private LatLng m_Current = null;
	private String m_MobileNumber = null;
	private List<CtrlTime> m_LastCtrlTime = new ArrayList<CtrlTime>();

	public void setLocation(LatLng current) {
		m_Current = current;
	}

	public LatLng getLocation() {
		return m_Current;
	}

	public void setNum(String num) {
		m_MobileNumber = num;
	}

	public String getNum() {
		return m_MobileNumber;
	}

	public void setToken(String token) {
		m_Token = token;
	}

	public String getToken() {
		return m_Token;
	}

	/**
	 * Holds at most one entry per device id, because refreshAddress updates a matching entry in
	 * place before it would append.
	 */
	protected List<DeviceAddress> m_DeviceAddress = new ArrayList<DeviceAddress>();

	/**
	 * Searches the list in order by DEVICE_ID and returns the shared entry itself, not a copy, or
	 * null for an empty id or an unknown device.
	 */
	public DeviceAddress getAddress(String deviceId) {

		if (!TextUtils.isEmpty(deviceId)) {
			synchronized (m_Lock) {

				for (int i = 0; i < m_DeviceAddress.size(); i++) {

					if (deviceId.equals(m_DeviceAddress.get(i).DEVICE_ID)) {
						return m_DeviceAddress.get(i);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the millisecond time last recorded by refreshCtrlTime, or 0 when the id is empty or
	 * was never refreshed.
	 */
	public long getLastCtrlTime(String deviceId) {

		if (!TextUtils.isEmpty(deviceId)) {

			for (int i = 0; i < m_LastCtrlTime.size(); i++) {

				if (deviceId.equals(m_LastCtrlTime.get(i).deviceId)) {
					return m_LastCtrlTime.get(i).time;
				}
			}

			return 0;
		}

		return 0;
	}

	/**
	 * Sets the device's entry to the current time, adding an entry the first time an id is seen;
	 * empty ids are ignored.
	 */
	public void refreshCtrlTime(String deviceId) {

		if (!TextUtils.isEmpty(deviceId)) {

			for (int i = 0; i < m_LastCtrlTime.size(); i++) {

				if (deviceId.equals(m_LastCtrlTime.get(i).deviceId)) {
					m_LastCtrlTime.get(i).time = System.currentTimeMillis();
					return;
				}
			}

			m_LastCtrlTime.add(new CtrlTime(deviceId, System.currentTimeMillis()));
		}
	}

	/**
	 * For an id already in the list, IP and SSID are overwritten; otherwise a new DeviceAddress is
	 * appended. Empty ids are logged and then dropped.
	 */
	public void refreshAddress(String deviceId, String ip, String ssid) {

		LogUtil.d("--- refresh address :" + deviceId);
		LogUtil.d("--- refresh address :" + ip);
		LogUtil.d("--- refresh address :" + ssid);
		
		if (!TextUtils.isEmpty(deviceId)) {
			synchronized (m_Lock) {

				for (int i = 0; i < m_DeviceAddress.size(); i++) {

					if (deviceId.equals(m_DeviceAddress.get(i).DEVICE_ID)) {
						m_DeviceAddress.get(i).IP = ip;
						m_DeviceAddress.get(i).SSID = ssid;
						return;
					}
				}

				m_DeviceAddress.add(new DeviceAddress(deviceId, ip, ssid));
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		HttpManager.getInstance(getApplicationContext());
		UdpManager.getInstance(getApplicationContext());
		// Installed last, so an exception thrown by the setup calls above still goes to the
		// previous default handler.
		Thread.setDefaultUncaughtExceptionHandler(m_ExceptionHandler);
	}

	protected Thread.UncaughtExceptionHandler m_ExceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			LogUtil.d(" ----- uncaught ---- ");

			handleException(ex);
			// After logging, the process is killed rather than letting the other threads keep
			// running without the crashed one.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	// Writes the message and stack trace of the exception and its cause to a log file.
	private void handleException(Throwable ex) {

		if (ex != null) {

			List<String> content = new ArrayList<String>();
			int i;

			if (ex.getStackTrace() != null && ex.getStackTrace().length > 0) {

				// Adding "" turns a null message into the text "null", so the list never holds a
				// null entry.
				content.add(ex.getMessage() + "");
				for (i = 0; i < ex.getStackTrace().length; i++) {
					content.add(ex.getStackTrace()[i].toString());
				}
			}

			// Only the direct cause is written, and deeper causes are not followed.
			if (ex.getCause() != null && ex.getCause().getStackTrace() != null && ex.getCause().getStackTrace().length > 0) {

				content.add("cause : " + ex.getCause().getMessage());
				for (i = 0; i < ex.getCause().getStackTrace().length; i++) {
					content.add(ex.getCause().getStackTrace()[i].toString());
				}
			}

			if (content.size() > 0) {

				String[] array = new String[content.size()];
				for (i = 0; i < content.size(); i++) {
					array[i] = content.get(i);
					LogUtil.d(array[i]);
				}

				// Each crash is written to a new file named "log." followed by currentTimeMillis,
				// so earlier logs are not overwritten.
				LogUtil.f("log." + System.currentTimeMillis(), array, getApplicationContext());
			}
		}
	}

	/**
	 * A device id and a millisecond time that refreshCtrlTime changes in place.
	 */
	class CtrlTime {
		String deviceId;
		long time;

		public CtrlTime(String deviceId, long time) {
			this.deviceId = deviceId;
			this.time = time;
		}
	}
}
