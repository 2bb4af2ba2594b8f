/*
 * Holds the update check's answer. Unlike most beans here it neither implements Serializable nor
 * extends BaseJsonBean, so it has no retCode or token to check.
 */
package com.obrilor.integrator.phone.domain;

/**
 * Answer of the update check (plain JSON, no envelope).
 */
public class UpgradeInfo {

	private String flag;
	private String version;
	private String info;
	private String url;
	/**
	 * Both md5 and filesize are text; a caller checking a downloaded file against them must
	 * convert or compare as strings and handle null for an absent key.
	 */
	private String md5;
	private String filesize;
	private String name;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
