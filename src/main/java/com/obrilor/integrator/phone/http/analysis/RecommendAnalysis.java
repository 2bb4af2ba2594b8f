/*
 * Loads channel recommendation data through two paths: a cache-first path for the home page and a
 * network-only path for refreshes. Both send a GET with flag 0 and retry with flag 1 on a rejected
 * status. Both share getRecommend, which writes each successful result to the "recommend" cache,
 * so a refresh also replaces the cached home-page data.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.cache.CacheFileManager;
import com.obrilor.integrator.phone.domain.Recommend;
import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.NetworkUtil;

/**
 * 频道推荐数据解析
 */
public class RecommendAnalysis extends DataAnalysisHelper {

    private HttpAgent httpAgent;

    public RecommendAnalysis(HttpAgent agent) {
        httpAgent = agent;
    }

    /**
     * 获取频道首页数据
     */
    public Object getChannelData(String request) {
        // A fresh cache entry is returned without sending any request.
        Recommend recommend = (Recommend) CacheFileManager.readCacheFile("recommend");
        if (recommend != null) {
            return recommend;
        }
        // This request sits outside the try, so an exception from it propagates to the caller.
        String[] responses = httpAgent.requestNetDataByGet(null, request, "sessionId", 0, 0);
        try {
            if (comparisonNetworkStatus(responses)) {
                recommend = getRecommend(responses);
            } else {
                responses = httpAgent.requestNetDataByGet(null, request, "sessionId", 1, 0);
                if (comparisonNetworkStatus(responses)) {
                    recommend = getRecommend(responses);
                }
            }

            // Any rejected or failed fetch falls back to the out-of-date cached copy, which may
            // itself be null.
            if (recommend == null || recommend.getRetCode() != NetworkUtil.REQUEST_DATA_SUCCEED) {
                recommend = (Recommend) CacheFileManager.readOutOfDateCache("recommend");
            }

        } catch (Exception e) {
            // An exception skips the stale fallback and returns whatever recommend held at that
            // point.
            e.printStackTrace();
        }
        return recommend;
    }

    private Recommend getRecommend(String[] responses) {
        String[] encryptionData = analysisEncryptionHead(responses);
        if (encryptionData != null && encryptionData.length > 1) {
            Recommend recommend = JSON.parseObject(encryptionData[1], Recommend.class);
            if (recommend != null && recommend.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                recommend.setToken(encryptionData[0]);
                // Cached with the token set, so a later cache hit returns the same token.
                CacheFileManager.writeCacheFile("recommend", recommend);
                return recommend;
            }
        }
        return null;
    }

    /**
     * 获取推荐数据刷新
     */
    public Object getRecommendRefreshData(String url) {
        // Neither reads the cache nor falls back to stale data: a failure returns null, while a
        // success still overwrites the cache through getRecommend.
        Recommend recommend = null;
        String[] responses = httpAgent.requestNetDataByGet(null, url, "sessionId", 0, 0);
        try {
            if (comparisonNetworkStatus(responses)) {
                recommend = getRecommend(responses);
            } else {
                responses = httpAgent.requestNetDataByGet(null, url, "sessionId", 1, 0);
                if (comparisonNetworkStatus(responses)) {
                    recommend = getRecommend(responses);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recommend;
    }

}
