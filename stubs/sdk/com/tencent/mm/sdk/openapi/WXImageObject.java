package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's WXImageObject: keeps the shared bitmap.
 */
public class WXImageObject
{
	public Bitmap bitmap = null;

	public WXImageObject(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
