/*
 * Entry point for the download feature: it checks a request, asks about mobile data when needed,
 * and hands the entry to DownloadService through a start intent, where it becomes a queued
 * DownloadJob. It owns the DownloadProvider that holds the in-memory job lists, and it passes each
 * change on to registered DownloadObserver objects. Deleting a job drops it from the provider at
 * once, then removes the file and any matching play history on a background thread. initDownloads
 * must run before the lists reflect saved jobs, and startNextTask starts queued work up to a limit
 * read from shared preferences.
 */
package com.obrilor.integrator.phone.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obrilor.integrator.phone.db.PlayerHistoryDao;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.integrator.phone.util.ActivityHolder;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadManager {

    private Context mContext;
    private PlayerHistoryDao playHistoryDao;
    /**
     * Guarded by this object's monitor: register, deregister and notifyObservers are all
     * synchronized.
     */
    private ArrayList<DownloadObserver> mObservers;
    private DownloadProvider mDownloadProvider;
    /**
     * Compared with getDownloadNum in startNextTask; this class never writes it after the
     * initializer.
     */
    public int downloading_num = 0;
    private final int MOVIE_CHANNEL = 1;

    public DownloadManager(Context context) {
        mContext = context;
        mObservers = new ArrayList<DownloadObserver>();
        mDownloadProvider = new DownloadProvider(this);
        playHistoryDao = PlayerHistoryDao.getInstance(context);
    }

    public void initDownloads() {
        mDownloadProvider.initDownloads();
    }

    /**
     * A null info or an empty URL shows download_url_is_null, and a play id already in either list
     * shows isDownload. Otherwise the URL is stored on the info before the network check. Any
     * exception, a null toast included, is printed and swallowed.
     */
    public synchronized void download(DownloadInfo info, Toast toast, String trueDownloadUrl) {
        try {
            if ((info != null) && !StringUtil.isEmpty(trueDownloadUrl)) {
                if (mDownloadProvider.IsOnDownloadList(info.getPlayid())) {
                    toast.setText(R.string.isDownload);
                    toast.show();
                } else {
                    info.setDownloadUrl(trueDownloadUrl);
                    popIfContinueDownloadDialog(info);
                }
            } else {
                toast.setText(R.string.download_url_is_null);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ACTION_ADD_TO_DOWNLOAD is the only action onStartCommand acts on, and it reads the entry
     * back from EXTRA_MEDIAITEM_ENTRY.
     */
    public void startDownloadService(DownloadInfo entity) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
        intent.putExtra(DownloadService.EXTRA_MEDIAITEM_ENTRY, entity);
        mContext.startService(intent);
    }

    public DownloadProvider getProvider() {
        return mDownloadProvider;
    }

    public ArrayList<DownloadJob> getAllDownloads() {
        return mDownloadProvider.getAllDownloads();
    }

    /**
     * Returns the provider's live list, as getQueuedDownloads does, so changes to it change the
     * provider.
     */
    public ArrayList<DownloadJob> getCompletedDownloads() {
        return mDownloadProvider.getCompletedDownloads();
    }

    public ArrayList<DownloadJob> getQueuedDownloads() {
        return mDownloadProvider.getQueuedDownloads();
    }

    public synchronized void deregisterDownloadObserver(DownloadObserver observer) {
        mObservers.remove(observer);
    }

    public synchronized void registerDownloadObserver(DownloadObserver observer) {
        mObservers.add(observer);
    }

    /**
     * Observers run on the calling thread while this lock is held, so a slow observer delays
     * register and deregister calls from other threads.
     */
    public synchronized void notifyObservers() {
        for (DownloadObserver observer : mObservers) {
            observer.onDownloadChanged(this);
        }
    }

    /**
     * The provider first pauses a running job and drops it from both lists and the DAO. Then
     * notifyDownloadOnPause is raised on the job, and only after that does a background thread
     * delete the file and history. A null toast just skips the message.
     */
    public void deleteDownload(final DownloadJob job, Toast mToast) {
        mDownloadProvider.removeDownload(job);
        job.notifyDownloadOnPause();
        if (mToast != null) {
            mToast.setText(R.string.delete_success);
            mToast.show();
        }
        deleteHistoryDb(job.getEntity().getMid(), job.getEntity().getPlayid(), job);
    }

    private void deleteHistoryDb(final String mid, final String playId, final DownloadJob job) {

        new Thread() {

            @Override
            public void run() {
                
                removeDownloadFromDisk(job);
                // History cleanup happens only when the entity has a mid; the file is deleted
                // either way.
                if (mid == null) {
                    return;
                }
                if (playHistoryDao == null) {
                    playHistoryDao = PlayerHistoryDao.getInstance(mContext);
                }
                PlayerMediaInfo playHistoryInfo = playHistoryDao.queryPlayerHistory(mid);
                if (playHistoryInfo != null) {
                    String purl = playHistoryInfo.getPlayUrl();
                    if (!StringUtil.isEmpty(purl)) {
                        // History for the mid is deleted only when its saved play URL equals the
                        // job's purl; history that points to another URL is kept.
                        if (purl.equals((job.getEntity().getPurl()))) {
                            playHistoryDao.deletePlayerHistory(mid);
                        }
                    }
                }
                
            }
        }.start();
    }
    
    /** 删除下载的文件实体 */
    private void removeDownloadFromDisk(DownloadJob job) {
        
        try {
            // A null storage path makes new File throw NullPointerException; the catch prints it
            // and nothing is deleted.
            String path = job.getEntity().getStoragePath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startNextTask() {
        ArrayList<DownloadJob> queuedDownloads = mDownloadProvider.getQueuedDownloads();
        int num = getDownloadNum();
        // Nothing starts when downloading_num already meets the limit. Otherwise only jobs the
        // user did not pause, with status 3 or 4, are started, and the limit is checked again
        // after each one. If starting a job leaves downloading_num unchanged, every eligible job
        // is started.
        if (downloading_num < num) {
            for (DownloadJob job : queuedDownloads) {
                if (!job.isUserPause() && (job.getStatus() == 4 || job.getStatus() == 3)) {
                    job.start();
                }
                if (downloading_num >= num) {
                    break;
                }
            }
        }

    }

    /**
     * 获取允许下载的个数
     */
    public int getDownloadNum() {
        // Mode 0 is MODE_PRIVATE. The limit is stored as a string, so a missing key gives 3 and a
        // non-numeric value makes parseInt throw NumberFormatException.
        String download_num = mContext.getSharedPreferences("bg_download_config", 0).getString("download_num", "3");
        return Integer.parseInt(download_num);
    }

    /**
     * 是否只允许wifi下载
     */
    public boolean IsDownloadOnlyWifi() {
        return mContext.getSharedPreferences("isDownloadOnlyWifi", 0).getBoolean("isDownloadOnlyWifi", true);
    }

    private void popIfContinueDownloadDialog(DownloadInfo entity) {
        int reportedNetType = NetworkUtil.reportNetType();
        // Only mobile data with wifi-only turned off asks the user; wifi, no network, and mobile
        // with wifi-only on all go straight to the service.
        if (reportedNetType == NetworkUtil.TYPE_MOBILE && IsDownloadOnlyWifi() == false) {
            checkIfContinueDownloadDialog(entity);
        } else {
            startDownloadService(entity);
        }
    }

    private void checkIfContinueDownloadDialog(final DownloadInfo entity) {
        // A dialog needs an activity's window and the main thread (this runs on the parse task's
        // thread): it is built on the screen opened last and shown from its UI thread.
        final Activity activity = ActivityHolder.getInstance().getLastActivity();
        final AlertDialog.Builder customBuilder = new AlertDialog.Builder(activity);
        customBuilder.setTitle(R.string.tip)
                .setMessage(R.string.wireless_tip)
                .setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownloadService(entity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.pause_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry still goes to the service, but it reaches it with the pause
                        // flag set and status 3.
                        entity.setUserPauseWhen3G(true); 
                        entity.setStatus(3); 
                        startDownloadService(entity);
                        dialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // A repeat count of 0 ignores auto-repeat from a held key. Back sets the
                        // pause flag but leaves the status alone, unlike the negative button.
                        // Returning false leaves the event unconsumed, so the dialog's own back
                        // handling still runs.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            entity.setUserPauseWhen3G(true); 
                            startDownloadService(entity);
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = customBuilder.create();
                dialog.show();
            }
        });

    }

}
