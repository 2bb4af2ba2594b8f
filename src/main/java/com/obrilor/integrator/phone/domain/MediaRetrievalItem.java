package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class MediaRetrievalItem implements Serializable {

	private static final long serialVersionUID = 3052709419262632846L;

	private String name;
	private String value;
	/** Not in the JSON: the row's type, set by the channel screen when it builds the filters. */
	private String filtraterType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Not transient, so it survives Java serialization even though the JSON lacks it.
	 */
	public String getFiltraterType() {
		return filtraterType;
	}

	public void setFiltraterType(String filtraterType) {
		this.filtraterType = filtraterType;
	}
}
