/*
 * Records a subscribed media item: an id, type, name, latest episode text and URL, plus three
 * boxed Long timestamps and a String flag for showing an update icon. It implements no interface
 * and extends nothing, so it is not Serializable.
 */
package com.obrilor.integrator.phone.domain;

public class SubscribeInfo {

    private String mid;
    private String mediaType;
    private String mediaName;
    /**
     * The times are boxed Longs, so they can be null. Using a null one where a long is expected,
     * as in getUpdateTime() > x, throws NullPointerException on unboxing.
     */
    private Long updateTime;
    /**
     * A String rather than a boolean, so its getter is getIsShowUpdateIcon and callers compare
     * text values instead of testing a flag.
     */
    private String isShowUpdateIcon;
    private Long lastCheckTime;
    private Long lastUpdateSuccessTime;
    private String latestEpisode;
    private String url;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getLatestEpisode() {
        return latestEpisode;
    }

    public void setLatestEpisode(String latestEpisode) {
        this.latestEpisode = latestEpisode;
    }

    public String getIsShowUpdateIcon() {
        return isShowUpdateIcon;
    }

    public void setIsShowUpdateIcon(String isShowUpdateIcon) {
        this.isShowUpdateIcon = isShowUpdateIcon;
    }

    public Long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(Long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public Long getLastUpdateSuccessTime() {
        return lastUpdateSuccessTime;
    }

    public void setLastUpdateSuccessTime(Long lastUpdateSuccessTime) {
        this.lastUpdateSuccessTime = lastUpdateSuccessTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
