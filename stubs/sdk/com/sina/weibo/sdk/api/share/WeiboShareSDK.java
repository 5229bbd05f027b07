/*
 * Every request is answered through the listener on the main looper. failNext is read and cleared
 * when the request is sent, so changing it later only affects the next request, and SENT only
 * grows.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK and the Weibo service: sendRequest keeps the
 * request in SENT (read by tests) and answers on the main looper: onComplete with a bundle holding
 * a fresh token ("access_token", "uid", "expires_in" in seconds), or onWeiboException when a test
 * has set failNext (cleared by that request). Nothing leaves the process.
 */
public class WeiboShareSDK
{
	public static final List<SendMultiMessageToWeiboRequest> SENT = Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());
	public static volatile boolean failNext = false;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey)
	{
		return new IWeiboShareAPI()
		{
			@Override
			public boolean registerApp()
			{
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
					String token, final WeiboAuthListener listener)
			{
				SENT.add(request);
				final boolean fail = failNext;
				failNext = false;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (fail)
						{
							listener.onWeiboException(new WeiboException("share failed"));
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("access_token", "sina-token-" + System.currentTimeMillis());
						bundle.putString("uid", "1000001");
						bundle.putString("expires_in", "86400");
						listener.onComplete(bundle);
					}
				});
				return true;
			}
		};
	}
}
