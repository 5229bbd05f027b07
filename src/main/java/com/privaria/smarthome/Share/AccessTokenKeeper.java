/*
 * Saves and restores the token string of a Weibo Oauth2AccessToken in a private SharedPreferences
 * file. writeAccessToken and readAccessToken share that file and one key. Only the string is kept,
 * so a token that is read back carries nothing else.
 */
package com.privaria.smarthome.Share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo access token in the SharedPreferences file "sina_weibo".
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_weibo";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * Saves the token. A null token (or one without a token string) stores nothing.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Nothing is written in these cases, so an earlier saved token stays.
		if (context == null || token == null || TextUtils.isEmpty(token.getToken())) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so a read made right afterwards sees the new token.
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	/**
	 * Returns the saved token, or null when none was saved.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String value = pref.getString(KEY_ACCESS_TOKEN, null);
		// An empty stored string also counts as no token.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		// Only the token string is restored; every other field of the new token keeps its default.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(value);
		return token;
	}
}
