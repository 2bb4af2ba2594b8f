package com.obrilor.integrator.phone.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.util.FileUtil;

import java.io.File;

public class DownloadHelper {

    /**
     * The only channel id whose task name is the bare episode name.
     */
    private static final int MOVIE_CHANNEL = 1;

    public static String getDownloadPath() {
        return FileUtil.getDownloadPath();
    }

    /** 已下载到磁盘的文件大小 */
    public static long getDownloadedFileSize(DownloadInfo entity) {
        // Reads the file on disk, not the saved state; a file that does not exist gives 0.
        return new File(entity.getStoragePath()).length();
    }

    /** 调用外部播放器播放下载的视频 */
    public static void playVideo(Context context, String fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(fileUri), "video/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no player installed, nothing opens and the user is not told.
            e.printStackTrace();
        }
    }

    /**
     * A movie keeps its episode name; other channels get "第N集". Together with the media name
     * this is the key that tells whether an episode was downloaded before.
     */
    public static String constructTaskName(int channelId, String episodeName) {
        if (channelId == MOVIE_CHANNEL) {
            return episodeName;
        }
        // Example: channel 2 with episode "5" gives "第5集".
        return "第" + episodeName + "集";
    }

    /** 显示名称，也是下载文件的文件名 */
    public static String constructName(DownloadInfo info) {
        // Equal names give the name once; otherwise they are joined, e.g. media "X" with task
        // "第5集" gives "X第5集".
        if (info.getMedianame() != null && info.getMedianame().equals(info.getTaskname())) {
            return info.getMedianame();
        }
        return info.getMedianame() + info.getTaskname();
    }

    /** The file DownloadTask writes: the display name plus ".mp4" inside dir. */
    public static String getAbsolutePath(DownloadInfo info, String dir) {
        // Example: dir "d" with display name "A" gives "d/A.mp4".
        return dir + "/" + info.getDisplayName() + ".mp4";
    }
}
