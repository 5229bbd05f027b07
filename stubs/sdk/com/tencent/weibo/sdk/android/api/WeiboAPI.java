package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tencent Weibo SDK's WeiboAPI and the Tencent Weibo service: addPic keeps the
 * post in SENT (read by tests) and answers the callback on the main looper with a successful
 * ModelResult, or a failed one when a test has set failNext (cleared by that post). Nothing
 * leaves the process.
 */
public class WeiboAPI
{
	/**
	 * One post: the account's token, the text and the picture.
	 */
	public static class Post
	{
		public final String accessToken;
		public final String text;
		public final Bitmap pic;

		Post(String accessToken, String text, Bitmap pic)
		{
			this.accessToken = accessToken;
			this.text = text;
			this.pic = pic;
		}
	}

	public static final List<Post> SENT = Collections.synchronizedList(new ArrayList<Post>());
	public static volatile boolean failNext = false;

	protected AccountModel m_Account = null;

	public WeiboAPI(AccountModel account)
	{
		m_Account = account;
	}

	/**
	 * Only the account token, content and picture are used; the context, format, location, flags,
	 * targetClass and resultType are ignored, and the callback always runs later on the main
	 * looper.
	 */
	public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
			int syncFlag, int compatibleFlag, final HttpCallback callback, Class<?> targetClass, int resultType)
	{
		SENT.add(new Post(m_Account.getAccessToken(), content, pic));
		final boolean fail = failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(new ModelResult(!fail));
			}
		});
	}
}
