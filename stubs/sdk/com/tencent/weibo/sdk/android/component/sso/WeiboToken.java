package com.tencent.weibo.sdk.android.component.sso;

/**
 * Stand-in for the Tencent Weibo SDK's WeiboToken: what a passed sign-in hands back.
 */
public class WeiboToken
{
	public String accessToken = null;
	/** Seconds. */
	public long expiresIn = 0;
	public String openID = null;
}
