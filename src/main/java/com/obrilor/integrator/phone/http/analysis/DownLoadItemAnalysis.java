/*
 * Requests the episode source list for a download, times the request, and reports the outcome to
 * download statistics. The public method sends a GET with flag 0, and a GET with flag 1 if the
 * status check rejects the first response. It parses the body through the shared envelope decoding
 * and classifies the result into a report status. The report, carrying the first site code and the
 * elapsed time, is sent even after a caught exception. The parsed item is returned even when its
 * return code is not success.
 */
package com.obrilor.integrator.phone.http.analysis;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.domain.DownLoadEpisodeItem;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.ReportUtil;

/**
 * 下载选集数据解析
 */
public class DownLoadItemAnalysis extends DataAnalysisHelper {

	private HttpAgent httpAgent = new HttpAgent();
	
	/* 请求开始和结束的时间 */
	private long mStartTime;
	/**
	 * These are instance fields, so they hold the timings of the most recent call on this object.
	 */
	private long mEndTime;

	public DownLoadItemAnalysis() {
	}

	public DownLoadEpisodeItem getDownLoadSourceData(DownloadInfo downloadInfo, String downloadUrl) {
		DownLoadEpisodeItem downLoadEpisodeItem = null;
		int req_status = ReportUtil.SCRIPT_STATUS_OTHER;
		try {
			String requestUrl = downloadUrl;

			// 第一次请求
			mStartTime = System.currentTimeMillis();
			String[] response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 0, 0);
			// The end time is reset after the retry below, so the reported duration spans both
			// attempts when a retry happens.
			mEndTime = System.currentTimeMillis();
			boolean bCompareRet = comparisonNetworkStatus(response);
			if (bCompareRet) {
				// 解析json
				downLoadEpisodeItem = getDownLoadSourceData(response);
			} else {
				response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 1, 0);
				mEndTime = System.currentTimeMillis();
				bCompareRet = comparisonNetworkStatus(response);
				if (bCompareRet) {
					// 解析json
					downLoadEpisodeItem = getDownLoadSourceData(response);
				}
			}

			// 获得请求状态码
			if (!bCompareRet) {
				// Only a rejected final response is classified by its code; for example, 504
				// becomes the timeout status.
				req_status = getRequestStatus(response[0]);
			} else if (downLoadEpisodeItem != null) {
				// An item with a failing return code is still returned but reported as a server
				// error. A null item after an accepted status stays "other".
				if (downLoadEpisodeItem.getRetCode() != NetworkUtil.REQUEST_DATA_SUCCEED) {
					req_status = ReportUtil.SCRIPT_STATUS_SERVER_ERR;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception resets the status to "other", even if a code was already classified.
			req_status = ReportUtil.SCRIPT_STATUS_OTHER;
		}

		// 获得请求返回的站点名称
		String siteCode = "";
		// Only the first play_info entry supplies the site code; a missing or empty list reports
		// an empty string.
		if (downLoadEpisodeItem != null && downLoadEpisodeItem.getPlay_info() != null
				&& downLoadEpisodeItem.getPlay_info().size() > 0) {
			siteCode = downLoadEpisodeItem.getPlay_info().get(0).getSite_code();
		}
		// 计算请求所花费的时间
		int duration = (int) ((mEndTime - mStartTime));
		// 上报下载统计
		ReportUtil.reportDownload(downloadInfo.getChannelId(), downloadInfo.getPlayid(), downloadInfo.getMid(), downloadInfo.getSerialName(), downloadInfo.getSiteName(), req_status, siteCode, duration);

		return downLoadEpisodeItem;
	}

	/**
	 * Attaches the token only on success but returns the parsed item whatever its return code, so
	 * the caller can report the failure.
	 */
	private DownLoadEpisodeItem getDownLoadSourceData(String[] response) {
		DownLoadEpisodeItem downLoadEpisodeItem = null;
		String[] encryptionData = analysisEncryptionHead(response);
		if (encryptionData != null && encryptionData.length > 0) {
			downLoadEpisodeItem = JSON.parseObject(encryptionData[1], DownLoadEpisodeItem.class);
			if (downLoadEpisodeItem != null && downLoadEpisodeItem.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
				downLoadEpisodeItem.setToken(encryptionData[0]);
			}
		}
		return downLoadEpisodeItem;
	}

	private String extractSiteName(String s) {
		String siteName = s;
		try {
			int fromIndex = s.indexOf("http://");
			if (fromIndex != -1) {
				String str = s.substring(fromIndex + "http://".length());
				siteName = str;
				int toIndex = str.indexOf("/");
				if (toIndex != -1) {
					str = str.substring(0, toIndex);
					str = str.replace("www.", "");
					str = str.replace("tv.", "");
					str = str.replace("v.", "");
					str = str.replace(".com", "");
					return str;
				}
			}

			if (TextUtils.isEmpty(siteName)) {
				siteName = s;
			}
		} catch (Exception e) {
			// A null input throws at indexOf and ends here, so null is returned.
			siteName = s;
			e.printStackTrace();
		}

		return siteName;
	}

}
