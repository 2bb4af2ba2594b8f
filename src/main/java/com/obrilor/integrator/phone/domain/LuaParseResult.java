package com.obrilor.integrator.phone.domain;

/**
 * The JSON answer of the Lua script's get_video_url; only msg and urls are read, other keys
 * (duration, title, torrent...) are ignored.
 */
public class LuaParseResult {

	private String msg;

	/**
	 * Kept as given; nothing here checks that it is non-null or non-empty.
	 */
	private String[] urls;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String[] getUrls() {
		return urls;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
	}
}
