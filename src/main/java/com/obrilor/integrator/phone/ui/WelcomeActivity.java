/*
 * Shows a splash image and then moves on to MainActivity. Every onResume checks the network type.
 * On mobile data it shows a non-cancelable tip dialog whose buttons open system settings or
 * continue; otherwise it posts a message that starts the main screen two seconds later.
 * mIsStartMainActivity lets startMainActivity act only once, and the back key removes the pending
 * message and finishes without starting it.
 */
package com.obrilor.integrator.phone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.ImageUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.ReportUtil;
import com.obrilor.shuangbx.gg.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName: WelcomeActivity
 * @Description:欢迎界面
 * 
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Message code for the delayed start; the back key uses it to remove a pending start.
	 */
	private static final int DELAY_FINISH_CURRENT_ACTIVITY = 1;
	/**
	 * Set after the first start, so a later delayed message or dialog tap cannot open MainActivity
	 * again.
	 */
	private boolean mIsStartMainActivity = false;
	private Dialog mTipDialog;
	/**
	 * Created on the main thread, so handleMessage, and with it startMainActivity, runs on the UI
	 * thread.
	 */
	Handler mHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_FINISH_CURRENT_ACTIVITY:
				startMainActivity();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		initLoadingBgImage();
		MobclickAgent.onError(this);
		// Stores the launch time, in milliseconds since the epoch, in a static field of
		// ReportUtil.
		ReportUtil.mBootStartTime = System.currentTimeMillis();

	}
	/**
	 * 初始化欢迎界面背景图
	 */
	private void initLoadingBgImage(){
		ImageView LaunchImageView = (ImageView) findViewById(R.id.start_layout_welcome_iv);
		LaunchImageView.setImageBitmap(ImageUtil
				.readBitMap(WelcomeActivity.this, R.drawable.welcome_bg));
	}

	
	/*
	 *监听返回按钮，点击返回后结束当前界面，并取消延时进入主界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK==keyCode) {
			mHandle.removeMessages(DELAY_FINISH_CURRENT_ACTIVITY);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	 /**
	  * 根据网络类型决定弹出提示窗或延时进入主界面
	  */
	private void dialogTip() {
		if (NetworkUtil.reportNetType() == NetworkUtil.TYPE_MOBILE) {
			showTipDialog();
		} else {
			// A 2000 ms delay, posted again on every resume; extra messages still lead to one
			// start because of mIsStartMainActivity.
			mHandle.sendEmptyMessageDelayed(DELAY_FINISH_CURRENT_ACTIVITY, 1000 * 2);
		}
	}
	
	
	/**
	 * 启动主Activity
	 */
	private void startMainActivity(){
		if (!mIsStartMainActivity) {
			Intent intent = new Intent(WelcomeActivity.this,
					MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Finishing the splash means back from the main screen does not return here.
			finish();
			mIsStartMainActivity = true;
		}
	}
	

	private synchronized void check3GnetInformationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tip);
		builder.setMessage(R.string.usetip);
		builder.setPositiveButton(R.string.setnet,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens system settings; when the user returns, onResume calls dialogTip
						// again and reshows this same dialog if the network is still mobile.
						startActivity(new Intent("android.settings.SETTINGS"));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startMainActivity();
					}
				});
		// Back cannot cancel it either: without a choice nothing would start the main screen.
		builder.setCancelable(false);
		mTipDialog = builder.create();
		mTipDialog.setCanceledOnTouchOutside(false);
	}
	
	private void showTipDialog() {
		try {
			// The dialog is built once and then reused; any exception is swallowed, so the splash
			// stays up without the dialog.
			if (mTipDialog == null)
				check3GnetInformationDialog();
			if (!mTipDialog.isShowing())
				mTipDialog.show();
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so coming back from settings checks the
		// network again.
		dialogTip();
		super.onResume();
	}
	
}
