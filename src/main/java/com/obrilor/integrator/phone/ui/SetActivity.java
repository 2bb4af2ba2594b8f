/*
 * Settings screen for going back, opening about and feedback pages, sharing the app as text,
 * clearing the offline cache after a confirm dialog and choosing which of two storage partitions
 * downloads use. onClick routes every tap by view id. The StorageSelectDlg built in initView
 * reports the choice through onStorageChanged, which saves the path to preferences and shows it.
 */
package com.obrilor.integrator.phone.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.cache.CacheFileManager;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.integrator.phone.widget.StorageSelectDlg;
import com.obrilor.shuangbx.gg.R;

public class SetActivity extends BaseActivity implements View.OnClickListener,StorageSelectDlg.OnStorageChanged {
	public static final String IS_DOWNLOAD_ONLY_WIFI = "isDownloadOnlyWifi";
	/**
	 * Action code given to showDialogTip and checked by its positive button; 0 means no action.
	 */
	private static final int CLEAN_CACHE = 1;
	private RelativeLayout mAbout = null;
	private RelativeLayout mFeedback = null;
	private RelativeLayout mCleanCache = null;
	private RelativeLayout mShareFriendsLayout;
	private RelativeLayout mDownloadPath;
	private TextView mTitleView,mBackView,mSearchView;
	private TextView mStorageDes;
	/**
	 * Built on the first showDialogTip call and reused afterwards.
	 */
	private AlertDialog mDialog = null;
	private StorageSelectDlg mPopupDlg;
	
