/*
 * Stores serialized Java objects as files named by a key under the media cache directory on
 * external storage, and reads them back either only when fresh or regardless of age. Writing and
 * bulk deletion run on newly started threads, so a read made right after writeCacheFile may still
 * find the old file or none. Reading and single-file deletion run on the caller's thread. Every
 * method builds its path as the cache directory plus "/" plus the key, so the key given to
 * writeCacheFile is the one to pass to readCacheFile, readOutOfDateCache or deleteCacheFile.
 * Failures are printed and come back as false, null or no action.
 */
package com.obrilor.integrator.phone.cache;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地文件缓存管理器。
 *
 */
public class CacheFileManager {

    /**
     * 查看缓存是否可用。
     * 
     * @param cachePath 文件路径
     * @return 缓存存在且在一小时之内修改过时返回 true
     */
    public static boolean isCacheAvailable(String cachePath) {
        try {
            File file = new File(cachePath);
            if(file.exists()) {
                // Age is the number of milliseconds since the last modification. abs makes a
                // timestamp up to an hour in the future count as fresh too. Example: a file
                // modified 30 minutes ago gives 1,800,000, which is within the 3,600,000 limit, so
                // the result is true.
                long time = System.currentTimeMillis() - file.lastModified();
                time = Math.abs(time);
                if(time <= 60 * 60 * 1000) return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 查看缓存是否存在。
     * 
     * @param cachePath 文件路径
     * @return 文件存在时返回 true
     */
    public static boolean isCacheExists(String cachePath) {
        return new File(cachePath).exists();
    }

    /**
     * 文件持久化存储
     * 
     * @param key 缓存文件名
     * @param obj 需要写入的对象
     */
    public static synchronized void writeCacheFile(final String key, final Object obj) {
        // The lock is held only while this thread is created and started. The writes of two calls
        // with the same key are not ordered by it.
        Thread thread = new Thread() {
            public void run() {
                try {
                    if(FileUtil.isSDcardExist()) {
                        StringBuffer cacheFile = new StringBuffer(FileUtil.MEDIA_CACHE_PATH);
                        File cacheDir = new File(cacheFile.toString());
                        // The directory is created before the stream is opened, because
                        // FileOutputStream fails when the parent directory is missing.
                        if(!cacheDir.exists()) cacheDir.mkdirs();
                        cacheFile.append("/").append(key);
                        String cachePath = cacheFile.toString();
                        // This overwrites any file with the same key, which sets a new
                        // modification time and so restarts the one-hour freshness window.
                        ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(cachePath));
                        try {
                            outputStream.writeObject(obj);
                        } finally {
                            outputStream.close();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 读取读取文件数据。
     * 
     * @param key 缓存文件名
     * @return 缓存对象, 不可用或出错时返回 null
     */
    public static Object readCacheFile(String key) {
        Object obj = null;
        ObjectInputStream inputStream = null;
        try {
            if(FileUtil.isSDcardExist()) {
                String cachePath = FileUtil.MEDIA_CACHE_PATH + "/" + key;
                // Only files modified within the last hour are read. An older file gives null here
                // even though it is still on disk, and readOutOfDateCache can still return it.
                if(isCacheAvailable(cachePath)) {
                    inputStream = new ObjectInputStream(new FileInputStream(cachePath));
                    // Only the first object in the file is returned. Any I/O or class-loading
                    // error goes to the catch and gives null.
                    obj = inputStream.readObject();
                    inputStream.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            obj = null;
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 读取缓存文件数据, 不检查是否过期。
     * 
     * @param key 缓存文件名
     * @return 缓存对象, 不存在或出错时返回 null
     */
    public static Object readOutOfDateCache(String key) {
        Object obj = null;
        ObjectInputStream inputStream = null;
        try {
            if(FileUtil.isSDcardExist()) {
                String cachePath = FileUtil.MEDIA_CACHE_PATH + "/" + key;
                // Only existence is checked, so this returns an entry that readCacheFile would
                // reject as too old.
                if(isCacheExists(cachePath)) {
                    inputStream = new ObjectInputStream(new FileInputStream(cachePath));
                    obj = inputStream.readObject();
                    inputStream.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            obj = null;
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 删除视频缓存数据。
     */
    public static void deleteCache() {
        if(FileUtil.isSDcardExist()) {
            Thread deleteThread = new Thread() {
                public void run() {
                    super.run();
                    try {
                        //清除sharepreference的数据
                        PreferencesUtils.putInt(BaseApplication.getInstance(), "script_version", 0);
                        File cacheFiles = new File(FileUtil.MEDIA_CACHE_PATH);
                        if(cacheFiles.exists()) {
                            File[] cacheFileList = cacheFiles.listFiles();
                            if(cacheFileList != null) {
                                for(int i = 0; i < cacheFileList.length; i++) {
                                    String fileName = cacheFileList[i].getName();
                                    // A file whose name contains video_parser.lua is kept, and
                                    // every other entry directly in the directory is deleted.
                                    // File.delete does not remove a subdirectory that still holds
                                    // files.
                                    if(!fileName.contains("video_parser.lua")) {
                                        cacheFileList[i].delete();
                                    }
                                }
                            }
                        } else {
                            cacheFiles.delete();
                        }
                    } catch(Exception e) {

                    }
                }
            };
            deleteThread.start();
        }
    }

    /**
     *删除指定的缓存文件。
     * 
     * @param key 缓存文件名
     */
    public static void deleteCacheFile(String key) {
        if(FileUtil.isSDcardExist()) {
            try {
                StringBuffer cacheFile = new StringBuffer(FileUtil.MEDIA_CACHE_PATH);
                cacheFile.append("/").append(key);
                String cachePath = cacheFile.toString();

                File filePath = new File(cachePath);
                // This runs synchronously, unlike writeCacheFile, so a background write with the
                // same key that is still running can recreate the file after this returns.
                if(filePath.exists()) filePath.delete();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
