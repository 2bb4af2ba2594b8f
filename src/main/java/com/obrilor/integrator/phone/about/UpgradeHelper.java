/*
 * Checks a remote server for a newer build, records the result as one of three states, and
 * downloads, verifies and launches the installer for the new APK. mainCheckUpdate or
 * aboutCheckUpdate sends the request with this object as the callback. bindData then stores the
 * UpgradeInfo, sets the static APK_STATE through checkApkFile, and notifies either the
 * about-screen listener or the main-screen listener, depending on mIsAboutCheck. downApk installs
 * a complete file whose MD5 matches, or starts or resumes a FinalHttp download guarded by the
 * static mIsDownAPK. All of this lives in a lazily created singleton, and releaseResource discards
 * it.
 */
package com.obrilor.integrator.phone.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.domain.UpgradeInfo;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.integrator.phone.util.SIDConstant;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.io.File;
import java.net.URLDecoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpgradeHelper implements IBindData {

	/**
	 * 未获得升级信息
	 */
	public static final int APK_UNKNOWN = 1;
	/**
	 * 目前版本已是最新版本
	 */
	public static final int APK_LATEST = 2;
	/**
	 * 目前版本需要升级
	 */
	public static final int APK_UPGRADE = 3;
	/**
	 * 是否点击下载Apk，防止多次点击
	 */
	public static boolean mIsDownAPK = false;
	/**
	 * APK版本状态
	 */
	public static int APK_STATE = APK_UNKNOWN;
	/**
	 * UpgradeHelper对象
	 */
	private static UpgradeHelper mUpgradeHelper = null;
	/**
	 * FinalHttp对象
	 */
	private FinalHttp mHttp;
	/**
	 * 升级APK信息
	 */
	private UpgradeInfo mUpgradeInfo;
	/**
	 * 判断是否在关于界面做的升级请求(用于区分关于与主界面)
	 */
	private boolean mIsAboutCheck = false;
	/**
	 * AboutActivity对象，用于反馈升级结果
	 */
	private IAboutUpgrade mAboutActivityObj;
	/**
	 * MianActivity对象，用于反馈强制与选择升级
	 */
	private IMainUpgrade mMainActivityObj;

	/**
	 * 升级请求完成后，反馈当前activity升级界面信息
	 */
	public interface IAboutUpgrade {
		// 获得升级信息后调用
		void getUpgradeOver();

		// 失败访问升级信息后调用
		void failedUpgrade();

		// 更新下载进度条
		void updateProgressbar(int speed);
	}

	/**
	 * 升级请求完成后，反馈主界面升级信息
	 */
	public interface IMainUpgrade {
		// 获得升级强制信息
		void forceUpgrade();

		// 获得升级询问信息
		void promptUpgrade();
	}

	/**
	 * 构造方法
	 */
	private UpgradeHelper() {
		// One FinalHttp instance serves every download of this instance. releaseResource nulls it.
		mHttp = new FinalHttp();
	}

	/**
	 * 获取UpgradeHelper单例
	 * 
	 * @return mUpgradeHelper
	 */
	public static UpgradeHelper getInstance() {
		// Lazily creates the instance. After releaseResource, the next call builds a fresh one.
		if (mUpgradeHelper == null) {
			mUpgradeHelper = new UpgradeHelper();
		}
		return mUpgradeHelper;
	}

	/**
	 * 网络请求后的升级信息回调
	 */
	@Override
	public void bindData(int tag, Object object) {
		// Only UPGRADE_TAG is handled. Any other tag is ignored.
		switch (tag) {
		case NetworkUtil.UPGRADE_TAG:
			// 获得升级信息
			if (object != null) {
				// The info is stored and APK_STATE updated before any listener runs, so callbacks
				// can read getUpgradeInfo and APK_STATE.
				upgradeApp(object);
				// 通知关于页面
				if (mIsAboutCheck && mAboutActivityObj != null) {
					mAboutActivityObj.getUpgradeOver();
					// The flag is reset after the about screen is notified. Later results take the
					// main-screen path unless aboutCheckUpdate sets it again.
					mIsAboutCheck = false;
				} else if (!mIsAboutCheck && mMainActivityObj != null) {
					// 通知主页，强制或选择升级
					if (mUpgradeInfo.getFlag().equals("force")) {
						// The main screen is notified by the flag alone, compared exactly with
						// "force" or "prompt". Any other flag, such as "none", produces no
						// callback.
						mMainActivityObj.forceUpgrade();
					} else if (mUpgradeInfo.getFlag().equals("prompt")) {
						// 如果询问升级，则判断是否弹出此对话框
						if (isPromptDialog())
							mMainActivityObj.promptUpgrade();
					}
				}
			} else {
				// 通知关于页面
				if (mIsAboutCheck && mAboutActivityObj != null) {
					// A null result notifies only the about screen. APK_STATE is left unchanged
					// because upgradeApp is not called.
					mIsAboutCheck = false;
					mAboutActivityObj.failedUpgrade();
				}
			}
			break;
		}
	}

	/**
	 * 参数转为升级升级信息，并处理升级信息
	 * 
	 * @param obj
	 *            类型为Object
	 */
	private void upgradeApp(Object obj) {
		mUpgradeInfo = (UpgradeInfo) obj;
		checkApkFile();
	}

	/**
	 * 主界面获取升级请求
	 */
	public void mainCheckUpdate() {
		// When offline, no request is sent and the state becomes unknown. aboutCheckUpdate sends
		// its request without this check.
		if (NetworkUtil.isNetworkAvailable(BaseApplication.getInstance())) {
			DeviceInfoUtil.userVersionSdkNetWorkTask(this,
					NetworkUtil.UPGRADE_TAG, updateUrl());
		} else {
			// 未知状态
			APK_STATE = APK_UNKNOWN;
		}
	}

	/**
	 * 关于界面获取升级请求
	 */
	public void aboutCheckUpdate() {
		String url = updateUrl();
		// Set before the request so that bindData sends the result to the about listener.
		mIsAboutCheck = true;
		DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.UPGRADE_TAG,
				url);
	}

	/**
	 * 生成升级url地址
	 * 
	 * @return 返回升级地址
	 */
	private String updateUrl() {
		// The query is built in a fixed order: uid, v, id, client, os_ver.
		String uidParam = "uid="
				+ DeviceInfoUtil.getMacAddress();
		String vParam = "&v="
				+ DeviceInfoUtil.getVersionName();
		String idParam = "&id=" + SIDConstant.getSID();
		String clientParam = "&client="
				+ DeviceInfoUtil.getDeviceType();
		String osParam = "&os_ver="
				+ DeviceInfoUtil.getOSVersion();
		return "http://update.videoapp.example/update/check_android.php" + "?" + uidParam + vParam + idParam
				+ clientParam + osParam;
	}

	/**
	 * 获取升级信息
	 * 
	 * @return 升级信息UpgradeInfo
	 */
	public UpgradeInfo getUpgradeInfo() {
		return mUpgradeInfo;
	}

	/**
	 * 设置升级信息
	 * 
	 * @param obj
	 */
	public void setUpgradeInfo(UpgradeInfo obj) {
		mUpgradeInfo = obj;
	}

	/**
	 * 判断App是否为最新版本
	 * 
	 * @return true表示已是最新版本
	 */
	public boolean isApkLatest() {
		// The app counts as latest when the flag is "none" or when the version strings match
		// exactly. For example, "2.1" and "2.1.0" count as different.
		return mUpgradeInfo.getFlag().equals("none")
				|| mUpgradeInfo.getVersion().equals(
						DeviceInfoUtil.getVersionName());
	}

	/**
	 * 下载APK
	 */
	public void downApk()
	{
		try 
		{
			/*
			 * 拼接目录名+"/"+dnm
			 */
			String path = apkPath();
			File file = new File(path);
			// A file of exactly the expected size is checked by MD5. A shorter file is treated as
			// partial and resumed, and a missing file is downloaded. Any exception, such as a
			// non-numeric filesize, ends the method with no action.
			if (file.exists() && file.length() == Long.parseLong(mUpgradeInfo.getFilesize())) {
				String md5 = StringUtil.getFileMd5(file);
				if(md5.equals(mUpgradeInfo.getMd5()))
				{
					//MD5验证相同，直接安装
					installApk();
					return;
				}
				else
				{
					//MD5验证不同，删除该文件，重新下载
					file.delete();
					// After the mismatched file is deleted, getApk downloads it again from the
					// start.
					getApk();
				}
				
			} 
			else if (file.exists() && file.length() < Long.parseLong(mUpgradeInfo.getFilesize()))
			{
				//断点续传下载
				getApk();
			}
			else if(!file.exists())
			{
				getApk();
			}
		} catch (Exception e) 
		{
		}
	}
	
	/*
	 * 检查App的升级状态
	 * 1:未知状态
	 * 2:最新版本
	 * 3:需要升级版本
	 */
	public void checkApkFile()
	{
		// A null info falls through to APK_UNKNOWN at the end.
		if(mUpgradeInfo != null)
		{
			String upgradeState = mUpgradeInfo.getFlag();
			// A flag of "none" means latest, whatever the version.
			if(upgradeState.equals("none"))
			{
				//普通版无须升级
				APK_STATE = APK_LATEST;
				return;
			}
			else
			{
				//判断服务器版本号与本地是否一致
				String version = mUpgradeInfo.getVersion();
				if(version.equals(DeviceInfoUtil.getVersionName()))
				{
					//版本一致，无须升级
					APK_STATE = APK_LATEST;
					return;
				}
				else
				{
					/*
					 * Prompt表示选择升级
					 * Force表示强制升级
					 */
					if(upgradeState.equals("prompt") || upgradeState.equals("force"))
					{
						// The versions differ and the flag is "prompt" or "force". Any other flag
						// falls through to unknown.
						APK_STATE = APK_UPGRADE;
						return;
					}
				}
			}
		}
		
		APK_STATE = APK_UNKNOWN;
	}

	/**
	 * 设置关于界面构建
	 * 
	 * @param obj
	 */
	public void setUpgradeObj(IAboutUpgrade obj) {
		mAboutActivityObj = obj;
	}

	/**
	 * 设置主界面构建
	 * 
	 * @param obj
	 */
	public void setMainActivityObj(IMainUpgrade obj) {
		mMainActivityObj = obj;
	}

	/**
	 * 安装APK
	 */
	public void installApk() {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context, not from an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String path = apkPath();
		intent.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		BaseApplication.getInstance().startActivity(intent);
	}

	/**
	 * 普通对话框表现
	 * 
	 * @param activity
	 * @param info
	 */
	public AlertDialog.Builder createBuilder(Activity activity,
			UpgradeInfo info) {
		// The release notes use '|' as a line separator, so "Fix A|Fix B" shows as two lines. The
		// scrolling notes view is added only when the notes are non-empty. The caller adds the
		// buttons and shows the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.str_update));
		builder.setMessage(activity.getString(R.string.str_new_version) + "("
				+ info.getVersion() + ")");
		if (!StringUtil.isEmpty(info.getInfo())) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.showtextview, null);
			TextView tview = (TextView) layout.findViewById(R.id.showtext);
			tview.setTextColor(Color.GRAY);
			tview.setMovementMethod(ScrollingMovementMethod.getInstance());
			tview.setText(info.getInfo().replace('|', '\n'));

			layout.setPadding(27, 0, 27, 0);
			builder.setView(layout);
		}
		return builder;
	}

	/**
	 * 获取APK下载
	 */
	private void getApk() {
		// This static flag stops a second download while one is running. It is cleared in
		// onSuccess and onFailure.
		if (!mIsDownAPK) {
			mIsDownAPK = true;

			// The single-argument URLDecoder.decode uses the platform default charset.
			String realUrl = URLDecoder.decode(mUpgradeInfo.getUrl());
			// Resuming continues a partial file, which matches the shorter-file branch in downApk.
			boolean isResume = true;
			mHttp.download(realUrl, apkPath(), isResume,
							new AjaxCallBack() {
								@Override
								public void onLoading(long count, long current) {
									if (mAboutActivityObj != null)
										mAboutActivityObj
												.updateProgressbar((int) (100L * current / count));
									super.onLoading(count, current);
								}

								@Override
								public void onSuccess(Object t) 
								{
									File file = new File(apkPath());
									// On an MD5 mismatch the file is kept but not installed. The
									// next downApk on a full-size file deletes it and downloads
									// again.
									if (StringUtil.getFileMd5(file).equals(mUpgradeInfo.getMd5())) {
										/*
										 * MD5 校验成功，安装App
										 */
										installApk();
									}
									mIsDownAPK = false;
									super.onSuccess(t);
								}

								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onFailure(Throwable t, String strMsg) 
								{
									super.onFailure(t, strMsg);
									mIsDownAPK = false;
								}

								@Override
								public AjaxCallBack progress(boolean progress,
										int rate) {
									return super.progress(progress, rate);
								}

							});
		}
	}

	/**
	 * APK在下载目录中的路径，只取文件名部分
	 */
	private String apkPath() {
		// Only the last path segment is kept, so "files/app-2.0.apk" is saved as "app-2.0.apk" in
		// the download directory.
		String name = new File(mUpgradeInfo.getName()).getName();
		return FileUtil.SAVE_FILE_PATH_DIRECTORY + "/" + name;
	}

	/**
	 * @return 如果安装时间距离此次超过3天，就返回true
	 */
	public boolean isPromptDialog() {
		// A stored value of -1 is treated as no earlier timestamp, so the dialog shows and the
		// current time is saved.
		boolean res = true;
		Context context = BaseApplication.getInstance();
		long time = PreferencesUtils.getLong(context,
				"installtime");
		long curTime = System.currentTimeMillis();
		if (time != -1) {
			// The difference is counted in whole days by integer division. For example, 2 days 23
			// hours gives 2 and suppresses the dialog, while 3 days shows it and resets the
			// timestamp. A negative difference, from a clock set back, also shows it.
			long dyTime = (curTime - time) / 1000 / 60 / 60 / 24;
			if (dyTime < 0 || dyTime >= 3) {
				PreferencesUtils.putLong(context, "installtime",
						curTime);
			} else {
				res = false;
			}
		} else {
			PreferencesUtils.putLong(context, "installtime",
					curTime);
		}
		return res;
	}

	/**
	 * 释放资源
	 */
	public void releaseResource() {
		// Clearing the singleton makes the next getInstance create a new helper. The statics
		// APK_STATE and mIsDownAPK keep their values.
		mHttp = null;
		mUpgradeInfo = null;
		mAboutActivityObj = null;
		mMainActivityObj = null;
		mUpgradeHelper = null;
	}
}
