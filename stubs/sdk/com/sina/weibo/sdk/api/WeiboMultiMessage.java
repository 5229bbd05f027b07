/*
 * Two public fields.
 */
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage: text and image of one share.
 */
public class WeiboMultiMessage
{
	public TextObject textObject = null;
	public ImageObject imageObject = null;
}
