package com.tencent.weibo.sdk.android.model;

/**
 * Stand-in for the Tencent Weibo SDK's ModelResult: the outcome of an API call.
 */
public class ModelResult
{
	protected boolean m_Success = false;

	public ModelResult(boolean success)
	{
		m_Success = success;
	}

	public boolean isSuccess()
	{
		return m_Success;
	}
}
