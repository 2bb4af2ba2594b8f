/*
 * Groups a name, a count and an ArrayList of FocusMediaInfo entries into a serializable holder,
 * which Recommend embeds as its focus field.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class FocusInfo implements Serializable {

	private static final long serialVersionUID = -2123730447953923683L;

	/**
	 * The count is kept as a String, so it is never checked against list.size() and must be parsed
	 * before any arithmetic.
	 */
	private String total_number;

	private ArrayList<FocusMediaInfo> list;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotal_number() {
		return total_number;
	}

	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}

	public ArrayList<FocusMediaInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FocusMediaInfo> list) {
		this.list = list;
	}
}
