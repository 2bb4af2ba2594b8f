package com.obrilor.integrator.phone.util;

import android.util.Log;

import com.obrilor.shuangbx.gg.BuildConfig;

/**
 * 日志工具，只在调试版本输出
 */
public class LogUtil {

	private static final boolean DEBUG = BuildConfig.DEBUG;

	public static void v(String tag, String msg) {
		if (DEBUG) Log.v(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (DEBUG) Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG) Log.e(tag, String.valueOf(msg), tr);
	}
}
