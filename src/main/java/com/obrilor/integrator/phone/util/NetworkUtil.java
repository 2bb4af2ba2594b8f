/*
 * Reports the device's active network through ConnectivityManager and holds shared constants for
 * network types, carrier and APN names, URI schemes, server status codes and request tags. Every
 * connectivity query goes through getNetworkInfo, which gives null when no network is active or
 * the lookup throws, and each public method turns that null into its own fallback: false, -1, "",
 * NET_WORK_UNAVAILABLE or "3G". No method throws to its caller.
 */
package com.obrilor.integrator.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.obrilor.integrator.phone.BaseApplication;

public class NetworkUtil {
	private static final String TAG = "NetworkUtils";

	public static boolean isRequestLocate = false;

	// 无网络
	public static final int TYPE_NET_WORK_DISABLED = 0;

	// wifi网络
	public static final int TYPE_WIFI = 1;

	// mobile网络
	public static final int TYPE_MOBILE = 2;

	// 中国电信wap
	public static final int TYPE_CT_WAP = 5;

	// 中国移动或中国联通wap
	public static final int TYPE_CM_CU_WAP = 4;

	// 中国联通
	public static final int TYPE_MNO_CU = 2;

	// 中国移动
	public static final int TYPE_MNO_CM = 1;

	// 中国电信
	public static final int TYPE_MNO_CT = 3;
	
	//获取其他网络类型
	public static final int TYPE_OTHER_NET = 6;
	
	// 异常
	public static final int TYPE_ERROR = -1;

	/**
	 * TYPE_HOTEL and TYPE_PLACE reuse the values 1 and 2 of the network and carrier codes above
	 * (TYPE_MOBILE and TYPE_MNO_CU are both 2), so a number only means something together with the
	 * constant group it came from.
	 */
	public static final int TYPE_HOTEL = 1;

	public static final int TYPE_PLACE = 2;

	public static final int TYPE_RESERVATION_7DAY = 1;

	public static final String WAP_3G = "3gwap";

	public static final String CTWAP = "ctwap";

	public static final String CMWAP = "cmwap";

	public static final String UNIWAP = "uniwap";

	public static final String CTNET = "ctnet";

	public static final String NET_WORK_UNAVAILABLE = "netInvailable"; // 网络错误
	
	/**
	 * Matched by substring in isCorrectUri, not as exact schemes.
	 */
	public static final String TYPE_HTTP = "http";
	public static final String TYPE_WWW = "www";
	public static final String TYPE_RTSP = "rtsp";
	public static final String TYPE_MMS = "mms";

	// /////////////////////////////////////////////////////////////////////////////////////////
	public static final String SERVER_NOT_RESPONDING = "10000";
	/**
	 * Status codes are kept as strings, so compare them with equals against text codes such as
	 * "200", not against the int REQUEST_DATA_SUCCEED.
	 */
	public static final String CODE_STOP_SERVER = "5000";
	public static final String CODE_ERROR_RIGHT = "0";
	public static final String CODE_CONNECTION_EXCEPTION = "502";
	public static final String CODE_PAGE_NOT_FOUND = "404";
	public static final String SERVER_ERROR = "500";
	public static final String CODE_HTTP_SUCCEED = "200";
	public static final String CODE_SESSION_EXPIRED = "2000";
	public static final String CODE_HTTP_FAIL = "-1";
	public static final String CODE_HTTP_RESTART_CLIENT = "4000";
	public static final String CODE_HTTPS_RECONNECT = "002";
	// /////////////////////////////////////////////////////////////////////////////////////////

	public static final String ENCRYPTION = "1";

	/**
	 * Returns the active network's info, or null when none is active, no ConnectivityManager is
	 * available or the lookup throws, for example on a null context.
	 */
	private static NetworkInfo getNetworkInfo(Context c) {
		NetworkInfo networkinfo = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				networkinfo = connectivityManager.getActiveNetworkInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkinfo;
	}

	/**
	 * 方法名 :isNetwork 说明 :判断是否 是播放网络
	 * @param context
	 * @param uri
	 * @return return : boolean
	 */
	public static boolean isCorrectUri(Context context, Uri uri) {
		// Scheme matching uses contains, so "https" passes through "http" and "rtspu" through
		// "rtsp", while "file" or a URI without a scheme gives false; any exception also gives
		// false.
		boolean isUri = false;
		try {
			if (uri != null && !StringUtil.isEmpty(uri.toString())) {
				String scheme = uri.getScheme();
				LogUtil.i(TAG, "---isNetwork(String uri)--getScheme()==" + scheme);
				if (scheme != null
						&& (scheme.contains(TYPE_HTTP)
								|| scheme.contains(TYPE_WWW)
								|| scheme.contains(TYPE_RTSP) 
								|| scheme.contains(TYPE_MMS))) {
					isUri = true;
				} else {
					isUri = false;
				}
			}
		} catch (Exception e) {
		}
		return isUri;
	}

