package com.obrilor.integrator.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写应用的SharedPreferences
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "videointegrator";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static boolean putLong(Context context, String key, long value) {
		return getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * @return 没有保存过时返回-1
	 */
	public static long getLong(Context context, String key) {
		return getPreferences(context).getLong(key, -1);
	}
}
