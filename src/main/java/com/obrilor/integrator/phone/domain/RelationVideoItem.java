package com.obrilor.integrator.phone.domain;

/** A related media: the media with the address of its page. */
public class RelationVideoItem extends MediaInfo {

	private static final long serialVersionUID = 3578977294615488L;

	/** Ends with the parameter name; the caller appends "=" and the media id. */
	private String profile_url;

	/**
	 * Example: an address ending in "mid" becomes "...mid=42" for media id 42.
	 */
	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}
}
