/*
 * Shared state for one request: id, client callback, context, and the result and error fields that
 * subclasses fill in before calling the client's onResult. The result and error code are separate
 * fields whose numbers overlap; RESULT_ERROR and ERROR_TIME_OUT both equal 1.
 */
package com.privaria.smarthome.Tools.Net;

import android.content.Context;

import com.privaria.smarthome.Tools.LogUtil;

public abstract class WebMethod {

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR = 1;

	public static final int ERROR_TIME_OUT = 1;
	public static final int ERROR_SERVER = 2;
	public static final int ERROR_NETWORK = 3;
	public static final int ERROR_NO_SDCARD = 4;
	public static final int ERROR_PARSE_DATA = 5;
	public static final int ERROR_NO_SHOWN = 6;

	public static final int NO_TIMEOUT = -1;

	protected int m_RequestId = 0;
	protected int m_ErrorCode = 0;
	protected String m_ErrorMsg = null;
	/**
	 * Starts at RESULT_SUCCESS; subclasses set RESULT_ERROR on failure.
	 */
	protected int m_Result = 0;
	/**
	 * Null when the two-argument constructor is used, until setClient is called.
	 */
	protected IWebClient m_Client = null;
	protected Context m_Context = null;
	/**
	 * Holds NO_TIMEOUT, -1, until setTimeOutValue is called; this class only stores it.
	 */
	protected int m_TimeOutValue = NO_TIMEOUT;
	protected boolean m_BeTimeOut = false;
	protected boolean m_ShowDefaultError = true;
	protected Object m_Data = null;

	public WebMethod(int id, Context mContext) {
		this.m_RequestId = id;
		this.m_Context = mContext;
	}

	public WebMethod(int id, IWebClient client, Context mContext) {
		this.m_RequestId = id;
		this.m_Client = client;
		this.m_Context = mContext;
	}

	public abstract void start();
	
	public abstract String getMethodName();

	/*
	 * Data
	 */
	public void setTag(Object obj) {
		this.m_Data = obj;
	}

	public Object getTag() {
		return this.m_Data;
	}

	/*
	 * Error
	 */
	public void setShowDefaultError(boolean show) {
		this.m_ShowDefaultError = show;
	}

	public boolean showDefaultError() {
		return this.m_ShowDefaultError;
	}

	public void setTimeOut() {
		LogUtil.d("------- start set time out-------");
		// Only the first call reports, so a client hears of a timeout at most once from here;
		// m_Result is not changed.
		if (!this.m_BeTimeOut) {
			this.m_BeTimeOut = true;
			this.m_ErrorCode = ERROR_TIME_OUT;

			if (this.m_Client != null) {
				this.m_Client.onResult(this, this.m_RequestId, RESULT_ERROR);
			}
		}
	}

	/*
	 * Get Function
	 */
	public int getTimeOutValue() {
		return this.m_TimeOutValue;
	}

	public void setTimeOutValue(int time) {
		this.m_TimeOutValue = time;
	}

	public Context getContext() {
		return this.m_Context;
	}

	public void setClient(IWebClient client) {
		this.m_Client = client;
	}

	public String getErrorMsg() {
		return this.m_ErrorMsg;
	}

	public int getRequestId() {
		return m_RequestId;
	}

	public int getErrorCode() {
		return this.m_ErrorCode;
	}
}
