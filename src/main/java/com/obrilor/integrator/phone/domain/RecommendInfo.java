package com.obrilor.integrator.phone.domain;

import java.util.ArrayList;

/** A recommendation block: its channel with the media recommended in it. */
public class RecommendInfo extends HotChannelInfo {

	private static final long serialVersionUID = 162880397484763556L;

	/**
	 * Channel id, name and list_url come from HotChannelInfo; only the media list is added here.
	 */
	private ArrayList<MediaInfo> list;

	public ArrayList<MediaInfo> getList() {
		return list;
	}

	public void setList(ArrayList<MediaInfo> list) {
		this.list = list;
	}
}
