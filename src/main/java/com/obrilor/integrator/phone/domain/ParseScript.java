/*
 * Holds a script text string under an int v_id, with a toString that prints both values.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class ParseScript extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = -6335293398451449326L;

	/**
	 * An int, so it reads 0 until setV_id is called. A script_info of null prints as the word
	 * null.
	 */
	private int v_id;

	private String script_info;

	public String getScript_info() {
		return script_info;
	}

	public void setScript_info(String script_info) {
		this.script_info = script_info;
	}

	public int getV_id() {
		return v_id;
	}

	public void setV_id(int v_id) {
		this.v_id = v_id;
	}

	@Override
	public String toString() {
		return "ParseScript [v_id=" + v_id + ", script_info=" + script_info
				+ "]";
	}
	
}
