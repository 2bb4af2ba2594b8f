/*
 * Serializable group of MediaRetrievalItem entries under one type string; getList returns the
 * stored list itself, which is null when never set.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.List;

public class MediaRetrievalContent implements Serializable {

	private static final long serialVersionUID = 1947996788391001863L;

	private String type;
	private List<MediaRetrievalItem> list;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MediaRetrievalItem> getList() {
		return list;
	}

	public void setList(List<MediaRetrievalItem> list) {
		this.list = list;
	}
}
