/*
 * Carries one page of MediaInfo entries together with int page counters, an int channel id, and
 * order, category, area, year and profile base URL strings.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class LongVideoChannelInfo extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = -8094300071942428586L;

	/**
	 * The three page counters are ints, unlike the String counts in FocusInfo or Navbar. All start
	 * at 0, so an unset page reads as page 0 of 0 rather than null.
	 */
	private int total_number;

	private int total_pagenum;

	private int cur_pagenum;

	/**
	 * Also an int defaulting to 0, so a missing channel id cannot be told apart from a real id of
	 * 0.
	 */
	private int channel_id;

	private String order;

	private String category_id;

	private String area_id;

	private String publish_year;

	private String profile_base_url;

	private ArrayList<MediaInfo> list;

	public int getTotal_number() {
		return total_number;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public int getTotal_pagenum() {
		return total_pagenum;
	}

	public void setTotal_pagenum(int total_pagenum) {
		this.total_pagenum = total_pagenum;
	}

	public int getCur_pagenum() {
		return cur_pagenum;
	}

	public void setCur_pagenum(int cur_pagenum) {
		this.cur_pagenum = cur_pagenum;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getPublish_year() {
		return publish_year;
	}

	public void setPublish_year(String publish_year) {
		this.publish_year = publish_year;
	}

	public String getProfile_base_url() {
		return profile_base_url;
	}

	public void setProfile_base_url(String profile_base_url) {
		this.profile_base_url = profile_base_url;
	}

	public ArrayList<MediaInfo> getList() {
		return list;
	}

	/**
	 * Stores the given reference without copying. A null argument makes getList return null, and
	 * iterating that result throws NullPointerException.
	 */
	public void setList(ArrayList<MediaInfo> list) {
		this.list = list;
	}
}
