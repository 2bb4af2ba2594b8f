/*
 * Shows the app name and version and drives an in-app upgrade through the UpgradeHelper singleton,
 * which keeps the upgrade state in its static APK_STATE field. On each resume the activity
 * registers itself as the helper's callback target and labels the update button from that state. A
 * tap on the button starts a check, reports that the app is current, or starts the APK download,
 * depending on the state. The helper reports back through getUpgradeOver, failedUpgrade and
 * updateProgressbar. onDestroy clears the callback so the helper stops pointing at a finished
 * activity.
 */
package com.obrilor.integrator.phone.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrilor.integrator.phone.about.UpgradeHelper;
import com.obrilor.integrator.phone.domain.UpgradeInfo;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.widget.UpdateProgressBar;
import com.obrilor.shuangbx.gg.R;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener, UpgradeHelper.IAboutUpgrade {

	private TextView mTitleView;
	private TextView mBackView;
	private TextView mSearchView;
	private TextView mVersionView;
	private Button mUpdateBtn;
	private UpdateProgressBar mProgressBar;
	private UpgradeInfo mUpgradeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_activity);

		initView();
	}

	private void initView() {
		mTitleView = (TextView) findViewById(R.id.title_bar_title_tv);
		mTitleView.setText(R.string.about);

		mBackView = (TextView) findViewById(R.id.title_bar_back);
		mBackView.setBackgroundResource(R.drawable.ic_back);

		mSearchView = (TextView) findViewById(R.id.title_bar_search);

		mUpdateBtn = (Button) findViewById(R.id.btn_update);

		mVersionView = (TextView) findViewById(R.id.tv_one);
		mProgressBar = (UpdateProgressBar) findViewById(R.id.new_version_update_progressbar);

		mSearchView.setVisibility(View.INVISIBLE);

		mBackView.setOnClickListener(this);
		mUpdateBtn.setOnClickListener(this);

		// Builds the label as the app name, a space, "V" and the version name; for example,
		// version name 2.3 yields "<app name> V2.3".
		mVersionView.setText(getResources().getString(R.string.app_name) + " " + "V" + DeviceInfoUtil.getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_update:
			upgradeApp();
			break;
		default:
			break;
		}

	}

	/**
	 * 升级某个应用
	 */
	public void upgradeApp() {
		// A check is started only when the state is still unknown; a progress dialog covers it
		// until getUpgradeOver or failedUpgrade dismisses it. In the upgrade state the download
		// starts at once. Any other state does nothing.
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (UpgradeHelper.APK_STATE == UpgradeHelper.APK_UNKNOWN){
				if(NetworkUtil.isNetworkAvailable(this)){
					showProgressDialog();
					UpgradeHelper.getInstance().aboutCheckUpdate();
				}else{
					showShortToast(R.string.net_outage_tip);
				}
			} else if (UpgradeHelper.APK_STATE == UpgradeHelper.APK_LATEST) {
				showShortToast(R.string.app_lastest);
			} else if (UpgradeHelper.APK_STATE == UpgradeHelper.APK_UPGRADE) {
			    UpgradeHelper.getInstance().downApk();
			}
		} else {
			showShortToast(R.string.net_outage_tip);
		}
	}

	/**
	 * 判断解析成功后，设置当前按钮状态
	 */
	public void initUpgrade() {
		// Registers as the callback target before checkApkFile, and reads APK_STATE after it, so
		// the label reflects whatever that call sets. A state matching none of the three branches
		// leaves the button text unchanged.
		UpgradeHelper.getInstance().setUpgradeObj(this);
		UpgradeHelper.getInstance().checkApkFile();
		if (UpgradeHelper.APK_STATE == UpgradeHelper.APK_LATEST) {
		    mUpdateBtn.setText(R.string.app_lastest);
		} else if (UpgradeHelper.APK_STATE == UpgradeHelper.APK_UPGRADE) {
		    mUpdateBtn.setText(R.string.str_new_version);
		} else if (UpgradeHelper.APK_STATE == UpgradeHelper.APK_UNKNOWN) {
		    mUpdateBtn.setText(R.string.check_update);
		}
	}

	/**
	 * The positive button starts the download and swaps the button for the progress bar. The
	 * negative button only dismisses. The key listener dismisses on back and returns true for
	 * every key, so the dialog consumes all key events.
	 */
	private void promptUpgradeShow(AlertDialog.Builder customBuilder) {

		customBuilder.setPositiveButton(getString(R.string.now_upgrade), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    UpgradeHelper.getInstance().downApk();
		        mUpdateBtn.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
			}
		});

		customBuilder.setNegativeButton(getString(R.string.next_upgrade), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		customBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});

		customBuilder.create().show();
	}

	/**
	 * 根据升级信息弹出升级提示框，或将按钮设为已是最新版本
	 */
	private void updateDialog() {
        mUpgradeInfo = UpgradeHelper.getInstance().getUpgradeInfo();
		if (mUpgradeInfo != null) {
			// The flag "prompt" opens the upgrade dialog built by the helper. "none" or an empty
			// flag marks the button as latest. Any other flag leaves the button unchanged.
			if ("prompt".equals(mUpgradeInfo.getFlag())) {
				AlertDialog.Builder builder = UpgradeHelper.getInstance().createBuilder(this,mUpgradeInfo);
				promptUpgradeShow(builder);
			} else if ("none".equals(mUpgradeInfo.getFlag()) || "".equals(mUpgradeInfo.getFlag())) {
			    mUpdateBtn.setText(R.string.app_lastest);
			}
		}else{
            // 网络异常或者解析失败
            mUpdateBtn.setText(R.string.app_lastest);
        }
	}

	@Override
	public void getUpgradeOver() {
		dismissProgressDialog();
		updateDialog();
	}

	@Override
	public void updateProgressbar(int per) {
		// Progress is drawn only while the helper reports an APK download in progress. The first
		// such call reveals the bar and hides the button.
		if (null != mProgressBar && UpgradeHelper.mIsDownAPK) {
			if (!mProgressBar.isShown()) {

				mProgressBar.setVisibility(View.VISIBLE);
				mUpdateBtn.setVisibility(View.GONE);
			}
			mProgressBar.setProgress(per);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Every resume goes back to the button view and relabels it. The bar reappears on the next
	    // updateProgressbar call if a download is still running.
	    mProgressBar.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.VISIBLE);
	    initUpgrade();
	}
	
	@Override
	public void onDestroy() {
	    // Clears the callback before teardown so later helper events are not delivered to this
	    // destroyed activity.
	    UpgradeHelper.getInstance().setUpgradeObj(null);
	    super.onDestroy();
	}

    @Override
    public void failedUpgrade() {
        showShortToast(R.string.request_data_fail);
        dismissProgressDialog();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same slide-out transition as the title-bar back button.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
}
