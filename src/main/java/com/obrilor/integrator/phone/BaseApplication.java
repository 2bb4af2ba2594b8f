/*
 * Starts the process-wide state: on creation it publishes itself and its application context
 * through static getters, configures the shared image loader, and creates a DownloadManager and
 * calls initDownloads. It also holds flags and a SearchTip that other code reads and sets through
 * accessors. The static getters return null until the framework has called onCreate.
 */
package com.obrilor.integrator.phone;

import android.app.Application;
import android.content.Context;

import com.obrilor.integrator.phone.domain.SearchTip;
import com.obrilor.integrator.phone.download.DownloadManager;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class BaseApplication extends Application {
	
	/**
	 * Holds the application context. It is assigned in onCreate and is null before then.
	 */
	private static Context mInstance = null;
	private static BaseApplication instance = null;
	/*
	 * 判断启动页面前后台是否使用
	 */
	private boolean mIsUsedFgFlag = true;
	/**
	 * Both flags start true and change only through their setters.
	 */
	private boolean mIsUsedBgFlag = true;
	/*
	 * 判断启动后是否第一次启动Activity
	 */
	private boolean mIsFirstStart = true;
    /**
     * Starts false. It is only read and written through isDownloadReStart and setDownloadReStart.
     */
    private boolean isDownloadReStart = false; 
	/**搜索暗示视频对象*/
	private SearchTip mSearchTip;
	
	private DownloadManager mDownloadManager;
	
	public static Context getInstance()
	{
		return mInstance;
	}
	public static BaseApplication getApplicationInstance()
	{
		return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are assigned first, so the getters already return non-null values while the
		// image loader and download manager are being set up.
		instance = this;
		mInstance = getApplicationContext();
		initImageLoader(getApplicationContext());
		// The manager receives this application. initDownloads runs once during startup, right
		// after construction.
		mDownloadManager = new DownloadManager(this);
		mDownloadManager.initDownloads();
		
	}
	
	/**
	 * On a 4-core device the pool gets 4 * 5 = 20 threads. The disc cache under the app's own
	 * cache subfolder is capped at 10 * 1024 * 1024 = 10,485,760 bytes, and cached files are named
	 * by an MD5 hash. The downloader uses a 6 s connect timeout and a 20 s read timeout. Any
	 * exception is printed and swallowed, so startup continues even if the loader was not
	 * initialized.
	 */
	public static void initImageLoader(Context context) {
		try {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.threadPoolSize(
							Runtime.getRuntime().availableProcessors() * 5)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(
							new TotalSizeLimitedDiscCache(StorageUtils
									.getOwnCacheDirectory(context,
											"/videointegrator/imgfiles/"),
									10 * 1024 * 1024))
					.imageDownloader(
							new BaseImageDownloader(context, 6 * 1000,
									20 * 1000)).build();

			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public SearchTip getmSearchTip() {
		return mSearchTip;
	}
	public void setmSearchTip(SearchTip mSearchTip) {
		this.mSearchTip = mSearchTip;
	}
	public boolean isUsedFgFlag() {
		return mIsUsedFgFlag;
	}
	public void setUsedFgFlag(boolean isUsedFgFlag) {
		this.mIsUsedFgFlag = isUsedFgFlag;
	}
	public boolean isUsedBgFlag() {
		return mIsUsedBgFlag;
	}
	public void setUsedBgFlag(boolean isUsedBgFlag) {
		this.mIsUsedBgFlag = isUsedBgFlag;
	}
	public boolean isFirstStart() {
		return mIsFirstStart;
	}
	public void setFirstStart(boolean isFirstStart) {
		this.mIsFirstStart = isFirstStart;
	}
	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}
	
    public boolean isDownloadReStart() {
        return isDownloadReStart;
    }
    public void setDownloadReStart(boolean isDownloadReStart) {
        this.isDownloadReStart = isDownloadReStart;
    }
}
