/*
 * Builds and drives a channel screen of long videos: a pull-to-refresh grid of media, a row of
 * sort choices and a popup of filter rows, all built from server data. Setting a channel shows a
 * progress dialog and, after a 400 ms handler delay, requests the filter data. Once at least one
 * filter group arrives, the sort and filter views are built and the first list page is requested
 * with the stored refresh URL. Every network answer comes back through bindData, keyed by a
 * NetworkUtil tag. Filter clicks, refresh and load-more share mCurrentPage, mPageSize and the
 * mRecordDefaultFilter bundle; the first list answer seeds that bundle.
 */
package com.obrilor.integrator.phone.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.adapter.RecommendAdapter;
import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.integrator.phone.domain.LongVideoChannelInfo;
import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.MediaRetrieval;
import com.obrilor.integrator.phone.domain.MediaRetrievalContent;
import com.obrilor.integrator.phone.domain.MediaRetrievalItem;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.refresh.widget.PullToRefreshBase;
import com.obrilor.integrator.phone.refresh.widget.PullToRefreshGridView;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

/**
 * <p>标题 : 长视频频道</p>
 * <p>描述 : 长视频频道主界面</p>
 */
public class LongVideoChannel implements android.view.View.OnClickListener, IBindData, PullToRefreshBase.OnRefreshListener<GridView>,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, View.OnTouchListener {

	private static final String TAG = "LongVideoChannel";
	/**
	 * Message code handled only by mHandle, which runs delayRequestChannelData when it arrives.
	 */
	private static final int DELAY_SEND_REQUEST_CHANNEL_DATA = 1;
	private LayoutInflater mLayoutInflater;
	private MainActivity mContext;
	private View mView;
	private PullToRefreshGridView mPullToRefreshGridView; // grid布局
	private HotChannelInfo mChannelInfo; // 频道分类数据
	private MediaRetrieval mMediaRetrieval; // 筛选数据
	private RecommendAdapter mRecommendAdapter; // grid适配器
	private LinearLayout mLoadMoreView; // more loading控件
	private PopupWindow mFiltratePopWindow; // 排序筛选弹出控件
	private ImageView mFiltrateArrowIcon; // 点击排序后尖头提示
	private LinearLayout mFiltrateRoot;
	private TextView mTitleTv;
	private TextView mLeftTv;
	private LinearLayout mSortLinearLayout;
	private LinearLayout mFiltrateBtnLayout;
	private TextView mSearchTv;
	private LongVideoChannelInfo mLongVideoChannelInfo; // 视频列表详情
	private TextView[] mSortTvArrays; // 排序数组
	private LinearLayout mDynamicOrderRoot;
	/**
	 * Built in delayRequestChannelData and reused by initFiltrateOrderView and onRefresh; it stays
	 * empty until a channel has been set and the delay has passed.
	 */
	private String mRefreshUrl = "";
	/**
	 * Taken from the first list answer's profile_base_url; onItemClick appends "media_id=" and the
	 * media id to it.
	 */
	private String mMediaBaseUrl; // 详情地址前部
	private RelativeLayout mLongVideoGridRoot;
	private LinearLayout mNetworkLayout;
	private ImageView mNoDataImageView;

	/**
	 * Sent as the pagesize parameter on every list request: filter clicks, load-more and the
	 * refresh URL.
	 */
	private int mPageSize = 18; // 上拉加载更多默认每页总条数
	/**
	 * Starts at 1. Load-more raises it, filter clicks and refresh reset it to 1, and showFailView
	 * lowers it again when a later page fails.
	 */
	private int mCurrentPage = 1; // 上拉加载当前从属的页面数
	/**
	 * Maps a filter type to its chosen value and is URL-encoded into filter and load-more
	 * requests. The first list answer fills it, filter clicks overwrite one key, and refresh
	 * clears it.
	 */
	private Bundle mRecordDefaultFilter; // 存储筛选数据

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * delayed request runs on that thread.
	 */
	private Handler mHandle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELAY_SEND_REQUEST_CHANNEL_DATA:
				delayRequestChannelData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The order matters: initView creates mLayoutInflater and the views that initSort and
	 * addListener use.
	 */
	public LongVideoChannel(MainActivity context) {
		this.mContext = context;
		initView();
		initSort();
		addListener();
	}

