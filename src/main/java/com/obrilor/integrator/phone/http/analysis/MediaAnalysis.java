/*
 * Fetches three kinds of media-page data: the page itself, its episode list and related videos.
 * Each public method sends a GET with flag 0 and retries with flag 1 only when the status check
 * rejects the response. The accepted response goes to a private parser that decodes the envelope,
 * maps the payload onto its type and attaches the token. Nothing is cached. Network, decoding and
 * return-code failures come back as null.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.domain.Episode;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.RelationVideo;
import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.NetworkUtil;

/**
 * 解析媒体数据
 */
public class MediaAnalysis extends DataAnalysisHelper {

    private HttpAgent httpAgent;

    public MediaAnalysis(HttpAgent agent) {
        httpAgent = agent;
    }

    /**
     * 获取媒体页数据
     */
    public Object getMediaData(String request) {
        try {

            // The accepted branch returns straight away, so a first response that passes the
            // status check but fails to parse is not retried.
            String[] response = httpAgent.requestNetDataByGet(null, request, "sessionId", 0, 0);
            if (comparisonNetworkStatus(response)) {
                // 解析json
                return getMediaJsonData(response);
            } else {
                response = httpAgent.requestNetDataByGet(null, request, "sessionId", 1, 0);
                if (comparisonNetworkStatus(response)) {
                    // 解析json
                    return getMediaJsonData(response);
                }
            }

        } catch (Exception e) {
            // An exception from either request or from parsing ends here, and the method returns
            // null.
            e.printStackTrace();
        }

        return null;
    }

    private Object getMediaJsonData(String[] response) {
        String[] encryptionData = analysisEncryptionHead(response);
        if (encryptionData != null && encryptionData.length > 1) {
            MediaPageInfo pageInfo = JSON.parseObject(encryptionData[1], MediaPageInfo.class);
            // A body that decodes but carries a failing return code is dropped, not returned.
            if (pageInfo != null && pageInfo.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                pageInfo.setToken(encryptionData[0]);
                return pageInfo;
            }
        }
        return null;
    }

    /**
     * 获取选集列表数据
     */
    public Object getEpisodeData(String request) {
        try {

            // Follows the same flow as getMediaData; only the parser differs.
            String[] response = httpAgent.requestNetDataByGet(null, request, "sessionId", 0, 0);
            if (comparisonNetworkStatus(response)) {
                // 解析json
                return getEpisodeJsonData(response);
            } else {
                response = httpAgent.requestNetDataByGet(null, request, "sessionId", 1, 0);
                if (comparisonNetworkStatus(response)) {
                    // 解析json
                    return getEpisodeJsonData(response);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Declared to return Object, so callers must cast the result to Episode.
     */
    private Object getEpisodeJsonData(String[] response) {
        String[] encryptionData = analysisEncryptionHead(response);
        if (encryptionData != null && encryptionData.length > 1) {
            Episode episode = JSON.parseObject(encryptionData[1], Episode.class);
            if (episode != null && episode.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                episode.setToken(encryptionData[0]);
                return episode;
            }
        }
        return null;
    }

    /**
     * 获取相关视频数据
     */
    public Object getRelationData(String request) {
        // Unlike the two methods above, this first request sits outside the try, so an exception
        // from it reaches the caller.
        String[] response = httpAgent.requestNetDataByGet(null, request, "sessionId", 0, 0);

        // Stays null when both attempts are rejected or parsing fails.
        Object object = null;
        try {
            if (comparisonNetworkStatus(response)) {
                // 解析json
                object = getRelationJsonData(response);
            } else {
                response = httpAgent.requestNetDataByGet(null, request, "sessionId", 1, 0);
                if (comparisonNetworkStatus(response)) {
                    // 解析json
                    object = getRelationJsonData(response);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns a RelationVideo only when the payload has the success code, with the envelope token
     * attached.
     */
    private Object getRelationJsonData(String[] response) {
        String[] encryptionData = analysisEncryptionHead(response);
        if (encryptionData != null && encryptionData.length > 1) {
            RelationVideo relationVideo = JSON.parseObject(encryptionData[1], RelationVideo.class);
            if (relationVideo != null && relationVideo.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                relationVideo.setToken(encryptionData[0]);
                return relationVideo;
            }
        }
        return null;
    }

}
