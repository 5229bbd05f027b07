package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for the Tencent Weibo SDK's Util: the SDK settings (APP_KEY, numeric, and APP_KEY_SEC;
 * a test may change them through getConfig()) and a small key/value store in the app's shared
 * preferences.
 */
public class Util
{
	private static final String PREFERENCES = "tencent_weibo_sdk";
	private static final Properties CONFIG = new Properties();

	static
	{
		CONFIG.setProperty("APP_KEY", "801000001");
		CONFIG.setProperty("APP_KEY_SEC", "standin-app-secret");
	}

	public static Properties getConfig()
	{
		return CONFIG;
	}

	public static String getSharePersistent(Context context, String key)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
