/*
 * Holds one bitmap reference.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo SDK's ImageObject: keeps the shared bitmap.
 */
public class ImageObject
{
	public Bitmap bitmap = null;

	public void setImageObject(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
}