	/**
	 * 
	 * 方法名 : isNetworkAvailable 说明 : 判断当前网络是否可用
	 * 
	 * @param context
	 * @return return : boolean
	 */
	public static boolean isNetworkAvailable(Context c) {
		boolean isNetwork = false;
		if (c != null) {
			NetworkInfo networkinfo = getNetworkInfo(c);
			// Both checks must hold: the info reports connected and its state is exactly
			// CONNECTED; a null context or no active network gives false.
			if (networkinfo != null && networkinfo.isConnected()
					&& networkinfo.getState() == NetworkInfo.State.CONNECTED) {
				isNetwork = true;
			}
		}
		return isNetwork;
	}

	/**
	 * 方法名 : getNetMode() return : String WIFI/3G/2G
	 */
	public static String getNetMode(Context context) {
		// Wi-Fi gives the type name, mobile gives the APN from the extra info, no usable network
		// gives NET_WORK_UNAVAILABLE; other types and caught exceptions leave "", which becomes
		// "3G" below.
		String netMode = "";
		try {
			NetworkInfo networkinfo = getNetworkInfo(context);
			if (networkinfo != null && networkinfo.isAvailable()) {
				int netType = networkinfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					netMode = networkinfo.getTypeName();
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					netMode = networkinfo.getExtraInfo();
				}
			} else {
				netMode = NetworkUtil.NET_WORK_UNAVAILABLE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both the named APN and an empty result report "3G"; a null extra info is not empty here
		// and is returned as null.
		if ("epc.tmobile.com".equals(netMode) || "".equals(netMode)) {
			netMode = "3G";
		}
		return netMode;
	}

	// 网络状态
	public static int CURRENT_STATE = 2;

	// wifi状态
	public static final int WIFI_STATE = 2;

	// 移动连接
	public static final int MOBILE_STATE = 1;

	// wifi状态
	public static boolean isWIFISTATE = false;

	// 2G或3G状态
	public static boolean is2Gor3G = false;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// -1为空 1为WIFI 2为移动
	public static int reportNetType() {
		// Gives TYPE_WIFI (1) or TYPE_MOBILE (2) from the application's active network; no
		// network, any other type such as Ethernet, and exceptions give TYPE_ERROR (-1).
		int reportType = TYPE_ERROR;
		try {
			NetworkInfo networkinfo = getNetworkInfo(BaseApplication.getInstance());
			int netType = 0;
			if (networkinfo != null && networkinfo.isAvailable()) {
				netType = networkinfo.getType();
			} else {
				return reportType;
			}
			if (netType == ConnectivityManager.TYPE_WIFI) {
				reportType = TYPE_WIFI;
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				reportType = TYPE_MOBILE;
			}
		} catch (Exception e) {
		}
		return reportType;
	}

	// 得到网络类型名称
	public static String NetTypeName(Context context) {
		// The type name of the available network, or "" when none is available or the lookup
		// fails.
		String typeName = "";
		try {
			NetworkInfo networkinfo = getNetworkInfo(context);
			if (networkinfo != null && networkinfo.isAvailable()) {
				typeName = networkinfo.getTypeName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return typeName;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////

	public static final int GET_RECOMMEND_TAG = 1;
	/**
	 * Tags run 1 to 19 without repeats, so any two differ; REQUEST_DATA_SUCCEED is 200, outside
	 * that range, so it cannot collide with a tag.
	 */
	public static final int GET_CHANNEL_TAG = 2;
	public static final int GET_CHANNEL_LIST_DATA = 3;
	public static final int GET_MEDIA_MSG_TAG = 4;
	public static final int GET_CHANNEL_RETRIEVAL_DATA = 5;
	public static final int GET_EPISODE_TAG = 6;
	public static final int GET_RELATION_TAG = 7;
	public static final int GET_RECOMMEND_REFRESH_TAG = 8;
	public static final int FEEDBACK_INFORMATION_TAG = 9;
	public static final int GET_SEARCH_TIP_TAG = 10;
	public static final int GET_MEDIA_SEARCH_RESULT_TAG = 11;
	public static final int REPORT_SEARCH_TAG = 12;
	public static final int REPORT_PLAY_TAG = 13;
	public static final int REPORT_BOOTSTRAP_TAG = 14;
	public static final int UPGRADE_TAG = 15;
	public static final int VIDEO_SCRIPT_TAG = 16;
	public static final int REPORT_LUA_SCRIPT_TAG = 17;
	public static final int REPORT_PROCESS_TAG = 18;
	public static final int REPORT_DOWNLOAD_TAG = 19;
	public static final int REQUEST_DATA_SUCCEED = 200;

}
