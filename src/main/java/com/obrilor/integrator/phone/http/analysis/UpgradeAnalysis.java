/*
 * Fetches upgrade information over HTTP GET through the injected HttpAgent and parses the body
 * into an UpgradeInfo with fastjson. If comparisonNetworkStatus rejects the first result, the
 * request is retried once with the mode argument set to 1. The body is read from result[1]. Any
 * exception during the check or the parsing is swallowed, so a failure returns null.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.domain.UpgradeInfo;
import com.obrilor.integrator.phone.http.HttpAgent;

public class UpgradeAnalysis extends DataAnalysisHelper {
    private HttpAgent httpAgent = null;

    public UpgradeAnalysis(HttpAgent httpAgent) {
        super();
        this.httpAgent = httpAgent;
    }

    public Object getUpgradeData(String url) {
        UpgradeInfo upgradeInfo = null;
        String[] result = null;
        result = httpAgent.requestNetDataByGet(null, url, "sessionId", 0, 0);
        try {
            if (comparisonNetworkStatus(result)) {
                upgradeInfo = getParseUpgradeData(result[1]);
            }
            else {
                // retry once with the alternate request mode
                result = httpAgent.requestNetDataByGet(null, url, "sessionId", 1, 0);
                if (comparisonNetworkStatus(result)) {
                    upgradeInfo = getParseUpgradeData(result[1]);
                }
            }
        } catch (Exception e) {

        }

        return upgradeInfo;
    }

    private UpgradeInfo getParseUpgradeData(String result) {
        return JSON.parseObject(result, UpgradeInfo.class);
    }
}
