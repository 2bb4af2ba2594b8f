/*
 * Fetches the channel navigation bar and prefers a cached Navbar over the network. On a cache miss
 * it sends a GET with flag 0. If the status check rejects that response, it sends a second GET
 * with flag 1. A successful parse writes the result back under the "navbar" key. If neither
 * attempt yields a Navbar with the success return code, the out-of-date cached copy is returned
 * instead, so callers may get stale data or null.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.cache.CacheFileManager;
import com.obrilor.integrator.phone.domain.Navbar;
import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.NetworkUtil;

/**
 * 频道导航数据解析
 */
public class ChannelAnalysis extends DataAnalysisHelper {

    private HttpAgent httpAgent;

    public ChannelAnalysis(HttpAgent agent) {
        httpAgent = agent;
    }

    /**
     * 获取频道导航数据
     */
    public Object getChannelData(String request) {
        Navbar navbar = (Navbar) CacheFileManager.readCacheFile("navbar");
        if (navbar != null) {
            return navbar;
        }

        // This request sits outside the try block, so an exception thrown by the agent reaches the
        // caller instead of being printed.
        String[] responsesFirst = httpAgent.requestNetDataByGet(null, request, "sessionId", 0, 0);
        try {
            if (comparisonNetworkStatus(responsesFirst)) {
                // 解析json
                navbar = getChannelJsonData(responsesFirst);
            } else {
                String[] responses = httpAgent.requestNetDataByGet(null, request, "sessionId", 1, 0);
                if (comparisonNetworkStatus(responses)) {
                    navbar = getChannelJsonData(responses);
                }
            }
            // This is also reached when the retry is rejected, because navbar is still null at
            // that point.
            if (navbar == null || navbar.getRetCode() != NetworkUtil.REQUEST_DATA_SUCCEED) {
                navbar = (Navbar) CacheFileManager.readOutOfDateCache("navbar");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return navbar;
    }

    /**
     * Returns a Navbar only when the decoded body parses and carries the success code. The
     * envelope token is attached before caching, so a later cache hit returns it too.
     */
    private Navbar getChannelJsonData(String[] response) {
        String[] encryptionData = analysisEncryptionHead(response);
        if (encryptionData != null && encryptionData.length > 1) {
            Navbar navbar = JSON.parseObject(encryptionData[1], Navbar.class);
            if (navbar != null && navbar.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                navbar.setToken(encryptionData[0]);
                CacheFileManager.writeCacheFile("navbar", navbar);
                return navbar;
            }
        }
        return null;
    }

}
