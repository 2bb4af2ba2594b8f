/*
 * Loads two kinds of channel data: the long-video album list, always fetched from the network, and
 * the channel filter data, cached per channel. Both send a GET with flag 0 and retry with flag 1
 * when the status check fails. Both decode the envelope into a typed object that is kept only on
 * the success return code. Exceptions are printed and swallowed, so callers see null for every
 * failure.
 */
package com.obrilor.integrator.phone.http.analysis;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.cache.CacheFileManager;
import com.obrilor.integrator.phone.domain.LongVideoChannelInfo;
import com.obrilor.integrator.phone.domain.MediaRetrieval;
import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.NetworkUtil;

/**
 * 专辑频道列表数据解析
 */
public class LongVideoChannelAnalysis extends DataAnalysisHelper {

	private HttpAgent httpAgent;

	public LongVideoChannelAnalysis(HttpAgent agent) {
		httpAgent = agent;
	}

	/**
	 * 获取长视频专辑列表数据
	 */
	public Object getLongChannelListData(String requestUrl) {
		LongVideoChannelInfo channelInfo = null;
		try {
			// This request is inside the try, so even an exception thrown by the agent yields
			// null.
			String[] response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 0, 0);
			if (comparisonNetworkStatus(response)) {
				// 解析json
				channelInfo = getLongChannelListData(response);
			} else {
				response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 1, 0);
				if (comparisonNetworkStatus(response)) {
					// 解析json
					channelInfo = getLongChannelListData(response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return channelInfo;
	}

	private LongVideoChannelInfo getLongChannelListData(String[] response) {
		String[] encryptionData = analysisEncryptionHead(response);
		if (encryptionData != null && encryptionData.length > 0) {
			LongVideoChannelInfo longVideoChannelInfo = JSON.parseObject(encryptionData[1], LongVideoChannelInfo.class);
			// A failing return code becomes null, so the caller cannot tell a server error from a
			// network failure.
			if (longVideoChannelInfo != null && longVideoChannelInfo.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
				longVideoChannelInfo.setToken(encryptionData[0]);
				return longVideoChannelInfo;
			}
		}
		return null;
	}

	/**
	 * 获取频道筛选数据
	 */
	public Object getChannelRetrievalData(String requestUrl) {
		MediaRetrieval mediaRetrieval = null;
		try {
			// The cache key is "retrieval" plus the channel_id query parameter; for example,
			// channel_id=5 gives "retrieval5". A URL without the parameter gives "retrievalnull"
			// by string concatenation.
			String channelId = Uri.parse(requestUrl).getQueryParameter("channel_id");
			// There is no stale fallback here: a cache miss followed by failed requests returns
			// null.
			mediaRetrieval = (MediaRetrieval) CacheFileManager.readCacheFile("retrieval" + channelId);
			if (mediaRetrieval == null) {
				String[] response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 0, 0);
				if (comparisonNetworkStatus(response)) {
					// 解析json
					mediaRetrieval = getRetrievalData(response, channelId);
				} else {
					response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 1, 0);
					if (comparisonNetworkStatus(response)) {
						// 解析json
						mediaRetrieval = getRetrievalData(response, channelId);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mediaRetrieval;
	}

	private MediaRetrieval getRetrievalData(String[] response, String channelId) {
		String[] encryptionData = analysisEncryptionHead(response);
		if (encryptionData != null && encryptionData.length > 1) {
			MediaRetrieval mediaRetrieval = JSON.parseObject(encryptionData[1], MediaRetrieval.class);
			if (mediaRetrieval != null && mediaRetrieval.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
				mediaRetrieval.setToken(encryptionData[0]);
				// Written under the same per-channel key that is read above, so the next call for
				// this channel skips the network.
				CacheFileManager.writeCacheFile("retrieval" + channelId, mediaRetrieval);
				return mediaRetrieval;
			}
		}
		return null;
	}

}
