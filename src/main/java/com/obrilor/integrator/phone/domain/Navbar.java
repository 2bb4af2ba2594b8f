/*
 * Holds a count string and an ArrayList of HotChannelInfo, the same shape as HotChannelJson, but
 * this class is Serializable and bound to ArrayList.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Navbar extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = 2806545096552131302L;

	private String total_number;

	/**
	 * Serializing a Navbar writes each HotChannelInfo in this list as well, so the element class
	 * must itself be Serializable or writing the object fails.
	 */
	private ArrayList<HotChannelInfo> list;
	
	public String getTotal_number() {
		return total_number;
	}

	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}

	public ArrayList<HotChannelInfo> getList() {
		return list;
	}

	public void setList(ArrayList<HotChannelInfo> list) {
		this.list = list;
	}
	
}
