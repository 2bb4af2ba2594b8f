/*
 * Gathers channel, media, site and serial ids and names, play, media and download URLs, a playback
 * position string, a timestamp, a play type and a selection-delete flag in one serializable
 * object. No field is derived or validated. Strings start as null, numbers as 0 and the flag as
 * false until a setter runs.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;

public class PlayerMediaInfo implements Serializable {

	private static final long serialVersionUID = 6115173780749147156L;

	/**
	 * An int here, while the other ids in this class are Strings, so it defaults to 0 instead of
	 * null.
	 */
	private int channelId;

	private String channelName;

	private String mediaId;

	private String mediaName;

	private String siteId;

	private String siteName;

	private String playUrl;

	private String serialName;

	/**
	 * Held as a String, unlike EpisodeItem's int num, so copying one into the other needs a
	 * conversion such as String.valueOf.
	 */
	private String num;

	private String playId;

	private String serialPostUrl;

	/**
	 * The position is kept as text, so any numeric comparison must parse it first. It stays null
	 * until setPlayCurrentPosition is called.
	 */
	private String playCurrentPosition;

	private long playTimestamp;

	private int playType;

	/**
	 * The explicit false matches the default. The accessors isUserSelectionDelete and
	 * setUserSelectionDelete expose it as the bean property userSelectionDelete.
	 */
	private boolean isUserSelectionDelete = false;

	private String mediaUrl;

	private String downloadUrl;

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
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

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getSerialName() {
		return serialName;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}

	public String getPlayId() {
		return playId;
	}

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	public String getPlayCurrentPosition() {
		return playCurrentPosition;
	}

	public void setPlayCurrentPosition(String playCurrentPosition) {
		this.playCurrentPosition = playCurrentPosition;
	}

	public long getPlayTimestamp() {
		return playTimestamp;
	}

	public void setPlayTimestamp(long playTimestamp) {
		this.playTimestamp = playTimestamp;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public boolean isUserSelectionDelete() {
		return isUserSelectionDelete;
	}

	public void setUserSelectionDelete(boolean isUserSelectionDelete) {
		this.isUserSelectionDelete = isUserSelectionDelete;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSerialPostUrl() {
		return serialPostUrl;
	}

	public void setSerialPostUrl(String serialPostUrl) {
		this.serialPostUrl = serialPostUrl;
	}

	/**
	 * Prints all seventeen fields, URLs included, on a single line; null values print as the word
	 * null.
	 */
	@Override
	public String toString() {
		return "PlayerMediaInfo [channelId=" + channelId + ", channelName="
				+ channelName + ", mediaId=" + mediaId + ", mediaName="
				+ mediaName + ", siteId=" + siteId + ", siteName=" + siteName
				+ ", playUrl=" + playUrl + ", serialName=" + serialName
				+ ", num=" + num + ", playId=" + playId + ", serialPostUrl="
				+ serialPostUrl + ", playCurrentPosition="
				+ playCurrentPosition + ", playTimestamp=" + playTimestamp
				+ ", playType=" + playType + ", isUserSelectionDelete="
				+ isUserSelectionDelete + ", mediaUrl=" + mediaUrl
				+ ", downloadUrl=" + downloadUrl + "]";
	}

}
