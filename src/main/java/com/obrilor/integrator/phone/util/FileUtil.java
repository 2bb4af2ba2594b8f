/*
 * Works out where the app keeps downloaded videos, cached images and its log, on external storage
 * or the internal data directory, and creates, measures, writes and deletes files there.
 * getDownloadPath relies on getAvailablePath, which tries three sources in turn: a path saved in
 * preferences (cut back to its root by getVideoRootPath), then the first path from
 * StorageDetecter, then the external storage root or the data directory. getPartitionById turns a
 * 1-based partition id into one of the detected paths and falls back to getAvailablePath; the path
 * getter and size methods are built on it. The log file is shared static state, and writeFile is
 * synchronized so appends to it do not interleave. deleteDirectory calls itself for nested
 * directories, and deleteSubDirectory uses it to empty a directory while keeping the directory.
 */
package com.obrilor.integrator.phone.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.obrilor.integrator.phone.BaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 文件帮助工具类
 */
public class FileUtil
{
    public static String TAG = "FileUtil";

    /**
     * 缓存图片的数量
     */
    public static final int CACHE_SIZE = 3;
    /**
     * sd缓存数量
     */
    public static final int SD_CACHE_SIZE = 10;
    /**
     * 线程池的大小
     */
    public static final int POOL_SIZE = 5;
    /**
     * One mebibyte: 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int MB = 1024 * 1024;

    // sd卡的路径
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    // 缓存图片的路径
    public static final String CACHE_IMAGES_PATH = "/videointegrator/imgfiles/";
    /**
     * A relative segment that initCacheFileBySDCard and initCacheFileByData append to their chosen
     * files root.
     */
    public static final String CACHE_IMG_DIR_PATH = "/imgfiles/";

    // 文件保存的路径
    public static final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH + "/" + "videointegrator";
    // 下载视频和图片的缓存路径
    public static final String MEDIA_CACHE_PATH = SAVE_FILE_PATH_DIRECTORY + "/cache";
    // 最终保存视频和图片的路径
    public static final String FINAL_SAVE_MEDIA_PATH = SAVE_FILE_PATH_DIRECTORY;

    // 日志路径
    private static final String LOG_PATH = SAVE_FILE_PATH_DIRECTORY + "/fslog.txt";
    /**
     * Making the File object creates nothing on disk; writeFile creates the file on first use.
     */
    public static File logfile = new File(LOG_PATH);

    public static final String SCRIPT_NAME = "video_parser.lua";

    // 下载存储路径持久化的Key
    public static final String DOWNLOAD_STORAGE_PERFERENCE_KEY = "DOWNLOAD_STORAGE_PERFERENCE_KEY";

    /**
     * True only when external storage reports MEDIA_MOUNTED; an exception while reading the state
     * gives false.
     */
    public static boolean isSDcardExist()
    {
        boolean result = false;
        try
        {
            String sdState = Environment.getExternalStorageState();
            if (sdState.equals(Environment.MEDIA_MOUNTED))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 检测是否有SD卡失败
        }
        return result;
    }

    /**
     * Example: if getAvailablePath returns "/storage/sdcard1", the result is
     * "/storage/sdcard1/videointegrator/videos".
     */
    public static String getDownloadPath()
    {
        String rootVideoPath = getAvailablePath();
        String storagePath = rootVideoPath + "/videointegrator/videos";
        return storagePath;
    }

