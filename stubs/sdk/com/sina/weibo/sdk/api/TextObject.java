/*
 * Plain text holder.
 */
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's TextObject: the shared text.
 */
public class TextObject
{
	public String text = null;
}
