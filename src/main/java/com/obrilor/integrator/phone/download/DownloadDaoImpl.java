/*
 * Implements IDownloadDao by passing each call unchanged to a DownloadDao obtained in the
 * constructor from the application instance. Callers can then work through the interface while the
 * storage work stays in DownloadDao.
 */
package com.obrilor.integrator.phone.download;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.db.DownloadDao;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.interfaces.IDownloadDao;

import java.util.ArrayList;

public class DownloadDaoImpl implements IDownloadDao {

    private DownloadDao mDownloadDao;

    public DownloadDaoImpl() {
        // The DAO is looked up once here, and every method below relies on this field being set.
        mDownloadDao = DownloadDao.getInstance(BaseApplication.getInstance());
    }

    @Override
    public void updateDownloadInfo(DownloadInfo di) {
        mDownloadDao.updateDownloadInfo(di);
    }

    @Override
    public void updateDownloadStatus(DownloadInfo di, int status) {
        mDownloadDao.updateDownloadStatus(di, status);
    }

    @Override
    public ArrayList<DownloadJob> getAllDownloadJobs() {
        return mDownloadDao.getAllDownloadJobs();
    }

    @Override
    public void remove(DownloadJob job) {
        // The stored record is deleted by the play id of the job's entity, so the job must carry a
        // non-null entity or this throws.
        mDownloadDao.deleteDownLoadInfo(job.getEntity().getPlayid());
    }

    @Override
    public boolean isFirstDownload(String mediaName, String taskName) {
        return mDownloadDao.isFirst(mediaName, taskName);
    }
}
