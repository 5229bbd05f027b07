package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle (see WXAPIFactory).
 */
public interface IWXAPI
{
	/**
	 * Only sendReq exists here, and only for SendMessageToWX.Req, whereas the WeChat SDK's IWXAPI
	 * takes any BaseReq and has more methods.
	 */
	boolean sendReq(SendMessageToWX.Req req);
}
