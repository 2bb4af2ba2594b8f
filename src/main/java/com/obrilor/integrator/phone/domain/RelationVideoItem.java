package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class RelationVideoItem implements Serializable {

	private static final long serialVersionUID = 3578977294615488L;

	private String media_id;
	private String name;
	private String poster_url;
	/** Ends with the parameter name; the caller appends "=" and the media id. */
	private String profile_url;

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoster_url() {
		return poster_url;
	}

	public void setPoster_url(String poster_url) {
		this.poster_url = poster_url;
	}

	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}
}
