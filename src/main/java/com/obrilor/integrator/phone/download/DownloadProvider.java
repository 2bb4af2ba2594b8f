/*
 * Keeps the in-memory lists of queued and completed DownloadJob objects and mirrors each change
 * into DownloadDaoImpl, calling the manager's notifyObservers after each list change. Jobs enter
 * the queued list only through queueDownload, which DownloadService calls. They move to the
 * completed list in downloadCompleted and leave both lists in removeDownload. Play id is the key
 * that IsOnDownloadList and removeFromJobsList match on.
 */
package com.obrilor.integrator.phone.download;

import android.widget.Toast;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.ui.DownloadActivity;
import com.obrilor.integrator.phone.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadProvider{
    private DownloadManager mDownloadManager;
    private ArrayList<DownloadJob> mQueuedJobs;
    private ArrayList<DownloadJob> mCompletedJobs;
    private DownloadDaoImpl mDownloadDaoImpl;

    public DownloadProvider(DownloadManager downloadManager){
        mDownloadManager=downloadManager;
        mQueuedJobs=new ArrayList<DownloadJob>();
        mCompletedJobs=new ArrayList<DownloadJob>();
        mDownloadDaoImpl = new DownloadDaoImpl();
    }

    /**
     * Reloads saved jobs at startup: jobs at 100% progress go to the completed list, and all
     * others are flagged (fromStart) and sent to the service again, which queues and starts them.
     */
    public void initDownloads() {
        // 标示下载重启过
        BaseApplication.getApplicationInstance().setDownloadReStart(true);
        ArrayList<DownloadJob> oldDownloads = mDownloadDaoImpl.getAllDownloadJobs();
        // With no saved jobs the method returns before notifying observers.
        if (oldDownloads == null || oldDownloads.size() <= 0) {
            return;
        }
        for (DownloadJob dJob : oldDownloads) {
            if (dJob.getProgress() == 100) {
                mCompletedJobs.add(dJob);
            } else {
                dJob.getEntity().setFromStart(true);
                // 下载之前的 未完成的下载任务
                mDownloadManager.startDownloadService(dJob.getEntity());
            }
        }
        // Observers are told once the completed jobs are in; the unfinished ones reach the queued
        // list later, as the service handles each intent.
        mDownloadManager.notifyObservers();
    }

    /**
     * Builds a new list on each call, completed first and then queued, so adding to or removing
     * from the result leaves the provider's lists alone.
     */
    public ArrayList<DownloadJob> getAllDownloads() {
        ArrayList<DownloadJob> allDownloads = new ArrayList<DownloadJob>();
        allDownloads.addAll(mCompletedJobs);
        allDownloads.addAll(mQueuedJobs);
        return allDownloads;
    }

    /**
     * Returns the live list, not a copy; getQueuedDownloads does the same.
     */
    public ArrayList<DownloadJob> getCompletedDownloads(){
        return mCompletedJobs;
    }

    public ArrayList<DownloadJob> getQueuedDownloads(){
        return mQueuedJobs;
    }

    public void downloadCompleted(DownloadJob job) {
        mQueuedJobs.remove(job);
        mCompletedJobs.add(job);
        // Status 1 is written to the DAO after the in-memory move, and observers are told last.
        mDownloadDaoImpl.updateDownloadStatus(job.getEntity(),1);
        mDownloadManager.notifyObservers();
    }

    /**
     * 加入下载列表
     * @param downloadJob
     * @return true 可以下载 false 不可以下载
     */
    public boolean queueDownload(DownloadJob downloadJob, Toast mToast) {
        boolean result=false;
        // A job is refused if it is null, has no entity, or its play id is already listed; the DAO
        // must also report this medianame and taskname as a first download, unless the job was
        // restored at startup (fromStart), whose row is already stored.
        if(downloadJob!=null && downloadJob.getEntity()!=null && !IsOnDownloadList(downloadJob.getEntity().getPlayid())){
            // 如果第一次被 插入 到数据库中就 下载，否则不允许下载
            if (downloadJob.getEntity().isFromStart() || mDownloadDaoImpl.isFirstDownload(downloadJob.getEntity().getMedianame(),downloadJob.getEntity().getTaskname())) {
                // 每次添加都更新下载信息
                mDownloadDaoImpl.updateDownloadInfo(downloadJob.getEntity());
                mQueuedJobs.add(downloadJob);
                mDownloadManager.notifyObservers();
                result=true;
            }
        }
        // A false result makes the service leave the job alone: no listener and no start.
        return result;
    }

    /**
     * Drops the job from memory, then from the DAO, then refreshes the free-space figure when
     * DownloadActivity's size manager exists. Observers are notified last, so they see the final
     * lists.
     */
    public synchronized void removeDownload(DownloadJob job) {
        removeFromJobsList(job);
        mDownloadDaoImpl.remove(job);
        if (DownloadActivity.mSizeManager != null) {
            // 开启线程更新剩余 手机内存
            DownloadActivity.mSizeManager.asyncHandleSdcardSize();
        }
        mDownloadManager.notifyObservers();
    }

    private void removeFromJobsList(DownloadJob job) {
        // 如果在下载中，暂停下载 然后在删除
        if ((job.getProgress() < 100) && job.getStatus() == 2) {
            job.pause();
        }
        Iterator<DownloadJob> iterator = mQueuedJobs.iterator();
        while (iterator.hasNext()) {
            DownloadJob dJob = iterator.next();
            // Matching is by play id, not object identity, so a different DownloadJob instance
            // with the same play id is removed. The break right after list.remove keeps the
            // iterator from advancing over a changed list, which would throw
            // ConcurrentModificationException.
            if (dJob.getEntity().getPlayid().equals(job.getEntity().getPlayid())) {
                mQueuedJobs.remove(dJob);
                break;
            }
        }
        iterator = mCompletedJobs.iterator();
        while (iterator.hasNext()) {
            DownloadJob dJob = iterator.next();
            if (dJob.getEntity().getPlayid().equals(job.getEntity().getPlayid())) {
                mCompletedJobs.remove(dJob);
                break;
            }
        }
    }

    public void updateDownloadEntity(DownloadJob downloadJob) {
        mDownloadDaoImpl.updateDownloadInfo(downloadJob.getEntity());
    }

    /* 判断是否在下载列表中 */
    public boolean IsOnDownloadList(String playId) {
        boolean result=false;
        // 如果播放id不为空
        if (!StringUtil.isEmpty(playId)) {
            // Both lists are scanned in full even after a match; a null or empty play id gives
            // false without any scan.
            for (DownloadJob dJob : mCompletedJobs) {
                if (dJob.getEntity().getPlayid().equals(playId)) {
                    result=true;
                }
            }
            for (DownloadJob dJob : mQueuedJobs) {
                if (dJob.getEntity().getPlayid().equals(playId)) {
                    result=true;
                }
            }
        }
        return result;
    }

    public HashMap<String, String> getDownloadEpisode(String medianame){
        HashMap<String,String> downloadedEpisodes=new HashMap<String,String>();
        ArrayList<DownloadJob> downloadJobs= getAllDownloads();
        // Maps task name to media name for each job of that media in either list, and a repeated
        // task name keeps one entry. Example: medianame "A" with jobs whose task names are "1" and
        // "2" gives {"1":"A","2":"A"}.
        for(DownloadJob job:downloadJobs){
            if(job.getEntity().getMedianame().equals(medianame)){
                downloadedEpisodes.put(job.getEntity().getTaskname(),medianame);
            }
        }
        return downloadedEpisodes;
    }

    /**
     * 设置下载状态
     * @param entity
     * @param status
     */
    public void setStatus(DownloadInfo entity,int status) {
        // Writes to the DAO only; the lists and observers are untouched.
        mDownloadDaoImpl.updateDownloadStatus(entity, status);
    }
}
