package com.obrilor.integrator.phone.http.analysis;

import com.alibaba.fastjson.JSON;
import com.obrilor.integrator.phone.domain.EncryptionHeadEntity;
import com.obrilor.integrator.phone.util.CommonUtil;
import com.obrilor.integrator.phone.util.LogUtil;

/**
 * 解析后台数据的通用方法提取
 */
public class DataAnalysisHelper {

    protected static final String TAG = "DataAnalysisHelper";

    /**
     * 判断返回码是否可以继续解析数据（200 和 会话过期 2000 视为可解析）
     */
    protected boolean comparisonNetworkStatus(String[] responses) {
        String code = responses[0];
        LogUtil.v(TAG, "comparisonNetworkStatus code=" + code);

        if ("200".equals(code)) {
            return true;
        } else if ("2000".equals(code)) {
            // 会话过期
            LogUtil.e(TAG, "comparisonNetworkStatus Session expires, re-request session");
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

            if (responses == null || responses.length <= 1) {
                return null;
            }

            EncryptionHeadEntity encryptionHeadEntity = JSON.parseObject(responses[1], EncryptionHeadEntity.class);
            if (encryptionHeadEntity != null) {
                if ("1".equals(encryptionHeadEntity.getEncrypt())) {
                    // 需要解密
                    return new String[] { encryptionHeadEntity.getToken(), CommonUtil.dataDecrypt(encryptionHeadEntity.getData()) };
                }
                return new String[] { encryptionHeadEntity.getToken(), encryptionHeadEntity.getData() };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得回复码对用的请求状态
     */
    protected int getRequestStatus(String code) {
        int req_status = 3;
        if (code.equals("408") || code.equals("504")) {
            req_status = 1;
        } else if ("-1".equals(code) || "5000".equals(code) || "10000".equals(code) || "4000".equals(code)
                || "404".equals(code) || "502".equals(code)) {
            req_status = 2;
        }
        return req_status;
    }
}
