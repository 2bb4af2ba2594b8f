/*
 * Names each file by the decimal hashCode of its URI, possibly with a minus sign.
 */
package com.obrilor.video.mobile.imageloader.cache.disc.naming;

/**
 * 使用字段String的 hashcode作为命名生成器
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
