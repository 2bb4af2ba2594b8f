/*
 * Shows the detail page for the media item passed in the "mediainfo" intent extra: header fields,
 * a three-page ViewPager (details, related videos, episodes) whose tabs share a sliding underline,
 * a site picker and subscribe, play and download actions. Network requests pass the activity and a
 * tag to DeviceInfoUtil, and bindData dispatches on the same tags to parseEpisodeData,
 * parseRelationData or gotoRelationMediaActivity. Play, download and site switching all read the
 * shared mEpisode, mCurSiteInfo and mCurSiteId. mIsSubscribe is set from SubscribeDao at startup
 * or after an insert, and it decides how the subscribe button is styled.
 */
package com.obrilor.integrator.phone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.adapter.EpisodeAdapter;
import com.obrilor.integrator.phone.adapter.MediaViewPageAdapter;
import com.obrilor.integrator.phone.adapter.RelationAdapter;
import com.obrilor.integrator.phone.adapter.SiteAdapter;
import com.obrilor.integrator.phone.db.SubscribeDao;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.domain.Episode;
import com.obrilor.integrator.phone.domain.EpisodeItem;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.integrator.phone.domain.RelationVideo;
import com.obrilor.integrator.phone.domain.RelationVideoItem;
import com.obrilor.integrator.phone.domain.SiteInfo;
import com.obrilor.integrator.phone.domain.SubscribeInfo;
import com.obrilor.integrator.phone.download.DownloadHelper;
import com.obrilor.integrator.phone.download.ParseDownLoadUrlTask;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 影视详情页
 *
 */
