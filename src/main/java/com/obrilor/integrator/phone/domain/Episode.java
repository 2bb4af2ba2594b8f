/*
 * Describes one set of episodes. It holds ordering, display and site strings, two base URL strings
 * and an ArrayList of EpisodeItem entries, all as plain fields with no checks.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Episode extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = -765215469757881306L;

	private String order;

	private String play_base_url;

	private String display_style;

	private String site_id;

	private String download_base_url;

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getPlay_base_url() {
		return play_base_url;
	}

	public void setPlay_base_url(String play_base_url) {
		this.play_base_url = play_base_url;
	}

	public String getDisplay_style() {
		return display_style;
	}

	public void setDisplay_style(String display_style) {
		this.display_style = display_style;
	}

	/**
	 * This field is declared after the first accessors but is serialized and printed like the
	 * rest. The setter stores the caller's list reference, so later changes to that list show
	 * through getList.
	 */
	private ArrayList<EpisodeItem> list;

	public ArrayList<EpisodeItem> getList() {
		return list;
	}

	public void setList(ArrayList<EpisodeItem> list) {
		this.list = list;
	}

	public String getSite_id() {
		return site_id;
	}

	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}

	public String getDownload_base_url() {
		return download_base_url;
	}

	public void setDownload_base_url(String download_base_url) {
		this.download_base_url = download_base_url;
	}

	/**
	 * Each list element prints through EpisodeItem, which keeps Object's toString, so entries
	 * appear as a class name plus hash rather than as their fields.
	 */
	@Override
	public String toString() {
		return "Episode [order=" + order + ", play_base_url=" + play_base_url
				+ ", display_style=" + display_style + ", site_id=" + site_id
				+ ", download_base_url=" + download_base_url + ", list=" + list
				+ "]";
	}
	
	
}
