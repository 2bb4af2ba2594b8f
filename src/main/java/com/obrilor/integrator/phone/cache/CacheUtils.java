/*
 * Writes arrays of objects to a path the caller gives, and downloads images over HTTP into a file
 * cache under the app's save directory. cacheBitmap maps each URL to a file named by the MD5 of
 * the URL plus .dat. It skips the download when that file already exists and otherwise streams the
 * response into the file through CopyStream. Both public methods only print or swallow failures
 * and return nothing to the caller.
 */
package com.obrilor.integrator.phone.cache;

import android.os.Environment;

import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheUtils {
    /**
     * 把下载好的文件写入缓存中, 会覆盖之前的数据
     * 
     * @param cachePath 本地缓存路径
     * @param objArray 需要写入的内容数组
     */
    public static void writeCacheFile(String cachePath, Object[] objArray) {
        if (!StringUtil.isEmpty(cachePath)) {
            ObjectOutputStream output = null;
            try {
                File cacheFile = null;
                // When external storage is not mounted, cacheFile stays null and no directories
                // are made, but the stream below is still opened on cachePath.
                if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    cacheFile = new File(cachePath);
                }
                if (cacheFile != null && !cacheFile.exists()) {
                    // 只创建父目录, 文件本身由输出流创建
                    File parentDir = cacheFile.getParentFile();
                    if (parentDir != null) parentDir.mkdirs();
                }
                output = new ObjectOutputStream(new FileOutputStream(cachePath));
                // Each non-null element becomes one serialized object, in array order. Nulls are
                // skipped and no count is written, so a reader has to read until the end of the
                // stream to get every object.
                for (Object obj : objArray) {
                    if (obj != null) output.writeObject(obj);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (output != null) try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 缓存小图片
     * 
     * @param imgurl 图片地址
     */
    public static void cacheBitmap(String imgurl) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = getCachePic(imgurl);
            // An existing file is taken to be a complete download, so each URL is fetched only
            // until its file exists.
            if (!f.exists()) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    URL imageurl = new URL(imgurl);
                    HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
                    // Both timeouts are 30000 ms, so connecting and each read can wait up to 30
                    // seconds.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);
                    is = conn.getInputStream();
                    os = new FileOutputStream(f);
                    CopyStream(is, os);
                } catch (Exception ex) {
                    // 下载中断, 删除不完整的文件, 下次重新下载
                    f.delete();
                } finally {
                    try {
                        if (os != null) os.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    // 获得缓存地址
    private static File getCachePic(String url) {
        // Hashing gives a name of fixed length without the slashes and query characters of the
        // URL, and the same URL always maps to the same file.
        String filename = StringUtil.getMD5(url) + ".dat";
        // 获取目录
        File dirs = new File(FileUtil.SAVE_FILE_PATH_DIRECTORY + "/imgfiles/");
        if (!dirs.exists()) dirs.mkdirs();
        return new File(dirs, filename);
    }

    // 复制流, 读写失败时抛出异常
    private static void CopyStream(InputStream is, OutputStream os) throws IOException {
        try {
            final int bufferSize = 1024;
            byte[] bytes = new byte[bufferSize];
            for (;;) {
                // read may return fewer than 1024 bytes, so only count bytes are written. Example:
                // a 2500-byte body is copied as 1024, 1024 and 452 bytes, then -1 ends the loop.
                int count = is.read(bytes, 0, bufferSize);
                if (count == -1) break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrowing lets the catch in cacheBitmap delete the partial file so the next call
            // downloads it again.
            throw ex;
        }
    }
}
