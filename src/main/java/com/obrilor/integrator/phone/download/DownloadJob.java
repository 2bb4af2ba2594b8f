package com.obrilor.integrator.phone.download;

import android.os.AsyncTask;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.domain.DownloadInfo;

/**
 * One download: its entity, progress and speed. The transfer itself runs in a DownloadTask; the
 * job counts the running slots of DownloadManager and tells its listener and the observers.
 * Status: 0 new, 1 done, 2 downloading, 3 paused or failed, 4 waiting for a slot.
 */
public class DownloadJob {

    private DownloadInfo mEntity;
    private String mDestination;
    private DownloadJobListener mListener;
    private DownloadTask mTask;

    private int mProgress;
    private long mTotalSize;
    /**
     * Written on the download thread and read by the UI for progress and speed.
     */
    public long mDownloadedSize;
    private boolean mUserPause;
    private int mExceptionType;

    // 下载速度（字节/秒），每秒计算一次
    private long mRate;
    private long mRateTime;
    private long mRateSize;

    public int retryNum;
    // 暂停时正在下载的任务数
    public int downloadingNumAtPause;

    public DownloadJob(DownloadInfo entity, String destination, int startId) {
        mEntity = entity;
        mDestination = destination;
    }

    private DownloadManager getManager() {
        return BaseApplication.getApplicationInstance().getDownloadManager();
    }

    /**
     * Starts a DownloadTask when a running slot is free; otherwise the job waits (status 4) until
     * DownloadManager.startNextTask starts it.
     */
    public void start() {
        DownloadManager manager = getManager();
        // downloading_num counts the occupied running slots. Example: with getDownloadNum() 2 and
        // two jobs running, a third waits with status 4.
        if (manager.downloading_num >= manager.getDownloadNum()) {
            setStatus(4);
            return;
        }
        // Taken before the task starts; notifyDownloadEnded or pause gives it back.
        manager.downloading_num++;
        setStatus(2);
        // Saved as well, so a restart sees the job as downloading.
        manager.getProvider().setStatus(mEntity, 2);
        // Reset so the first setRate call takes a new baseline instead of measuring across the
        // pause.
        mRate = 0;
        mRateTime = 0;
        mTask = new DownloadTask(this);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** 用户暂停：取消下载线程，状态保存为3，空出的名额交给下一个任务 */
    public void pause() {
        DownloadManager manager = getManager();
        mUserPause = true;
        // A waiting job or a finished task holds no slot, so the count is lowered only for a live
        // task.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadingNumAtPause = manager.downloading_num;
            manager.downloading_num--;
            mTask.cancel(true);
        }
        mTask = null;
        // Status 3 with mUserPause true tells the adapter this is a pause, not a failure.
        setStatus(3);
        manager.getProvider().setStatus(mEntity, 3);
        if (mListener != null) {
            mListener.downloadPaused(this);
        }
        manager.notifyObservers();
        // The freed slot goes to the next waiting job.
        manager.startNextTask();
    }

    public void notifyDownloadStarted() {
        if (mListener != null) {
            mListener.downloadStarted(this);
        }
    }

    public void notifyDownloadOnDownloading() {
        if (mListener != null) {
            mListener.downloadOnDownloading(this);
        }
    }

    public void notifyDownloadOnPause() {
        if (mListener != null) {
            mListener.downloadOnPause(this);
        }
    }

    /** 下载完成：释放名额，开始下一个等待的任务 */
    public void notifyDownloadEnded() {
        DownloadManager manager = getManager();
        // Gives back the slot taken in start.
        manager.downloading_num--;
        mTask = null;
        if (mListener != null) {
            mListener.downloadEnded(this);
        }
        manager.startNextTask();
    }

    /**
     * Called for every chunk on the download thread; once a second it computes the speed and
     * refreshes the notification and the observers.
     */
    public void setRate() {
        long now = System.currentTimeMillis();
        // The first call only sets the baseline; the rate stays as it was.
        if (mRateTime == 0) {
            mRateTime = now;
            mRateSize = mDownloadedSize;
            return;
        }
        // Under a second since the last sample: the old rate is kept, so listeners hear at most
        // once a second.
        if (now - mRateTime < 1000) {
            return;
        }
        // Multiplying before dividing keeps fractions of a second. Example: 300000 bytes in 1500
        // ms gives 300000 * 1000 / 1500 = 200000 bytes per second.
        mRate = (mDownloadedSize - mRateSize) * 1000 / (now - mRateTime);
        mRateTime = now;
        mRateSize = mDownloadedSize;
        if (mListener != null) {
            mListener.updateNotifyOnDownloading(this);
        }
        getManager().notifyObservers();
    }

    public long getRate() {
        return mRate;
    }

    /** Progress after a restart: from the bytes on disk and the total size saved with the entity. */
    public int initProgress() {
        // A finished job is 100 whatever the sizes say.
        if (getStatus() == 1) {
            return 100;
        }
        // mTotalSize is 0 right after a restart, so the size saved with the entity is used
        // instead.
        long total = mTotalSize > 0 ? mTotalSize : mEntity.getFileSize();
        // Unknown total: 0 instead of dividing by zero.
        if (total <= 0) {
            return 0;
        }
        // Example: 40 MB of 160 MB gives 4000 / 160 = 25.
        return (int) (mDownloadedSize * 100 / total);
    }

    public int getNotifyIdByHashId() {
        // Equal playid gives an equal id, so a job's notification is updated in place rather than
        // added again.
        return mEntity.getPlayid().hashCode();
    }

    public boolean isDownloadOnlyWifi() {
        return getManager().IsDownloadOnlyWifi();
    }

    public DownloadInfo getEntity() {
        return mEntity;
    }

    public String getDestination() {
        return mDestination;
    }

    public void setListener(DownloadJobListener listener) {
        mListener = listener;
    }

    public int getStatus() {
        // Status lives in the entity, so it travels with what is stored.
        return mEntity.getStatus();
    }

    public void setStatus(int status) {
        mEntity.setStatus(status);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        mDownloadedSize = downloadedSize;
        // Progress moves only once the total is known; before that it keeps its last value.
        if (mTotalSize > 0) {
            mProgress = (int) (mDownloadedSize * 100 / mTotalSize);
        }
    }

    public long getmTotalSize() {
        return mTotalSize;
    }

    /** The total is also saved as the entity's file size, so initProgress has it after a restart. */
    public void setmTotalSize(long totalSize) {
        // Written to storage only when the total changes and is positive, so repeated calls with
        // the same total cost nothing.
        if (totalSize != mTotalSize && totalSize > 0) {
            mEntity.setFileSize(totalSize);
            getManager().getProvider().updateDownloadEntity(this);
        }
        // Kept even when 0 or negative; progress then stops updating in setDownloadedSize.
        mTotalSize = totalSize;
    }

    public boolean isUserPause() {
        return mUserPause;
    }

    public void setUserPause(boolean userPause) {
        mUserPause = userPause;
    }

    public int getmExceptionType() {
        return mExceptionType;
    }

    public void setmExceptionType(int exceptionType) {
        mExceptionType = exceptionType;
    }
}
