/*
 * Base activity for screens to extend, sharing lifecycle handling across them. On create it hides
 * the title bar, records itself in ActivityHolder, and builds one reusable Toast and loading
 * dialog. From start to stop it listens for connectivity broadcasts and passes them to
 * observeNetWork, and resume and pause report to MobclickAgent. On destroy it cancels the Toast,
 * dismisses the dialog and removes the activity from ActivityHolder; the helper methods check for
 * null, so they do nothing once those fields are cleared.
 */
package com.obrilor.integrator.phone.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obrilor.integrator.phone.interfaces.INetWorkObserve;
import com.obrilor.integrator.phone.receiver.NetWorkReceiver;
import com.obrilor.integrator.phone.util.ActivityHolder;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.widget.LoadingProgressDialog;
import com.obrilor.shuangbx.gg.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础Activity，提供一些通用的方法
 */
public class BaseActivity extends Activity implements INetWorkObserve {

	private static final String TAG = "BaseActivity";
	/**
	 * Single Toast shared by both show methods; it is null after onDestroy.
	 */
	protected Toast mToast;
	protected LoadingProgressDialog mProgressDialog;
	/**
	 * A fresh receiver is set in each onStart and cleared in onStop, so the field is non-null only
	 * while a registration is active.
	 */
	protected NetWorkReceiver mNetWorkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtil.i(TAG, getClass().getSimpleName() + " onCreate()");
		// requestWindowFeature below must run before any content view is set, so subclasses should
		// call setContentView only after this super.onCreate returns.
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 记录打开的Activity
		ActivityHolder.getInstance().addActivity(this);

		// 初始化ProgressDialog
		initProgressDialog();
	}

	// 表示正准备启动页面
	@Override
	protected void onStart() {

		LogUtil.i(TAG, getClass().getSimpleName() + " onStart() ");

		// Registered on every onStart and unregistered in onStop, so the receiver listens while the
		// activity is started, also while a pause is followed by a resume without a stop.
		registerReceiver();

		super.onStart();
	}

	@Override
	protected void onRestart() {

		LogUtil.i(TAG, getClass().getSimpleName() + " onRestart()");
		super.onRestart();
	}

	// 表示页面已经启动，这个时候可以接收用户交互了
	@Override
	protected void onResume() {

		LogUtil.i(TAG, getClass().getSimpleName() + " onResume() ");

		// MobclickAgent.onResume here and MobclickAgent.onPause in onPause bracket each visible
		// period for Umeng statistics; DeviceInfoUtil.setStateAndUpload runs here and again in
		// onStop.
		super.onResume();
		// 统计
		MobclickAgent.onResume(this);
		DeviceInfoUtil.setStateAndUpload(this);
	}

	@Override
	protected void onPause() {

		LogUtil.i(TAG, getClass().getSimpleName() + " onPause() ");
		super.onPause();
		// 统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {

		LogUtil.i(TAG, getClass().getSimpleName() + " onStop() ");
		// The null check and reset pair with onStart, so unregisterReceiver is only called on a
		// receiver that this activity registered.
		if (mNetWorkReceiver != null) {
			unRegisterReceiver();
			mNetWorkReceiver = null;
		}
		DeviceInfoUtil.setStateAndUpload(this);
		super.onStop();

	}

	@Override
	public void onDestroy() {

		LogUtil.i(TAG, getClass().getSimpleName() + " onDestroy() ");
		super.onDestroy();
		// Runs after super.onDestroy and nulls the fields, so later toast and dialog calls do
		// nothing.
		resetInit(); // 回收一些资源

	}

	/**
	 * 注册一个接收网络变化的广播接收器
	 */
	private void registerReceiver() {

		// 监听网络发生改变
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		// A new receiver is made on every start and given this activity as the target of its
		// observeNetWork callbacks.
		mNetWorkReceiver = new NetWorkReceiver();
		mNetWorkReceiver.setmINetWorkObserve(this);
		this.registerReceiver(mNetWorkReceiver, intentFilter);

	}

	private void unRegisterReceiver() {

		this.unregisterReceiver(mNetWorkReceiver);
	}

	/**
	 * 
	 * 页面退出时回收Toast、ProgressDialog等资源
	 */
	private void resetInit() {

		// The catch clauses run from the most specific type to Throwable, so no failure during
		// cleanup escapes onDestroy.
		try {
			// Toast使用后，应该在退出前进行Toast资源回收，以防某些机型退出应用时还显示
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}

			// ProgressDialog
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// 移除此Activity
			ActivityHolder.getInstance().removeActivity(this);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (WindowManager.BadTokenException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} catch (Throwable e) {

			e.printStackTrace();
		}

	}

	/**
	 * 初始化Toast和ProgressDialog
	 */
	@SuppressLint("ShowToast")
	public void initProgressDialog() {
		// 初始Toast和ProgressDialog
		mToast = Toast.makeText(BaseActivity.this, "", Toast.LENGTH_SHORT);
		// Not cancelable, so the back key cannot close it; only dismissProgressDialog or onDestroy
		// close it.
		mProgressDialog = new LoadingProgressDialog(BaseActivity.this,
				R.style.progressDialog);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * 用于显示短时间Toast
	 * 
	 * @param resId
	 *            要显示资源文件Id
	 */
	public void showShortToast(int resId) {

		// Resets only the text and duration of the one shared Toast, so showShortToast and
		// showLongToast never create new Toast objects.
		if (mToast != null) {
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setText(this.getString(resId));
			mToast.show();
		}
	}

	/**
	 * 用于显示长时间Toast
	 * 
	 * @param resId
	 *            要显示资源文件Id
	 */
	public void showLongToast(int resId) {
		if (mToast != null) {
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setText(this.getString(resId));
			mToast.show();
		}
	}

	/**
	 * 显示ProgressDialog
	 */
	public void showProgressDialog() {
		try {
			// The isShowing check stops a second call from showing the dialog again; exceptions
			// such as BadTokenException, thrown when the window is no longer valid, are printed
			// and dropped.
			if (null != mProgressDialog && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (WindowManager.BadTokenException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} catch (Throwable e) {

			e.printStackTrace();
		}
	}

	/**
	 * 关闭ProgressDialog
	 */
	public void dismissProgressDialog() {
		try {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (WindowManager.BadTokenException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} catch (Throwable e) {

			e.printStackTrace();
		}
	}

	/**
	 * 隐藏输入键盘
	 * 
	 * @param view
	 *            当前的view
	 */
	protected void hideKeyboard(View view) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
		mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void observeNetWork(String netName, int netType,
			boolean isHasNetWork) {

		// The default only logs the values; subclasses override this to react when connectivity
		// changes.
		LogUtil.i(TAG, " netName=" + netName + " netType=" + netType
				+ " isHasNetWork=" + isHasNetWork);

	}
}
