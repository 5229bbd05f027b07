package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: the shared content.
 */
public class WXMediaMessage
{
	public WXImageObject mediaObject = null;
}
