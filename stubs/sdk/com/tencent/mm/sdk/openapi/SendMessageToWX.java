package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX: the share request.
 */
public class SendMessageToWX
{
	public static class Req
	{
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message = null;
		public int scene = WXSceneSession;
	}
}
