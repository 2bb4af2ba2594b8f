/*
 * Posts user feedback and interprets the reply. When the status check passes, the body counts as
 * success unless it looks like an email address.
 */
package com.obrilor.integrator.phone.http.analysis;

import com.obrilor.integrator.phone.http.HttpAgent;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.StringUtil;

public class FeedbackAnalysis extends DataAnalysisHelper {

	private HttpAgent httpAgent;

	public FeedbackAnalysis(HttpAgent agent) {
		httpAgent = agent;
	}

	public boolean feedBack(String url, String cli, String askDescription, String contactValue, String ver) {
		String[] responses = httpAgent.requestMessageByPost(url, cli, askDescription, contactValue, ver);
		// A rejected status returns false at once; there is no second attempt with flag 1 as in
		// the GET-based analyses.
		if (comparisonNetworkStatus(responses)) {
			return analysisFeedback(responses[1]);
		}
		return false;

	}

	private boolean analysisFeedback(String content) {
		LogUtil.v("FeedbackAnalysis", content);
		boolean isEmail = StringUtil.isEmail(content);
		if (!isEmail) {// 返回的不是邮箱，视为请求成功
			return true;
		}
		return false;
	}
}
