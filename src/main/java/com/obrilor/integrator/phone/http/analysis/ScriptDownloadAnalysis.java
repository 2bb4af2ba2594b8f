/*
 * Keeps the local Lua parser script current by asking the server for anything newer than the
 * stored version. The stored version, forced to 0 when the cached script file is missing, is
 * appended to the request URL. The response is also accepted on an HTTP 304 and is decoded into a
 * ParseScript. A 304 return code leaves the local script in place, while a success code stores the
 * new version and rewrites the cached script. Only failures are reported, with the status, the
 * elapsed time and the version that was sent.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.cache.CacheFileManager;
import com.obrilor.integrator.phone.domain.ParseScript;
import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.integrator.phone.util.ReportUtil;

import java.io.File;

/**
 * parser脚本下载
 */
public class ScriptDownloadAnalysis extends DataAnalysisHelper {
    /**
     * Preferences key under which the version of the cached script is stored.
     */
    private static final String VERSION = "script_version";

    private HttpAgent httpAgent;
    private long mStartTime = 0;
    private long mEndTime = 0;

    public ScriptDownloadAnalysis(HttpAgent agent) {
        httpAgent = agent;
    }

    public boolean getScriptData(String requestUrl) {
        // The end time is reset after any retry, so the reported duration covers both attempts.
        mStartTime = System.currentTimeMillis();

        // 获得脚本的版本信息
        int version = PreferencesUtils.getInt(BaseApplication.getInstance(), VERSION, 0);

        // 获得对应的lua脚本的cache
        File file = new File(FileUtil.MEDIA_CACHE_PATH + "/" + "video_parser.lua");
        if (!file.exists()) {
            // A missing script file resets the requested version to 0 whatever the preferences
            // hold; for example, stored 12 with no file gives a URL ending in 0.
            version = 0;
        }

        // 拼接请求参数
        requestUrl += version;

        // 第一次请求
        String[] response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 0, 0);
        mEndTime = System.currentTimeMillis();

        boolean ret = false;
        int req_status = ReportUtil.SCRIPT_STATUS_OTHER;

        // Only the code from here on is guarded; an exception from the first request above reaches
        // the caller and skips the report.
        try {
            boolean compareRet = comparisonNetworkStatus(response);
            ParseScript parseScript = null;
            if (compareRet) {
                // 解析json
                parseScript = getScriptJsonData(response);
            } else {
                response = httpAgent.requestNetDataByGet(null, requestUrl, "sessionId", 1, 0);
                mEndTime = System.currentTimeMillis();
                compareRet = comparisonNetworkStatus(response);
                if (compareRet) {
                    // 解析json
                    parseScript = getScriptJsonData(response);
                }
            }

            // 获得请求状态码
            if (!compareRet) {
                // Only a rejected final response maps its code; an accepted response whose body
                // fails to parse keeps the "other" status.
                req_status = getRequestStatus(response[0]);
            }

            if (parseScript == null) {
                ret = false;
            } else if (parseScript.getRetCode() == 304) {
                ret = true;
            } else if (parseScript.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED) {
                // The new version is stored and the old script deleted before the new script is
                // written under the same name.
                PreferencesUtils.putInt(BaseApplication.getInstance(), VERSION, parseScript.getV_id());

                CacheFileManager.deleteCacheFile("video_parser.lua");
                CacheFileManager.writeCacheFile("video_parser.lua", parseScript.getScript_info());

                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        // 上报lua脚本下载
        if (!ret) {
            // Successes, 304 included, are never reported; the version reported is the one sent in
            // the request, not the new one.
            ReportUtil.reportLuaScript(req_status, mEndTime - mStartTime, version);
        }

        return ret;
    }

    private ParseScript getScriptJsonData(String[] response) {
        String[] encryptionData = analysisEncryptionHead(response);
        if (encryptionData != null && encryptionData.length > 1) {
            ParseScript parseScript = JSON.parseObject(encryptionData[1], ParseScript.class);
            // Accepts 304 alongside the success code so the caller can tell "unchanged" from
            // failure; every other return code becomes null.
            if (parseScript != null && (parseScript.getRetCode() == NetworkUtil.REQUEST_DATA_SUCCEED || parseScript.getRetCode() == 304)) {
                parseScript.setToken(encryptionData[0]);
                return parseScript;
            }
        }
        return null;
    }

    @Override
    protected boolean comparisonNetworkStatus(String[] responses) {
        // Extends the base check so an HTTP-level 304 also lets the body be parsed; every other
        // rejected code stays rejected.
        boolean result = super.comparisonNetworkStatus(responses);
        String code = responses[0];
        if (!result) {
            // 脚本未更新 (304) 也视为成功
            if (code.equals("304")) {
                result = true;
            }
        }
        return result;
    }

}
