/*
 * Sends each report URL as a GET through the shared HttpAgent and discards the result.
 */
package com.obrilor.integrator.phone.http;

public class ReportModule {
	
	private HttpAgent httpAgent=null;
	public ReportModule(HttpAgent h) {
		httpAgent=h;
	}

	public void reportedMessage(String request) {
	    httpAgent.requestNetDataByGet(null,request,HttpAgent.SESSIONID,0,0);
	}
}
