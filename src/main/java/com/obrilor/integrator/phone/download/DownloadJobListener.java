/*
 * Callback contract for watching a DownloadJob: each method receives the job concerned at start,
 * during progress, on pausing, at the end, and for notification updates.
 */
package com.obrilor.integrator.phone.download;

public interface DownloadJobListener {
	abstract void downloadStarted(final DownloadJob dj);

	abstract void downloadOnDownloading(final DownloadJob dj);

	abstract void downloadPaused(final DownloadJob dj);

	abstract void downloadOnPause(final DownloadJob dj);

	abstract void downloadEnded(final DownloadJob dj);

	abstract void updateNotifyOnDownloading(final DownloadJob dj);

}
