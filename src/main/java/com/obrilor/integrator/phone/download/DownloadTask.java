/*
 * Runs one resumable download for a DownloadJob on a background thread and reports the outcome to
 * the job and the download manager. doInBackground calls download2File, which opens the target
 * .mp4 in the job's destination folder, asks for the bytes from the current file length onward,
 * and appends them while updating the job's size and rate. If the server answers anything but 206,
 * the file is closed and the same request is retried through downloadFileByAndroidGet with Apache
 * HttpClient. Failures are sorted into mExceptionType, which onPostExecute uses to choose between
 * restarting the job and marking it failed. mTime and downloadSize are shared by the callbacks and
 * the copy loops to measure each run.
 */
package com.obrilor.integrator.phone.download;

import android.os.AsyncTask;
import android.widget.Toast;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.db.PlayerHistoryDao;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.ReportUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private final String TAG = "DownloadTask";
	
	DownloadJob mJob;
	/**
	 * 0 unless classified: 1 socket timeout, 2 no space, 3 file not found or rejected name, 5
	 * stream ended short; onPostExecute sets 4 when offline.
	 */
	int mExceptionType = 0;
	/**
	 * Holds a start time in milliseconds until onPostExecute or onCancelled turns it into elapsed
	 * seconds.
	 */
	private double mTime = System.currentTimeMillis();
	private int   mEventType = -1;
	private long  downloadSize = 0;
	private int    mDownloadingNum = 1; 
	
	public DownloadTask(DownloadJob job) {
		mJob = job;
	}

	@Override
	protected void onPreExecute() {		
		
		mTime = System.currentTimeMillis();
		downloadSize = mJob.getDownloadedSize();
		// Snapshot of the manager's shared counter; it is read again when the run ends.
		mDownloadingNum = BaseApplication.getApplicationInstance().getDownloadManager().downloading_num;
		mJob.notifyDownloadOnDownloading();
		super.onPreExecute();	
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		// mTime and downloadSize hold a start time and a start size until here, then become
		// elapsed seconds and bytes moved in this run, e.g. 4500 ms gives 4.5.
		mTime = (System.currentTimeMillis() - mTime)/1000.0;
		downloadSize = mJob.getDownloadedSize() - downloadSize;
		mDownloadingNum = BaseApplication.getApplicationInstance().getDownloadManager().downloading_num;
		
		if (result) {		
			updatePlayHistoryAtDownloadEnd(mJob);
			mJob.setStatus(1);
			mJob.notifyDownloadOnPause();
			mJob.notifyDownloadEnded();
			
			mEventType = 0;
			ReportUtil.reportProcess(mJob.getEntity().getChannelId(), mJob.getEntity().getPlayid(), mJob.getEntity().getMid(), mJob.getEntity().getSerialNum(), mJob.getEntity().getSiteName(), 0, "");
			
		} else {
			// A failed run gives up its slot in the manager's counter before it either restarts or
			// is recorded as failed.
			BaseApplication.getApplicationInstance().getDownloadManager().downloading_num--;
			// Only timeouts (1) or unclassified failures (0) may restart, so a full disk (2) or a
			// rejected name (3) fails at once.
			if (isCanReTry() && (mExceptionType == 1 || mExceptionType ==0)) {
				mJob.retryNum++;
				mJob.start();
			} else {
				mJob.retryNum = 0;
				mJob.setStatus(3);
				mJob.setUserPause(false);
				mJob.notifyDownloadOnPause();
				// Being offline overrides whatever type the failure had with 4.
				if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplicationInstance())) {
					mExceptionType = 4;
				}
				mJob.setmExceptionType(mExceptionType);
				mEventType = 2;
			}
			
			BaseApplication.getApplicationInstance().getDownloadManager().notifyObservers();
		}

		super.onPostExecute(result);
	}
	
	/**
	 * On Wi-Fi, retries are allowed while retryNum is 0 to 9. On mobile data, retries have no cap
	 * unless the user paused for mobile data or the job is Wi-Fi only. Any other network type
	 * allows none. The copy loops reset retryNum once data flows, so the cap counts failures in a
	 * row.
	 */
	private boolean isCanReTry() {
		
		boolean result = false;
		
		switch (NetworkUtil.reportNetType()) {
			case NetworkUtil.TYPE_WIFI:
				result =  mJob.retryNum >= 10  ?  false : true;
				break;
			case NetworkUtil.TYPE_MOBILE:
				if (!mJob.getEntity().isUserPauseWhen3G() && !mJob.isDownloadOnlyWifi()) {
					result = true;
				}
				break;
			default:
				break;
		}
		
		return result;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean ret = false ;
		try {
			ret = download2File(mJob);
		} catch(SocketTimeoutException e) {
			mExceptionType = 1 ;
			e.printStackTrace();
		} catch(IOException e) {
			// Matched on the exception text, and FileNotFoundException lands in this branch too;
			// text matching neither keeps type 0, which still permits a retry.
			if(e.toString().contains("No space left on device")) {
				mExceptionType = 2;
			}
			if (e.toString().contains("java.io.FileNotFoundException")) {
				mExceptionType = 3;		
			}
			e.printStackTrace();
		}
		catch (Exception e){
			// Any other exception leaves the type unchanged and the result false.
			FileUtil.writeFile("aync task error:" + e.getMessage() + "\r\n");
		}
		return ret ;
	}
	
	@Override
	protected void onCancelled() {		
		
		if (mJob.getStatus() != 8) {	
			mJob.notifyDownloadOnPause();
		}			
		BaseApplication.getApplicationInstance().getDownloadManager().notifyObservers();
		
		mEventType = 1;
		mTime = (System.currentTimeMillis() - mTime)/1000.0;
		downloadSize = mJob.getDownloadedSize() - downloadSize;
		// On cancel, the count comes from the job's value saved at pause rather than from the
		// manager.
		mDownloadingNum = mJob.downloadingNumAtPause;
		
		super.onCancelled();
	}

	/**
	 * 通过URL下载文件
	 */
	private Boolean download2File(DownloadJob job) throws IOException {
		// 获取下载的视频文件实体类
		DownloadInfo entity = job.getEntity();

		// 网络连接
		URL url = new URL(entity.getDownloadUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);

		// 创建目标文件
		String localPath = job.getDestination();
		// Both download paths build the same name, so the fallback resumes the same partial file.
		String localFile = entity.getDisplayName() + ".mp4" ; 
		
		try {
			File file = new File(localPath) ;
			if(!file.exists())  {
				file.mkdirs() ;
			}
		}
		catch (Exception e){
			e.printStackTrace();
			ReportUtil.reportProcess(entity.getChannelId(), entity.getPlayid(),entity.getMid(), entity.getSerialNum(),entity.getSiteName(), 2, e.getMessage());
			
			return false ;
		}

		// 以读写方式打开目标文件
		File dfile = new File(localPath, localFile);
		// A name that fails the folder check stops the run with type 3 before any file is opened.
		if (!isInDestinationFolder(dfile)) {
			mExceptionType = 3;
			ReportUtil.reportProcess(entity.getChannelId(), entity.getPlayid(),entity.getMid(), entity.getSerialNum(),entity.getSiteName(), 2, "invalid file name");
			return false;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(dfile, "rw");
		} catch (FileNotFoundException e) {
			ReportUtil.reportProcess(entity.getChannelId(), entity.getPlayid(),entity.getMid(), entity.getSerialNum(),entity.getSiteName(), 2, e.getMessage());
			throw e;
		}

		// 设置range，实现断点续传
		conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
		conn.connect(); // 连接
		int responseCode = conn.getResponseCode(); // 获取状态码

		
		Boolean rng = false; // 是否下载完成的标志量

		// 是否可以使用断点续传功能
		if (206 == responseCode) {
			// 获取要下载的文件大小
			long length = conn.getContentLength();
			
			// 已下载完成
			if(job.getProgress() == 100){
				rng = true;
				file.close();
				conn.disconnect();
				return rng;
			}else{
				
				// The total is the bytes on disk plus the bytes left, e.g. 3,000,000 + 7,000,000 =
				// 10,000,000.
				if(length == 0 || length > 1){
					// 保存要下载的文件大小
					long totalSize = file.length() + length;					
					// 下载总大小
					if(Math.abs(job.getmTotalSize() - totalSize) < 5 * 1000 || job.getmTotalSize() <= 0){
						job.setmTotalSize(totalSize);
					}
				}
		
				// 已完成下载的文件大小
				job.setDownloadedSize(file.length());
				
				// 从网络读取文件
				InputStream is = conn.getInputStream();
				if (is != null) {
					// Seeking to the end keeps the resumed bytes and writes after them.
					file.seek(file.length());
					byte[] buffer = new byte[1024];
					int charb = -1;
					
					// Timing and the byte baseline restart here, so the run is measured from the
					// first byte rather than from onPreExecute.
					mTime = System.currentTimeMillis();
					downloadSize = job.getDownloadedSize();
					mJob.retryNum = 0 ;
					// A cancel stops the loop with the file partial and the job's size at the
					// bytes written, which the next Range request resumes from.
					while ((charb = is.read(buffer)) > 0 && !isCancelled()) {
						file.write(buffer, 0, charb);

						// 读取进度
						long hasRead = job.getDownloadedSize() + charb;
						job.setDownloadedSize(hasRead);
						job.setRate();
					}
				
					file.close();
					is.close();
					
					// Fewer bytes than the total means the stream closed early or the task was
					// cancelled; this counts as failure type 5.
					if(job.getDownloadedSize() < job.getmTotalSize()){
						mExceptionType = 5 ;
						rng = false;
					}else{
						rng = true;
					}					
					return rng;
				} else {
					file.close();
				}
			}
		}else{
			file.close();
			rng = downloadFileByAndroidGet(mJob);
		}

		return rng;
	}
	
	private Boolean downloadFileByAndroidGet(DownloadJob job) throws IOException
	{	
		boolean rng = false;
		HttpParams httpParameters = new BasicHttpParams();
		// Both timeouts are 5 seconds, matching the HttpURLConnection path, with a 40960-byte
		// socket buffer.
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 40960);
		
		HttpGet get = new HttpGet(job.getEntity().getDownloadUrl());
		InputStream is = null;
		RandomAccessFile file = null;
		int charb = -1;
		
		// 获取下载的视频文件实体类
		DownloadInfo entity = job.getEntity();
		
		// 创建目标文件
		String localFile = entity.getDisplayName() + ".mp4" ; 
		String localPath = job.getDestination();
		try {
			File path = new File(localPath) ;
			if(!path.exists())  {
				path.mkdirs() ;
			}
		}
		catch (Exception e){
			e.printStackTrace();
			ReportUtil.reportProcess(entity.getChannelId(), entity.getPlayid(),entity.getMid(), entity.getSerialNum(),entity.getSiteName(), 2, e.getMessage());
			
			return rng ;
		}

		File dfile = new File(localPath, localFile);
		if (!isInDestinationFolder(dfile)) {
			mExceptionType = 3;
			ReportUtil.reportProcess(entity.getChannelId(), entity.getPlayid(),entity.getMid(), entity.getSerialNum(),entity.getSiteName(), 2, "invalid file name");
			return rng;
		}
		try {
			file = new RandomAccessFile(dfile, "rw");
		} catch (FileNotFoundException e) {
			ReportUtil.reportProcess(entity.getChannelId(), entity.getPlayid(),entity.getMid(), entity.getSerialNum(),entity.getSiteName(), 2, e.getMessage());
			throw e;
		}
		
		// 设置range，实现断点续传
		get.addHeader("Range", "bytes=" + file.length() + "-");
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpClient.execute(get);
		int status = response.getStatusLine().getStatusCode();
		// A server that ignores Range answers 200 with the whole file, which replaces the part kept;
		// any other answer but 206 carries no part of the file.
		if (status == 200) {
			file.setLength(0);
		} else if (status != 206) {
			file.close();
			return false;
		}
		// After a 200 answer this is 0; after a 206 answer it is the resumed length.
		long byteSum = file.length();
		job.setDownloadedSize(byteSum);
		HttpEntity httpEntity = response.getEntity();
		
		long length = httpEntity.getContentLength();
		long totalSize = file.length() + length;					
		// 下载总大小
		job.setmTotalSize(totalSize);
		
		is = httpEntity.getContent();
		if(is == null)
		{
			file.close();
			return false;
		}
		else{
			// The progress check happens only after a request has been made, so even a finished
			// job opens a connection here.
			if(job.getProgress() == 100){
				rng = true;
				file.close();
				is.close();
				return rng;
			}else{
				job.setDownloadedSize(file.length());
				file.seek(file.length());
				byte[] buffer = new byte[1024];
				
				mTime = System.currentTimeMillis();
				downloadSize = job.getDownloadedSize();
				mJob.retryNum = 0 ;
				while ((charb = is.read(buffer)) > 0 && !isCancelled()) {
					file.write(buffer, 0, charb);
	
					// 读取进度
					long hasRead = job.getDownloadedSize() + charb;
					job.setDownloadedSize(hasRead);
					job.setRate();
				}
			
				file.close();
				is.close();
				
				if(job.getDownloadedSize() < job.getmTotalSize()){
					mExceptionType = 5 ;
					rng = false;
				}else{
					rng = true;
				}					
				return rng;
			}
		}
	}

	/**
	 * Returns false when dfile has no parent path. Otherwise it is true only when the canonical
	 * form of the parent path equals the parent of dfile's canonical path.
	 */
	private boolean isInDestinationFolder(File dfile) throws IOException {
		File parent = dfile.getParentFile();
		return parent != null && parent.getCanonicalFile().equals(dfile.getCanonicalFile().getParentFile());
	}

	/**
	 * Maps type 4 to a network-outage tip, 3 to a missing-storage tip and 2 to a no-space tip;
	 * other types show nothing.
	 */
	private void showExceptionTypeToastTip() {
		if(mExceptionType ==4)
		{
			Toast.makeText(BaseApplication.getInstance(), R.string.net_outage_tip, Toast.LENGTH_SHORT).show();
		}
		if(mExceptionType ==3)
		{
			Toast.makeText(BaseApplication.getInstance(), R.string.no_sdcard_added, Toast.LENGTH_SHORT).show();
		}
		if(mExceptionType == 2)
		{
			Toast.makeText(BaseApplication.getInstance(), R.string.no_space_tip, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The history query runs on a new thread because onPostExecute runs on the UI thread; an empty
	 * mid skips it.
	 */
	private void updatePlayHistoryAtDownloadEnd(final DownloadJob downloadJob) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				DownloadInfo downEntity = downloadJob.getEntity();
				String mid = downEntity.getMid();
				if(!StringUtil.isEmpty(mid)){
					PlayerHistoryDao playHistoryDao = PlayerHistoryDao.getInstance(BaseApplication.getInstance());
					if(playHistoryDao != null){
						playHistoryDao.queryPlayerHistory(mid);
					}
				}
			}
		}.start();
	}
}
