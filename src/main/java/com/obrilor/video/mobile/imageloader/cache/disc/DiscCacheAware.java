package com.obrilor.video.mobile.imageloader.cache.disc;

import java.io.File;

/**
 * 通过文件系统缓存图片。
 */
public interface DiscCacheAware {

    /**
     * 获取图片对应的缓存文件
     * @param imageUri 图片url
     * @return 缓存文件
     */
    File get(String imageUri);

    /**
     * 缓存图片文件到文件系统缓存
     * @param imageUri 图片url
     * @param image 图片文件
     */
    void put(String imageUri, File image);

    /**
     * Remove all files from disc cache
     */
    void clear();
}
