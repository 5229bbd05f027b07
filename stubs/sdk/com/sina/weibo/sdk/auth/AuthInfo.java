/*
 * Keeps its values; the context is ignored.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo SDK's AuthInfo: the app's key, redirect URL and scope.
 */
public class AuthInfo
{
	protected String m_AppKey = null;
	protected String m_RedirectUrl = null;
	protected String m_Scope = null;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope)
	{
		m_AppKey = appKey;
		m_RedirectUrl = redirectUrl;
		m_Scope = scope;
	}
}
