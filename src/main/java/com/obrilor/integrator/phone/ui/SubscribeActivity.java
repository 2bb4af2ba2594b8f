/*
 * Shows the user's saved works in a list and opens a chosen one's media page. onCreate builds the
 * views, loads the saved list from the database through SubscribeJob, wraps it in a
 * SubscribeAdapter and then registers listeners. Every handler shares the job and the adapter: the
 * job runs delete mode, the select-all popup and back-key handling. Tapping an item appends base
 * request parameters to its URL and starts an asynchronous request tagged GET_MEDIA_MSG_TAG. The
 * result returns through bindData, which closes the progress dialog and opens MediaActivity with
 * that same URL.
 */
package com.obrilor.integrator.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.adapter.SubscribeAdapter;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.SubscribeInfo;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.subscribe.SubscribeJob;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

/**
 * 
 * @ClassName: SubscribeActivity
 * @Description:收藏显示界面
 * 
 */
public class SubscribeActivity extends BaseActivity implements IBindData,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView mListView = null;
	// 所有收藏的作品对象
	private ArrayList<SubscribeInfo> mSubscribeList = null;
	private SubscribeJob mSubscribeJob = null;
	private SubscribeAdapter mSubscribeAdapter = null;

	private ImageButton mLeftButton = null;
	private ImageView mDeleteButton = null;
	private TextView mTitle = null;
	// 当没有收藏的时候显示的layout
	public LinearLayout mDefaultLayout = null;

	private RelativeLayout mDeleteTitleLayout = null;

	/**
	 * URL of the last tapped item, with base request parameters appended once the request is sent;
	 * gotoMediaActivity forwards it, so it must be set before bindData runs.
	 */
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscribe_activity);
		// initData uses mTitle and mListView from initView, and addListener uses the job created
		// in initData, so these three calls must stay in this order.
		initView();
		initData();
		addListener();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_subscribe);
		mLeftButton = (ImageButton) findViewById(R.id.set_left_button);
		mDeleteButton = (ImageView) findViewById(R.id.deleteicon);
		mTitle = (TextView) findViewById(R.id.set_comment_title);
		mDefaultLayout = (LinearLayout) findViewById(R.id.ll_default_bg);
		mDeleteTitleLayout = (RelativeLayout) findViewById(R.id.userselectdeleteitem);
	}

	private void initData() {
		mSubscribeJob = new SubscribeJob(SubscribeActivity.this);
		// 从数据库中读取用户收藏的作品
		mSubscribeList = mSubscribeJob.getSubscribeListFromDB();
		mSubscribeAdapter = new SubscribeAdapter(SubscribeActivity.this,
				mSubscribeList);
		mTitle.setText(getString(R.string.my_favorites));
		mListView.setAdapter(mSubscribeAdapter);
		// 是否显示缺省背景图
		mSubscribeJob.defaultBgDisplay(SubscribeActivity.this, mSubscribeList);
	}

	private void addListener() {
		 // Runs before the click listeners below are set, so the job's popup is set up before any
		 // click can reach onClick.
		 mSubscribeJob.initCheckTabPopWindow(SubscribeActivity.this);
		mLeftButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mDeleteTitleLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	/**
	 * A null object means the request brought back no media data and ends in a load-failure toast;
	 * anything else must be a MediaPageInfo or the cast throws.
	 */
	private void gotoMediaActivity(Object object) {
		if (object != null) { // 跳转到媒体详情页
			MediaPageInfo mediaPageInfo = (MediaPageInfo) object;
			Intent intent = new Intent(SubscribeActivity.this,
					MediaActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("mediainfo", mediaPageInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			showShortToast(R.string.loaddatafail);
		}
	}

	@Override
	public void bindData(int tag, Object object) {
		// Only GET_MEDIA_MSG_TAG is handled; any other tag is ignored and leaves the progress
		// dialog as it is.
		switch (tag) {
		case NetworkUtil.GET_MEDIA_MSG_TAG:
			dismissProgressDialog();
			// 跳转到媒体详情页
			gotoMediaActivity(object);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean isNextDeal = true;
		if (KeyEvent.KEYCODE_BACK == keycode) {
			// 返回键的操作
			mSubscribeJob.backKeyOperation(SubscribeActivity.this,
					mSubscribeAdapter);
			// Back is always reported as consumed, so the default finish never runs here; leaving
			// the screen is left to backKeyOperation.
			isNextDeal = true;
		} else {
			isNextDeal = super.onKeyDown(keycode, event);
		}
		return isNextDeal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.set_left_button:
			mSubscribeJob.backKeyOperation(SubscribeActivity.this,
					mSubscribeAdapter);
			break;
		// 删除的点击事件
		case R.id.userselectdeleteitem:
			// 判断是否可以全选
			if (mSubscribeAdapter.isDeleteAll()) {
				mSubscribeJob.mCheckTabText
						.setText(R.string.check_all);
			} else {
				mSubscribeJob.mCheckTabText
						.setText(R.string.cancle_all);
			}
			mSubscribeJob.showDeletePopupWindow(
					mSubscribeAdapter.mUserDeleteContent, mTitle);
			break;
		// 收藏界面右上角的删除图标
		case R.id.deleteicon:
			mSubscribeJob.deleteStateChange(mSubscribeAdapter);
			break;
		// 全选
		case R.id.check_tab_layout:
			mSubscribeJob.cancelOrSelectAllItem(mSubscribeAdapter);
			break;
		}
	}

	// 跳转到媒体详情页面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SubscribeInfo item = (SubscribeInfo) parent.getAdapter().getItem(
				position);
		// The raw item URL is stored before the checks, so an empty URL or a missing network still
		// replaces the previous value.
		mUrl = item.getUrl();
		if (StringUtil.isEmpty(mUrl)) {
			showShortToast(R.string.loaddatafail);
			return;
		}
		if (NetworkUtil.isNetworkAvailable(this)) {
			mProgressDialog.show();
			// Parameters are appended to the field itself, so the URL later passed to
			// MediaActivity carries them too; each tap re-reads the item URL, so they are never
			// appended twice.
			mUrl += DeviceInfoUtil.requestInterfaceBaseParam();
			DeviceInfoUtil.userVersionSdkNetWorkTask(this,
					NetworkUtil.GET_MEDIA_MSG_TAG, mUrl);
		} else {
			showShortToast(R.string.net_outage_tip);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mSubscribeJob.longClickOperation(parent, position);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
