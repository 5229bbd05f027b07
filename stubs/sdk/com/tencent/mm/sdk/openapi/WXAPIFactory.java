package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app: sendReq accepts every request
 * and keeps it in SENT (read by tests); nothing leaves the process.
 */
public class WXAPIFactory
{
	public static final List<SendMessageToWX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, final String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean sendReq(SendMessageToWX.Req req)
			{
				SENT.add(req);
				// This always returns true, even with no WeChat app present, and ignores context
				// and appId; the SDK's sendReq returns false when the app is absent.
				return true;
			}
		};
	}
}
