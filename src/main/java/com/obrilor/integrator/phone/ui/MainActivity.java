/*
 * Builds the main screen as a FlipperLayout that holds a left slider menu and a content view, and
 * swaps the content between the hot channel and one long-video channel when the menu reports a
 * change. The static mCurView records which kind of view is showing, and getLimitY and
 * screenChanged read it. onCreate runs initView, then initData, then getUpgradeApk, so the channel
 * cache exists before any menu callback can use it. getUpgradeApk starts the upgrade check and
 * registers this activity with UpgradeHelper. The IMainUpgrade callbacks forceUpgrade and
 * promptUpgrade then build the dialogs from the helper's UpgradeInfo.
 */
package com.obrilor.integrator.phone.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.obrilor.integrator.phone.about.UpgradeHelper;
import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.integrator.phone.domain.UpgradeInfo;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.ActivityHolder;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.ReportUtil;
import com.obrilor.integrator.phone.util.VideoScriptUtil;
import com.obrilor.integrator.phone.util.ViewUtils;
import com.obrilor.integrator.phone.widget.FlipperLayout;
import com.obrilor.shuangbx.gg.R;

public class MainActivity extends BaseActivity implements
		LeftSliderMenu.OnChangeViewListener, UpgradeHelper.IMainUpgrade,
		FlipperLayout.OnScreenChangeListener {
	private static final String TAG = "MainActivity";
	/**
	 * Static, so it outlives this instance; each new instance shows the hot channel first and sets
	 * it back to "hotmedia". It holds "hotmedia" or "longvideo", and getLimitY and screenChanged
	 * branch on it.
	 */
	public static String mCurView = "hotmedia";
	private LeftSliderMenu mDeskTop;
	private FlipperLayout mRoot;
	private HotChannel mHotMedia;
	/**
	 * Long-video channels keyed by channel id; onChangeView(HotChannelInfo) clears it before each
	 * put, so it holds at most one channel.
	 */
	private SparseArray<LongVideoChannel> mSparseArrayChannels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		getUpgradeApk();
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, each time with a fresh
		// VideoScriptUtil.
		new VideoScriptUtil().downloadLatestScript();
	}

	private void initView() {
		// The boot end time is stored before reportStart is called.
		ReportUtil.mBootEndTime = System.currentTimeMillis();
		ReportUtil.reportStart(1, 1);
		mRoot = new FlipperLayout(MainActivity.this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRoot.setLayoutParams(params);
		mDeskTop = new LeftSliderMenu(this);
		// The menu view is added before the hot channel view, so it is the flipper's first child.
		mRoot.addView(mDeskTop.getView(), params);
		mDeskTop.setOnChangeViewListener(this);
		mHotMedia = new HotChannel(this);
		mRoot.addView(mHotMedia.getView(), params);
		mCurView = "hotmedia";
		setContentView(mRoot);
		// Screen-change callbacks are wired only after the content view is set.
		mRoot.setScreenChangeListener(this);
	}

	/**
	 * 切换界面方法
	 */
	public void openScreen() {
		try {
			// A screen state of 0 is the case in which both this method and onKeyDown call open();
			// in any other state nothing happens, and exceptions are only printed.
			if (mRoot.getScreenState() == 0) {
				mRoot.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	/**
	 * 开启搜索界面
	 */
	public void startSearch() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 调用频道数据
	 */
	public void getChannelData() {
		mDeskTop.getIfChannelNull();
	}

	public int getScreenState() {
		return mRoot.getScreenState();
	}

	@Override
	public void onChangeView(int viewType) {
		switch (viewType) {
		case ViewUtils.VIEW_HOT:
			addHotView();
			break;
		default:
			break;
		}
	}

	private void addHotView() {
		// Recreated only if null; it is normally already built in initView.
		if (mHotMedia == null) {
			mHotMedia = new HotChannel(this);
		}
		mRoot.changeView(mHotMedia.getView());
		mCurView = "hotmedia";
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mSparseArrayChannels = new SparseArray<LongVideoChannel>();
	}

	public void onDestroy() {
		HotChannel.mIsMainActivityFinished = true;
		UpgradeHelper.getInstance().releaseResource();
		super.onDestroy();
	}

	public int getLimitY() {
		// Returns the hot channel's limit while it is showing and 0 for a long-video view; getMaxY
		// gives the same value.
		return mCurView.equals("hotmedia") ? mHotMedia.getLimitY() : 0;
	}

	public int getMaxY() {
		return getLimitY();
	}

	@Override
	public void onChangeView(HotChannelInfo info) {
		try {
			// If the id misses the cache, a new channel is shown, filled from info and stored as
			// the only entry. If it hits, the view is swapped back without loading again. For
			// example, opening id 5 and then id 7 leaves only 7 cached, so going back to 5 builds
			// it again.
			int key = info.getChannel_id();
			LongVideoChannel longVideoChannel = mSparseArrayChannels.get(key);
			if (longVideoChannel == null) {
				longVideoChannel = new LongVideoChannel(this);
				LogUtil.i(TAG, "key = " + key);
				mRoot.changeView(longVideoChannel.getView());
				longVideoChannel.initChannelData(info);
				mSparseArrayChannels.clear();
				mSparseArrayChannels.put(key, longVideoChannel);
			} else {
				mRoot.changeView(longVideoChannel.getView());
			}
			mCurView = "longvideo";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LeftSliderMenu getLeftSliderMenu() {
		return mDeskTop;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in state 0 opens the flipper instead of exiting. Otherwise only the first back
		// event (repeat count 0) shows the exit dialog, so holding the key does not stack dialogs.
		// Every path returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (mRoot.getScreenState() == 0)) {
			mRoot.open();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			exitApp();
		}
		return false;
	}

	public void exitApp() {
		try {
			// OK finishes this activity and then every activity in ActivityHolder; Cancel only
			// dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			CharSequence showString = getResources()
					.getText(R.string.ensureexit);
			builder.setTitle(getString(R.string.tip));
			builder.setMessage(showString);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainActivity.this.finish();
							ActivityHolder.getInstance().finishAllActivity();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 检测当前应用自身是否升级
	 */
	public void getUpgradeApk() {
		// The check is started before this activity is registered as the callback target.
		UpgradeHelper.getInstance().mainCheckUpdate();
		UpgradeHelper.getInstance().setMainActivityObj(this);
	}

	@Override
	public void forceUpgrade() {
		// Shows nothing when the helper has no UpgradeInfo. The dialog has no cancel button and
		// cannot be cancelled: OK starts the download, back dismisses it and finishes all
		// activities, and any other key is consumed.
		final UpgradeInfo upgradeInfo = UpgradeHelper.getInstance().getUpgradeInfo();

		if (upgradeInfo != null) {
			AlertDialog.Builder builder = UpgradeHelper.getInstance().createBuilder(MainActivity.this, upgradeInfo);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UpgradeHelper.getInstance().downApk();
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						ActivityHolder.getInstance().finishAllActivity();
					} 
					return true;
				}
			});
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	@Override
	public void promptUpgrade() {
		// Unlike forceUpgrade, this dialog can be dismissed with Cancel, and the app keeps
		// running.
		final UpgradeInfo upgradeInfo = UpgradeHelper.getInstance().getUpgradeInfo();
		if (upgradeInfo != null) {
			AlertDialog.Builder builder = UpgradeHelper.getInstance().createBuilder(MainActivity.this, upgradeInfo);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UpgradeHelper.getInstance().downApk();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	public interface OnScrollGetPosYListener {
		public int getPosY();
	}

	@Override
	public void screenChanged(boolean complete) {
		// Only when the hot channel is current: passes complete on as its refresh flag and asks it
		// for media data on every screen change.
		if (mCurView.equals("hotmedia")) {
			mHotMedia.setRefreshEnable(complete);
			mHotMedia.getMediaData();
		}
	}
}
