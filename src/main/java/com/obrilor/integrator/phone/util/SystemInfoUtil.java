package com.obrilor.integrator.phone.util;

import android.content.Context;

public class SystemInfoUtil {

	/**
	 * 应用的数据根目录，如/data/data/<包名>
	 */
	public static String getAppRootPath(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	/**
	 * 应用的files目录
	 */
	public static String getAppFilesPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
