/*
 * Serializable entry of MediaPageInfo.site_list: a site's id, name, code and icon, all strings set
 * through setters. DownloadInfo's siteId and siteName are strings too, so they can be copied over
 * without conversion.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class SiteInfo implements Serializable {

	private static final long serialVersionUID = -3678992344911870181L;

	private String site_id;
	private String name;
	private String code;
	private String icon;

	public String getSite_id() {
		return site_id;
	}

	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
