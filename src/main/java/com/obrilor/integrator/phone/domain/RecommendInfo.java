package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendInfo implements Serializable {

	private static final long serialVersionUID = 162880397484763556L;

	private int channel_id;
	private String name;
	private String list_url;
	private ArrayList<MediaInfo> list;

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getList_url() {
		return list_url;
	}

	public void setList_url(String list_url) {
		this.list_url = list_url;
	}

	public ArrayList<MediaInfo> getList() {
		return list;
	}

	public void setList(ArrayList<MediaInfo> list) {
		this.list = list;
	}
}
