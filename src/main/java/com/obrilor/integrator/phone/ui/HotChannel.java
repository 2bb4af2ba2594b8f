/*
 * Builds the hot-channel page that MainActivity hosts: the constructor inflates the layout, sends
 * the recommendation and search-tip requests and wires listeners, and getView hands the page out.
 * Every network result comes back through bindData by tag. Recommendation data fills a focus-image
 * gallery with one dot per image and one reusable section per channel, kept in mViewMaps by
 * channel id. A background loop started from showMainTop posts message 2 to handler to advance the
 * gallery; the static flags mIsOnHotChannel, mIsMainActivityFinished and FLINGINTERVAL steer it.
 * Tapping a gallery or grid item fetches its media page and then opens MediaActivity with the URL
 * saved in mUrl.
 */
package com.obrilor.integrator.phone.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.adapter.GalleryImageAdapter;
import com.obrilor.integrator.phone.adapter.RecommendAdapter;
import com.obrilor.integrator.phone.config.Urls;
import com.obrilor.integrator.phone.domain.FocusMediaInfo;
import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.Recommend;
import com.obrilor.integrator.phone.domain.RecommendInfo;
import com.obrilor.integrator.phone.domain.SearchTip;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.refresh.widget.PullToRefreshBase;
import com.obrilor.integrator.phone.refresh.widget.PullToRefreshScrollView;
import com.obrilor.integrator.phone.spread.MainPageGallarySelect;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.ResourceUtils;
import com.obrilor.integrator.phone.widget.ObrilorGallery;
import com.obrilor.integrator.phone.widget.NewGridView;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotChannel implements IBindData, View.OnClickListener,AdapterView.OnItemClickListener {
	private final static String TAG = "HotChannel";
	private LayoutInflater  mLayoutInflater;
	private View mView;
	private MainActivity mContext;
	private LinearLayout mMediaContent;              
	private ObrilorGallery mGallery;                    //gallery控件用来显示焦点图
	private RadioGroup mRadioGroupGallery;           //用来显示焦点图的下标
	private GalleryImageAdapter mImageAdapter;       //焦点图显示的adapter
	/**
	 * When true this ends every scroll loop; each new loop sets it back to false before starting.
	 */
	public static boolean mIsMainActivityFinished = false;
	/** The number of the newest scroll loop; an older loop sees a newer number and ends. */
	private static volatile int sScrollLoop = 0;
	/**
	 * Read by the scroll loop; gallery steps are posted only while this is true.
	 */
	public static boolean mIsOnHotChannel = false;
	/**
	 * The loop rewrites this wait to FLINGTIME*100 (3000 ms) after a step and to FLINGTIME*200
	 * (6000 ms) after a skipped one.
	 */
	public static int FLINGINTERVAL =  3 * 1000;  //3秒滚动一次
	private final static int FLINGTIME = 30;           //滚动间隔的基数
	/**
	 * Number of focus images and dots; starts at 6 and becomes the focus list size on each load.
	 */
	public int pagesize = 6;                         //展示的图片的数量

	private ArrayList<RelativeLayout> mMoreLayouts;         //更多布局集合
	private TextView mExceptionView;                 //网络异常时显示
	private TextView mLeftDrawer;           
	private TextView mTitleTv;
	private Recommend mRecommend;                    //服务器回来的推荐信息总内容
	private TextView mSearchTv;

	/**
	 * Profile base URL from the last recommendation; item clicks build media URLs on top of it.
	 */
	private String mMediaPageUrl = "";
	
	private PullToRefreshScrollView mPullRefreshScrollView; //头部刷新控件
	private RadioButton mRadioButton;
	private ArrayList<RecommendInfo> mRecommendInfos;  //服务器返回推荐信息
	private ArrayList<FocusMediaInfo> mFocusInfos;     //首页焦点图数据集合
	
	/**
	 * One inflated section per channel, keyed by the channel id as a string, so a reload reuses
	 * sections instead of adding duplicates.
	 */
	private HashMap<String,View> mViewMaps;               //存放布局对应关系

	/**
	 * URL of the latest media request, kept so that gotoMediaActivity can pass the same URL to
	 * MediaActivity.
	 */
	private String mUrl = "";

	/**
	 * True while a pull refresh request is out; it blocks a second refresh and tells showMainTop
	 * not to start another scroll loop. showData clears it.
	 */
	private boolean mIsRefresh = false;
	
	/**
	 * The left slider menu from MainActivity, cast in addListener; it switches to the channel
	 * whose header was tapped.
	 */
	OnHotChannelListener mListener;
	
	public interface OnHotChannelListener {
		public void onChangeView(Integer channelId);
	}
	
	/**
	 * Order matters: initView creates the views and the network state that the request, gallery
	 * and listener steps use.
	 */
	public HotChannel(MainActivity context) {
		mContext = context;
		initView();
		initMediaData();
		initGallery();
		addListener();
	}
	
	/**
	 * Inflates with no parent, so the caller attaches mView. initNetState may set mNetAvailable
	 * here because field initializers run before the constructor body, wherever they appear in the
	 * class.
	 */
	private void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		mView = mLayoutInflater.inflate(R.layout.hot_channel_layout, null);
		mLeftDrawer =(TextView) mView.findViewById(R.id.title_bar_back);
		mMediaContent = (LinearLayout) mView.findViewById(R.id.media_content);
		mGallery = (ObrilorGallery) mView.findViewById(R.id.main_gl_feature);
		mRadioGroupGallery = (RadioGroup) mView.findViewById(R.id.mainRadioGallery);
		mExceptionView = (TextView) mView.findViewById(R.id.net_down);
		
		mSearchTv = (TextView) mView.findViewById(R.id.title_bar_search);
		mPullRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
		mMoreLayouts = new ArrayList<RelativeLayout>();
		mTitleTv = (TextView) mView.findViewById(R.id.title_bar_title_tv);
		mTitleTv.setText(R.string.hot);


		mViewMaps = new HashMap<String,View>();
		initNetState();
	}
	

	
	private void addListener() {
		mSearchTv.setOnClickListener(this);
		mLeftDrawer.setOnClickListener(this);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getRefreshData();
			}
		});
		
		// The cast throws if the left slider menu does not implement OnHotChannelListener.
		mListener = (OnHotChannelListener)mContext.getLeftSliderMenu();
	}
	
	/**
	 * Each call posts message 3, so the sections are rebuilt from mRecommend 820 ms after the page
	 * is handed out; with no data yet that rebuild does nothing.
	 */
	public View getView() {
		handler.sendEmptyMessageDelayed(
				3, 820);
		return mView;
	}
	
	/**
	 * Returns the gallery's top edge in screen pixels; getLocationOnScreen fills x and then y.
	 */
	public int  getLimitY() {
		int[] location = new int[2];  
		mGallery.getLocationOnScreen(location);
		return location[1];
	}

	Handler handler = new Handler(){

		// Message 2 comes from the scroll loop and moves the gallery one image right by faking a
		// right D-pad key, with click sounds off; message 3 comes from getView.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){		
			case 2:
				mGallery.setSoundEffectsEnabled(false);			
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				break;
			case 3:
				showRecommendData();
				break;
			}			
		}	
	};
		
	/**
	 * 加载推荐数据
	 */
	private void initMediaData() {
		// Content and error views stay hidden behind the progress dialog until bindData answers.
		// The two requests use separate tags, so the search-tip result never touches the page.
		mContext.showProgressDialog();
		LogUtil.i(TAG, "initMediaData---------------------------");
		mExceptionView.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.GONE);
		TextView mNowlanTextView = (TextView) mView.findViewById(R.id.text_nowlan);
		mNowlanTextView.setVisibility(View.GONE);
		DeviceInfoUtil.userVersionSdkNetWorkTask(this,NetworkUtil.GET_RECOMMEND_TAG,Urls.RECOMMEND_MEDIA_URL);
		DeviceInfoUtil.userVersionSdkNetWorkTask(this,NetworkUtil.GET_SEARCH_TIP_TAG,Urls.GET_SEARCH_TIP_URL);
	}
	
	/**
	 * A non-null result replaces mRecommend and redraws both parts. A null result shows the error
	 * view only when nothing was ever loaded: the empty-data image when the network is up, or the
	 * no-network image plus text when it is down. With older data present the page stays as it
	 * was. Every path ends the dialog and the pull animation and clears mIsRefresh, after
	 * showMainTop has read it.
	 */
	private void showData(Object object) { 
		if (object != null) {
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			mExceptionView.setVisibility(View.GONE);
			mRecommend = (Recommend) object;
			showRecommendData();
			showMainTop();
		} else if(mRecommend == null) {
			mPullRefreshScrollView.setVisibility(View.GONE);
			mExceptionView.setVisibility(View.VISIBLE);
			if(NetworkUtil.isNetworkAvailable(mContext)) {
				mExceptionView.setBackgroundResource(R.drawable.data_is_null_image);
			} else {
				mExceptionView.setBackgroundResource(R.drawable.nowlan);
				TextView mNowlanTextView = (TextView) mView.findViewById(R.id.text_nowlan);
				mNowlanTextView.setVisibility(View.VISIBLE);
			}
		}
		mContext.dismissProgressDialog();
		mPullRefreshScrollView.onRefreshComplete();
		mIsRefresh = false;
	}

	/**
	 * The first load and a pull refresh share showData and differ only in tag. The media tag
	 * closes the dialog opened by getFocusData or getMediaData. A search tip is stored on the
	 * application object only when both it and mContext are non-null.
	 */
	@Override
	public void bindData(int tag, Object object) {
		LogUtil.i(TAG, "bindData----tag=" + tag + "--object=" + object);
		switch (tag) {
		case NetworkUtil.GET_RECOMMEND_TAG:
			showData(object);
			break;
		case NetworkUtil.GET_MEDIA_MSG_TAG:
			mContext.dismissProgressDialog();
			gotoMediaActivity(object);
			break;
		case NetworkUtil.GET_RECOMMEND_REFRESH_TAG:
			showData(object);
			break;
		case NetworkUtil.GET_SEARCH_TIP_TAG:
			if(object != null && mContext != null) {
				SearchTip searchTip = (SearchTip)object;
				((BaseApplication)mContext.getApplication()).setmSearchTip(searchTip);
			}
			break;
		}
	}
	
	/**
	 * Hides every cached section so channels missing from new data stay hidden; showRecommendData
	 * shows again the ones it fills.
	 */
	private void hideView() {
		for(String key : mViewMaps.keySet()) {
			mViewMaps.get(key).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置推荐内容
	 */
	private void showRecommendData() {
		// Returns early, leaving the sections as they are, when the recommendation list is null or
		// empty. Otherwise, for each channel it reuses or inflates a section, tags its header with
		// the channel id for onClick, and sets a fresh RecommendAdapter on the grid with this as
		// the item listener. Example: a reload with channels 3 and 5 after one with 3, 5 and 7
		// reuses two sections and leaves section 7 hidden.
		if (mRecommend != null) {
			mMediaPageUrl = mRecommend.getProfile_base_url();
			if (mRecommend.getRecommend() != null
					&& mRecommend.getRecommend().size() > 0) {
				mRecommendInfos = mRecommend.getRecommend();
			} else {
				return;
			}
			hideView();
			if (mRecommendInfos == null || mRecommendInfos.size() <= 0) {
				return;
			}
			for(int i = 0; i < mRecommendInfos.size(); i++) {
				RecommendInfo reInfo = mRecommendInfos.get(i);
				HotChannelInfo info = new HotChannelInfo();
				info.setChannel_id(reInfo.getChannel_id());
				info.setList_url(reInfo.getList_url());
				
				View view = mViewMaps.get(reInfo.getChannel_id()+"");
				if(view == null) {
					view = mLayoutInflater.inflate(R.layout.media_recommend, null);
					mViewMaps.put(reInfo.getChannel_id()+"", view);
					mMediaContent.addView(view);
				}
				view.setVisibility(View.VISIBLE);
				RelativeLayout mMore = (RelativeLayout)view.findViewById(R.id.title_parent);
				mMore.setOnClickListener(this);
				mMore.setTag(Integer.valueOf(reInfo.getChannel_id()));
				mMoreLayouts.add(mMore);
					
				TextView reView = (TextView) view
						.findViewById(R.id.recommend_name);
				reView.setText(reInfo.getName());
				NewGridView gridView = (NewGridView) view
						.findViewById(R.id.grid_content);
				RecommendAdapter adapter = new RecommendAdapter(mContext,
						reInfo.getList());
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(this);
				gridView.setHaveScrollbar(false);
			}
		}
	}
	
	/**
	 * The drawer opens only when getScreenState() returns 0. Retrying from the error view reloads
	 * this page and the channel data together, or shows a toast when offline. A channel header
	 * passes its Integer tag to mListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			if( mContext.getScreenState() == 0){
				mContext.openScreen();
			}
			break;
		case R.id.title_bar_search:
			mContext.startSearch();
			break;
		case R.id.net_down:
			if(NetworkUtil.isNetworkAvailable(mContext)) {
				initMediaData();
				mContext.getChannelData();
			} else {
				mContext.showShortToast(R.string.net_outage_tip);
			}
			break;
		case R.id.title_parent:
			Integer key = (Integer)v.getTag();
			LogUtil.v(TAG, "key "+key);
			mListener.onChangeView(key);
			break;
		}
	}

	/**
	 * 初始化焦点图
	 */
	private void initGallery() {
		// The gallery shares onItemClick with the grids; the selection listener set here uses the
		// default pagesize of 6 until showMainTop replaces it.
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(new MainPageGallarySelect(pagesize,mRadioGroupGallery));		
		mExceptionView.setOnClickListener(this);
	}
	
	/**
	 * 显示焦点图
	 */
	private void showMainTop() {
		// Does nothing without focus items. Otherwise it sets a new adapter and rebuilds the dots
		// from scratch, one 15 dp dot per image, each tagged with its index.
		if (mRecommend != null
				&& mRecommend.getFocus() != null
				&& mRecommend.getFocus().getList() != null
				&& mRecommend.getFocus().getList().size() > 0) {
			mFocusInfos = mRecommend.getFocus().getList();
		} else {
			return;
		}
		mImageAdapter = new GalleryImageAdapter(mContext, mFocusInfos);
		mGallery.setAdapter(mImageAdapter);
		if (mFocusInfos.size() > 0) {
			pagesize = mFocusInfos.size();
		}
		ViewGroup.LayoutParams dotParams = new ViewGroup.LayoutParams(
				ResourceUtils.convertDipOrPx(mContext, 15),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mRadioGroupGallery.removeAllViews();
		for (int i = 0; i < pagesize; i++) {
			if(mRadioGroupGallery.getChildCount() >= pagesize) {
				break;
			}
			mRadioButton = new RadioButton(mContext);
			mRadioButton.setButtonDrawable(R.drawable.mainpagetop_radio_selector);
			mRadioButton.setBackgroundColor(Color.TRANSPARENT);
			mRadioButton.setWidth(ResourceUtils.convertDipOrPx(mContext, 15));
			mRadioButton.setTag(i);
			mRadioGroupGallery.addView(mRadioButton, dotParams);
		}
		// Starting deep inside the gallery's repeating list lets the user swipe both ways. The
		// index is a multiple of pagesize, so it lands on the first image. For example, 6
		// images give position 1,800,000. A pull refresh sets a new adapter, so the selection
		// and the item-selected listener (with the new page count) are set on every load.
		mGallery.setSelection(300000 * pagesize);                                                  //默认选中中间的一张图                                 
		mGallery.setOnItemSelectedListener(new MainPageGallarySelect(pagesize,mRadioGroupGallery));
		// The first dot and a new scroll thread are set up only on the first load, not on a pull
		// refresh.
		if(!mIsRefresh) {
			if (mRadioButton != null) {
				mRadioButton.setSelected(true);
			}
			mainTopAutoScroll(handler);
		}
	}
	
	
	/**
	 * 刷新数据
	 */
	public void getRefreshData() {
		// Ignored while a refresh is already out. When offline the pull animation is ended at
		// once, since no bindData call will come to end it.
		if(!mIsRefresh) {
			if(NetworkUtil.isNetworkAvailable(mContext)) {
				mIsRefresh = true;
				mExceptionView.setVisibility(View.GONE);
				DeviceInfoUtil.userVersionSdkNetWorkTask(this,NetworkUtil.GET_RECOMMEND_REFRESH_TAG,Urls.RECOMMEND_MEDIA_URL);
			} else {
				mPullRefreshScrollView.onRefreshComplete();
				mContext.showShortToast(R.string.net_outage_tip);
			}
		}
	}

	//焦点图自动滚动功能  
	public static void  mainTopAutoScroll(final Handler handler) {
		// Each call starts its own single-thread executor, whose thread ends with the loop. The
		// loop keeps running until MainActivity sets mIsMainActivityFinished or a newer call (a
		// main screen opened again) starts its own loop.
		final int loop = ++sScrollLoop;
		// Cleared before the thread starts, so a stop flag left over from an earlier screen does
		// not end the new loop at once.
		mIsMainActivityFinished = false;
		ExecutorService exeus = Executors.newSingleThreadExecutor();
		exeus.submit(new Runnable() {
			@Override
			public void run() {
				while(!mIsMainActivityFinished && loop == sScrollLoop) {
					try {
						// An interrupt is only logged and the loop goes on; the stop conditions
						// are checked only after each sleep, so a loop can run up to one interval
						// past a stop.
						Thread.sleep(FLINGINTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// When the page is hidden or ObrilorGallery.gIsAutoFling is false, no step is
					// posted, the next wait becomes 6000 ms and the flag is set back to true, so
					// auto scroll resumes one cycle later.
					if(mIsOnHotChannel && ObrilorGallery.gIsAutoFling) {
						handler.sendEmptyMessage(2);
						FLINGINTERVAL = FLINGTIME*100;
					} else {
						FLINGINTERVAL = FLINGTIME*200;
						ObrilorGallery.setgIsAutoFling(true);
					}
				}
				mIsMainActivityFinished = false;
			}
		});
		// shutdown takes no new work but lets the submitted loop run to its end, after which the
		// thread ends.
		exeus.shutdown();
	}

	/**
	 * Dispatches on the type of the adapter item: MediaInfo and FocusMediaInfo items each fetch
	 * their media page, and other types are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		if(obj instanceof MediaInfo) {
			getMediaData(obj, position);
		}
		else if(obj instanceof FocusMediaInfo) {
			getFocusData(obj);
		}
	}
	
	/**
	 * The media URL is the profile base URL plus media_id and the base parameters. It is saved in
	 * mUrl and then requested, and the answer comes back under GET_MEDIA_MSG_TAG.
	 */
	private void getFocusData(Object obj){
		if(NetworkUtil.isNetworkAvailable(mContext)) {
			FocusMediaInfo focusInfo = (FocusMediaInfo) obj;
			mUrl = mMediaPageUrl + "media_id=" + focusInfo.getMedia_id() + DeviceInfoUtil.requestInterfaceBaseParam();
			mContext.showProgressDialog();
			DeviceInfoUtil.userVersionSdkNetWorkTask(this,NetworkUtil.GET_MEDIA_MSG_TAG,mUrl);
		} else {
			mContext.showShortToast(R.string.net_outage_tip);
		}
	}

	/**
	 * Same request as getFocusData, for a MediaInfo item.
	 */
	private void getMediaData(Object obj, int position) {
		if(NetworkUtil.isNetworkAvailable(mContext)) {
			MediaInfo mediainfo = (MediaInfo) obj;
			mUrl = mMediaPageUrl + "media_id=" + mediainfo.getMedia_id() + DeviceInfoUtil.requestInterfaceBaseParam();
			mContext.showProgressDialog();
			DeviceInfoUtil.userVersionSdkNetWorkTask(this,NetworkUtil.GET_MEDIA_MSG_TAG,mUrl);
		} else {
			mContext.showShortToast(R.string.net_outage_tip);
		}
	}

	/**
	 * Passes both the parsed page and the URL it came from; a null result shows the load-fail
	 * toast instead.
	 */
	private void gotoMediaActivity(Object object) {
		if (object != null) {
			MediaPageInfo info = (MediaPageInfo) object;
			Intent intent = new Intent(mContext, MediaActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("mediainfo", info);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			mContext.showShortToast(R.string.loaddatafail);
		}
	}

	/**
	 * Switches pull-to-refresh between pull-from-start and disabled, and does nothing while the
	 * scroll view is null.
	 */
	public void setRefreshEnable(boolean enabled) {
		if(mPullRefreshScrollView != null) {
			mPullRefreshScrollView.setMode(enabled ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * 网络恢复后重新加载数据
	 */
	public void getMediaData() {
		// mNetAvailable is false only if the page was built offline, so this reload needs the
		// network up now, that offline start, and no data loaded yet. Setting mNetAvailable true
		// makes it run at most once.
		if(!NetworkUtil.isNetworkAvailable(mContext) || mNetAvailable || mRecommend != null) {
			return;
		}
		initMediaData();
		mContext.getChannelData();
		mNetAvailable = true;
	}

    //true ：表示网络是有的
	private boolean mNetAvailable = true;
	
	/**
	 * 初始化网络状态
	 */
	public void initNetState(){
		// Called only from initView, so mNetAvailable records the network state at construction.
		if(!NetworkUtil.isNetworkAvailable(mContext)) {
			mNetAvailable = false;
		}
	}
}