public class MediaActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, IBindData,
        View.OnTouchListener {
    private TextView mScoreView;
    private TextView mActorView;
    private TextView mPeriodView;
    private TextView mTitleView;
    private TextView mThemeView;
    private TextView mDetailsView;
    private TextView mRelationView;
    private TextView mEpisodeView;
    private TextView mSiteName;
    private TextView mSiteView;
    private ImageView mUnderLine;
    private ImageView mSiteIcon;
    private ViewPager mViewPager;
    private ImageView mPosterView;
    private ArrayList<View> mViews;
    private RelativeLayout mWatchLayout;
    private RelativeLayout mSubscribeLayout;
    private TextView mSubscribeView;
    private TextView mBriefView;
    private TextView mBackView;
    private TextView mDownloadBtn;
    private GridView mEpisodeGrid;
    private GridView mRelationGrid;
    private RelationAdapter mRelationAdapter;
    private RelativeLayout mProgressBar;
    private EpisodeAdapter mEpisodeAdapter;
    private ListView mSiteListView;
    private ListView mEpisodeList;
    private RelationVideo mRelationVideo;
    private ArrayList<SiteInfo> mSiteInfo;
    private MediaPageInfo mMediaInfo;
    private SiteAdapter mSiteAdapter;
    private Episode mEpisode;
    private RelativeLayout mDownloadLayout;

    private SiteInfo mCurSiteInfo;
    private RelativeLayout mSiteLayout;
    private TextView mSearchTv;
    private ImageLoader mImageLoader;
    private PopupWindow mPopupWindow;
    private DisplayImageOptions mOptions;
    /**
     * Width in pixels of one tab slot. initUnderLine sets it, and setAnimation multiplies it by a
     * page index to get the underline's x offset.
     */
    private int mUnderLineWidth = 0;
    /**
     * Page index the underline currently sits under. It starts at 2, the episode page, and also
     * gives the start point of the next underline animation.
     */
    private int mCurrIndex = 2;
    /**
     * Site id whose episodes were last requested. getEpisodeData compares it to skip reloading the
     * same site.
     */
    private String mCurSiteId= "0";

    /**
     * True once the media is found in or added to SubscribeDao. It blocks repeat inserts and turns
     * on the pressed styling in setClickBg.
     */
    private boolean mIsSubscribe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData uses the image loader and views set up by the first two calls.
        // addListener must come last because mEpisodeGrid and mEpisodeList only exist after
        // initData runs initViewPager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_page_layout);
        initImageOptions();
        initView();
        initData();
        addListener();
    }

    private void initImageOptions() {
        mImageLoader = ImageLoader.getInstance();
        // The same default drawable stands in while loading, for an empty URI and on failure.
        // RGB_565 stores 2 bytes per pixel instead of 4.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.common_media_item_image_default)
                .showImageForEmptyUri(R.drawable.common_media_item_image_default)
                .showImageOnFail(R.drawable.common_media_item_image_default)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initView() {
        mBackView = (TextView) findViewById(R.id.title_bar_back);
        mBackView.setBackgroundResource(R.drawable.ic_back);
        mScoreView = (TextView) findViewById(R.id.media_page_score);
        mActorView = (TextView) findViewById(R.id.media_page_actor);
        mPeriodView = (TextView) findViewById(R.id.media_page_period);
        mTitleView = (TextView) findViewById(R.id.title_bar_title_tv);
        mPosterView = (ImageView) findViewById(R.id.media_page_pic);
        mViewPager = (ViewPager) findViewById(R.id.media_view_page);
        mThemeView = (TextView) findViewById(R.id.media_page_theme);
        mDetailsView = (TextView) findViewById(R.id.media_page_details);
        mRelationView = (TextView) findViewById(R.id.media_page_relation);
        mEpisodeView = (TextView) findViewById(R.id.media_page_episode);
        mSiteName = (TextView) findViewById(R.id.site_name);
        mSiteView = (TextView) findViewById(R.id.media_page_origin);
        mUnderLine = (ImageView) findViewById(R.id.media_page_underline);
        mSiteIcon = (ImageView) findViewById(R.id.media_page_icon);
        mWatchLayout = (RelativeLayout) findViewById(R.id.watch_layout);
        mSubscribeLayout = (RelativeLayout) findViewById(R.id.subscribe_layout);
        mSubscribeView = (TextView) findViewById(R.id.subscribe);
        mSearchTv = (TextView) findViewById(R.id.title_bar_search);
        mSiteLayout = (RelativeLayout) findViewById(R.id.site_layout);
        // 设置选集为选中
        mEpisodeView.setTextColor(getResources().getColor(
                R.color.channel_sort_text_focus));
        mDownloadLayout = (RelativeLayout) findViewById(R.id.download_layout);
        mDownloadBtn = (TextView) findViewById(R.id.download);
    }

    private void initData() {
        // If the extra is absent, mMediaInfo stays null and the header views keep their layout
        // text.
        mMediaInfo = (MediaPageInfo) getIntent()
                .getSerializableExtra("mediainfo");
        if (mMediaInfo != null) {
            mSiteInfo = mMediaInfo.getSite_list();
            // 赋值操作
            mTitleView.setText(mMediaInfo.getName());
            mImageLoader.displayImage(mMediaInfo.getPoster_url(), mPosterView,
                    mOptions);
            mActorView.setText(mMediaInfo.getActors());
            String period = getString(R.string.period);
            // An empty year falls back to the R.string.zanwu text. An empty category leaves the
            // theme view unchanged.
            if (!StringUtil.isEmpty(mMediaInfo.getPublish_year())) {
                mPeriodView.setText(period + mMediaInfo.getPublish_year());
            } else {
                mPeriodView.setText(period + getString(R.string.zanwu));
            }
            String theme = getString(R.string.theme);
            if (!StringUtil.isEmpty(mMediaInfo.getCategory_name())) {
                mThemeView.setText(theme + mMediaInfo.getCategory_name());
            }
            mScoreView.setText(mMediaInfo.getScore());
        }

        // Must exist before initViewPager, which appends the three pages to it.
        mViews = new ArrayList<View>();
        // pager
        initViewPager();
        // init underline;(must after initViewPager();)
        initUnderLine();
        // The first site is picked by default, and selectInfo starts its episode request. With no
        // sites the row is hidden but keeps its space, no episode request is made, and mEpisode
        // stays null, so the watch button shows play_data_null.
        if (mSiteInfo != null && mSiteInfo.size() > 0) {
            mCurSiteInfo = mSiteInfo.get(0);
            selectInfo(mCurSiteInfo);
        } else {
            mSiteLayout.setVisibility(View.INVISIBLE);
        }
        // get relation data.
        getRelationData(mMediaInfo);

        // Restores the subscribed styling when the DAO already holds this media id.
        if (isSubscribeMedia()) {
            subscribeSuccess();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        // Tab clicks colour the tabs and then switch the page. setCurrentItem fires onPageSelected
        // when the page changes, which slides the underline. Page indices are 0 details, 1
        // relation, 2 episode.
        switch (view.getId()) {
        case R.id.title_bar_back:
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            break;
        case R.id.title_bar_search:
            Intent intent = new Intent(MediaActivity.this,
                    SearchActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.media_page_details:
            setViewFocus(false, true, false);
            mViewPager.setCurrentItem(0);
            break;
        case R.id.media_page_relation:
            setViewFocus(false, false, true);
            mViewPager.setCurrentItem(1);
            break;
        case R.id.media_page_episode:
            setViewFocus(true, false, false);
            mViewPager.setCurrentItem(2);
            break;
        case R.id.watch_layout:
            // Watch always plays the first item of the current site's episode list.
            if (mMediaInfo != null) {
                if (mEpisode == null || mEpisode.getList() == null
                        || mEpisode.getList().size() <= 0 ) {
                    showShortToast(R.string.play_data_null);
                } else {
                    EpisodeItem episodeItem = mEpisode.getList().get(0);
                    openWebPlayer(episodeItem);
                }
            }
            break;
        case R.id.subscribe_layout:
            subscribeMedia();
            break;
        case R.id.site_layout:
            showPopupWindow();
            break;
        case R.id.download_layout:
            // A single-episode list downloads at once. Otherwise EpisodeActivity receives the
            // episode list, media info and current site. This layout is disabled by
            // disableDownloadButton while an episode request is pending.
            if (mEpisode.getList().size() == 1) {
                executeSingleEpisodeDownload();
            } else {
                Intent episodeIntent = new Intent(MediaActivity.this, EpisodeActivity.class);
                episodeIntent.putExtra("EPISODE", mEpisode);
                episodeIntent.putExtra("MEDIA_INFO", mMediaInfo);
                episodeIntent.putExtra("SITE_INFO", mCurSiteInfo);
                startActivity(episodeIntent);
            }
            break;
        default:
            break;
        }
    }

    @SuppressLint("NewApi")
    private void executeSingleEpisodeDownload() {
        // The adapter decides whether this item was already downloaded. If so, only a toast is
        // shown.
        EpisodeItem episodeItem = mEpisode.getList().get(0);
        boolean isAlreadyDownload = mEpisodeAdapter.isAlreadyDownload(episodeItem);
        String playurl;
        if (isAlreadyDownload) {
            mToast.setText(R.string.task_already_download);
            mToast.show();
        } else {
            findViewById(R.id.episode_view).setBackgroundResource(
                    R.color.lightblue);
            mToast.setText(R.string.wait_parse);
            mToast.show();

            // 构造下载信息
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setMedianame(mMediaInfo.getName());

            // The task name combines the channel id with the episode name, which is turned into a
            // string by appending "".
            downloadInfo.setTaskname(DownloadHelper.constructTaskName(mMediaInfo.getChannel_id(), episodeItem.getName() + ""));
            // The file length is fetched by ParseDownLoadUrlTask off the main thread.
            downloadInfo.setChannelId(mMediaInfo.getChannel_id());
            downloadInfo.setChannelName(mMediaInfo.getChannel_name());
            // Only "play_id=" is appended, so any query separator must already end the base URL. A
            // base ending in "?" with play id 42 gives "...?play_id=42".
            downloadInfo.setPurl(mEpisode.getPlay_base_url() + "play_id="
                    + episodeItem.getPlay_id());
            downloadInfo.setPlayid(episodeItem.getPlay_id());
            downloadInfo.setMid(mMediaInfo.getMedia_id());
            downloadInfo.setMedianame(mMediaInfo.getName());
            downloadInfo.setPicture(mMediaInfo.getPoster_url());
            downloadInfo.setSerialName(episodeItem.getName() + "");
            downloadInfo.setSerialNum(episodeItem.getNum() + "");
            downloadInfo.setSiteId(mEpisode.getSite_id());
            downloadInfo.setSiteName(mCurSiteInfo.getCode());
            downloadInfo.setDisplayName(DownloadHelper.constructName(downloadInfo));
            // The final path is derived from the download root and the fields already set on
            // downloadInfo, so it must come after them.
            String storagePath = FileUtil.getDownloadPath();
            storagePath = DownloadHelper.getAbsolutePath(downloadInfo, storagePath);
            downloadInfo.setStoragePath(storagePath);

            // Download resolution uses the download base URL, not the play base URL stored in
            // purl.
            playurl = mEpisode.getDownload_base_url()
                    + "play_id=" + episodeItem.getPlay_id();

            // From HONEYCOMB onward, plain execute() runs AsyncTasks one at a time on a shared
            // serial executor. The thread pool lets this parse run without queuing behind other
            // tasks. The test is strictly greater, so HONEYCOMB itself takes the execute() branch.
            if (DeviceInfoUtil.getOSVersionSDKINT()> Build.VERSION_CODES.HONEYCOMB) {
                new ParseDownLoadUrlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,downloadInfo,mToast,playurl);
            } else {
                new ParseDownLoadUrlTask().execute(downloadInfo, mToast, playurl);
            }
        }
    }

    private void openWebPlayer(EpisodeItem episodeItem) {
        // Needs mEpisode and mCurSiteInfo set, which happens after a site is selected and its
        // episodes arrive. The play and download URLs are built the same way as in
        // executeSingleEpisodeDownload.
        PlayerMediaInfo playerMediaInfo = new PlayerMediaInfo();
        Intent intent = new Intent(MediaActivity.this, WebPlayerActivity.class);
        playerMediaInfo.setMediaId(mMediaInfo.getMedia_id());
        playerMediaInfo.setChannelId(mMediaInfo.getChannel_id());
        playerMediaInfo.setChannelName(mMediaInfo.getChannel_name());
        playerMediaInfo.setMediaName(mMediaInfo.getName());
        playerMediaInfo.setNum(episodeItem.getNum() + "");
        playerMediaInfo.setSerialName(episodeItem.getName() + "");
        playerMediaInfo.setSerialPostUrl(mMediaInfo.getPoster_url());
        playerMediaInfo.setSiteId(mEpisode.getSite_id());
        playerMediaInfo.setPlayId(episodeItem.getPlay_id());
        playerMediaInfo.setMediaUrl(mMediaInfo.getProfile_url());
        playerMediaInfo.setSiteName(mCurSiteInfo.getCode());
        String downloadUrl = mEpisode.getDownload_base_url()
                + "play_id=" + episodeItem.getPlay_id();
        playerMediaInfo.setDownloadUrl(downloadUrl);
        playerMediaInfo.setPlayUrl(mEpisode.getPlay_base_url()
                + "play_id=" + episodeItem.getPlay_id());
        intent.putExtra("play_media_info", playerMediaInfo);
        startActivity(intent);
    }

    private void addListener() {
        // The popup's site list and the relation grid get their item listeners later, when they
        // are created or filled.
        mEpisodeView.setOnClickListener(this);
        mDetailsView.setOnClickListener(this);
        mRelationView.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        mBackView.setOnClickListener(this);
        mEpisodeGrid.setOnItemClickListener(this);
        mEpisodeList.setOnItemClickListener(this);

        // 详情页布局里面的控件
        mWatchLayout.setOnClickListener(this);
        mSubscribeLayout.setOnClickListener(this);
        // The subscribe layout takes both touch and click. onTouch returns false, so the click
        // still reaches onClick.
        mSubscribeLayout.setOnTouchListener(this);
        mSearchTv.setOnClickListener(this);

        mSiteLayout.setOnClickListener(this);
        mDownloadLayout.setOnClickListener(this);
    }

    // Pager
    private void initViewPager() {
        // The order pages are added to mViews fixes their indices (0 details, 1 relation, 2
        // episode), which onClick and setViewFocus rely on.
        LayoutInflater mInflater = getLayoutInflater();
        View detailsLayout = mInflater.inflate(R.layout.details_layout, null);
        View relationLayout = mInflater.inflate(R.layout.relation_layout, null);
        View episodeLayout = mInflater.inflate(R.layout.episode_layout, null);
        mViews.add(detailsLayout);
        mViews.add(relationLayout);
        mViews.add(episodeLayout);
        mViewPager.setAdapter(new MediaViewPageAdapter(mViews));
        // Set before addListener attaches the page listener, so no onPageSelected fires here.
        // initUnderLine places the underline instead.
        mViewPager.setCurrentItem(mCurrIndex);
        // 选集布局
        mEpisodeGrid = (GridView) episodeLayout
                .findViewById(R.id.episode_grid);
        mEpisodeList = (ListView) episodeLayout
                .findViewById(R.id.episode_list);
        // 简介布局
        mBriefView = (TextView) detailsLayout.findViewById(R.id.brief_text);
        // 相关推荐布局
        mRelationGrid = (GridView) relationLayout
                .findViewById(R.id.grid_content);
        // The progress overlay lives in the episode page and covers the episode views during a
        // request.
        mProgressBar = (RelativeLayout) episodeLayout
                .findViewById(R.id.progressbar_layout);
        mBriefView.setText(mMediaInfo.getBrief());
    }

    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(MediaActivity.this).inflate(
                R.layout.site_listview, null);
        // The window, adapter and list are built on the first open only and reused after that. The
        // adapter takes mSiteInfo as it is at that moment.
        if (mPopupWindow == null) {
            int dimenW = getResources().getDimensionPixelSize(
                    R.dimen.media_site_width);
            mPopupWindow = new PopupWindow(contentView, dimenW,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSiteAdapter = new SiteAdapter(MediaActivity.this, mSiteInfo);
            mSiteListView = (ListView) contentView
                    .findViewById(R.id.site_listview);
            mSiteListView.setAdapter(mSiteAdapter);
            mSiteListView.setOnItemClickListener(this);
            // 设置SelectPicPopupWindow弹出窗体可点击
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // 设置SelectPicPopupWindow弹出窗体的背景
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        // Drops the list just below the site label with no offset.
        mPopupWindow.showAsDropDown(mSiteView, 0, 0);
    }

    private void initUnderLine() {
        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each tab slot is a quarter of the width left after the left and right margins. Example:
        // 720 px screen, 20 px margin gives (720 - 40) / 4 = 170 px.
        int dimen = getResources().getDimensionPixelSize(
                R.dimen.media_page_pic_margin_left);
        mUnderLineWidth = (dm.widthPixels - (2 * dimen)) / 4;
        ViewGroup.LayoutParams layoutParams = mUnderLine.getLayoutParams();
        layoutParams.width = mUnderLineWidth;
        mUnderLine.setLayoutParams(layoutParams);

        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        // 设置偏移量
        mUnderLine.setImageMatrix(matrix);
        // 画动画
        setAnimation(0, 2);
    }

    /**
     * 展示选择的SiteInfo
     *
     * @param obj selected SiteInfo.
     */
    private void selectInfo(Object obj) {
        // Takes Object because onItemClick passes the adapter item straight through.
        mCurSiteInfo = (SiteInfo) obj;
        mSiteName.setText(mCurSiteInfo.getName());
        mImageLoader
                .displayImage(mCurSiteInfo.getIcon(), mSiteIcon, mOptions);
        // 请求期间禁止再次选择站点
        mSiteLayout.setClickable(false);
        // 再次获得选中的站点的播放地址
        getEpisodeData(mCurSiteInfo);
    }

    private void getRelationMedia(Object data) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The request URL is the profile URL, "=", the media id and the common base
            // parameters. The reply comes back under GET_MEDIA_MSG_TAG.
            RelationVideoItem relationVideoItem = (RelationVideoItem) data;

            String url = relationVideoItem.getProfile_url() + "="
                    +relationVideoItem.getMedia_id()
                    + DeviceInfoUtil.requestInterfaceBaseParam();
            showProgressDialog();
            DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.GET_MEDIA_MSG_TAG, url);
        } else {
            showShortToast(R.string.net_outage_tip);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // One handler serves the site popup, the relation grid and the episode grid and list. The
        // branch is chosen by the runtime type of the adapter item, not by which view was clicked.
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof SiteInfo) {
            selectInfo(obj);

            // The popup is closed once a site is chosen. A new episode request has already started
            // in selectInfo.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else if (obj instanceof RelationVideoItem) {
            getRelationMedia(obj);
        } else if (obj instanceof EpisodeItem) {
            // 使用webview打开播放url -- 点击episode
            EpisodeItem item = (EpisodeItem) obj;
            openWebPlayer(item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Runs for both tab clicks and swipes. The underline slides over 300 ms, and the tab
        // colours follow the page.
        setAnimation(300, index);
        setViewFocus(index);
    }

    /**
     * 动画
     *
     * @param duration
     * @param index
     */
    private void setAnimation(int duration, int index) {
        // Slides from the old slot to the new one. Example: w = 170, moving from index 2 to 0 goes
        // from x 340 to 0. mCurrIndex is updated at once so the next animation starts where this
        // one ends.
        Animation animation = new TranslateAnimation(mCurrIndex
                * mUnderLineWidth, mUnderLineWidth * index, 0, 0);
        mCurrIndex = index;
        // true:图片停在动画结束位置
        animation.setFillAfter(true);
        animation.setDuration(duration);
        mUnderLine.startAnimation(animation);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 相关推荐数据
     *
     * @param mediaInfo
     */
    private void getRelationData(MediaPageInfo mediaInfo) {
        // With no network nothing is requested and no toast is shown, so the relation page stays
        // empty.
        if (NetworkUtil.isNetworkAvailable(this)) {
            String url = mediaInfo.getRelate_url()
                    + DeviceInfoUtil.requestInterfaceBaseParam();
            DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.GET_RELATION_TAG, url);
        }
    }

    /**
     * 得到播放地址
     */
    private void getEpisodeData(SiteInfo siteInfo) {
        // Download is disabled first so it can't act on an old list while a site change is
        // pending.
        disableDownloadButton(true);
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Reselecting the site whose episodes are already loaded skips the request; the site
            // row must be made clickable again here, because selectInfo disabled it before calling
            // this method, and the download button enabled again, as parseEpisodeData does.
            if(mCurSiteId.equals(siteInfo.getSite_id()) && mEpisode != null){
                mSiteLayout.setClickable(true);
                disableDownloadButton(false);
                return;
            }
            // Recorded before the request. The shortcut above then holds for this site once
            // mEpisode is non-null.
            mCurSiteId = siteInfo.getSite_id();

            // Both episode views stay hidden behind the progress overlay until parseEpisodeData
            // picks one.
            mEpisodeGrid.setVisibility(View.GONE);
            mEpisodeList.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            // The site id is appended with "&", so the serial URL must already carry a query
            // string.
            String mediaUrl = mMediaInfo.getSerial_url() + "&site_id="
                    +mCurSiteId + DeviceInfoUtil.requestInterfaceBaseParam();
            DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.GET_EPISODE_TAG, mediaUrl);
        } else {
            // Without a network the site row becomes selectable again, but download stays
            // disabled.
            showShortToast(R.string.net_outage_tip);
            mSiteLayout.setClickable(true);
        }

    }

    // 数据
    private void parseEpisodeData(Object data) {
        // The site row and progress overlay reset even when data is null. In that case download
        // stays disabled, both lists stay hidden and mEpisode keeps its previous value.
        mSiteLayout.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        if (data != null) {
            // enable button
            disableDownloadButton(false);

            mEpisode = (Episode) data;
            String style = mEpisode.getDisplay_style();
            mEpisodeAdapter = new EpisodeAdapter(this, mEpisode, mMediaInfo);
            // A one-item list puts the adapter in download mode, which matches the direct download
            // path in onClick.
            if (mEpisode.getList().size() == 1) {
                mEpisodeAdapter.setInDownloadMode(true);
            }
            // Display style picks the list or the grid. Any other value leaves both hidden.
            if (style.equals("list")) {
                mEpisodeGrid.setVisibility(View.GONE);
                mEpisodeList.setVisibility(View.VISIBLE);
                mEpisodeList.setAdapter(mEpisodeAdapter);
            } else if (style.equals("grid")) {
                mEpisodeGrid.setVisibility(View.VISIBLE);
                mEpisodeList.setVisibility(View.GONE);
                mEpisodeGrid.setAdapter(mEpisodeAdapter);
            }
        }
    }

    private void parseRelationData(Object data) {
        // A null result leaves the relation grid empty. The item listener is attached only once
        // data arrives.
        if (data != null) {
            mRelationVideo = (RelationVideo) data;
            mRelationAdapter = new RelationAdapter(this,
                    mRelationVideo.getList());
            mRelationGrid.setAdapter(mRelationAdapter);
            mRelationGrid.setOnItemClickListener(this);
        }
    }

    @SuppressLint("NewApi")
    private void gotoRelationMediaActivity(Object data) {
        if (data != null) {
            // Opens a new detail page with the fetched info and finishes this one, so chains of
            // related videos don't pile up on the back stack.
            MediaPageInfo mediaInfo = (MediaPageInfo) data;
            Intent intent = new Intent(this, MediaActivity.class);
            intent.putExtra("mediainfo", mediaInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            finish();
        } else {
            showShortToast(R.string.loaddatafail);
        }
    }

    @Override
    public void bindData(int tag, Object data) {
        // The GET_MEDIA_MSG_TAG case has no break and falls into default, which only breaks.
        switch (tag) {
        case NetworkUtil.GET_RELATION_TAG:
            parseRelationData(data);
            break;
        case NetworkUtil.GET_EPISODE_TAG:
            parseEpisodeData(data);
            break;
        case NetworkUtil.GET_MEDIA_MSG_TAG:
            gotoRelationMediaActivity(data);
        default:
            break;
        }
    }

    /**
     * 订阅
     */
    public void subscribeMedia() {
        // Does nothing if already subscribed or no media info. The record starts with zero check
        // times, the current time as update time, and "false" for the update icon flag.
        if (!mIsSubscribe && mMediaInfo != null) {
            SubscribeInfo subscribe = new SubscribeInfo();
            subscribe.setMid(mMediaInfo.getMedia_id());
            subscribe.setMediaName(mMediaInfo.getName());
            subscribe.setLatestEpisode(mMediaInfo.getUpinfo());
            subscribe.setIsShowUpdateIcon("false");
            subscribe.setUrl(mMediaInfo.getProfile_url());
            subscribe.setLastCheckTime(0L);
            subscribe.setLastUpdateSuccessTime(0L);
            subscribe.setUpdateTime(System.currentTimeMillis());
            subscribe.setMediaType(mMediaInfo.getChannel_name());

            SubscribeDao dao = SubscribeDao.getInstance(MediaActivity.this);
            boolean result = dao.insertToDB(subscribe);
            if (result) {
                subscribeSuccess();
            } else {
                showShortToast(R.string.subscribe_failed);
            }
        }
    }

    /**
     * 判断是否重复订阅
     * @return
     */
    public boolean isSubscribeMedia() {
        // Looks up by media id only.
        String mid = mMediaInfo.getMedia_id();
        SubscribeDao dao = SubscribeDao.getInstance(MediaActivity.this);
        return dao.hasAdded(mid);
    }

    /**
     * 订阅成功之后，设置样式
     */
    private void subscribeSuccess() {
        mIsSubscribe = true;
        // The same colour is used for the resting state in onTouch.
        mSubscribeView.setTextColor(0xffff8416);
        mSubscribeView.setText(R.string.already_subscribe);
        mSubscribeView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_liked_select, 0, 0, 0);
    }

    /**
     * 处理退出键事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back finishes with the same slide-out as the title bar back button. Returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Gives press feedback by swapping colours and icon on down and restoring them on up or
        // cancel. Returning false lets the click go through.
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN: // 摁下
            setClickBg(Color.WHITE, 0xffff8416, R.drawable.ic_collection);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            setClickBg(0xffff8416, 0xff4b4b52, R.drawable.ic_liked_select);
            break;
        default:
            break;
        }
        return false;
    }

    private void setClickBg(int textColor, int bgColor, int resId) {
        // Styling changes only when subscribed. subscribeMedia does nothing in that state, so the
        // feedback only matters for subscribed media.
        if (mIsSubscribe) {
            mSubscribeView.setTextColor(textColor);
            mSubscribeView.setCompoundDrawablesWithIntrinsicBounds(
                    resId, 0, 0, 0);
            mSubscribeLayout.setBackgroundColor(bgColor);
        }
    }


    /**
     * Every call in this class passes exactly one true, so only one tab is highlighted at a time.
     */
    private void setViewFocus(boolean focusEpisode, boolean focusDetails, boolean focusRelation) {
        setViewBg(mEpisodeView, focusEpisode);
        setViewBg(mDetailsView, focusDetails);
        setViewBg(mRelationView, focusRelation);
    }
    /**
     * 设置字体颜色
     *
     * @param index
     */
    private void setViewFocus(int index) {
        // Maps page index to tab highlight. An index outside 0 to 2 changes nothing.
        if (index == 0) {
            setViewFocus(false, true, false);
        } else if (index == 1) {
            setViewFocus(false, false, true);
        } else if (index == 2) {
            setViewFocus(true, false, false);
        }
    }

    /**
     * 设置字体为选中项
     *
     * @param view
     * @param isFocus
     */
    private void setViewBg(TextView view, boolean isFocus) {
        int focuscolor = getResources().getColor(
                R.color.channel_sort_text_focus);
        int normalcolor = getResources().getColor(
                R.color.channel_sort_text_normal);
        if (isFocus) {
            view.setTextColor(focuscolor);
        } else {
            view.setTextColor(normalcolor);
        }
    }

    private void disableDownloadButton(boolean isDisable) {
        // Both the label and its container are toggled because the click listener sits on the
        // container, and a disabled view does not deliver clicks.
        mDownloadBtn.setEnabled(!isDisable);
        mDownloadLayout.setEnabled(!isDisable);
    }

}