	/**
	 * Click count and time of the last click, used by share to drop rapid repeat taps.
	 */
	private int mUserClickShareCount = 0;
	private long mShareClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		initView();
		addListener();
	}

	private void initView() {
		mTitleView = (TextView)findViewById(R.id.title_bar_title_tv);
		mTitleView.setText(R.string.setting);
		mBackView = (TextView)findViewById(R.id.title_bar_back);
		mBackView.setBackgroundResource(R.drawable.ic_back);
		mAbout = (RelativeLayout) findViewById(R.id.setaboutlayout);
		mFeedback = (RelativeLayout) findViewById(R.id.setfeedbacklayout);
		mCleanCache = (RelativeLayout) findViewById(R.id.set_clean_cache_library);
		mShareFriendsLayout = (RelativeLayout) findViewById(R.id.set_activity_share_layout);
		mSearchView = (TextView)findViewById(R.id.title_bar_search);
		mSearchView.setVisibility(View.INVISIBLE);
		mDownloadPath = (RelativeLayout)findViewById( R.id.offline_path_layout );
		mStorageDes = (TextView)findViewById( R.id.offline_path_descript );
		// Shows the current download path under the storage row.
		mStorageDes.setText( FileUtil.getDownloadPath() );
		mPopupDlg = new StorageSelectDlg(this, android.R.style.Theme_Translucent_NoTitleBar);
	}

	private void addListener() {
		mBackView.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mShareFriendsLayout.setOnClickListener( this );
		mCleanCache.setOnClickListener(this);
		mDownloadPath.setOnClickListener( this );
		mPopupDlg.setStorageChangedListener( this );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finishActivity();
			break;
			
		case R.id.set_clean_cache_library://清除离线缓存
			showDialogTip(CLEAN_CACHE, R.string.clean_cache_tip,R.string.clean_cache_tip_content,R.string.clean,R.string.save);
			break;
			
		case R.id.offline_path_layout:
			showStorageWindow();
			break;
			
		case R.id.set_activity_share_layout://分享给朋友
			share();
			break;
		case R.id.setfeedbacklayout:
			gotoFeedbackActivity();
			break;
		case R.id.setaboutlayout:
			gotoAboutMeActivity();
			break;
			
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// The superclass finishes the activity; finishActivity then applies the slide-right
		// transition.
		super.onBackPressed();
		finishActivity();
	}
	
	
	@SuppressLint("NewApi") private void finishActivity() {
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 说明:	弹出存储器选择框<br>
	 */
	@SuppressLint("NewApi") private void showStorageWindow()
	{
		// With one partition there is nothing to choose, so a toast replaces the dialog.
		if ( FileUtil.isSingleStoragePartition() ) 
		{
			Toast.makeText( this , R.string.storage_one_partiton , Toast.LENGTH_LONG ).show();
			return;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		int popWidth = 0;
		// Width is 3/4 of the screen in portrait and 1/2 in landscape, e.g. 1080 wide portrait
		// gives 810.
		if ( screenWidth < screenHeight ) 
		{
			popWidth = 3 * screenWidth / 4 ;
			screenHeight = screenHeight/2;
		}
		else
		{
			popWidth = screenWidth / 2 ;
			screenHeight = 3 * screenHeight / 4 ;
		}
		WindowManager.LayoutParams lp = mPopupDlg.getWindow().getAttributes();
		// The screen behind is dimmed by half, the height wraps the content, and a tap outside
		// closes the dialog.
		lp.dimAmount = 0.5f;
		lp.width     = popWidth;
		lp.height    = WindowManager.LayoutParams.WRAP_CONTENT;
		mPopupDlg.getWindow().setAttributes(lp);
		mPopupDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mPopupDlg.setCanceledOnTouchOutside( true );
		mPopupDlg.show();
	
	}
	
	/**
	 * 说明:	分享给朋友<br>
	 */
	private void share()
	{
		// A click more than one second after the previous click shares at once. In a rapid series,
		// the two clicks after a share are dropped and the third shares again, because the count
		// resets only on sharing while the time updates on every click.
		++mUserClickShareCount;
		if( ( System.currentTimeMillis() - mShareClickTime <= 1000 ) && ( mUserClickShareCount < 3 ) )
		{
		}
		else
		{
			mUserClickShareCount = 0;
			shareToFriends();
		}
		mShareClickTime = System.currentTimeMillis();
	}
	
	/**
	 * 说明:	分享给朋友<br>
	 */
	private void shareToFriends()
	{
	    // Plain-text send intent shown through a chooser titled with this activity's title.
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_to_friends));
	    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_to_friends_content));
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(Intent.createChooser(intent, getTitle()));  
	}
	
	@SuppressLint("NewApi") private void gotoAboutMeActivity() {
		Intent intent = new Intent();
		intent.setClass(SetActivity.this, AboutMeActivity.class);
		startActivity(intent);
		this.overridePendingTransition( R.anim.push_left_in , R.anim.push_left_out );
	}
	
	@SuppressLint("NewApi") private void gotoFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClass(SetActivity.this, FeedBackActivity.class);
		startActivity(intent);
		this.overridePendingTransition( R.anim.push_left_in , R.anim.push_left_out );
	}
	
	/**
	 * 说明:		显示清除缓存
	 * 参数:		flag 操作标记
	 * 			title 标题
	 * 			content 内容
	 * 			positive 确定
	 * 			negative 取消
	 */
	private void showDialogTip(final int flag, int title, int content, int positive, int negative)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle( title );
		b.setMessage( content );
		b.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				// The positive button runs the action for the flag before closing the dialog.
				if(0 != flag){
					switch (flag) {
						case CLEAN_CACHE:
							CacheFileManager.deleteCache();
							break;
					}
				}
				dialog.dismiss();
			}
		});
		b.setNegativeButton(negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(android.content.DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog but returns false, so the key event is not consumed.
				if((keyCode==android.view.KeyEvent.KEYCODE_BACK)&&event.getRepeatCount() == 0){
					dialog.dismiss();
				}
				return false;
			}
		});
		// Only the first call builds the dialog, so later calls show it with the first call's
		// title, text and buttons.
		if(mDialog==null){
			mDialog=b.create();
		}
		mDialog.show();
	}
	

	/**
	 * 说明:	选择内存
	 */
	@Override
	public void onStorageChanged(int index) {
		// Any index other than SELECT_STORAGE_ONE selects the second partition; the same path is
		// saved and displayed.
		if ( index == StorageSelectDlg.SELECT_STORAGE_ONE ) {
			PreferencesUtils.putString( BaseApplication.getInstance(), "DOWNLOAD_STORAGE_PERFERENCE_KEY", FileUtil.getStorage1Path() );
			mStorageDes.setText( FileUtil.getStorage1Path() );
		} else {
			PreferencesUtils.putString( BaseApplication.getInstance(), "DOWNLOAD_STORAGE_PERFERENCE_KEY", FileUtil.getStorage2Path() );
			mStorageDes.setText( FileUtil.getStorage2Path() );
		}
		Toast.makeText( this , R.string.storage_sel_success , Toast.LENGTH_SHORT).show();
	}

}
