package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent Weibo SDK's AuthHelper and the Tencent Weibo app's sign-in. auth()
 * answers the registered listener on the main looper: onAuthPassed with a fresh token by default,
 * onAuthFail when a test has set failNext (cleared by that auth). Nothing leaves the process.
 */
public class AuthHelper
{
	public static volatile boolean failNext = false;

	private static OnAuthListener s_Listener = null;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener)
	{
		s_Listener = listener;
	}

	public static void unregister(Context context)
	{
		s_Listener = null;
	}

	/**
	 * The extra argument is ignored, and neither the not-installed nor the version-mismatch
	 * callback is ever made here.
	 */
	public static boolean auth(Context context, String extra)
	{
		final OnAuthListener listener = s_Listener;
		if (listener == null)
			return false;
		final boolean fail = failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (fail)
				{
					listener.onAuthFail(-1, "auth failed");
					return;
				}
				WeiboToken token = new WeiboToken();
				token.accessToken = "tencent-token-" + System.currentTimeMillis();
				token.expiresIn = 604800;
				token.openID = "standin-open-id";
				listener.onAuthPassed("standin", token);
			}
		});
		return true;
	}
}
