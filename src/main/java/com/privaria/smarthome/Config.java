/*
 * Holds the Intent extra key names that activities pass to each other, the language codes, and
 * static getter and setter pairs that keep login, device and display settings in one private
 * SharedPreferences file named by DOCTOR_KON_PREFERENCE. Each setter opens that file, writes one
 * key and calls commit, which writes synchronously before it returns, so a getter called right
 * afterwards from any Context of the app sees the new value. Each getter returns a fixed default
 * when its key was never written: null for strings, 0 for the id, LANGUAGE_ENGLISH for the
 * language, true for first use, and false for the hide and remember flags. The class itself keeps
 * no state between calls.
 */
package com.privaria.smarthome;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

	/**
	 * Keys for Intent extras; ContentInputActivity both reads and writes EXTRA_CONTENT, and
	 * ConfirmActivity reads it as its title.
	 */
	public static final String EXTRA_PHONE = "mobile_number";
	public static final String EXTRA_DMF_ID = "dmf_id";
	public static final String EXTRA_DEVICEID = "device_id";
	public static final String EXTRA_IS_SETUP_DEVICE = "is_setup_device";
	public static final String EXTRA_IS_MASTER = "is_master";
	public static final String EXTRA_USER_GRANT = "user_grants";
	/**
	 * Holds the same key string as EXTRA_REMOTE_ONLINE, so an extra put under either constant is
	 * read back under both.
	 */
	public static final String EXTRA_REMOTE = "remote_online";
	public static final String EXTRA_HAS_BIND = "has_bind";
	public static final String EXTRA_ALIAS = "alias";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_MODE = "select_mode";
	public static final String EXTRA_MODELS = "models_content";
	public static final String EXTRA_REMOTE_MODE = "remote_mode";
	public static final String EXTRA_LATITUDE = "latitude";
	/**
	 * Senders and receivers must both use this constant rather than a typed literal, or the key
	 * strings will not match.
	 */
	public static final String EXTRA_LONGITUDE = "longtitude";
	public static final String EXTRA_ADDRESS = "address";
	public static final String EXTRA_SHARE_TYPE = "share_type";
	public static final String EXTRA_SHARE_BITMAP = "share_bitmap";
	public static final String EXTRA_REMOTE_ONLINE = "remote_online";
	public static final String EXTRA_BRAND = "brand";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_VERSION = "version";
	public static final String EXTRA_DISTANCE = "distance";
	public static final String EXTRA_TIME = "time";
	public static final String EXTRA_PASSWORD = "password";

	/**
	 * Values stored under KEY_LANGUAGE by setLanguage; getLanguage falls back to LANGUAGE_ENGLISH
	 * (1) when nothing is stored.
	 */
	public static final int LANGUAGE_ENGLISH = 1;
	public static final int LANGUAGE_TRADITIONAL_CHINESE = 2;
	public static final int LANGUAGE_SIMPLE_CHINESE = 3;

	/**
	 * Name of the preferences file that every accessor below opens with MODE_PRIVATE, so other
	 * apps cannot read it.
	 */
	protected static final String DOCTOR_KON_PREFERENCE = "cache_doctor_kon";
	/**
	 * Keys inside that file; KEY_PASSWORD and EXTRA_PASSWORD share a string, but one names a
	 * preference and the other an Intent extra, so they never collide.
	 */
	protected static final String KEY_USER_NAME = "user_name";
	protected static final String KEY_DEVICE = "device";
	protected static final String KEY_PASSWORD = "password";
	protected static final String KEY_LANGUAGE = "language";
	protected static final String KEY_FIRSTUSE = "first_use";
	protected static final String KEY_IP = "ip";
	protected static final String KEY_ID = "id";
	protected static final String KEY_DEVICE_PWD = "device_pwd";
	protected static final String KEY_HIDE = "hide";
	protected static final String KEY_REMEMBER = "save_username";

	/**
	 * commit blocks until the value is written and returns a boolean, which is ignored here, so a
	 * failed write goes unnoticed.
	 */
	public static void setId(Context context, int id) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putInt(KEY_ID, id);
		edt.commit();
	}

	public static int getId(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		// 0 comes back both when no id was ever stored and when 0 itself was stored, and callers
		// cannot tell these cases apart.
		return sp.getInt(KEY_ID, 0);
	}

	public static void setIp(Context context, String ip) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putString(KEY_IP, ip);
		edt.commit();
	}

	public static String getIp(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		// null means no ip has been saved yet, so callers must handle that case.
		return sp.getString(KEY_IP, null);
	}

	public static void setDevicePwd(Context context, String pwd) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putString(KEY_DEVICE_PWD, pwd);
		edt.commit();
	}

	public static String getDevicePwd(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_DEVICE_PWD, null);
	}

	public static void setDevice(Context context, String device) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putString(KEY_DEVICE, device);
		edt.commit();
	}

	public static String getDevice(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_DEVICE, null);
	}

	public static void setLanguage(Context context, int language) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putInt(KEY_LANGUAGE, language);
		edt.commit();
	}

	public static int getLanguage(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		// A fresh install reads 1, which is LANGUAGE_ENGLISH, until setLanguage is called.
		return sp.getInt(KEY_LANGUAGE, LANGUAGE_ENGLISH);
	}

	/**
	 * getFirstUse reads this flag back, with a default of true.
	 */
	public static void setFirstUse(Context context, boolean first) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putBoolean(KEY_FIRSTUSE, first);
		edt.commit();
	}

	public static boolean getHideUpdate(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		// Reads false until setHideUpdate(true) has been committed.
		return sp.getBoolean(KEY_HIDE, false);
	}

	public static void setHideUpdate(Context context, boolean save) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putBoolean(KEY_HIDE, save);
		edt.commit();
	}

	public static boolean getFirstUse(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		// Defaults to true, so a first run is reported until setFirstUse(false) has been stored.
		return sp.getBoolean(KEY_FIRSTUSE, true);
	}

	/**
	 * Stored under KEY_REMEMBER; getSaveUserName returns false until this is set.
	 */
	public static void setSaveUserName(Context context, boolean save) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putBoolean(KEY_REMEMBER, save);
		edt.commit();
	}

	public static boolean getSaveUserName(Context context) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_REMEMBER, false);
	}

	/**
	 * putString stores the given string as it is, and getPassword returns it unchanged, or null if
	 * it was never set.
	 */
	public static void setPassword(Context context, String pwd) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putString(KEY_PASSWORD, pwd);
		edt.commit();
	}

	public static void setUserName(Context context, String username) {

		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putString(KEY_USER_NAME, username);
		edt.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_USER_NAME, null);
	}

	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DOCTOR_KON_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_PASSWORD, null);
	}

}
