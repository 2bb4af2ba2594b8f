/*
 * Callback that DownloadManager.notifyObservers runs, passing itself, after download lists change.
 */
package com.obrilor.integrator.phone.download;

public interface DownloadObserver{
    void onDownloadChanged(DownloadManager manager);
}
