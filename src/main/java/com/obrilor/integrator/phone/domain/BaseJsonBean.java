package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

/**
 * Common part of every server bean: retCode 200 means success; token is set from the envelope.
 */
public class BaseJsonBean implements Serializable {

	/**
	 * Fixed so that serialized beans still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 3789922238199039134L;

	/**
	 * Stays 0 when never set, and 0 is not the success value 200.
	 */
	private int retCode;
	private String retMsg;
	private String token;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
