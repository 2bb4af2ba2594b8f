/*
 * Combines a FocusInfo block, a profile base URL string and an ArrayList of RecommendInfo entries
 * into one serializable object.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Recommend extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = -7328723824331377526L;

	/**
	 * FocusInfo is Serializable, so a Recommend writes its focus block along with itself; a null
	 * focus is written as null.
	 */
	private FocusInfo focus;

	private String profile_base_url;

	private ArrayList<RecommendInfo> recommend;

	public String getProfile_base_url() {
		return profile_base_url;
	}

	public void setProfile_base_url(String profile_base_url) {
		this.profile_base_url = profile_base_url;
	}

	public FocusInfo getFocus() {
		return focus;
	}

	public void setFocus(FocusInfo focus) {
		this.focus = focus;
	}

	public ArrayList<RecommendInfo> getRecommend() {
		return recommend;
	}

	public void setRecommend(ArrayList<RecommendInfo> recommend) {
		this.recommend = recommend;
	}
}
