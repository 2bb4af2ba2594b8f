/*
 * Contract for an in-memory key-value cache whose put returns a boolean result.
 */
package com.obrilor.video.mobile.imageloader.cache.memory;

import java.util.Collection;

/**
 * 内存缓存
 */
public interface MemoryCacheAware<K, V> {

    boolean put(K key, V value);

    V get(K key);

    void remove(K key);
    
    Collection<K> keys();

    void clear();

}
