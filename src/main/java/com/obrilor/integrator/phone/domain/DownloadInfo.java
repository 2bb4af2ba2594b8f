/*
 * Holds one download task's fields with no logic of its own, set and read only through its getters
 * and setters. DownloadJob keeps a task's status and total size on this object, and DownloadHelper
 * derives the task name, display name and file path from its fields. The value lives in memory and
 * is stored and reloaded by the download code.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

/**
 * One download task, stored as a row of the table download (see DownloadDao); fromStart and
 * userPauseWhen3G live in memory only.
 */
public class DownloadInfo implements Serializable {

	private static final long serialVersionUID = 3150417604539614652L;

	/**
	 * DownloadJob.getNotifyIdByHashId returns the hashCode of this string, so two tasks with equal
	 * playid get the same notification id.
	 */
	private String playid;
	/**
	 * DownloadHelper.constructTaskName treats channel 1 as the movie channel: there the task name
	 * is the bare episode name, while any other channel wraps it as 第N集.
	 */
	private int channelId;
	private String channelName;
	private String mid;
	private String medianame;
	/**
	 * Made by DownloadHelper.constructTaskName; DownloadHelper.constructName joins it with
	 * medianame, e.g. media "A" with task "第3集" gives "A第3集", and a task equal to the media name
	 * gives just "A".
	 */
	private String taskname;
	/**
	 * DownloadHelper.getAbsolutePath builds the file as dir + "/" + this name + ".mp4", so the
	 * value must be usable as a file name; DownloadJobAdapter shows it as the row title.
	 */
	private String displayName;
	private String purl;
	private String downloadUrl;
	/**
	 * Total bytes. DownloadJob.setmTotalSize writes each new positive total here and saves the
	 * entity; after a restart initProgress divides by it when the job has no total of its own, and
	 * returns 0 while it is 0 or less.
	 */
	private long fileSize;
	private String serialNum;
	private String serialName;
	private String siteName;
	private String siteId;
	private String picture;
	/**
	 * DownloadJob has no status field of its own and reads and writes this one, so the code set on
	 * a job is the code stored with the task.
	 */
	private int status;
	/**
	 * DownloadHelper.getDownloadedFileSize takes the downloaded bytes as this file's length, so a
	 * missing file counts as 0 bytes.
	 */
	private String storagePath;
	private boolean fromStart;
	private boolean userPauseWhen3G;

	public String getPlayid() {
		return playid;
	}

	public void setPlayid(String playid) {
		this.playid = playid;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMedianame() {
		return medianame;
	}

	public void setMedianame(String medianame) {
		this.medianame = medianame;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPurl() {
		return purl;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getSerialName() {
		return serialName;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public boolean isFromStart() {
		return fromStart;
	}

	public void setFromStart(boolean fromStart) {
		this.fromStart = fromStart;
	}

	public boolean isUserPauseWhen3G() {
		return userPauseWhen3G;
	}

	public void setUserPauseWhen3G(boolean userPauseWhen3G) {
		this.userPauseWhen3G = userPauseWhen3G;
	}
}
