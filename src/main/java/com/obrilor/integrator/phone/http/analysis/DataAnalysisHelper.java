/*
 * Holds the response handling shared by the analysis classes. Each response is a String array with
 * the status code at index 0 and the body at index 1. comparisonNetworkStatus decides whether a
 * body may be parsed. analysisEncryptionHead unwraps the JSON envelope into a token and a payload,
 * decrypting when flagged. getRequestStatus maps failing codes to the report categories used by
 * the download statistics and the script-download statistics.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.domain.EncryptionHeadEntity;
import com.obrilor.integrator.phone.util.CommonUtil;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.ReportUtil;

/**
 * 解析后台数据的通用方法提取
 */
public class DataAnalysisHelper {

    protected static final String TAG = "DataAnalysisHelper";

    /**
     * 判断返回码是否可以继续解析数据（200 和 会话过期 2000 视为可解析）
     */
    protected boolean comparisonNetworkStatus(String[] responses) {
        // Expects a non-null array with at least one element; a null or empty array throws here.
        String code = responses[0];
        LogUtil.v(TAG, "comparisonNetworkStatus code=" + code);

        if (NetworkUtil.CODE_HTTP_SUCCEED.equals(code)) {
            return true;
        } else if (NetworkUtil.CODE_SESSION_EXPIRED.equals(code)) {
            // 会话过期
            LogUtil.e(TAG, "comparisonNetworkStatus Session expires, re-request session");
            // No new session is requested here; the body goes on to be parsed like any other
            // accepted response.
            return true;
        }
        return false;
    }

    /**
     * 
     * @param responses
     * @return 0 token ，1 data
     */
    protected String[] analysisEncryptionHead(String[] responses) {
        try {

            // A missing body element returns null, and each parser in these classes treats null as
            // a parse failure.
            if (responses == null || responses.length <= 1) {
                return null;
            }

            EncryptionHeadEntity encryptionHeadEntity = JSON.parseObject(responses[1], EncryptionHeadEntity.class);
            if (encryptionHeadEntity != null) {
                // Only the exact string "1" triggers decryption; any other value, including null,
                // passes the data through unchanged.
                if ("1".equals(encryptionHeadEntity.getEncrypt())) {
                    // 需要解密
                    return new String[] { encryptionHeadEntity.getToken(), CommonUtil.dataDecrypt(encryptionHeadEntity.getData()) };
                }
                return new String[] { encryptionHeadEntity.getToken(), encryptionHeadEntity.getData() };
            }
        } catch (Exception e) {
            // Malformed JSON or a decryption error is swallowed here, and callers see it as null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得回复码对用的请求状态
     */
    protected int getRequestStatus(String code) {
        // Any code that matches none of the checks below keeps the "other" category.
        int req_status = ReportUtil.SCRIPT_STATUS_OTHER;
        // 408 and 504 are the HTTP request-timeout and gateway-timeout codes, so both map to the
        // timeout category. A null code throws here.
        if (code.equals("408") || code.equals("504")) {
            req_status = ReportUtil.SCRIPT_STATUS_OUTTIME;
        } else if (NetworkUtil.CODE_HTTP_FAIL.equals(code) || NetworkUtil.CODE_STOP_SERVER.equals(code)
                || NetworkUtil.SERVER_NOT_RESPONDING.equals(code) || NetworkUtil.CODE_HTTP_RESTART_CLIENT.equals(code)
                || NetworkUtil.CODE_PAGE_NOT_FOUND.equals(code) || NetworkUtil.CODE_CONNECTION_EXCEPTION.equals(code)) {
            req_status = ReportUtil.SCRIPT_STATUS_SERVER_ERR;
        }
        return req_status;
    }
}