    /**
     * 获取可用的下载器保存视频的路径
     * 
     * @return String
     */
    private static String getAvailablePath()
    {
        // The preference holds a full download path, so getVideoRootPath cuts it back to the
        // storage root before the checks below.
        String path = PreferencesUtils.getString(BaseApplication.getInstance(), DOWNLOAD_STORAGE_PERFERENCE_KEY);
        // 判断是否保存过下载路径
        if (!TextUtils.isEmpty(path))
        {
            path = getVideoRootPath(path);
            // 判断可用
            File f1 = new File(path);
            // list() is null for a directory that cannot be read, so this requires a readable
            // directory, not just one that exists.
            if (f1.exists() && f1.isDirectory() && f1.list() != null)
            {
                return path;
            }
        }

        // Second choice. An empty list gives null, and TextUtils.isEmpty treats null as empty, so
        // this step is skipped.
        ArrayList<String> storagePaths = StorageDetecter.getAllStoragePaths(BaseApplication.getInstance());
        path = storagePaths.isEmpty() ? null : storagePaths.get(0);
        if (!TextUtils.isEmpty(path))
        {
            // 存在第一存储空间
            // 判断可用
            File f2 = new File(path);
            if (f2.exists() && f2.isDirectory() && f2.list() != null)
            {
                return path;
            }
        }

        // Last resort. This path is returned without the existence and readability checks used
        // above.
        if (FileUtil.isSDcardExist())
        {
            path = FileUtil.SDCARD_PATH;
        }
        else
        {
            // 获取手机的根目录
            path = Environment.getDataDirectory().getAbsolutePath();
        }
        return path;
    }

    /**
     * 通过视频下载路径，获取视频跟路径
     * 
     * @param rootVideoPath
     * @return String
     */
    public static String getVideoRootPath(String rootVideoPath)
    {
        // Example: "/mnt/sdcard2/videointegrator/videos" becomes "/mnt/sdcard2". replace removes
        // every occurrence of the segment. Any path without the segment maps to the external
        // storage root.
        String retPath = "";
        // 确定是否出入格式正确
        if (rootVideoPath.contains("/videointegrator/videos"))
        {
            retPath = rootVideoPath.replace("/videointegrator/videos", "");
        }
        else
        {
            retPath = FileUtil.SDCARD_PATH;
        }
        return retPath;
    }

    /**
     * 获取第一存储单元路径
     * 
     * @return String
     */
    public static String getStorage1Path()
    {
        // With no detected storage paths, getPartitionById falls back to getAvailablePath, so this
        // can match getDownloadPath.
        return getPartitionById(1) + "/" + "videointegrator/videos";
    }

    /**
     * 获取第二存储单元路径
     * 
     * @return String
     */
    public static String getStorage2Path()
    {
        return getPartitionById(2) + "/" + "videointegrator/videos";
    }

    /**
     * Total capacity in GiB with exactly two decimals. Example: 2,000,000 blocks of 4096 bytes is
     * 8,192,000,000 bytes, and dividing by 1,073,741,824 gives "7.63G".
     */
    public static String getStorageTotalSize(int id)
    {
        String partition = getPartitionById(id);
        // 取得sdcard信息
        StatFs staf = new StatFs(partition);
        // 获得block大小
        int blockSize = staf.getBlockSize();
        // 获得block总数
        int blockCount = staf.getBlockCount();
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        // blockCount is cast to double before the multiply, so the product is computed in floating
        // point rather than int.
        double totalSize = ((double) (blockCount) * blockSize) / (1024 * 1024 * 1024);
        String result = format.format(totalSize);
        result += "G";
        return result;
    }

    /**
     * Same steps as getStorageTotalSize, but counts only the blocks available to the app. Example:
     * 500,000 free blocks of 4096 bytes gives "1.91G".
     */
    public static String getStorageFreeSize(int id)
    {

        String partition = getPartitionById(id);
        // 取得sdcard信息
        StatFs staf = new StatFs(partition);
        // 获得block大小
        int blockSize = staf.getBlockSize();
        // 获得可用block数
        int freeBlock = staf.getAvailableBlocks();
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        // The divisor 1024 * 1024 * 1024 fits in an int; the division itself happens in double.
        double freeSize = ((double) (freeBlock) * blockSize) / (1024 * 1024 * 1024);
        String result = format.format(freeSize);
        result += "G";
        return result;
    }

    /**
     * Ids 1 and 2 map to list indexes 0 and 1. Example: id 2 with only one detected path, or any
     * id outside 1..2, falls back to getAvailablePath.
     */
    private static String getPartitionById(int id)
    {
        ArrayList<String> paths = StorageDetecter.getAllStoragePaths(BaseApplication.getInstance());
        // 只支持第一、第二存储分区，其余情况使用可用路径
        if (id >= 1 && id <= 2 && paths.size() >= id)
        {
            return paths.get(id - 1);
        }
        return getAvailablePath();
    }

