package com.tencent.weibo.sdk.android.network;

/**
 * Stand-in for the Tencent Weibo SDK's HttpCallback: receives an API call's result (a ModelResult).
 */
public interface HttpCallback
{
	void onResult(Object object);
}
