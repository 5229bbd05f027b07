/*
 * Base activity that runs WebMethod requests and turns their results into UI work on the main
 * thread. A subclass registers each request id with a display type and success and error handlers,
 * then starts the request with doNetworkMethod, doNetworkList or doBackgroundMethod. Foreground
 * requests set a shared busy flag under m_NetworkLock so only one runs at a time, show a progress
 * dialog or a loading animation, and may schedule a timeout message. Client callbacks post
 * messages to m_Handler, which stops the indicator, dispatches to the registered handler and then
 * passes every message on to the subclass.
 */
package com.privaria.smarthome;

import android.annotation.SuppressLint;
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
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import java.util.HashMap;

/**
 * 带网络请求处理的SlidingActivity基类
 */
public abstract class SlidingNetworkActivity extends SlidingActivity 
{
	protected static final int MSG_SHOW_RESOURCE_TOAST = 1;
	protected static final int MSG_SHOW_STRING_TOAST = 2;
	protected static final int MSG_NETWORK_STOP = 3;
	protected static final int MSG_SHOW_POPUP = 4;
	protected static final int MSG_HTTP_METHOD_RESULT = 5;
	protected static final int MSG_TIME_OUT = 6;
	/**
	 * One past the highest code used here. Every message, base codes included, also reaches the
	 * subclass's handleMessage, so the subclass's own codes must not reuse 1 to 6.
	 */
	protected static final int MSG_BASE_MAX = 7;
	//作为基类保存
	protected View m_ForeView = null;
	protected View m_LoadingView = null;
	protected TextView m_Label = null;
	protected Animation m_LoadingAnimation = null;
	/**
	 * True while a foreground request runs. It is read and written only inside m_NetworkLock,
	 * because result callbacks may clear it from another thread.
	 */
	protected boolean m_NetworkAccessing = false;
	protected Object m_NetworkLock = new Object();
	protected ProgressDialog m_ProgressDialog = null;	
	protected PopupWindow m_PopupWindow = null;
	//接口类型 1用progressdialog，2用animation，3在后台执行
	protected static final int TYPE_PROGRESS = 1;
	protected static final int TYPE_ANIMATION = 2;
	protected static final int TYPE_BACKGROUND = 3;
	//按请求id保存的接口类型和处理handler
	protected HashMap<Integer,Integer> m_MethodTypes = null;
	protected HashMap<Integer,MethodHandler> m_SuccessHandlers = null;
	protected HashMap<Integer,MethodHandler> m_ErrorHandlers = null;
	protected static final int VALUE_ERROR = 0;
	protected static final int VALUE_SUCCESS = 1;	
	protected String getToken(){return ((DoctorKonApplication)getApplication()).getToken();}
	/**
	 * A known error code is mapped to a string resource and posted as a toast, returning true.
	 * ERROR_NO_SHOWN returns true with no toast. Any other code returns false so the caller can
	 * fall back to the server's message.
	 */
	protected boolean showDefaultError(int error)
	{
		Message message = new Message();
		message.what = MSG_SHOW_RESOURCE_TOAST;
		switch(error)
		{
			case WebMethod.ERROR_TIME_OUT:
				message.arg1 = R.string.common_time_out_error_toast;
				break;
			case WebMethod.ERROR_SERVER:
				message.arg1 = R.string.common_server_error_toast;
				break;
			case WebMethod.ERROR_NETWORK:
				message.arg1 = R.string.common_network_error_toast;
				break;
			case WebMethod.ERROR_PARSE_DATA:
				message.arg1 = R.string.common_parse_error;
				break;
			case WebMethod.ERROR_NO_SDCARD:
				message.arg1 = R.string.common_filesystem_error;
				break;
			case WebMethod.ERROR_NO_SHOWN:
				return true;
			default:
				return false;
		}
		m_Handler.sendMessage(message);
		return true;
	}
    protected interface MethodHandler
    {
    	void handle(WebMethod method);
    }
    /**
     * Registering the same id again replaces all three entries. A null handler is allowed and is
     * skipped when the result arrives.
     */
    protected void registerMethodHandler(int id,int type, MethodHandler success, MethodHandler error)
    {
    	m_MethodTypes.put(id,type);
    	m_SuccessHandlers.put(id,success);
    	m_ErrorHandlers.put(id, error);
    }
    /**
     * While a TYPE_ANIMATION request runs, the fore view is hidden and the loading view and label
     * are shown; any of the three may be null and is then skipped.
     */
    protected void registerAnimation(View foreView, View loadingView, TextView label) 
    {
    	m_ForeView = foreView;
    	m_LoadingView = loadingView;
    	m_Label = label;
    }
    protected void onAnimationOver()
    {
    	
    }
    protected void onAnimationStart()
    {
    	
    }
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);    
        m_LoadingAnimation = AnimationUtils.loadAnimation(this,R.anim.loading);
		m_LoadingAnimation.setInterpolator(new LinearInterpolator());
		// Cancelling the animation in stopNetworkMethod leads here, and this listener restores the
		// views and calls onAnimationOver.
		m_LoadingAnimation.setAnimationListener(new Animation.AnimationListener()
		{	
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(m_ForeView != null)  m_ForeView.setVisibility(View.VISIBLE);
				if(m_LoadingView != null)
				{
					m_LoadingView.clearAnimation();
					m_LoadingView.setVisibility(View.INVISIBLE);
				}
				if(m_Label != null)
				{
					m_Label.setVisibility(View.INVISIBLE);
				}
				onAnimationOver();
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
		});
		m_MethodTypes =new HashMap<Integer,Integer>();
		m_SuccessHandlers = new HashMap<Integer,MethodHandler>();
		m_ErrorHandlers = new HashMap<Integer,MethodHandler>();
    }
    
    @SuppressLint("HandlerLeak")
	protected Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_SHOW_RESOURCE_TOAST:
				// An arg1 of 0 carries no resource id, so no toast is shown.
				if(msg.arg1 > 0)
			         Toast.makeText(SlidingNetworkActivity.this, msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHOW_STRING_TOAST:				
				Toast.makeText(SlidingNetworkActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_NETWORK_STOP:
				stopNetworkMethod(msg.arg1);
				break;
			case MSG_SHOW_POPUP:
				popupWindow((String)msg.obj,m_ExitListener);
				break;
			case MSG_HTTP_METHOD_RESULT:
				handleNetworkResult(msg.arg1, msg.arg2,(WebMethod)msg.obj);
			    break;
			// Posted by doNetworkList and doNetworkMethod with a delay of the method's timeout
			// value in milliseconds.
			case MSG_TIME_OUT:
				LogUtil.d("MSG_TIME_OUT ---- ");
				if(msg.obj != null)
				{
					if(msg.obj instanceof WebMethod)
					{
						LogUtil.d("set time out start ---- ");
						((WebMethod)msg.obj).setTimeOut();
					}
				}					
			default:
				break;
			}
			// Runs after the base handling for every message, so a subclass also sees base codes
			// once their toasts, stops or dispatch are done.
			SlidingNetworkActivity.this.handleMessage(msg);
			super.handleMessage(msg);
		}
	};
    protected abstract void handleMessage(Message msg);
    protected void showExitSuccess(String content)
    {
    	Message exit = new Message();
    	exit.what = MSG_SHOW_POPUP;
    	exit.obj = content;
    	m_Handler.sendMessage(exit);
    }
    /**
     * Matches both forms an SSID may be reported in, plain or wrapped in double quotes. For
     * example, ssid Home matches getSSID() returning "Home" with the quotes.
     */
    protected boolean inside(WifiInfo info,String ssid)
	{
		if(info == null || TextUtils.isEmpty(ssid))
		   return false;
		else if(ssid.equals(info.getSSID()))
		   return true;
		else if(('"'+ssid+'"').equals(info.getSSID()))
		   return true;
		else
		   return false;
	}
    /**
     * Returns the stored IP of the device only when the phone is on the Wi-Fi whose SSID was
     * stored with it. An unknown device or another network gives null, with nothing shown to the
     * user.
     */
    protected String getDeviceIpSilent(String deviceId)
	{
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		DeviceAddress address = ((DoctorKonApplication)getApplication()).getAddress(deviceId);		
		return address == null ? null : inside(wifiInfo,address.SSID) ? address.IP : null;
	}
    /**
     * For an unrecognised code, the method's own error text is shown if it has any.
     */
    protected void showDefaultError(WebMethod method)
    {
    	if(!showDefaultError(method.getErrorCode()))
    	{
    		Message msg = new Message();
    		if(!TextUtils.isEmpty(method.getErrorMsg()))
    		{
    			msg.what = MSG_SHOW_STRING_TOAST;
    		    msg.obj = method.getErrorMsg();
    		}
    	    m_Handler.sendMessage(msg);
    	}
    }
    /**
     * Runs on the main thread through MSG_HTTP_METHOD_RESULT; an id with no registered handler of
     * that kind is ignored.
     */
    protected void handleNetworkResult(int id,int result,WebMethod method)
    {
    	LogUtil.d("=--=----- handle network result -------");
    	if(result == VALUE_SUCCESS)
    	{
    		if(m_SuccessHandlers != null)
    		  if(m_SuccessHandlers.containsKey(id))
    	    	if(m_SuccessHandlers.get(id) != null)
    	    	{
    	    		LogUtil.d("----- --  start handle------");
    	    		m_SuccessHandlers.get(id).handle(method);
    	    	}
    	}
    	else
    	{
    		if(m_ErrorHandlers != null)
      		  if(m_ErrorHandlers.containsKey(id))
      	    	if(m_ErrorHandlers.get(id) != null)
      	    	{
      	    		m_ErrorHandlers.get(id).handle(method);
      	    	}
    	}
    }
    /**
     * Clears the busy flag first, then removes the indicator that matches the type.
     * TYPE_BACKGROUND never set the flag, so it changes nothing.
     */
    protected void stopNetworkMethod(int type)
    {
    	synchronized (m_NetworkLock)
		{
			if(type != TYPE_BACKGROUND)
				m_NetworkAccessing = false;
		}
		// For TYPE_ANIMATION, restoring the views is left to the animation's end listener set up
		// in onCreate.
		if(type == TYPE_ANIMATION)
		{
			if(m_LoadingAnimation != null)
		       m_LoadingAnimation.cancel();
		}
    	else if(type == TYPE_PROGRESS)
		{
			if(m_ProgressDialog != null && m_ProgressDialog.isShowing())
		    {
				m_ProgressDialog.dismiss();
			    m_ProgressDialog = null;
			}
		}	
	}	
    /**
     * Takes no busy flag, shows no indicator and posts no timeout message. The result still goes
     * through m_DefaultClient, so a registered id gets its handlers.
     */
    protected void doBackgroundMethod(WebMethod method)
    {
    	method.setClient(m_DefaultClient);
    	method.start();
    }
    /**
     * Posted rather than called directly, so the dialog is dismissed on the main thread. This is
     * the only path that closes a doNetworkList dialog, because m_ListClient only clears the busy
     * flag.
     */
    protected void stopNetworkList()
    {
    	LogUtil.d("-------------------- stop the list");
    	Message message = new Message();
    	message.what = MSG_NETWORK_STOP;
    	message.arg1 = TYPE_PROGRESS;
    	m_Handler.sendMessage(message);
    }
    /**
     * Starting a request here needs no registration; the request id is only used to pick handlers
     * when the result arrives. A call made while another foreground request runs returns at once,
     * and the method is never started.
     */
    protected void doNetworkList(WebMethod method,String loadingText)
    {
    	synchronized (m_NetworkLock)
		{
			if(m_NetworkAccessing) 
				return;
			else
			    m_NetworkAccessing = true;
		}
    	// A dialog that is still showing gets the new text instead of a second dialog being
    	// opened.
    	if(m_ProgressDialog != null && m_ProgressDialog.isShowing())
		{
			m_ProgressDialog.setMessage(loadingText);
		}
		else
		{
			LogUtil.d("----- ------ show");
			m_ProgressDialog = ProgressDialog.show(this, null, loadingText);
			m_ProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{								
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					LogUtil.d("----- ------ dismiss");
					// The callback comes later than dismiss, when a newer dialog may be stored.
					if(m_ProgressDialog == dialog)
						m_ProgressDialog = null;
				}
			});
		}
		if(method.getTimeOutValue() != WebMethod.NO_TIMEOUT)
		{
			Message msg = new Message();
			msg.what = MSG_TIME_OUT;
			msg.obj = method;
			m_Handler.sendMessageDelayed(msg,method.getTimeOutValue());
		}
		method.setClient(m_ListClient);
		method.start();
    }
    protected void doNetworkMethod(WebMethod method,String loadingText)
    {
    	// An unregistered id is dropped silently, and the request is not started.
    	if(m_MethodTypes == null || !m_MethodTypes.containsKey(method.getRequestId()))
    		return;
    	int type = m_MethodTypes.get(method.getRequestId());
    	if(type != TYPE_BACKGROUND)
    	{
	    	synchronized (m_NetworkLock)
			{
				if(m_NetworkAccessing) 
					return;
				else
				    m_NetworkAccessing = true;
			}
		    if(type == TYPE_ANIMATION)
		    {
		    	if(m_ForeView != null)  m_ForeView.setVisibility(View.INVISIBLE);
				if(m_LoadingView != null)
				{
					onAnimationStart();
					m_LoadingView.setVisibility(View.VISIBLE);
					m_LoadingView.startAnimation(m_LoadingAnimation);
				}
				if(m_Label != null)
				{
					m_Label.setVisibility(View.VISIBLE);
					m_Label.setText(loadingText);
				}
		    }
		    else
		    {
			    // Any dialog still showing is closed and replaced by one with the new text.
			    if(m_ProgressDialog != null && m_ProgressDialog.isShowing())
				{
					m_ProgressDialog.dismiss();
					m_ProgressDialog = null;
				}
		    	m_ProgressDialog = ProgressDialog.show(this, null, loadingText);
				m_ProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{								
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if(m_ProgressDialog == dialog)
							m_ProgressDialog = null;
					}
				});
		    }    	
    	}
    	if(method.getTimeOutValue() != WebMethod.NO_TIMEOUT)
		{
			Message msg = new Message();
			msg.what = MSG_TIME_OUT;
			msg.obj = method;
			m_Handler.sendMessageDelayed(msg,method.getTimeOutValue());
		}
		method.setClient(m_DefaultClient);
		method.start();
    }
    protected IWebClient m_DefaultClient = new IWebClient()
    {
		@Override
		public void onResult(WebMethod method,int id,int result)
		{
			// Only registered ids get the default error toast and the indicator stop; the result
			// message is posted either way.
			if(m_MethodTypes != null)
			{
	    		if(m_MethodTypes.containsKey(id))
	    		{
	    			if(method.showDefaultError())
	    				showDefaultError(method);
	    			// The toast, the stop and the result are posted in that order. The handler
	    			// therefore clears the busy flag and indicator before the success or error
	    			// handler runs, so that handler can start another request.
	    			Message message = new Message();
	    			message.what = MSG_NETWORK_STOP;
	    			message.arg1 = m_MethodTypes.get(id);
	    			m_Handler.sendMessage(message);
	    		}
			}
			Message message = new Message();
			message.what = MSG_HTTP_METHOD_RESULT;
			message.arg1 = id;
			message.obj = method;
			if(result == WebMethod.RESULT_SUCCESS)
				message.arg2 = VALUE_SUCCESS;
			else
				message.arg2 = VALUE_ERROR;
			m_Handler.sendMessage(message);
		}
    };
    /**
     * Used only by doNetworkList. It clears the busy flag at once, leaves the progress dialog for
     * stopNetworkList and shows no default error.
     */
    protected IWebClient m_ListClient = new IWebClient()
    {
		@Override
		public void onResult(WebMethod method,int id,int result)
		{
			LogUtil.d("------  list Client on reuslt");
	    	synchronized (m_NetworkLock)
			{
				m_NetworkAccessing = false;
			}
			Message message = new Message();
			message.what = MSG_HTTP_METHOD_RESULT;
			message.arg1 = id;
			message.obj = method;
			if(result == WebMethod.RESULT_SUCCESS)
				message.arg2 = VALUE_SUCCESS;
			else
				message.arg2 = VALUE_ERROR;
			m_Handler.sendMessage(message);
			
		}   	
    };  
	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog and popup from outliving the activity's window.
		if(m_ProgressDialog != null && m_ProgressDialog.isShowing())
		{
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		if(m_PopupWindow != null && m_PopupWindow.isShowing())
			m_PopupWindow.dismiss();
		super.onDestroy();
	}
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
	 * Passed in by showExitSuccess, so closing that popup in any way finishes the activity.
	 */
	protected PopupWindow.OnDismissListener m_ExitListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			SlidingNetworkActivity.this.finish();
		}
	};
	@SuppressLint("InflateParams")
	protected void popupWindow(String notifymsg,PopupWindow.OnDismissListener listener)
	{
		//创建并显示popWindow
		View contentView = getLayoutInflater().inflate(R.layout.popup_single_button, null);
		((TextView)contentView.findViewById(R.id.notify_msg)).setText(notifymsg);
		contentView.findViewById(R.id.notify_close_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_PopupWindow != null && m_PopupWindow.isShowing())
		       		  m_PopupWindow.dismiss();
			}
		});
		// The popup covers the whole screen over a black background at alpha 120 of 255, which
		// dims the activity behind it.
		m_PopupWindow = new PopupWindow(contentView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		ColorDrawable drawable = new ColorDrawable(Color.rgb(0, 0, 0));
        drawable.setAlpha(120); 
		m_PopupWindow.setBackgroundDrawable(drawable);
		  // Made focusable so the popup, not the activity, receives input while it is shown.
		  m_PopupWindow.setFocusable(true);
        m_PopupWindow.setOnDismissListener(listener); 
        m_PopupWindow.showAtLocation( getWindow().getDecorView(),Gravity.CENTER_HORIZONTAL, 0, 0);
	}	
}
