/*
 * Holds a count string and an ArrayList of RelationVideoItem entries. Nothing keeps the count in
 * step with the list's size, so the two can differ.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RelationVideo extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = 8476720772992431276L;

	private String total_number;
	

	private ArrayList<RelationVideoItem> list;

	public String getTotal_number() {
		return total_number;
	}

	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}

	public ArrayList<RelationVideoItem> getList() {
		return list;
	}

	public void setList(ArrayList<RelationVideoItem> list) {
		this.list = list;
	}
}
