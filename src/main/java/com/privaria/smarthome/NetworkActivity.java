/*
 * Runs WebMethod network requests for an activity and shows a loading UI while they run: a
 * progress dialog, a swap-in loading animation, or nothing for background requests. Subclasses
 * register, per request id, a type plus success and error handlers in maps that exist only after
 * onCreate. doNetworkMethod checks the registration, claims the shared busy flag, shows the UI,
 * queues an optional time-out and starts the method with m_DefaultClient. The client's onResult
 * posts messages to m_Handler, which hides the UI, shows default error toasts and calls the
 * registered handler on the main thread. Every message m_Handler processes is then forwarded to
 * the subclass's handleMessage.
 */
package com.privaria.smarthome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.smarthome.Structs.DeviceAddress;
import com.privaria.smarthome.Tools.LogUtil;
import com.privaria.smarthome.Tools.Net.IWebClient;
import com.privaria.smarthome.Tools.Net.WebMethod;

import java.util.HashMap;

public abstract class NetworkActivity extends Activity {
	/**
	 * Called on the main thread by handleNetworkResult with the finished method, so a handler may
	 * touch views directly.
	 */
	public interface MethodHandler
	{
		public abstract void handle(WebMethod method);
	}
	/**
	 * Subclasses number their own message codes above this, e.g. RegisterActivity uses
	 * MSG_BASE_MAX + 1 = 8, so they don't collide with the codes handled here.
	 */
	protected static final int MSG_BASE_MAX = 7;
	
	/**
	 * Stored per request id in m_MethodTypes; they pick which loading UI doNetworkMethod shows and
	 * stopNetworkMethod hides, and background requests skip the busy flag entirely.
	 */
	public static final int TYPE_PROGRESS = 1;
	public static final int TYPE_ANIMATION = 2;
	public static final int TYPE_BACKGROUND = 3;

	protected static final int MSG_SHOW_RESOURCE_TOAST = 1;
	protected static final int MSG_SHOW_STRING_TOAST = 2;
	protected static final int MSG_NETWORK_STOP = 3;
	protected static final int MSG_SHOW_POPUP = 4;
	protected static final int MSG_HTTP_METHOD_RESULT = 5;
	protected static final int MSG_TIME_OUT = 6;
	
	/**
	 * Carried in arg2 of MSG_HTTP_METHOD_RESULT; the clients map WebMethod.RESULT_SUCCESS to
	 * VALUE_SUCCESS and any other result to VALUE_ERROR.
	 */
	protected static final int VALUE_ERROR = 0;
	protected static final int VALUE_SUCCESS = 1;
	
	protected View m_ForeView = null;
	protected View m_LoadingView = null;
	protected TextView m_Label = null;
	
	protected Animation m_LoadingAnimation = null;
	
	/**
	 * Busy flag that keeps to one progress or animation request at a time; it is read and written
	 * only under m_NetworkLock.
	 */
	protected boolean m_NetworkAccessing = false;
	protected Object m_NetworkLock = new Object();
	
	protected ProgressDialog m_ProgressDialog = null;
	
	protected PopupWindow m_PopupWindow = null;
	
	/**
	 * Set in onDestroy; from then on m_Handler drops every message except time-outs.
	 */
	protected boolean m_Destroying = false;
	

	/**
	 * All three maps are keyed by request id and created in onCreate, so calling
	 * registerMethodHandler before super.onCreate throws a NullPointerException.
	 */
	protected HashMap<Integer,Integer> m_MethodTypes = null;

	protected HashMap<Integer, MethodHandler> m_SuccessHandlers = null;
	protected HashMap<Integer, MethodHandler> m_ErrorHandlers = null;
	

	/**
	 * Compares case-sensitively; for ssid "Home", a reported SSID of "Home" or "\"Home\"" matches,
	 * while "home" does not.
	 */
	protected boolean inside(WifiInfo info, String ssid)
	{
		if (info == null || TextUtils.isEmpty(ssid))
			return false;
		
		if (ssid.equals(info.getSSID()))
			return true;
		
		// the reported SSID may be wrapped in double quotes
		if (("\"" + ssid + "\"").equals(info.getSSID()))
			return true;
		
		return false;
	}
	
