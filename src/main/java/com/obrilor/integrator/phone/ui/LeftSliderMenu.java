/*
 * Builds the left slide-out menu: a channel list that starts with a local "hot" entry, plus text
 * items that open the settings, subscription, history and download screens. Channels are requested
 * over the network with this object as the callback, and bindData appends them after the "hot"
 * entry. Channel picks, whether tapped in the list or reported by id through onChangeView, go to
 * the registered OnChangeViewListener and set the shared HotChannel.mIsOnHotChannel flag.
 */
package com.obrilor.integrator.phone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.integrator.phone.adapter.ChannelAdapter;
import com.obrilor.integrator.phone.config.Urls;
import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.integrator.phone.domain.Navbar;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.ViewUtils;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

public class LeftSliderMenu implements View.OnClickListener,AdapterView.OnItemClickListener,IBindData,HotChannel.OnHotChannelListener{
	
	
	public static final String TAG = "LeftSliderMenu";
	private MainActivity mContext;
	
	
	private View mDesktopView;
	private ListView mChannelListView; 
	private TextView mHistory;
	private TextView mSetView;
	private TextView mSubscribe;
	private TextView mDownLoadManager;
	
	private ArrayList<HotChannelInfo> mChannelInfos;
	private OnChangeViewListener mChangeViewListener;	
	private String mHotText;
	private ChannelAdapter mAdapter;
	
	
	/**
	 * initData must run before initView, because setAdapter adds to mChannelInfos and relies on
	 * mHotText; addListener comes last because the views are only found during initView.
	 */
	public LeftSliderMenu(MainActivity context) {
		super();
		mContext = context;
		initData();
		initView();
		addListener();
	}
	
	
	public View getView(){
		return mDesktopView;
	}
	
	
	@SuppressLint("InflateParams") private void initView() {
		mDesktopView = LayoutInflater.from(mContext).inflate(R.layout.left_slider_layout, null);
		// The menu view is given the full display width and the full parent height.
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		mDesktopView.setLayoutParams(params);
		mChannelListView = (ListView) mDesktopView.findViewById(R.id.channel_listview);
		mHistory = (TextView) mDesktopView.findViewById(R.id.watch_history);
		mSetView = (TextView) mDesktopView.findViewById(R.id.set_view);
		mSubscribe = (TextView) mDesktopView.findViewById(R.id.subscribe);
		mDownLoadManager = (TextView)mDesktopView.findViewById(R.id.download_manager);

		setAdapter();
	}



	/**
	 * The menu items are handled here, while channel rows go to onItemClick.
	 */
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		// Menu items only react while the menu screen is shown
		if(mContext.getScreenState()==1){
			switch (v.getId()) {
			case R.id.set_view:
				gotoSetActivity();
				break;
			case R.id.subscribe:
				gotoSubscribeActivity();
				break;
			case R.id.watch_history:
				Intent intent = new Intent(mContext, PlayerHistoryActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.download_manager:
				Intent downLoadintent = new Intent(mContext, DownloadActivity.class);
				mContext.startActivity(downLoadintent);
				mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	}
	
	private void addListener(){
		mSetView.setOnClickListener(this);
		mHistory.setOnClickListener(this);
		mSubscribe.setOnClickListener(this);
		mChannelListView.setOnItemClickListener(this);
		mDownLoadManager.setOnClickListener(this);
	}
	
	/**
	 * This must be set before any channel is picked, because onItemClick and onChangeView call the
	 * listener without a null check.
	 */
	public void setOnChangeViewListener(OnChangeViewListener changeViewListener){
		mChangeViewListener = changeViewListener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is matched to the "hot" entry by its localized name; a match switches to the hot
		// view type, and any other row passes its channel info on.
		HotChannelInfo info = (HotChannelInfo) parent.getAdapter().getItem(position);
		if(info.getName().equals(mHotText)){
			mChangeViewListener.onChangeView(ViewUtils.VIEW_HOT);
			HotChannel.mIsOnHotChannel = true;
		}else{
			mChangeViewListener.onChangeView(info);
			HotChannel.mIsOnHotChannel = false;
		}
		// The adapter is told which row was picked so it can mark it.
		mAdapter.updateView(mChannelListView, position);
	}


	private void initData() {
		mHotText = mContext.getString(R.string.hot);
		mChannelInfos = new ArrayList<HotChannelInfo>();
		HotChannel.mIsOnHotChannel = true;
	}


	public interface OnChangeViewListener{
		public void onChangeView(HotChannelInfo info);
		public void onChangeView(int type);
	}


	/**
	 * The local "hot" entry is added before the fetch, so it stays at index 0 and fetched channels
	 * follow it; index 0 is then marked as picked.
	 */
	public void setAdapter() {
		HotChannelInfo info = new HotChannelInfo();
		info.setName(mContext.getString(R.string.hot));
		mChannelInfos.add(info);
		mAdapter = new ChannelAdapter(mContext, mChannelInfos);
		mChannelListView.setAdapter(mAdapter);
		getChannel();
		mAdapter.updateView(mChannelListView, 0);

	}
	
	
	private void getChannel(){		
		String url = Urls.GET_CHANNEL_URL;
		// Passing this as the callback routes the response to bindData under GET_CHANNEL_TAG.
		DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.GET_CHANNEL_TAG, url);
	}

	@Override
	public void bindData(int tag, Object object) {
		LogUtil.i(TAG, "tag="+tag);
		switch (tag) {
		case NetworkUtil.GET_CHANNEL_TAG:
			updateListView(object);
			break;
		default:
			break;
		}
	}
	

	/**
	 * A null result leaves the list as it is; otherwise the fetched channels are appended after
	 * the entries already present, and the adapter is refreshed.
	 */
	private void updateListView(Object object) {
		if (object != null) {
			Navbar navbar = (Navbar) object;
			ArrayList<HotChannelInfo> infos = navbar.getList();
			mChannelInfos.addAll(infos);
			mAdapter.setIsFirst(true);
			mAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * For example, a size of 1 means only the "hot" entry exists, so the fetch is retried, but
	 * only while a network is available.
	 */
	public void getIfChannelNull() {
		// Only the local "hot" entry is present, so the channels were not loaded yet
		if(mChannelInfos.size()<=1){
			if(NetworkUtil.isNetworkAvailable(mContext)){
				getChannel();
			}
		}	
	}
	
	@SuppressLint("NewApi") private void gotoSetActivity() {
		Intent intent = new Intent(mContext, SetActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	/**
	 * Scans every channel for one whose id equals the key. Each match is reported to the listener
	 * and marked in the list, and a key with no match does nothing.
	 */
	@Override
	public void onChangeView(Integer key) {
		if(mChannelInfos!=null){
			for(int i=0;i<mChannelInfos.size();i++){
				HotChannelInfo info = mChannelInfos.get(i);
				if(info.getChannel_id() == key.intValue()){
					mChangeViewListener.onChangeView(info);
					mAdapter.updateView(mChannelListView, i);
				}
			}
		}		
	}
	
	@SuppressLint("NewApi") private void gotoSubscribeActivity() {
		Intent intent = new Intent(mContext, SubscribeActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	/**
	 * Redraws the rows through the adapter without changing the channel data.
	 */
	public void notifyBgChanged() {
		mAdapter.notifyDataSetChanged();
	}
}
