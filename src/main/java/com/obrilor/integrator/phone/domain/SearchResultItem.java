/*
 * Adds five string fields to MediaInfo's id, name and poster, so a list of these can go wherever
 * MediaInfo is expected; it holds no logic.
 */
package com.obrilor.integrator.phone.domain;

/** A search result: the media with its rating, people, year and update note. */
public class SearchResultItem extends MediaInfo {

	private static final long serialVersionUID = 1098203543523754683L;

	/**
	 * Text, not a number: a caller that sorts or compares by score must parse it and handle null
	 * or empty values.
	 */
	private String score;
	private String director;
	private String actors;
	private String publish_year;
	private String upinfo;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getPublish_year() {
		return publish_year;
	}

	public void setPublish_year(String publish_year) {
		this.publish_year = publish_year;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}
}
