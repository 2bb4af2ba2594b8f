/*
 * Storage contract for download jobs and their DownloadInfo: loading saved jobs, recording info
 * and status changes, removing jobs, and a first-download check.
 */
package com.obrilor.integrator.phone.interfaces;

import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.download.DownloadJob;

import java.util.ArrayList;

public interface IDownloadDao {

    ArrayList<DownloadJob> getAllDownloadJobs();

    void updateDownloadInfo(DownloadInfo downloadInfo);

    void updateDownloadStatus(DownloadInfo downloadInfo, int status);

    void remove(DownloadJob job);

    boolean isFirstDownload(String mediaName, String taskName);
}
