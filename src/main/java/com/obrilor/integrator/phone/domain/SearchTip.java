/*
 * A BaseJsonBean with an array of tip strings; read list only when retCode is 200, and expect
 * null.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class SearchTip extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = -3217065205382734159L;

	private String[] list;

	public String[] getList() {
		return list;
	}

	public void setList(String[] list) {
		this.list = list;
	}
}
