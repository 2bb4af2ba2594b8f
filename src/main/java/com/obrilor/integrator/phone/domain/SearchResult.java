/*
 * Carries one page of SearchResultItem entries with int totals, an int current page number and a
 * profile base URL string, the same paging fields LongVideoChannelInfo has.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.List;

public class SearchResult extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = 743741984886457987L;

	/**
	 * These three counters are plain ints that default to 0. Nothing ties cur_pagenum to
	 * total_pagenum, so a current page of 3 with a total of 2 is stored as given.
	 */
	private int total_number;

	private int total_pagenum;

	private int cur_pagenum;

	private String profile_base_url;

	private List<SearchResultItem> list;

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

	public String getProfile_base_url() {
		return profile_base_url;
	}

	public void setProfile_base_url(String profile_base_url) {
		this.profile_base_url = profile_base_url;
	}

	public List<SearchResultItem> getList() {
		return list;
	}

	public void setList(List<SearchResultItem> list) {
		this.list = list;
	}
}