	/**
	 * 
	 * <p>标题 : initView</p>
	 * <p>功能 : 初始化布局视图</p>
	 */
	private void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		mView = mLayoutInflater.inflate(R.layout.long_video_layout, null);
		mPullToRefreshGridView = (PullToRefreshGridView) mView.findViewById(R.id.long_video_layout_gridview);
		mLoadMoreView = (LinearLayout) mView.findViewById(R.id.common_loadmore_layout);
		// The load-more footer's visibility also serves as the in-progress flag: onRefresh and
		// onLastItemVisible check it, and bindData hides it when an answer arrives.
		mLoadMoreView.setVisibility(View.GONE);
		mTitleTv = (TextView) mView.findViewById(R.id.title_bar_title_tv);
		mLeftTv = (TextView) mView.findViewById(R.id.title_bar_back);
		mFiltrateBtnLayout = (LinearLayout) mView.findViewById(R.id.channel_filtrate_btn_lv);
		mFiltrateArrowIcon = (ImageView) mView.findViewById(R.id.channel_filtrate_btn_arrow);
		mSortLinearLayout = (LinearLayout) mView.findViewById(R.id.channel_sort_layout);
		// The sort bar stays hidden until the first non-empty list answer makes it visible in
		// bindData.
		mSortLinearLayout.setVisibility(View.GONE);
		mSearchTv = (TextView) mView.findViewById(R.id.title_bar_search);
		mDynamicOrderRoot = (LinearLayout) mView.findViewById(R.id.channel_dynamic_order_layout);
		mLongVideoGridRoot = (RelativeLayout) mView.findViewById(R.id.long_video_main_grid_layout);
		mNoDataImageView = (ImageView) mView.findViewById(R.id.common_nodata_iv);
		mNetworkLayout = (LinearLayout) mView.findViewById(R.id.common_no_network_layout);
		// 默认隐藏所有异常页面
		hideExceptionView();
	}

	/**
	 * 
	 * <p>标题 : initSort</p>
	 * <p>功能 : 初始化排序</p>
	 */
	private void initSort() {
		mRecordDefaultFilter = new Bundle();
		View filtrateView = mLayoutInflater.inflate(R.layout.channel_filtrate_pop, null);
		mFiltrateRoot = (LinearLayout) filtrateView.findViewById(R.id.channel_filtrate_pop_root);
		mFiltratePopWindow = new PopupWindow(filtrateView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable closes on the back key and on touches
		// outside it.
		mFiltratePopWindow.setFocusable(true);
		mFiltratePopWindow.setBackgroundDrawable(new BitmapDrawable());
		mFiltratePopWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The arrow is reset on every dismissal, including outside touches that bypass
				// onTouch and onClick.
				mFiltrateArrowIcon.setImageResource(R.drawable.channel_sort_down_arrow);
			}
		});
	}

	/**
	 * 
	 * <p>标题 : addListener</p>
	 * <p>功能 : 添加监听</p>
	 */
	private void addListener() {
		mPullToRefreshGridView.setOnRefreshListener(this);
		mPullToRefreshGridView.setOnItemClickListener(this);
		mLeftTv.setOnClickListener(this);
		// The filter button uses a touch listener, so the popup toggles on the press itself rather
		// than on a click.
		mFiltrateBtnLayout.setOnTouchListener(this);
		mSearchTv.setOnClickListener(this);

		mPullToRefreshGridView.setOnLastItemVisibleListener(this);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Fixed ids handle the title bar and the popup shadow; every other view lands in the
		// default branch, which covers the sort and filter items created in initFiltrateOrderView.
		switch (v.getId()) {
		case R.id.title_bar_back:
			try {
				// The screen is opened only when MainActivity reports screen state 0; any
				// exception from those calls is printed and ignored.
				if (mContext.getScreenState() == 0) {
					mContext.openScreen();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.title_bar_search:
			mContext.startSearch(); // 打开搜索
			break;
		// The shadow strip under the last filter row closes the popup.
		case R.id.channel_filtrate_view_shadow:
			if (mFiltratePopWindow.isShowing()) {
				mFiltrateArrowIcon.setImageResource(R.drawable.channel_sort_down_arrow);
				mFiltratePopWindow.dismiss();
			}
			break;
		default:
			// 排序筛选按钮
			try {
				// The tag is the MediaRetrievalItem attached in initFiltrateOrderView. Any failure
				// in this branch, such as a view without that tag, is caught below and ignored.
				MediaRetrievalItem clickRetrievalItem = (MediaRetrievalItem) v.getTag();
				if (!StringUtil.isEmpty(clickRetrievalItem.getFiltraterType())) {
					if ("order".equals(clickRetrievalItem.getFiltraterType())) {
						setDefaultOrderColor(clickRetrievalItem.getValue());
					} else {
						// 标记选中项
						LinearLayout view = (LinearLayout) v.getParent().getParent();
						if (null != view && view.getChildCount() > 0) {
							for (int i = 0; i < view.getChildCount(); i++) {
								LinearLayout itemLayout = (LinearLayout) view.getChildAt(i);
								TextView tv = (TextView) itemLayout.getChildAt(0);
								tv.setTextColor(mContext.getResources().getColor(R.color.black));
								itemLayout.getChildAt(0).setSelected(false);
							}
						}
						TextView tv = (TextView) v;
						tv.setTextColor(mContext.getResources().getColor(R.color.white));
						v.setSelected(true);
					}

					if (null != mMediaRetrieval && null != clickRetrievalItem && null != mRecordDefaultFilter) {
						if (null != mLongVideoChannelInfo && null != mLongVideoChannelInfo.getList() && null != mRecommendAdapter) {
							// The list is cleared in place, so the adapter keeps the same list
							// object and the next answer is appended into the emptied list.
							mLongVideoChannelInfo.getList().clear(); // 清空列表数据源
							mRecommendAdapter.notifyDataSetChanged();
						}
						mCurrentPage = 1; // 重置当前页数
						// Only the clicked type's key is replaced, so choices combine. For
						// example, with order and area_id already stored, clicking an area item
						// changes area_id and keeps order.
						mRecordDefaultFilter.putString(clickRetrievalItem.getFiltraterType(), clickRetrievalItem.getValue());
						// The URL is the list base URL, then the encoded bundle, then page 1,
						// pagesize 18 and the shared base parameters. The answer comes back as
						// GET_CHANNEL_LIST_DATA.
						String currentUrl = mMediaRetrieval.getList_base_url() + StringUtil.encodeUrl(mRecordDefaultFilter) + "&page="
								+ String.valueOf(mCurrentPage) + "&pagesize=" + String.valueOf(mPageSize)
								+ DeviceInfoUtil.requestInterfaceBaseParam();
						mContext.showProgressDialog();
						DeviceInfoUtil.userVersionSdkNetWorkTask(LongVideoChannel.this, NetworkUtil.GET_CHANNEL_LIST_DATA, currentUrl);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 
	 * <p>标题 : initChannelData</p>
	 * <p>功能 : 初始化频道数据</p>
	 * @param channelInfo
	 */
	public void initChannelData(HotChannelInfo channelInfo) {
		// A null channel is stored but sends no request and leaves the title as it was.
		mChannelInfo = channelInfo;
		if (null != mChannelInfo) {
			mTitleTv.setText(mChannelInfo.getName());
			mContext.showProgressDialog(); // 显示加载进度条
			// 延时加载频道首页接口
			mHandle.sendEmptyMessageDelayed(DELAY_SEND_REQUEST_CHANNEL_DATA, 400);
		}
	}

	/**
	 * 
	 * <p>标题 : delayRequestChannelData</p>
	 * <p>功能 : 延时请求频道首页接口数据</p>
	 */
	private void delayRequestChannelData() {
		if (null != mChannelInfo) {
			// The refresh URL is only built here; initFiltrateOrderView sends it once the filter
			// data has arrived.
			mRefreshUrl = mChannelInfo.getList_url() + "&page=" + String.valueOf(mCurrentPage) + "&pagesize=" + String.valueOf(mPageSize)
					+ DeviceInfoUtil.requestInterfaceBaseParam();
			// The filter (retrieval) data for this channel is requested first; its answer arrives
			// in bindData as GET_CHANNEL_RETRIEVAL_DATA.
			DeviceInfoUtil.userVersionSdkNetWorkTask(LongVideoChannel.this, NetworkUtil.GET_CHANNEL_RETRIEVAL_DATA,
					"http://media.example/v1/media/retrieval?channel_id=" + String.valueOf(mChannelInfo.getChannel_id())
							+ DeviceInfoUtil.requestInterfaceBaseParam());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			MediaInfo mediaInfo = (MediaInfo) parent.getAdapter().getItem(position);
			// mMediaBaseUrl is set by the first list answer, and the detail answer comes back as
			// GET_MEDIA_MSG_TAG.
			String requestMediaUrl = mMediaBaseUrl + "media_id=" + mediaInfo.getMedia_id() + DeviceInfoUtil.requestInterfaceBaseParam();
			mContext.showProgressDialog();
			DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.GET_MEDIA_MSG_TAG, requestMediaUrl);
		} else {
			mContext.showShortToast(R.string.net_outage_tip);
		}
	}

	@Override
	public void bindData(int tag, Object object) {
		try {
			switch (tag) {
			case NetworkUtil.GET_CHANNEL_LIST_DATA:
				// All loading indicators are stopped first, whichever of refresh, load-more,
				// filter or the first load made the request. Hiding the footer allows refresh and
				// load-more again.
				mContext.dismissProgressDialog();
				if (mPullToRefreshGridView.isRefreshing()) {
					mPullToRefreshGridView.onRefreshComplete();
				}
				if (null != mLoadMoreView && mLoadMoreView.isShown()) {
					mLoadMoreView.setVisibility(View.GONE);
				}
				if (null != object) {
					LongVideoChannelInfo longVideoChannelInfo = (LongVideoChannelInfo) object;
					// A null or empty list goes to showFailView, which on a later page only steps
					// the page counter back.
					if (null != longVideoChannelInfo && null != longVideoChannelInfo.getList() && longVideoChannelInfo.getList().size() > 0) {
						hideExceptionView();
						// The adapter is null on the first load and again after onRefresh clears
						// it; both cases rebuild the list and the adapter from this answer.
						if (null == mRecommendAdapter) { // 第一次加载频道首页
							mLongVideoChannelInfo = longVideoChannelInfo;
							// After a refresh the bundle is empty, so these puts restore the
							// defaults reported by the server.
							setDefaultOrderColor(mLongVideoChannelInfo.getOrder());
							mRecordDefaultFilter.putString("channel_id", String.valueOf(mLongVideoChannelInfo.getChannel_id()));
							mRecordDefaultFilter.putString("order", mLongVideoChannelInfo.getOrder());
							mRecordDefaultFilter.putString("category_id", mLongVideoChannelInfo.getCategory_id());
							mRecordDefaultFilter.putString("area_id", mLongVideoChannelInfo.getArea_id());
							mRecordDefaultFilter.putString("publish_year", mLongVideoChannelInfo.getPublish_year());
							mMediaBaseUrl = longVideoChannelInfo.getProfile_base_url(); // 存储详情前部地址
							mSortLinearLayout.setVisibility(View.VISIBLE);
							// The adapter is given the very list object that later filter clears
							// and load-more appends change.
							mRecommendAdapter = new RecommendAdapter(mContext, mLongVideoChannelInfo.getList());
							mPullToRefreshGridView.setAdapter(mRecommendAdapter);
						} else { // 追加加载的数据
							// Load-more appends to the same list the adapter holds. A filter click
							// clears that list in place instead of replacing it, so the adapter
							// never has to be rebuilt; the page count is taken from each answer, so
							// a filtered or reordered list pages by its own total.
							mLongVideoChannelInfo.getList().addAll(longVideoChannelInfo.getList());
							mLongVideoChannelInfo.setTotal_pagenum(longVideoChannelInfo.getTotal_pagenum());
							mRecommendAdapter.notifyDataSetChanged();
						}
					} else {
						showFailView();
					}

				} else {
					showFailView();
				}
				break;
			case NetworkUtil.GET_MEDIA_MSG_TAG:
				mContext.dismissProgressDialog();
				MediaPageInfo info;
				if (null != object) {
					info = (MediaPageInfo) object;
					Intent intent = new Intent(mContext, MediaActivity.class);
					// putExtra here requires MediaPageInfo to be Serializable or Parcelable.
					intent.putExtra("mediainfo", info);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					mContext.showShortToast(R.string.net_outage_tip);
				}
				break;
			case NetworkUtil.GET_CHANNEL_RETRIEVAL_DATA:
				if (null != object) {
					// The progress dialog stays up after this answer; it is dismissed when the
					// list answer requested from initFiltrateOrderView arrives.
					mMediaRetrieval = (MediaRetrieval) object;
					initFiltrateOrderView();
				} else {
					mContext.dismissProgressDialog();
					showFailView();
				}
				break;
			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * <p>标题 : setDefaultOrderColor</p>
	 * <p>功能 : 设置排序颜色</p>
	 * @param defaultOrder
	 */
	private void setDefaultOrderColor(String defaultOrder) {
		// Nothing happens until the sort row exists or when the order is empty. For example, with
		// three order items and defaultOrder equal to the second item's value, only the second
		// item gets the focus colour.
		if (null != mSortTvArrays && mSortTvArrays.length > 0 && !StringUtil.isEmpty(defaultOrder)) {
			for (int i = 0; i < mSortTvArrays.length; i++) {
				TextView tv = mSortTvArrays[i];
				MediaRetrievalItem mediaRetrievalItem = (MediaRetrievalItem) tv.getTag();
				if (null != mediaRetrievalItem && defaultOrder.equals(mediaRetrievalItem.getValue())) {
					tv.setTextColor(mContext.getResources().getColor(R.color.channel_sort_text_focus));
				} else {
					tv.setTextColor(mContext.getResources().getColor(R.color.channel_sort_text_normal));
				}
			}
		}
	}

	/**
	 * 
	 * <p>标题 : initFiltrateOrderView</p>
	 * <p>功能 : 初始化排序筛选视图</p>
	 */
	private void initFiltrateOrderView() {
		// An empty or missing group list shows the fail view and never requests the channel list.
		if (null != mMediaRetrieval.getList() && mMediaRetrieval.getList().size() > 0) {
			// The first page is requested before the views are built, using the URL prepared in
			// delayRequestChannelData.
			DeviceInfoUtil.userVersionSdkNetWorkTask(LongVideoChannel.this, NetworkUtil.GET_CHANNEL_LIST_DATA, mRefreshUrl); // 加载频道首页

			for (int i = 0; i < mMediaRetrieval.getList().size(); i++) {
				MediaRetrievalContent mediaRetrievalContent = mMediaRetrieval.getList().get(i);
				if (null != mediaRetrievalContent && null != mediaRetrievalContent.getList() && mediaRetrievalContent.getList().size() > 0) {
					int mediaRetrievalSize = mediaRetrievalContent.getList().size();
					String type = mediaRetrievalContent.getType();
					MediaRetrievalItem mediaRetrievalItem;
					if (!StringUtil.isEmpty(type)) {

						if ("order".equals(type)) {
							// Each "order" group sizes the array to its item count; a later
							// "order" group would replace the array.
							mSortTvArrays = new TextView[mediaRetrievalSize];
							// Wrap-content items with weight 1 share the row's width evenly.
							LinearLayout.LayoutParams orderLayoutParamsItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
							orderLayoutParamsItem.gravity = Gravity.CENTER_VERTICAL;

							// The divider is 2 pixels wide, since LayoutParams takes pixel values.
							LinearLayout.LayoutParams middleLineParamsItem = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
							middleLineParamsItem.bottomMargin = 8;
							middleLineParamsItem.topMargin = 8;

							for (int j = 0; j < mediaRetrievalSize; j++) {
								mediaRetrievalItem = mediaRetrievalContent.getList().get(j);
								// Each item records its group type, and onClick uses that type as
								// the bundle key.
								mediaRetrievalItem.setFiltraterType(type);
								TextView orderItemTv = new TextView(mContext);
								orderItemTv.setTextColor(mContext.getResources().getColor(R.color.channel_sort_text_normal));
								orderItemTv.setLayoutParams(orderLayoutParamsItem);
								orderItemTv.setTag(mediaRetrievalItem);
								orderItemTv.setOnClickListener(this);
								orderItemTv.setGravity(Gravity.CENTER);
								orderItemTv.setTextSize(14);
								orderItemTv.setText(mediaRetrievalItem.getName());
								mSortTvArrays[j] = orderItemTv;
								mDynamicOrderRoot.addView(orderItemTv);

								// Dividers go only between items, so 3 items get 2 dividers.
								if (j < (mediaRetrievalSize - 1)) {
									ImageView middleLineImageView = new ImageView(mContext);
									middleLineImageView.setLayoutParams(middleLineParamsItem);
									middleLineImageView.setBackgroundColor(mContext.getResources().getColor(R.color.channel_sort_line));
									mDynamicOrderRoot.addView(middleLineImageView);
								}
							}
						} else {
							View currentFiltrateView = mLayoutInflater.inflate(R.layout.channel_filtrate_view, null);
							LinearLayout currentTypeLayout = (LinearLayout) currentFiltrateView.findViewById(R.id.channel_fitrate_horizontalscroll_main);
							ImageView bottomLine = (ImageView) currentFiltrateView.findViewById(R.id.channel_fitrate_bottom_line);
							LinearLayout bottomShadow = (LinearLayout) currentFiltrateView.findViewById(R.id.channel_filtrate_view_shadow);
							bottomShadow.setOnClickListener(this);
							// Only the row of the last group shows the bottom line and the
							// tap-to-close shadow; if the last group is "order", no row shows
							// them.
							if (i == (mMediaRetrieval.getList().size() - 1)) {
								bottomLine.setVisibility(View.VISIBLE);
								bottomShadow.setVisibility(View.VISIBLE);
							} else {
								bottomLine.setVisibility(View.GONE);
								bottomShadow.setVisibility(View.GONE);
							}
							TextView textView;
							View currentFiltrateItemView;
							// 当前筛选字体
							for (int j = 0; j < mediaRetrievalSize; j++) {
								mediaRetrievalItem = mediaRetrievalContent.getList().get(j);
								currentFiltrateItemView = mLayoutInflater.inflate(R.layout.channel_filtrate_item, null);
								textView = (TextView) currentFiltrateItemView.findViewById(R.id.channel_fitrate_item_tv);
								textView.setId(i);
								mediaRetrievalItem.setFiltraterType(type);
								textView.setOnClickListener(this);
								textView.setTag(mediaRetrievalItem);
								textView.setText(mediaRetrievalItem.getName());
								// An item whose value is "all" starts white and selected, so each
								// row opens with that choice marked.
								if ("all".equals(mediaRetrievalItem.getValue())) {
									textView.setTextColor(mContext.getResources().getColor(R.color.white));
									textView.setSelected(true);
								}
								currentTypeLayout.addView(currentFiltrateItemView);
							}
							// Filter rows are added to the popup in the same order as the groups
							// arrived.
							mFiltrateRoot.addView(currentFiltrateView);
						}
					}
				}
			}
		} else {
			mContext.dismissProgressDialog();
			showFailView();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// A refresh is ignored while a load-more is in progress.
			if (!mLoadMoreView.isShown()) { // 当不处于上拉加载更多的时候才能刷新
				// Clearing the adapter sends the next list answer down the first-load branch.
				// Refresh uses the stored channel URL, not one built from the chosen filters.
				mRecommendAdapter = null;
				mRecordDefaultFilter.clear();
				mCurrentPage = 1;
				DeviceInfoUtil.userVersionSdkNetWorkTask(LongVideoChannel.this, NetworkUtil.GET_CHANNEL_LIST_DATA, mRefreshUrl);
			}
		} else {
			mContext.showShortToast(R.string.net_outage_tip);
		}
	}

	@Override
	public void onLastItemVisible() {
		// mCurrentPage is compared with the page count. A value of 1 means there is only one page
		// and no more to load.
		if (null != mLongVideoChannelInfo && mCurrentPage < mLongVideoChannelInfo.getTotal_pagenum()) { // =1代表只有一页，没数据了
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				// Load-more is skipped while a load-more or a pull refresh is running.
				if (!mLoadMoreView.isShown() && !mPullToRefreshGridView.isRefreshing()) { // 当不处于上拉加载更多的时候才能刷新
					// The list base URL comes from the filter data, so nothing is loaded before
					// that data arrives.
					if (null != mMediaRetrieval) {
						// 加载更多
						mCurrentPage++;
						mLoadMoreView.setVisibility(View.VISIBLE);
						String currentUrl = mMediaRetrieval.getList_base_url() + StringUtil.encodeUrl(mRecordDefaultFilter) + "&page="
								+ String.valueOf(mCurrentPage) + "&pagesize=" + String.valueOf(mPageSize)
								+ DeviceInfoUtil.requestInterfaceBaseParam();
						DeviceInfoUtil.userVersionSdkNetWorkTask(this, NetworkUtil.GET_CHANNEL_LIST_DATA, currentUrl);
					}
				}
			} else {
				mContext.showShortToast(R.string.net_outage_tip);
			}
		} else {
			mContext.showShortToast(R.string.load_data_done);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.e(TAG, "mFiltratePopWindow.isShowing()=" + mFiltratePopWindow.isShowing());
			if (mFiltratePopWindow.isShowing()) {
				mFiltrateArrowIcon.setImageResource(R.drawable.channel_sort_down_arrow);
				mFiltratePopWindow.dismiss();
			} else {
				mFiltrateArrowIcon.setImageResource(R.drawable.channel_sort_up_arrow);
				// The popup drops down under the sort bar.
				mFiltratePopWindow.showAsDropDown(mSortLinearLayout);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 
	 * <p>标题 : showFailView</p>
	 * <p>功能 : 加载失败</p>
	 */
	private void showFailView() {
		// This undoes the mCurrentPage++ in onLastItemVisible when that page fails. For example,
		// if page 3 fails, the counter goes back to 2, so the next scroll asks for page 3 again.
		// The pages already shown stay; only a failed page 1 shows the fail view.
		if (mCurrentPage > 1) { // 若失败时正处于上拉加载更多那么从属的页数-1
			mCurrentPage--;
			return;
		}

		// The grid is hidden so that only one of the two failure views shows in its place.
		if (mLongVideoGridRoot != null && mLongVideoGridRoot.isShown()) {
			mLongVideoGridRoot.setVisibility(View.GONE);
		}

		// With no network the no-network layout shows; with a network the failure is taken to be
		// missing data, and the no-data image shows.
		if (!NetworkUtil.isNetworkAvailable(mContext)) { // 无网
			if (mNetworkLayout != null && !mNetworkLayout.isShown()) {
				mNetworkLayout.setVisibility(View.VISIBLE);
			}
			if (mNoDataImageView != null && mNoDataImageView.isShown()) {
				mNoDataImageView.setVisibility(View.GONE);
			}
		} else { // 有网
			if (mNetworkLayout != null && mNetworkLayout.isShown()) {
				mNetworkLayout.setVisibility(View.GONE);
			}
			if (mNoDataImageView != null && !mNoDataImageView.isShown()) {
				mNoDataImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * <p>标题 : hideExceptionView</p>
	 * <p>功能 : 隐藏所有异常界面</p>
	 */
	private void hideExceptionView() {
		// The reverse of showFailView: the grid comes back and both failure views are hidden. It
		// runs at start-up and on every non-empty list answer.
		if (mLongVideoGridRoot != null && !mLongVideoGridRoot.isShown()) {
			mLongVideoGridRoot.setVisibility(View.VISIBLE);
		}
		if (mNetworkLayout != null && mNetworkLayout.isShown()) {
			mNetworkLayout.setVisibility(View.GONE);
		}
		if (mNoDataImageView != null && mNoDataImageView.isShown()) {
			mNoDataImageView.setVisibility(View.GONE);
		}
	}
}
