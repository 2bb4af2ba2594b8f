/*
 * Fetches search suggestions and search results from the network, without caching. Each public
 * method sends a GET with flag 0, then a GET with flag 1 only if the status check rejects the
 * first response. The accepted response goes to a private parser for its type. Because the
 * accepted branch returns directly, a first response that passes the status check but fails to
 * parse is not retried.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.domain.SearchResult;
import com.obrilor.integrator.phone.domain.SearchTip;
import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.NetworkUtil;

/**
 * 搜索相关解析
 */
public class SearchAnalysis extends DataAnalysisHelper {

    private HttpAgent mHttpAgent;

    public SearchAnalysis(HttpAgent httpAgent) {
        mHttpAgent = httpAgent;
    }

    public Object getSearchTip(String requestUrl) {
        try {
            // Both requests sit inside the try, so an exception from either of them or from
            // parsing yields null.
            String[] responsesFirst = mHttpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 0, 0);
            if (comparisonNetworkStatus(responsesFirst)) {
                // 解析json
                return analysisSearchTipData(responsesFirst);
            }
            // Reached only after the first status check fails; the second request differs from the
            // first only in the flag passed.
            String[] responseSecond = mHttpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 1, 0);
            if (comparisonNetworkStatus(responseSecond)) {
                // 解析json
                return analysisSearchTipData(responseSecond);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same flow as getSearchTip, with the body parsed as a SearchResult.
     */
    public Object getSearchResult(String requestUrl) {
        try {
            String[] responsesFirst = mHttpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 0, 0);
            if (comparisonNetworkStatus(responsesFirst)) {
                // 解析json
                return analysisSearchResultData(responsesFirst);
            }
            String[] responseSecond = mHttpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 1, 0);
            if (comparisonNetworkStatus(responseSecond)) {
                // 解析json
                return analysisSearchResultData(responseSecond);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a missing envelope or a non-success return code; otherwise the envelope
     * token is attached.
     */
    private SearchTip analysisSearchTipData(String[] responses) {
        String[] encryptionData = analysisEncryptionHead(responses);
        if (encryptionData != null && encryptionData.length > 1) {
            SearchTip searchTip = JSON.parseObject(encryptionData[1], SearchTip.class);
            if (searchTip != null && searchTip.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                searchTip.setToken(encryptionData[0]);
                return searchTip;
            }
        }
        return null;
    }

    /**
     * Applies the same rules as the tip parser, with the payload mapped onto SearchResult.
     */
    private SearchResult analysisSearchResultData(String[] responses) {
        String[] encryptionData = analysisEncryptionHead(responses);
        if (encryptionData != null && encryptionData.length > 1) {
            SearchResult searchResult = JSON.parseObject(encryptionData[1], SearchResult.class);
            if (searchResult != null && searchResult.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                searchResult.setToken(encryptionData[0]);
                return searchResult;
            }
        }
        return null;
    }
}
