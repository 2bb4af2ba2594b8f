/*
 * Serializable pair of a media id and its focus text, set and read only through plain getters and
 * setters.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class FocusMediaInfo implements Serializable {

	private static final long serialVersionUID = -219623767492461796L;

	private String media_id;
	private String focus;

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}
}
