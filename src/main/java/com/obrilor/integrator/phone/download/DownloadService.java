/*
 * Started service that turns each ACTION_ADD_TO_DOWNLOAD intent into a DownloadJob and queues it
 * through the application's shared DownloadProvider. When a job is queued, it attaches a listener
 * and then starts or parks the job. The listener drives status-bar feedback: a short-lived "added"
 * notice on a fixed id, a per-job progress notification kept in a map under the job's notify id,
 * and a completion notice whose id is the job's total size cast to int. Completion also moves the
 * job to the provider's completed list and refreshes free space when DownloadActivity's size
 * manager exists.
 */
package com.obrilor.integrator.phone.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.ui.DownloadActivity;
import com.obrilor.integrator.phone.util.DownloadUtils;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.shuangbx.gg.R;

import java.util.HashMap;

public class DownloadService extends Service {

    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_MEDIAITEM_ENTRY = "mediaItem";
    /**
     * Fixed id for the "added" notice; downloadPaused cancels it.
     */
    private static final int DOWNLOAD_NOTIFY_ID = 667668;
    NotificationManager mNotificationManager = null;
    private DownloadProvider mDownloadProvider;
    protected Toast mToast;
    private Notification n;
    /**
     * Progress notifications keyed by job notify id. The map is created on the first
     * downloadOnDownloading, and downloadOnPause removes a job's entry.
     */
    private HashMap<Integer, Notification> notifications;

