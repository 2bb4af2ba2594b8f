/*
 * Holds one ArrayList of PlayUrlInfo entries on top of whatever BaseJsonBean carries; each entry
 * pairs a site code with a play URL.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DownLoadEpisodeItem extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = 7792719528592879854L;

	private ArrayList<PlayUrlInfo> play_info;

	public ArrayList<PlayUrlInfo> getPlay_info() {
		return play_info;
	}

	public void setPlay_info(ArrayList<PlayUrlInfo> play_info) {
		this.play_info = play_info;
	}
}
