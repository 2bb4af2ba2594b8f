/*
 * Pairs a site code string with a play URL string. DownLoadEpisodeItem keeps a list of these, and
 * being Serializable lets them be written inside that serializable holder.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class PlayUrlInfo implements Serializable {

	private static final long serialVersionUID = 6807288154713790227L;

	private String site_code;

	private String play_url;

	public void setSite_code(String site_code) {
		this.site_code = site_code;
	}

	public String getSite_code() {
		return site_code;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	public String getPlay_url() {
		return play_url;
	}
}
