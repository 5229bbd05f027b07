package com.tencent.weibo.sdk.android.model;

/**
 * Stand-in for the Tencent Weibo SDK's AccountModel: the signed-in account's access token.
 */
public class AccountModel
{
	protected String m_AccessToken = null;

	public AccountModel(String accessToken)
	{
		m_AccessToken = accessToken;
	}

	public String getAccessToken()
	{
		return m_AccessToken;
	}
}