    /**
     * 判断是否单个存储分区，有两种情况
     * 1，此设备只存在内置分区
     * 2,此设备只有单个独立分区，没有OTG可插拔存储分区
     * 
     * @return boolean 单分区返回true，否则返回false
     */
    public static boolean isSingleStoragePartition()
    {
        ArrayList<String> paths = StorageDetecter.getAllStoragePaths(BaseApplication.getInstance());
        // True when exactly one path is detected, or when none is detected but external storage is
        // mounted. Two or more paths give false, and so do none with no mounted storage.
        boolean isSingleStorage = (paths.size() == 0 && FileUtil.isSDcardExist())
                || paths.size() == 1;
        return isSingleStorage;
    }

    /**
     * 向指定文件写入信息（追加）
     * 
     * @param msg
     */
    public static synchronized void writeFile(String msg)
    {
        // The log sits under the external root, so nothing is written for null or empty text or
        // when external storage is not mounted.
        if (TextUtils.isEmpty(msg) || !isSDcardExist())
        {
            return;
        }
        RandomAccessFile rf = null;
        try
        {
            if (!logfile.exists())
            {
                // createNewFile throws if the parent directory is missing. That exception, like
                // any other failure in this block, ends the call through the empty catch below.
                logfile.createNewFile();
            }
            rf = new RandomAccessFile(logfile,"rw");
            long len = rf.length();
            // Seeking to the current length makes each call an append, in UTF-8, so non-Latin
            // text is stored intact.
            rf.seek(len);
            rf.write(msg.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (rf != null)
                {
                    // Closing in finally releases the file handle even when the write throws.
                    rf.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * 检测是否存在SD卡
     * 
     * @return boolean true:存在，false:不存在
     */
    public static boolean checkSDCard()
    {
        // Same test as isSDcardExist: true only for MEDIA_MOUNTED, and false if reading the state
        // throws.
        boolean result = false;
        try
        {
            String sdState = Environment.getExternalStorageState();
            if (sdState.equals(Environment.MEDIA_MOUNTED))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 检测是否有SD卡失败
        }
        return result;
    }

    /**
     * 检测目录是否存在，如不存在则创建相关目录
     * 
     * @return boolean 创建成功和之前存在则返回true,否则false
     */
    public static boolean checkFileDirectory()
    {
        // mkdirs also creates any missing parent directories, and its result decides the return
        // value when the path is absent.
        boolean result = false;
        try
        {
            File file = new File(FINAL_SAVE_MEDIA_PATH);
            if (!file.exists())
            {
                result = file.mkdirs();
            }
            else
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 获取默认的缓存目录SDCard
     * 
     * @param context
     * @return String
     */
    public static String getAppFilesDirBySDCard(Context context)
    {
        // Returns the fixed external directory whatever context is passed.
        return SAVE_FILE_PATH_DIRECTORY;
    }

    /**
     * 获取数据缓存目录
     * 
     * @param context
     * @return String
     */
    public static String getAppFilesDir(Context context)
    {
        // Picks the external directory when it is mounted, otherwise the app's internal files
        // directory, using the same test as initCacheFile.
        String result = "";
        if (isSDcardExist())
        {
            result = getAppFilesDirBySDCard(context);
        }
        else
        {
            result = getAppFilesDirByData(context);
        }
        return result;
    }

    /**
     * 在默认情况下在SDCard下初始化缓存目录
     * 
     * @param context
     */
    public static void initCacheFileBySDCard(Context context)
    {
        // Example: SAVE_FILE_PATH_DIRECTORY + "/imgfiles/" gives ".../videointegrator/imgfiles/".
        // The mkdirs result is not passed back to the caller.
        String path = getAppFilesDirBySDCard(context) + CACHE_IMG_DIR_PATH;
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    public static String getAppFilesDirByData(Context context)
    {
        // context must be non-null, because getFilesDir is called on it directly.
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean checkAppFileDirectory(Context context)
    {
        boolean result = false;
        try
        {
            // Checks the internal files directory. Returns true if it already exists or mkdirs
            // creates it, and false on failure or an exception.
            String dirPath = getAppFilesDirByData(context);
            File file = new File(dirPath);
            if (!file.exists())
            {
                result = file.mkdirs();
            }
            else
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 初始化缓存目录，自动检测SDCard
     * 
     * @param context
     */
    public static void initCacheFile(Context context)
    {
        // Uses the same mount test as getAppFilesDir, so the image cache goes under the root that
        // getAppFilesDir reports.
        if (isSDcardExist())
        {
            initCacheFileBySDCard(context);
        }
        else
        {
            initCacheFileByData(context);
        }
    }

    /**
     * 只使用/data/data缓存数据
     * 
     * @param context
     */
    public static void initCacheFileByData(Context context)
    {
        // Example: an internal files directory "/data/data/pkg/files" gives
        // "/data/data/pkg/files/imgfiles/".
        String path = getAppFilesDirByData(context) + CACHE_IMG_DIR_PATH;
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    /**
     * 判断文件是否存在
     * 
     * @param file
     * @return boolean
     */
    public static boolean isExist(String file)
    {
        // Also true when the path is a directory.
        return new File(file).exists();
    }

    /**
     * The stream opens without append, so rpt replaces the file's whole contents, encoded in the
     * platform default charset. The caller is not told whether the write failed.
     */
    public static void writeStateToFile(String path, String rpt)
    {
        File file = new File(path);
        BufferedWriter output = null;
        String msg = "";
        try
        {
            if (!file.exists())
            {
                // Throws if the parent directory is missing; the catch below takes the exception.
                file.createNewFile();
            }
            output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            output.write(rpt);
        }
        catch (Exception e)
        {
            msg = e.getMessage();
        }
        finally
        {
            if (null != output)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    msg += "保存报文出错,未能正确关闭文件流。";
                }
            }
        }
    }

    /**
     * 删除单个文件
     * 
     * @param path 被删除文件的文件名
     * @return 文件删除成功返回true, 否则返回false
     */
    public static boolean deleteFile(String path)
    {
        // Stays false for a missing path or a directory, so directories must go through
        // deleteDirectory.
        boolean flag = false;
        File file = new File(path);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists())
        {
            // true is returned only when the delete succeeded.
            flag = file.delete();
        }
        return flag;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * 
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true, 否则返回false
     */
    public static boolean deleteDirectory(String sPath)
    {
        // Starts true so that an empty directory skips the loop and goes straight to deleting
        // itself.
        boolean flag = true;
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator))
        {
            // Example: "/a/b" becomes "/a/b/".
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory())
        {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // A directory that cannot be listed cannot be emptied.
        if (files == null)
        {
            return false;
        }
        for (int i = 0; i < files.length; i++)
        {
            // 删除子文件
            if (files[i].isFile())
            {
                flag = deleteFile(files[i].getAbsolutePath());
                // 如果删除失败，则跳出
                if (!flag)
                    break;
            } // 删除子目录
            else
            {
                // The recursion goes as deep as the directories nest. The first failure stops the
                // loop and leaves the remaining entries in place.
                flag = deleteDirectory(files[i].getAbsolutePath());
                // 如果删除失败，则跳出
                if (!flag)
                    break;
            }
        }

        if (!flag)
            return false;

        // 删除当前目录
        if (dirFile.delete())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 删除目录下的文件及子目录，保留目录本身
     * 
     * @param sPath 目录的文件路径
     * @return 删除成功返回true, 否则返回false
     */
    public static boolean deleteSubDirectory(String sPath)
    {
        // Same steps as deleteDirectory, but the top directory is kept. An existing empty
        // directory returns true straight away.
        boolean flag = true;
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator))
        {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory())
        {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // A directory that cannot be listed cannot be emptied.
        if (files == null)
        {
            return false;
        }
        for (int i = 0; i < files.length; i++)
        {
            // 删除子文件
            if (files[i].isFile())
            {
                flag = deleteFile(files[i].getAbsolutePath());
                // 如果删除失败，则跳出
                if (!flag)
                    break;
            } // 删除子目录
            else
            {
                // Each subdirectory is removed completely, itself included.
                flag = deleteDirectory(files[i].getAbsolutePath());
                // 如果删除失败，则跳出
                if (!flag)
                    break;
            }
        }

        if (!flag)
            return false;

        // The top directory is left in place even after all its contents are gone.
        return true;
    }
}