	/**
	 * Same lookup as getDeviceIp, but it returns null without any toast when no address is stored
	 * or the phone is on another network.
	 */
	protected String getDeviceIpSilent(String deviceId)
	{
		WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		
		DeviceAddress address = ((DoctorKonApplication)getApplication()).getAddress(deviceId);
		
		if (address == null)
			return null;
		
		if (!inside(info,address.SSID))
			return null;
		
		return address.IP;
	}
	/**
	 * Returns the stored IP only when the phone's current Wi-Fi SSID matches the one recorded with
	 * the device; otherwise it posts a toast saying why and returns null.
	 */
	protected String getDeviceIp(String deviceId)
	{
		WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		
		DeviceAddress address = ((DoctorKonApplication)getApplication()).getAddress(deviceId);
		
		if (address == null)
		{
			showToast(R.string.common_offline);
			return null;
		}
		
		if (!inside(info,address.SSID))
		{
			showToast(R.string.common_diffrent_ssid);
			return null;
		}
		return address.IP;		
	}
	public String getToken()
	{
		return ((DoctorKonApplication)getApplication()).getToken();
	}
	/**
	 * Registering an id again replaces all three entries; a null handler means that outcome is
	 * ignored after the UI is stopped.
	 */
	public void registerMethodHandler(int reqId,int reqType,MethodHandler successHandler,MethodHandler errorHandler)
	{
		m_MethodTypes.put(reqId, reqType);
		m_SuccessHandlers.put(reqId, successHandler);
		m_ErrorHandlers.put(reqId, errorHandler);
	}
	/**
	 * These views are swapped only during TYPE_ANIMATION requests; any of them may be null and is
	 * then skipped.
	 */
	protected void registerAnimation(View fore,View back,TextView label)
	{
		m_ForeView = fore;
		m_LoadingView = back;
		m_Label = label;
	}
	protected void onAnimationOver()
	{
		
	}
	protected void onAnimationStart()
	{
		
	}
	/**
	 * The flag is set first so messages still queued for m_Handler are dropped; the dialog is
	 * dismissed so it does not outlive the window.
	 */
	@Override
	protected void onDestroy()
	{
		m_Destroying = true;
		if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
		{
			m_ProgressDialog.dismiss();
		}
		m_ProgressDialog = null;
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The listener restores the foreground view and hides the loading views and label once the
		// animation ends, which is how stopNetworkMethod's cancel brings the normal screen back.
		m_LoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		m_LoadingAnimation.setInterpolator(new LinearInterpolator());
		m_LoadingAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (m_ForeView != null)
					m_ForeView.setVisibility(View.VISIBLE);
				if (m_LoadingView != null)
				{
					m_LoadingView.clearAnimation();
					m_LoadingView.setVisibility(View.INVISIBLE);
				}
				if (m_Label != null)
				{
					m_Label.setVisibility(View.INVISIBLE);
				}
				onAnimationOver();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}	
		});
		m_MethodTypes = new HashMap<Integer,Integer>();
		m_SuccessHandlers = new HashMap<Integer, MethodHandler>();
		m_ErrorHandlers = new HashMap<Integer,MethodHandler>();
	}
	/**
	 * The popup is posted through m_Handler, and closing it finishes the activity via
	 * m_ExitListener.
	 */
	protected void showExitSuccess(String content)
	{
		Message msg = new Message();
		msg.what = MSG_SHOW_POPUP;
		msg.obj = content;
		m_Handler.sendMessage(msg);
	}
	/**
	 * When the error code has no default text, the method's own error message is shown as a string
	 * toast instead.
	 */
	protected void showDefaultError(WebMethod method)
	{
		if (!showDefaultError(method.getErrorCode()))
		{
			Message msg = new Message();
			if (!TextUtils.isEmpty(method.getErrorMsg()))
			{
				msg.what = MSG_SHOW_STRING_TOAST;
				msg.obj = method.getErrorMsg();
			}
			m_Handler.sendMessage(msg);
		}
	}
	/**
	 * Runs on the main thread from MSG_HTTP_METHOD_RESULT; any result other than VALUE_SUCCESS
	 * goes to the error handler.
	 */
	protected void handleNetworkResult(int reqId,int result,WebMethod method)
	{
		LogUtil.d("=--=----- handle network result -------");
		if (result == VALUE_SUCCESS)
		{
			if (m_SuccessHandlers != null && m_SuccessHandlers.containsKey(reqId) && m_SuccessHandlers.get(reqId) != null)
			{
				LogUtil.d("----- --  start handle------");
				m_SuccessHandlers.get(reqId).handle(method);
			}
		}
		else
		{
			if (m_ErrorHandlers != null && m_ErrorHandlers.containsKey(reqId) && m_ErrorHandlers.get(reqId) != null)
			{
				m_ErrorHandlers.get(reqId).handle(method);
			}
		}
	}
	protected void stopNetworkMethod(int type)
	{
		synchronized (m_NetworkLock)
		{
			// Clears the busy flag before hiding the UI, so the next request can start even if no
			// UI was shown. A background request never set it, so its end leaves it alone.
			if (type != TYPE_BACKGROUND)
				m_NetworkAccessing = false;
		}
		// Cancelling ends the animation, so the listener set in onCreate restores the views and
		// calls onAnimationOver.
		if (type == TYPE_ANIMATION)
		{
			if (m_LoadingAnimation != null)
				m_LoadingAnimation.cancel();
		}
		else if (type == TYPE_PROGRESS)
		{
			LogUtil.d("===== progress dismiss===");
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
			{
				LogUtil.d("===== progress not null===");
				m_ProgressDialog.dismiss();
			}
		}
	}
	/**
	 * Starts the method with no UI, no busy flag and no time-out; its result still passes through
	 * m_DefaultClient.
	 */
	protected void doBackgroundMethod(WebMethod method)
	{
		method.setClient(m_DefaultClient);
		method.start();
	}
	/**
	 * Posts the stop so the dialog is dismissed on the main thread.
	 */
	protected void stopNetworkList()
	{
		Message msg = new Message();
		msg.what = MSG_NETWORK_STOP;
		msg.arg1 = TYPE_PROGRESS;
		m_Handler.sendMessage(msg);
	}
	/**
	 * Needs no registration and always uses a progress dialog; m_ListClient clears the busy flag
	 * on result but leaves the dialog up until stopNetworkList runs or it is dismissed.
	 */
	protected void doNetworkList(WebMethod method,String loading)
	{
		synchronized (m_NetworkLock)
		{
			// A call made while another request is running returns here, and its method is never
			// started.
			if (m_NetworkAccessing)
				return;
			else
				m_NetworkAccessing = true;
		}
		
		// A dialog that is already showing is reused by changing its text instead of stacking a
		// second one.
		if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
		{
			m_ProgressDialog.setMessage(loading);
		}
		else
		{
			LogUtil.d("--- progress show---");
			m_ProgressDialog = ProgressDialog.show(this, null, loading);
			m_ProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The callback comes later than dismiss, when a newer dialog may be stored.
					if (m_ProgressDialog == dialog)
						m_ProgressDialog = null;	
				}
			});
		}
		
		// sendMessageDelayed takes milliseconds, so after getTimeOutValue() ms the handler calls
		// setTimeOut on the method; the message is not removed when the request finishes earlier.
		if (method.getTimeOutValue() != WebMethod.NO_TIMEOUT)
		{
			Message msg = new Message();
			msg.what = MSG_TIME_OUT;
			msg.obj = method;
			m_Handler.sendMessageDelayed(msg, method.getTimeOutValue());
		}
		
		method.setClient(m_ListClient);
		method.start();
	}
	
	/**
	 * Does nothing for a request id that was never registered, and drops a progress or animation
	 * request while another one is running.
	 */
	public void doNetworkMethod(WebMethod method,String loading)
	{
		LogUtil.d("---- donetwork method ----- " + method.getClass().getSimpleName());
		if (m_MethodTypes == null || !m_MethodTypes.containsKey(method.getRequestId()))
			return;
		
		LogUtil.d("---- donetwork method register ----- ");
		int type = m_MethodTypes.get(method.getRequestId());		
		if (type != TYPE_BACKGROUND)
		{
			synchronized (m_NetworkLock)
			{
				if (m_NetworkAccessing)
				{
					LogUtil.d("---- is accessing ----- ");
					return;
				}
				else
				{
					LogUtil.d("---- set accessing ----- " + method.getClass().getSimpleName());
					m_NetworkAccessing = true;
				}
			}
			if (type == TYPE_ANIMATION)
			{
				if (m_ForeView != null)
				{
					m_ForeView.setVisibility(View.INVISIBLE);
				}
				if (m_LoadingView != null)
				{
					onAnimationStart();
					m_LoadingView.setVisibility(View.VISIBLE);
					m_LoadingView.startAnimation(m_LoadingAnimation);
				}
				if (m_Label != null)
				{
					m_Label.setVisibility(View.VISIBLE);
					m_Label.setText(loading);
				}
			}
			else
			{
				// The old dialog is dismissed before a new one replaces it; its dismiss listener
				// sees a different object stored and leaves the new dialog alone.
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
				{
					m_ProgressDialog.dismiss();
				}
				LogUtil.d("--- progress show---");
				m_ProgressDialog = ProgressDialog.show(this, null, loading);
				m_ProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (m_ProgressDialog == dialog)
							m_ProgressDialog = null;	
					}
				});
				
			}
		}
		
		if (method.getTimeOutValue() != WebMethod.NO_TIMEOUT)
		{
			Message msg = new Message();
			msg.what = MSG_TIME_OUT;
			msg.obj = method;
			m_Handler.sendMessageDelayed(msg, method.getTimeOutValue());
		}
		
		// Unlike doNetworkList, results come back through m_DefaultClient, which stops the UI
		// itself.
		method.setClient(m_DefaultClient);
		method.start();
	}


	/**
	 * Both toast methods post to m_Handler, so they work from any thread; the toast is shown later
	 * on the main thread.
	 */
	public void showToast(String res)
	{
		Message msg = new Message();
		msg.obj = res;
		msg.what = MSG_SHOW_STRING_TOAST;
		m_Handler.sendMessage(msg);
	}
	public void showToast(int id)
	{
		Message msg = new Message();
		msg.arg1 = id;
		msg.what = MSG_SHOW_RESOURCE_TOAST;
		m_Handler.sendMessage(msg);
	}


	/**
	 * Returns true when the code was handled, either by posting a toast or for ERROR_NO_SHOWN,
	 * which shows nothing; it returns false for unknown codes so the caller can fall back.
	 */
	protected boolean showDefaultError(int errorCode)
	{
		Message msg = new Message();
		msg.what = MSG_SHOW_RESOURCE_TOAST;
		switch (errorCode)
		{
		case WebMethod.ERROR_NO_SDCARD:
		{
			msg.arg1 = R.string.common_filesystem_error;
			break;
		}
		case WebMethod.ERROR_TIME_OUT:
		{
			msg.arg1 = R.string.common_time_out_error_toast;
			break;
		}
		case WebMethod.ERROR_NETWORK:
		{
			msg.arg1 = R.string.common_network_error_toast;
			break;
		}
		case WebMethod.ERROR_PARSE_DATA:
		{
			msg.arg1 = R.string.common_parse_error;
			break;
		}
		case WebMethod.ERROR_SERVER:
		{
			msg.arg1 = R.string.common_server_error_toast;
			break;
		}
		case WebMethod.ERROR_NO_SHOWN:
		{
			return true;
		}
		default:
		{
			return false;
		}
		}
		m_Handler.sendMessage(msg);
		return true;
	}
	@SuppressLint("InflateParams")
	protected void popupWindow(String notifymsg,PopupWindow.OnDismissListener listener)
	{
		// Fills a full-screen popup whose close button dismisses it, which runs the listener
		// passed in.
		View popView = getLayoutInflater().inflate(R.layout.popup_single_button, null);
		((TextView)popView.findViewById(R.id.notify_msg)).setText(notifymsg);
		popView.findViewById(R.id.notify_close_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (m_PopupWindow != null && m_PopupWindow.isShowing())
				{
					m_PopupWindow.dismiss();
				}
			}});

		
		m_PopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(Color.rgb(0, 0, 0));
		// Makes the black backdrop translucent (alpha 120 of 255).
		dw.setAlpha(120);
		m_PopupWindow.setBackgroundDrawable(dw);
		m_PopupWindow.setFocusable(true);
		m_PopupWindow.setOnDismissListener(listener);
		m_PopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * For registered ids the stop message is posted before the result message, so the handler
	 * hides the UI and clears the busy flag before the subclass handler runs.
	 */
	protected IWebClient m_DefaultClient = new IWebClient()
	{
		@Override
		public void onResult(WebMethod method,int reqId, int result) {
			if (m_MethodTypes != null && m_MethodTypes.containsKey(reqId))
			{
				if (method.showDefaultError())
				{
					showDefaultError(method);
				}
				Message msg = new Message();
				msg.what = MSG_NETWORK_STOP;
				// Passing the registered type lets stopNetworkMethod leave the busy flag alone
				// after a background request.
				msg.arg1 = m_MethodTypes.get(reqId);
				m_Handler.sendMessage(msg);
			}
			Message msg = new Message();
			msg.what = MSG_HTTP_METHOD_RESULT;
			msg.arg1 = reqId;
			msg.obj = method;
			if (result == WebMethod.RESULT_SUCCESS)
				msg.arg2 = VALUE_SUCCESS;
			else
				msg.arg2 = VALUE_ERROR;
			m_Handler.sendMessage(msg);
		}
	};
	/**
	 * Used only by doNetworkList; it clears the busy flag directly and posts the result, with no
	 * default error toast and no UI stop.
	 */
	protected IWebClient m_ListClient = new IWebClient(){
		@Override
		public void onResult(WebMethod method, int reqId, int result) {
			LogUtil.d("------  list Client on reuslt");
			synchronized (m_NetworkLock)
			{
				m_NetworkAccessing = false;
			}
			Message msg = new Message();
			msg.what = MSG_HTTP_METHOD_RESULT;
			msg.arg1 = reqId;
			msg.obj = method;
			if (result == WebMethod.RESULT_SUCCESS)
				msg.arg2 = VALUE_SUCCESS;
			else
				msg.arg2 = VALUE_ERROR;
			
			m_Handler.sendMessage(msg);
		}	
	};
	protected PopupWindow.OnDismissListener m_ExitListener = new PopupWindow.OnDismissListener(){
		@Override
		public void onDismiss() {
			finish();
		}};

	/**
	 * Created while the activity is built, so it runs on the main looper.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// After onDestroy only time-outs run, so that pending requests are still released.
			if (m_Destroying && msg.what != MSG_TIME_OUT)
				return;
			switch (msg.what)
			{
			case MSG_SHOW_RESOURCE_TOAST:
			{
				// An arg1 of 0 means there is no resource, so nothing is shown.
				if (msg.arg1 > 0)
				{
					Toast.makeText(NetworkActivity.this, msg.arg1, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case MSG_SHOW_STRING_TOAST:
			{
				Toast.makeText(NetworkActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_NETWORK_STOP:
			{
				stopNetworkMethod(msg.arg1);
				break;
			}
			case MSG_SHOW_POPUP:
			{
				popupWindow((String)msg.obj, m_ExitListener);
				break;
			}
			case MSG_HTTP_METHOD_RESULT:
			{
				handleNetworkResult(msg.arg1,msg.arg2, (WebMethod)msg.obj);
				break;
			}
			case MSG_TIME_OUT:
			{
				LogUtil.d("MSG_TIME_OUT ---- ");
				if (msg.obj != null && (msg.obj instanceof WebMethod))
				{
					LogUtil.d("set time out start ---- ");
					((WebMethod)msg.obj).setTimeOut();
				}
				break;
			}
			}
			// After the base cases, every message, including the base codes, goes on to the
			// subclass.
			NetworkActivity.this.handleMessage(msg);
			super.handleMessage(msg);
		}
	};

	abstract protected void handleMessage(Message msg);
}
