/*
 * Nulls become empty strings, and a session counts as valid whenever the token is non-empty, with
 * expiry unchecked; an expires_in of "86400" sets expiry to now plus 86400000 ms.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: token, user id, refresh token and the
 * expiry time (milliseconds since the epoch).
 */
public class Oauth2AccessToken
{
	protected String m_Token = "";
	protected String m_Uid = "";
	protected String m_RefreshToken = "";
	protected long m_ExpiresTime = 0;

	/**
	 * Reads "access_token", "uid", "refresh_token" and "expires_in" (seconds from now); null for
	 * a null bundle.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle)
	{
		if (bundle == null)
			return null;
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.m_Token = nonNull(bundle.getString("access_token"));
		token.m_Uid = nonNull(bundle.getString("uid"));
		token.m_RefreshToken = nonNull(bundle.getString("refresh_token"));
		String expiresIn = bundle.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn))
			token.m_ExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		return token;
	}

	public boolean isSessionValid()
	{
		return !TextUtils.isEmpty(m_Token);
	}

	public String getToken()
	{
		return m_Token;
	}

	public void setToken(String token)
	{
		m_Token = nonNull(token);
	}

	public String getUid()
	{
		return m_Uid;
	}

	public void setUid(String uid)
	{
		m_Uid = nonNull(uid);
	}

	public String getRefreshToken()
	{
		return m_RefreshToken;
	}

	public void setRefreshToken(String refreshToken)
	{
		m_RefreshToken = nonNull(refreshToken);
	}

	public long getExpiresTime()
	{
		return m_ExpiresTime;
	}

	public void setExpiresTime(long expiresTime)
	{
		m_ExpiresTime = expiresTime;
	}

	private static String nonNull(String value)
	{
		return value == null ? "" : value;
	}
}
