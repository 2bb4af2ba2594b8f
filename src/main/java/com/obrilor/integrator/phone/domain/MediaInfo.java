/*
 * Serializable base record of a media: id, name and poster address. RelationVideoItem and
 * SearchResultItem extend it, and RelationAdapter passes RelationVideoItem lists to
 * RecommendAdapter as MediaInfo lists.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class MediaInfo implements Serializable {

	private static final long serialVersionUID = 1250981601274807607L;

	private String media_id;
	private String name;
	private String poster_url;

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
}
