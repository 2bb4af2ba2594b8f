// Stand-in for afinal's FinalHttp (net.tsz.afinal), the HTTP library behind the APK update
// download: download() only, on a worker thread with HttpURLConnection, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url into the file target. With isResume and an existing file, asks for the rest
	 * with a Range header and appends when the server answers 206.
	 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		// Returns nothing here, unlike afinal's download, which returns an HttpHandler that can
		// stop it; a download started here runs until it ends or fails.
		new Thread("FinalHttp-download") {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						callBack.onStart();
					}
				});
				try {
					final File file = load(url, new File(target), isResume, callBack);
					mHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private File load(String url, File file, boolean isResume, AjaxCallBack<File> callBack) throws IOException {
		long current = isResume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (current > 0) {
			conn.setRequestProperty("Range", "bytes=" + current + "-");
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			if (code == HttpURLConnection.HTTP_OK) {
				current = 0;
			}
			long count = current + conn.getContentLengthLong();
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file, current > 0);
			byte[] buf = new byte[8192];
			long last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				long now = SystemClock.uptimeMillis();
				if (callBack.isProgress() && (now - last >= callBack.getRate() || current == count)) {
					last = now;
					postLoading(callBack, count, current);
				}
			}
			return file;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		mHandler.post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
