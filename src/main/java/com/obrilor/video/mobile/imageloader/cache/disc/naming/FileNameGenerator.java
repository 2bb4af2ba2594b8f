package com.obrilor.video.mobile.imageloader.cache.disc.naming;

/**
 * 文件缓存文件命名生成器
 */
public interface FileNameGenerator {

    /**
     * 根据图片url生成文件 Name
     * @param imageUri 图片url
     * @return 文件名
     */
    String generate(String imageUri);
}
