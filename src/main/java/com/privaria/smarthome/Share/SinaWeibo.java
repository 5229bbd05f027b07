/*
 * Shares text plus an image through the Weibo SDK in a single request. There is no separate auth
 * step: hasAuth always returns true, and authorization happens inside sendRequest, which receives
 * the stored token and the AuthInfo. The SDK's listener reports the outcome, and a successful
 * completion also stores the token it returns. The listener's onShareResult is called once, on
 * completion, exception or cancel.
 */
package com.privaria.smarthome.Share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaWeibo extends ShareHandler {

	public SinaWeibo(ShareInterface listener, Activity caller) {
		super(listener, caller);
	}
	
	@Override
	public void onDestroy() {
		
	}

	@Override
	public boolean hasAuth() {
		// Always true, so callers go straight to share, where the SDK handles authorization
		// itself.
		return true;
	}

	@Override
	public void auth() {

	}

	@Override
	public void share(String text,Bitmap pic) {
		// The API object is created and registered again on every share call and is not kept in a
		// field.
		IWeiboShareAPI  mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(m_Caller, Constants.APP_KEY);
        mWeiboShareAPI.registerApp();

		// 1. 初始化微博的分享消息
		
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;
		
        ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(pic);
		weiboMessage.imageObject = imageObject;
       

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction string is the current time in milliseconds, so two requests sent in the
        // same millisecond share one id.
        request.multiMessage = weiboMessage;
        
		// 3. 发送请求消息到微博，唤起微博分享界面

		AuthInfo authInfo = new AuthInfo(m_Caller, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		// With no stored token, sendRequest is passed an empty string and the SDK must authorize
		// first.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(m_Caller.getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(m_Caller, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException( WeiboException e ) {
				m_Listener.onShareResult(ShareInterface.RESULT_FAILED);
			}

			@Override
			public void onComplete( Bundle bundle ) {
				// The token parsed from the completion bundle replaces the stored one, so the next
				// share reuses it.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(m_Caller.getApplicationContext(), newToken);
				m_Listener.onShareResult(ShareInterface.RESULT_OK);
			}

			@Override
			public void onCancel() {
				m_Listener.onShareResult(ShareInterface.RESULT_FAILED);
			}
		});
		
	}
}