    private DownloadJobListener mDownloadJobListener=new DownloadJobListener(){
        @Override
        public void downloadStarted(DownloadJob job) {
            int drawableId = R.drawable.notification_app;
            int id = R.string.app_name;
            try {
                String strAdded = getString(R.string.add_download_notification);
                // The string resource is a format pattern, filled in here with the display name.
                String addMsg = String.format(strAdded, job.getEntity().getDisplayName());
                displayNotification(drawableId, id, addMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateNotifyOnDownloading(DownloadJob job) {
            try {
                // Only jobs whose notification is already in the map are refreshed; others are
                // skipped. A new RemoteViews is built on each call and posted again under the same
                // id, so the existing entry is replaced in place.
                Notification n = notifications.get(job.getNotifyIdByHashId());
                if (n != null) {
                    RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.item_download_notify);
                    remoteView.setTextViewText(R.id.lblVideoName, job.getEntity().getDisplayName());
                    remoteView.setTextViewText(R.id.tv_already_download,
                            DownloadUtils.getDownloadedSize( job.getDownloadedSize()) + "M");
                    remoteView.setTextViewText(R.id.tv_total_download, "/" + DownloadUtils.getTotalSize(job.getmTotalSize()) + "MB - ");
                    remoteView.setTextViewText(R.id.tv_download_speed, getString(R.string.down_state_start));
                    // The progress bar maximum is 100, so getProgress is shown as a percentage.
                    remoteView.setProgressBar(R.id.ProgressBarDown, 100, job.getProgress(), false);
                    n.contentView = remoteView;
                    mNotificationManager.notify(job.getNotifyIdByHashId(), n);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadEnded(DownloadJob job) {
            try {
                Toast.makeText(DownloadService.this,job.getEntity().getDisplayName()+" 已下载完成", Toast.LENGTH_SHORT).show();
                // Moves the job to the completed list, persists status 1 and notifies observers
                // before the completion notice is built. An exception anywhere in this block is
                // printed and skips the remaining steps.
                mDownloadProvider.downloadCompleted(job);
                // 下载完成
                int icon = R.drawable.notification_start;
                int id = R.string.download_complete;
                String addMsg = job.getEntity().getDisplayName();
                displayNotificationOnCompleted(icon, id, addMsg, job);
                if (DownloadActivity.mSizeManager != null) {
                    // 开启线程更新剩余 手机内存
                    DownloadActivity.mSizeManager.asyncHandleSdcardSize();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void downloadOnPause(DownloadJob job) {
            try {
                if (job != null && notifications != null) {
                    // Removes the map entry and the progress notification. It also cancels the id
                    // equal to the total size cast to int, which is the id
                    // displayNotificationOnCompleted posts under.
                    notifications.remove(job.getNotifyIdByHashId());
                    mNotificationManager.cancel(job.getNotifyIdByHashId());
                    mNotificationManager.cancel((int) job.getmTotalSize());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void downloadPaused(DownloadJob job) {
            // Clears only the shared "added" notice, not the per-job progress one.
            mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);
        }

        @Override
        public void downloadOnDownloading(DownloadJob job) {
            try {
                if (notifications == null) {
                    // Each call makes a new Notification and replaces the job's map entry, so
                    // updateNotifyOnDownloading edits the latest one.
                    notifications = new HashMap<Integer, Notification>();
                }
                Notification n = new Notification();
                notifications.put(job.getNotifyIdByHashId(), n);
                n.icon = R.drawable.notification_app;
                // FLAG_ONGOING_EVENT keeps the entry from being swiped away.
                n.flags = Notification.FLAG_ONGOING_EVENT;
                Intent pIntent = new Intent(DownloadService.this, DownloadActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed when a service starts an activity, and
                // CLEAR_TOP reuses an open DownloadActivity. With one request code and
                // FLAG_UPDATE_CURRENT, all jobs share one PendingIntent.
                pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                n.contentIntent = PendingIntent.getActivity(DownloadService.this,
                        R.string.app_name , pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.item_download_notify);
                contentView.setTextViewText(R.id.lblVideoName, job.getEntity().getDisplayName());
                n.contentView = contentView;
                // 下载中
                n.contentView.setViewVisibility(R.id.tv_downCount, View.GONE);
                // 已经下载多少M
                n.contentView.setTextViewText(R.id.tv_already_download, DownloadUtils.getDownloadedSize( job.getDownloadedSize()) + "M");
                // 下载状态
                n.contentView.setTextViewText(R.id.tv_download_speed, getString(R.string.down_state_start));
                // 共多少M
                n.contentView.setTextViewText(R.id.tv_total_download, "/" + DownloadUtils.getTotalSize(job.getmTotalSize()) + "MB - ");
                // 进度
                n.contentView.setProgressBar(R.id.ProgressBarDown, 100, job.getProgress(), false);
                // With no network and the entry at status 3, the notice is not posted. It is
                // already in the map, though, so a later updateNotifyOnDownloading call posts it.
                if (!NetworkUtil.isNetworkAvailable(DownloadService.this)) {
                    if (job.getEntity().getStatus() == 3) {
                                return;
                            }
                }
                mNotificationManager.notify(job.getNotifyIdByHashId(), n);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mToast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Takes the provider from the application's DownloadManager, so the service and the UI
        // read and change the same lists.
        mDownloadProvider=BaseApplication.getApplicationInstance().getDownloadManager().getProvider();
    }


    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, is ignored.
        if ((intent != null) && intent.getAction().equals(ACTION_ADD_TO_DOWNLOAD)) {
            DownloadInfo entry = (DownloadInfo)intent.getSerializableExtra(EXTRA_MEDIAITEM_ENTRY);
            addToDownloadQueue(entry,startId);
        }
        // super returns START_STICKY (START_STICKY_COMPATIBILITY for very old target SDKs), so the
        // system may recreate the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

   public void addToDownloadQueue(DownloadInfo entry,int startId) {
        String downloadPath= DownloadHelper.getDownloadPath();
        DownloadJob downloadJob = new DownloadJob(entry,downloadPath,startId);
        // Refused jobs get no listener and are never started.
        if (mDownloadProvider.queueDownload(downloadJob,mToast)) {
            downloadJob.setListener(mDownloadJobListener);
            // Jobs restored at startup (fromStart) skip notifyDownloadStarted.
            if (!entry.isFromStart()) {
                downloadJob.notifyDownloadStarted();
            }
            // A job with status 3 is parked as user-paused instead of started, and startNextTask
            // skips user-paused jobs.
            if (downloadJob.getStatus() != 3) {
                downloadJob.start();
            } else {
                downloadJob.setUserPause(true);
            }
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示通知
     */
    protected void displayNotification(final int drawableId, final int id, final String addMsg) {
        Notification notification = new Notification(drawableId, addMsg, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadActivity.class), 0);
        notification.setLatestEventInfo(this, getString(id), addMsg, contentIntent);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The notice is posted and then cancelled at once under the same id, so nothing stays in
        // the shade after this call.
        mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, notification);
        mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);
    }

    /**
     * 下载完成 通知
     */
    private void displayNotificationOnCompleted(int drawableId, final int id,
                                                              String addMsg, DownloadJob job) {
        // Stored in the field n, replacing the previous completion notice object.
        n = new Notification(drawableId, addMsg, System.currentTimeMillis());
        n.tickerText = addMsg + getString(R.string.download_complete);
        n.contentView =new RemoteViews(getPackageName(), R.layout.item_download_notify);
        // Switches the layout to its completed form: progress, speed, size and count views are
        // hidden and the complete label is shown.
        n.contentView.setImageViewResource(R.id.iv_notify_start, R.drawable.download_notify_complete);
        n.contentView.setViewVisibility(R.id.tv_already_download, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_complete_download, View.VISIBLE);
        n.contentView.setViewVisibility(R.id.linearLayProcess, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_download_speed, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_total_download, View.GONE);
        n.contentView.setViewVisibility(R.id.tv_downCount, View.GONE);
        n.contentView.setTextViewText(R.id.lblVideoName, addMsg);
        n.contentView.setImageViewResource(R.id.iv_notify_start, R.drawable.download_notify_complete);
        n.flags = Notification.FLAG_AUTO_CANCEL; // 通知栏过自动去掉
        String purl="file://" + job.getEntity().getStoragePath();
        String url;
        if ((job.getEntity().getMedianame() != null) && (job.getEntity().getTaskname() != null)
                && job.getEntity().getMedianame().equals(job.getEntity().getTaskname())) {
            url = job.getEntity().getMedianame();
        } else {
            url = job.getEntity().getMedianame() + job.getEntity().getTaskname();
        }
        String size = String.valueOf(job.getmTotalSize());
        double percent = ((double) job.getDownloadedSize() / job.getmTotalSize());
        int totalSize= (int) job.getmTotalSize();
        // The id is the total size narrowed to int, matching the extra cancel in downloadOnPause.
        // Sizes above Integer.MAX_VALUE wrap: 3,000,000,000 becomes -1,294,967,296. Two jobs of
        // equal size share one id, so the later notice replaces the earlier one.
        mNotificationManager.notify(totalSize, n);
    }

}
