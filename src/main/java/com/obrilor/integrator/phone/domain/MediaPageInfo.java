/*
 * Holds a media's detail page: its descriptive text, channel, related addresses and list of sites.
 * As a BaseJsonBean it also carries retCode, retMsg and token, so a caller should see retCode 200
 * before trusting the page fields. Every field is set only through its setter and no method
 * computes anything.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaPageInfo extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = 759223464397574841L;

	private String media_id;
	private String name;
	private String poster_url;
	private String actors;
	/**
	 * Year and score are kept as text, so a caller that needs a number must parse them and handle
	 * null or empty values when a key is absent.
	 */
	private String publish_year;
	private String category_name;
	private String score;
	private int channel_id;
	private String channel_name;
	private String upinfo;
	private String brief;
	private String profile_url;
	private String relate_url;
	private String serial_url;
	/**
	 * getSite_list returns this very list, not a copy, so a caller's changes to it show in the
	 * bean; it is null when never set.
	 */
	private ArrayList<SiteInfo> site_list;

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

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getUpinfo() {
		return upinfo;
	}

	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}

	public String getRelate_url() {
		return relate_url;
	}

	public void setRelate_url(String relate_url) {
		this.relate_url = relate_url;
	}

	public String getSerial_url() {
		return serial_url;
	}

	public void setSerial_url(String serial_url) {
		this.serial_url = serial_url;
	}

	public ArrayList<SiteInfo> getSite_list() {
		return site_list;
	}

	public void setSite_list(ArrayList<SiteInfo> site_list) {
		this.site_list = site_list;
	}
}
