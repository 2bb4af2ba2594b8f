package com.obrilor.integrator.phone.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.http.NetWorkTask;

import java.util.List;

/**
 * 设备、版本信息及公共请求参数
 */
public class DeviceInfoUtil {

	private static final String TAG = "DeviceInfoUtil";

	/**
	 * 客户端类型：平板为apad，其余为aphone
	 */
	public static String getDeviceType() {
		int size = BaseApplication.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "apad" : "aphone";
	}

	public static String getVersionName() {
		Context context = BaseApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getOSVersionSDKINT() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * @return WLAN的MAC地址，取不到时返回空串
	 */
	public static String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) BaseApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (SecurityException e) {
			LogUtil.e(TAG, "getMacAddress " + e.getMessage());
		}
		return "";
	}

	/**
	 * @return IMEI，没有权限时返回null
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			LogUtil.e(TAG, "getDeviceId " + e.getMessage());
			return null;
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @return 1 已安装该应用，0 未安装
	 */
	public static int checkAPP(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void vibrationEffect(Context context, long[] pattern, int repeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}

	/**
	 * 接口公共参数，以&开头，拼在已带参数的地址之后
	 */
	public static String requestInterfaceBaseParam() {
		return "&cli=" + getDeviceType() + "&ver=" + getVersionName() + "&sid=" + SIDConstant.getSID();
	}

	/**
	 * 按系统版本启动网络请求任务，结果通过listener(IBindData)的bindData(tag, result)返回
	 */
	public static void userVersionSdkNetWorkTask(Object listener, int tag, String url) {
		if (getOSVersionSDKINT() > 11) {
			new NetWorkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener, tag, url);
		} else {
			new NetWorkTask().execute(listener, tag, url);
		}
	}

	/**
	 * 在Activity的onResume/onStop中调用：记录应用切到后台，从后台回到前台时上报一次启动
	 */
	public static void setStateAndUpload(Activity activity) {
		BaseApplication app = BaseApplication.getApplicationInstance();
		if (app == null) {
			return;
		}
		if (isAppOnForeground(activity)) {
			if (app.isFirstStart()) {
				// 冷启动由MainActivity上报
				app.setFirstStart(false);
			} else if (!app.isUsedFgFlag()) {
				app.setUsedFgFlag(true);
				ReportUtil.reportStart(ReportUtil.HOME_START, 0, 1);
			}
			app.setUsedBgFlag(true);
		} else if (app.isUsedBgFlag()) {
			app.setUsedBgFlag(false);
			app.setUsedFgFlag(false);
		}
	}

	private static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
