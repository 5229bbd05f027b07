/*
 * Runs Tencent Weibo authorization and posting, keeping the token in the SDK's persistent store
 * under "ACCESS_TOKEN"; hasAuth and share both read that key. auth registers a listener with
 * AuthHelper and then starts the flow. Every listener path unregisters the Activity, and only the
 * pass and fail paths report through onAuthResult. share posts through WeiboAPI, and m_CallBack
 * turns the HTTP result into onShareResult. onDestroy empties the stored token, so the next
 * hasAuth after it returns false.
 */
package com.privaria.smarthome.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.MessageQueue;

import com.privaria.smarthome.Tools.LogUtil;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class TencentWeibo extends ShareHandler {

	public TencentWeibo(ShareInterface listener, Activity caller) {
		super(listener, caller);
	}
	
	@Override
	public void onDestroy() {
		// An auth still waiting for its answer no longer reaches this screen.
		AuthHelper.unregister(m_Caller);
		// Storing an empty string counts as "no token" in the checks made by hasAuth and share.
		Util.saveSharePersistent(m_Caller.getApplicationContext(), "ACCESS_TOKEN", "");
	}

	@Override
	public boolean hasAuth() {
		boolean ret = false;
		// An empty or missing token both report failure through onShareResult, not onAuthResult,
		// and then return false.
		String accessToken = Util.getSharePersistent(m_Caller.getApplicationContext(), "ACCESS_TOKEN");
		if (null != accessToken && !"".equals(accessToken)) {
			ret = true;
		} else {
			m_Listener.onShareResult(ShareInterface.RESULT_FAILED);
		}
		
		return ret;
	}

	@Override
	public void auth() {
		// Long.valueOf throws NumberFormatException if the configured APP_KEY is missing or not
		// numeric.
		long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		String appSecret = Util.getConfig().getProperty("APP_KEY_SEC");
		
		final Context context = m_Caller.getApplicationContext();
		
		
	    AuthHelper.register(m_Caller,          appid, appSecret, new OnAuthListener() {
	     
	        //如果手机没有安装腾讯微博，会跳到处理回调
	        @Override
	        public void onWeiBoNotInstalled() {
	            // Without a usable client, the SSO listener is dropped and the separate Authorize
	            // screen is opened; neither this path nor the version mismatch path calls
	            // onAuthResult.
	            AuthHelper.unregister(m_Caller);
	            
	            Intent i = new Intent(m_Caller,Authorize.class);
	            m_Caller.startActivity(i);
	        }
	     
	        //如果手机安装的微博版本不支持就会回调这儿
	        @Override
	        public void onWeiboVersionMisMatch() {
	            AuthHelper.unregister(m_Caller);
	            
	            Intent i = new Intent(m_Caller,Authorize.class);
	            m_Caller.startActivity(i);
	        }
	     
	        //授权失败的回调
	        @Override
	        public void onAuthFail(int result, String err) {
	        	LogUtil.d("======  on call====");
	            AuthHelper.unregister(m_Caller);
	            
	        	// The failure code and message are not passed on; the listener only learns
	        	// RESULT_FAILED.
	        	m_Listener.onAuthResult(ShareInterface.RESULT_FAILED);
	        }
	     
	        //授权成功的回调
	        @Override
	        public void onAuthPassed(String name, WeiboToken token) {
	        	LogUtil.d("======  on call===="); 
	            Util.saveSharePersistent(context, "ACCESS_TOKEN",
	                    token.accessToken);
	            Util.saveSharePersistent(context, "EXPIRES_IN",
	                    String.valueOf(token.expiresIn));
	            Util.saveSharePersistent(context, "OPEN_ID", token.openID);
	            Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
	            Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig()
	                    .getProperty("APP_KEY"));
	            // Stored in whole seconds: 1700000000123 ms becomes "1700000000".
	            Util.saveSharePersistent(context, "AUTHORIZETIME",
	                    String.valueOf(System.currentTimeMillis() / 1000l));
	            
	        	// Unregistering happens only after all fields are saved, and it comes before the
	        	// listener is told.
	        	AuthHelper.unregister(m_Caller);   
	        	
	        	m_Listener.onAuthResult(ShareInterface.RESULT_OK);
	        }
	    });
	                        
	    AuthHelper.auth(m_Caller, "");//次方式会跳到授权页面，需要用户自己输入帐号密码
	    
	}

	@Override
	public void share(String text,Bitmap pic) {
		// Same token test as hasAuth, but repeated here so that share alone reports failure when
		// nothing is stored.
		String accessToken = Util.getSharePersistent(
				m_Caller.getApplicationContext(), "ACCESS_TOKEN");
		if (null != accessToken && !"".equals(accessToken)) {
			AccountModel account = new AccountModel(accessToken);
			WeiboAPI weiboAPI = new WeiboAPI(account);
			// The text and bitmap are posted with 0.0 for both coordinates and a "json" response
			// format; the outcome arrives later through m_CallBack, not from this call.
			weiboAPI.addPic(m_Caller, text, "json", 0.0, 0.0, pic, 0, 0, m_CallBack, null,
					4);

			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

				@Override
				public boolean queueIdle() {
					return false;
				}
			});
		} else {

			m_Listener.onShareResult(ShareInterface.RESULT_FAILED);

		}
	}
	
	/**
	 * A null result, or one whose isSuccess is false, is reported as RESULT_FAILED.
	 */
	private HttpCallback m_CallBack = new HttpCallback() {
		
		@Override
		public void onResult(Object object) {
			ModelResult result = (ModelResult) object;
			if (null != result && result.isSuccess()) {

				m_Listener.onShareResult(ShareInterface.RESULT_OK);
				
			} else {
				m_Listener.onShareResult(ShareInterface.RESULT_FAILED);
			}
		}
	};

	
}
