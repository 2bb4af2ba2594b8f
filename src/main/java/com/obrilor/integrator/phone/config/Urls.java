/*
 * Holds the service endpoints as constants built once when the class is initialized, so the device
 * type, version name and SID in them stay fixed from then on.
 */
package com.obrilor.integrator.phone.config;

import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.SIDConstant;

/**
 * All the url used in the app
 * 
 */
public class Urls {

	private static final String BASE_URL = "http://iv.media-service.example/v1/";

	/**
	 * This ends with a parameter name, so the video id is appended to it, and the search-result
	 * URL takes its key the same way.
	 */
	public static final String DOWNLOAD_SCRIPT = BASE_URL + "media/script?v_id=";
	public static final String RECOMMEND_MEDIA_URL = BASE_URL + "media/index?cli=" + DeviceInfoUtil.getDeviceType() + "&ver="
	+ DeviceInfoUtil.getVersionName() + "&sid=" + SIDConstant.getSID();
	/**
	 * Retrieval and feedback have no query string.
	 */
	public static final String GET_MEDIA_RETRIEVAL_URL = BASE_URL + "media/retrieval";
	public static final String GET_CHANNEL_URL = BASE_URL + "media/navbar?cli=" + DeviceInfoUtil.getDeviceType() + "&ver="
	+ DeviceInfoUtil.getVersionName() + "&sid=" + SIDConstant.getSID();
	public static final String GET_SEARCH_TIP_URL = BASE_URL + "search/tip?cli=" + DeviceInfoUtil.getDeviceType() + "&ver="
	+ DeviceInfoUtil.getVersionName() + "&sid=" + SIDConstant.getSID();
	public static final String GET_MEDIA_SEARCH_RESULT_URL = BASE_URL + "search/media?key=";
	public static final String REPORT_FEEDBACK = BASE_URL + "feedback/report";
	public static final String UPDATE_APPURL = "http://update.media-service.example/update/check_android.php?";

}
