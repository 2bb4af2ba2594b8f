/*
 * Search screen: the user types a keyword, sees suggestion tips, gets paged search results and
 * opens a media page for a chosen result. Each network request is sent through
 * DeviceInfoUtil.userVersionSdkNetWorkTask with this activity and a tag, and bindData switches on
 * that tag to handle tips, a results page or media details. getMediaSearchResultData starts a
 * fresh search at page 1 and drops the result adapter, and loadMoreData asks for the next page,
 * which bindData appends to the list held in mSearchResult. mIsSearchLoadingData and mCurrentPage
 * are shared by these paths, and showFailView steps the page back when a later page fails.
 */
package com.obrilor.integrator.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.adapter.SearchResultAdapter;
import com.obrilor.integrator.phone.adapter.SearchTipAdapter;
import com.obrilor.integrator.phone.config.Urls;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.SearchResult;
import com.obrilor.integrator.phone.domain.SearchResultItem;
import com.obrilor.integrator.phone.domain.SearchTip;
import com.obrilor.integrator.phone.interfaces.IBindData;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.ReportUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.net.URLEncoder;

public class SearchActivity extends BaseActivity implements IBindData, OnClickListener , OnItemClickListener , OnEditorActionListener , TextWatcher , OnFocusChangeListener , OnScrollListener  {
	private static final String TAG = "SearchActivity";
	
	private EditText mSearchInputEt;
	
	private ImageView mSearchDeleteBtn , mStartSearchBtn , mNoDataImageView;
	
	private ListView mTipListView , mSearchResultListView;
	
	private LinearLayout mNetworkLayout;
	
	private View mLoadMoreView;

	/**
	 * Suggestion words, taken from the application's cache in initData or from a tip request
	 * answered in bindData.
	 */
	private SearchTip mSearchTip;
	
	private SearchTipAdapter mSearchTipAdapter;
	
	/**
	 * Result of the first page of the current search; later pages are appended to its list, and it
	 * supplies the profile base URL and the total page count.
	 */
	private SearchResult mSearchResult;
	
	private SearchResultAdapter mSearchResultAdapter;
	
	/**
	 * mSearchWords is the last submitted keyword, handed to the result adapter; mSearchUrl is the
	 * query URL without page parameters, so loadMoreData can reuse it.
	 */
	private String mSearchWords = "" , mSearchUrl;
	
	/**
	 * Results per request, and the 1-based page last requested.
	 */
	private int mPageSize = 16 , mCurrentPage = 1;
	
	/**
	 * Set when a results request is sent and cleared when its answer reaches bindData; it blocks
	 * further page loads and tip updates meanwhile.
	 */
	private boolean mIsSearchLoadingData = false;
	
	/**
	 * Last visible index and its on-screen Y from the previous drag at the list end, compared in
	 * onScrollStateChanged.
	 */
	private int mLastVisiblePosition = 0;
	
	private int lastVisiblePositionY = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		// The views must exist before initData and addListener use them.
		initView();
		initData();
		addListener();
	}

	private void initView()
	{
		mSearchInputEt = (EditText) findViewById(R.id.search_layout_searchbox);
		
		mSearchDeleteBtn = (ImageView) findViewById(R.id.search_layout_delete_iv);
		mSearchDeleteBtn.setVisibility(View.INVISIBLE);
		
		mStartSearchBtn = (ImageView) findViewById(R.id.search_iv);
		
		mTipListView = (ListView) findViewById(R.id.search_tip_listview);
		
		mSearchResultListView = (ListView) findViewById(R.id.search_result_listview);
		mNoDataImageView = (ImageView) findViewById( R.id.common_nodata_iv );
		
		mNetworkLayout   = (LinearLayout) findViewById( R.id.common_no_network_layout );
		
		mLoadMoreView = (LinearLayout) findViewById(R.id.common_loadmore_layout) ;
		
		// The fail and loading views start hidden; only bindData, showFailView and loadMoreData
		// show them.
		mNetworkLayout.setVisibility( View.GONE );
		mNoDataImageView.setVisibility( View.GONE );
		mLoadMoreView.setVisibility( View.GONE );
	}
	
	private void addListener()
	{
		mSearchResultListView.setOnItemClickListener( this );
		mTipListView.setOnItemClickListener( this );
		mSearchDeleteBtn.setOnClickListener( this );
		mStartSearchBtn.setOnClickListener( this );
		mSearchInputEt.setOnEditorActionListener( this );
		mSearchInputEt.setOnFocusChangeListener( this );
		mSearchInputEt.addTextChangedListener( this );
		mSearchResultListView.setOnScrollListener( this );
	}
	
	private void initData()
	{
		mSearchTip = ( (BaseApplication) getApplication() ).getmSearchTip();
		LogUtil.i( TAG , "initData mSearchTip=" + mSearchTip  );
		// Tips already cached by the application are shown at once; otherwise they are requested
		// and arrive in bindData under GET_SEARCH_TIP_TAG.
		if( mSearchTip != null && mSearchTip.getList() != null && mSearchTip.getList().length > 0 && mSearchTipAdapter == null )
		{
			mSearchTipAdapter = new SearchTipAdapter( SearchActivity.this, mSearchTip.getList() );
			mTipListView.setAdapter( mSearchTipAdapter );
		}
		else
		{
			DeviceInfoUtil.userVersionSdkNetWorkTask( SearchActivity.this, NetworkUtil.GET_SEARCH_TIP_TAG, Urls.GET_SEARCH_TIP_URL );
		}
	}

	@Override
	public void bindData( int tag , Object object )
	{
		switch ( tag )
		{
		case NetworkUtil.GET_SEARCH_TIP_TAG:
			if( object != null )
			{
				mSearchTip = (SearchTip) object;
				
				// While a results request is loading, the tip list is left unchanged.
				if( !mIsSearchLoadingData && mSearchTip != null && mSearchTip.getList() != null && mSearchTip.getList().length > 0 )
				{
					if( mSearchTipAdapter == null )
					{
						mSearchTipAdapter = new SearchTipAdapter( SearchActivity.this, mSearchTip.getList() );
						mTipListView.setAdapter( mSearchTipAdapter );
					}
					else
					{
						mSearchTipAdapter.setmKeyWords( mSearchTip.getList() );
						mSearchTipAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
			
		case NetworkUtil.GET_MEDIA_SEARCH_RESULT_TAG:
			dismissProgressDialog();
			boolean flag = false;
			// The loading view, tips and busy flag are cleared first, whether the page succeeded
			// or not.
			mLoadMoreView.setVisibility( View.GONE );
			mTipListView.setVisibility( View.GONE );
			mIsSearchLoadingData = false;
			if( null != object )
			{
				SearchResult currentSearchResultData = (SearchResult) object;
				if( currentSearchResultData != null && currentSearchResultData.getList() != null && currentSearchResultData.getList().size() > 0 )
				{
					flag = true;
					mNetworkLayout.setVisibility( View.GONE );
					mNoDataImageView.setVisibility( View.GONE );
					mTipListView.setVisibility( View.GONE );
					mSearchResultListView.setVisibility( View.VISIBLE );
					// A null adapter means getMediaSearchResultData just began a new search, so
					// this answer is page 1 and replaces the held result; otherwise the page is
					// appended, e.g. two pages of 16 give a list of 32.
					if( null == mSearchResultAdapter )
					{
						mSearchResult = currentSearchResultData;
						mSearchResultAdapter = new SearchResultAdapter( SearchActivity.this, mSearchResult.getList() , mSearchWords );
						mSearchResultListView.setAdapter( mSearchResultAdapter );
					}
					else
					{
						mSearchResult.getList().addAll( currentSearchResultData.getList() );
						mSearchResultAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					// An empty result list is handled the same as no answer.
					showFailView();
				}
			}
			else
			{
				showFailView();
			}
			
			// Reports the text in the box with 1 if this page brought results and 0 otherwise.
			ReportUtil.reportSearchStr(mSearchInputEt.getText().toString(), flag ? 1 : 0);
			break;
			
		case NetworkUtil.GET_MEDIA_MSG_TAG:
			dismissProgressDialog();
			if( null != object )
			{
				// The media details go to MediaActivity under the extra key "mediainfo".
				Intent toMediaIntent = new Intent( SearchActivity.this , MediaActivity.class );
				MediaPageInfo mediaPageInfo = (MediaPageInfo) object;
				toMediaIntent.putExtra( "mediainfo" , mediaPageInfo );
				startActivity( toMediaIntent );
				overridePendingTransition( R.anim.push_left_in , R.anim.push_left_out );
			}
			else
			{
				showShortToast( R.string.loaddatafail );
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean flag = false;
		// Back is consumed: the keyboard is hidden and the screen closes with the slide-right
		// animation.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			hideKeyboard( mSearchInputEt );
			finish();
			overridePendingTransition( R.anim.push_right_in , R.anim.push_right_out );
			flag = true;
		}
		else
		{
			flag = super.onKeyDown( keyCode, event );
		}
		return flag;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		// Both lists share this listener, so the adapter type tells a tip tap from a result tap.
		Adapter adapter = parent.getAdapter();
		if( adapter instanceof SearchTipAdapter )
		{
			String key = (String) parent.getAdapter().getItem( position );
			if( !StringUtil.isEmpty( key ) )
			{
				mSearchInputEt.setText( key );
				getMediaSearchResultData( key );
			}
		}
		else if( adapter instanceof SearchResultAdapter )
		{
			if( mSearchResult != null )
			{
				if( NetworkUtil.isNetworkAvailable( SearchActivity.this ) )
				{
					SearchResultItem searchResultItem = (SearchResultItem) parent.getAdapter().getItem( position );
					// The media URL joins the result's profile base URL, the item's media_id and
					// the common request parameters.
					String url = mSearchResult.getProfile_base_url() + "media_id=" + searchResultItem.getMedia_id() + DeviceInfoUtil.requestInterfaceBaseParam();
					showProgressDialog();
					DeviceInfoUtil.userVersionSdkNetWorkTask( SearchActivity.this , NetworkUtil.GET_MEDIA_MSG_TAG , url );
				}
				else
				{
					showShortToast( R.string.net_outage_tip );
				}
			}
		}
	}

	/**
	 * An empty keyword does nothing; with no network only a toast is shown. Resetting the page to
	 * 1 and the adapter to null makes bindData treat the answer as a new first page. Any
	 * exception, for example from encoding, is printed and ignored.
	 */
	private void getMediaSearchResultData( String value )
	{
		try
		{
			if( NetworkUtil.isNetworkAvailable( SearchActivity.this ) )
			{
				if( !StringUtil.isEmpty( value ) )
				{
					mSearchWords = value;
					hideKeyboard( mSearchInputEt );
					mSearchInputEt.clearFocus();
					showProgressDialog();
					mCurrentPage = 1;
					mIsSearchLoadingData = true;
					mSearchResultAdapter = null;
					mSearchUrl = "http://search-api.example/v1/search/media?key=" + URLEncoder.encode( mSearchWords ) + DeviceInfoUtil.requestInterfaceBaseParam();
					// Page parameters go on each request, e.g. "&page=1&pagesize=16" here.
					DeviceInfoUtil.userVersionSdkNetWorkTask( SearchActivity.this , NetworkUtil.GET_MEDIA_SEARCH_RESULT_TAG , mSearchUrl + "&page=" + mCurrentPage + "&pagesize=" + mPageSize );
				}
			}
			else
			{
				showShortToast( R.string.net_outage_tip );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		case R.id.search_layout_delete_iv:
			mSearchInputEt.setText( "" );
			mSearchDeleteBtn.setVisibility( View.INVISIBLE );
			// After clearing, the tip list returns if hidden, and the fail views are hidden with
			// it.
			if( !mTipListView.isShown() )
			{
				mTipListView.setVisibility( View.VISIBLE );
				mNetworkLayout.setVisibility( View.GONE );
				mNoDataImageView.setVisibility( View.GONE );
			}
			break;
			
		case R.id.search_iv:
			getMediaSearchResultData( mSearchInputEt.getText().toString() );
			break;
		}
	}

	@Override
	public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		boolean flag = false;
		// Search runs on the Done action or on an Enter key press; returning true consumes the
		// event.
		if( actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN )
		{
			flag = true;
			hideKeyboard( mSearchInputEt );
			getMediaSearchResultData( mSearchInputEt.getText().toString() );
		}
		return flag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String value = s.toString();
		// The delete button is visible only while the box holds text.
		mSearchDeleteBtn.setVisibility( StringUtil.isEmpty( value ) ? View.INVISIBLE : View.VISIBLE );
	}

	@Override
	public void afterTextChanged(Editable s) {
		if( NetworkUtil.isNetworkAvailable( SearchActivity.this ) )
		{
			String value = s.toString();
			// Every text change, including clearing the box, requests tips for the current text;
			// the answer updates the tip list in bindData.
			DeviceInfoUtil.userVersionSdkNetWorkTask( SearchActivity.this, NetworkUtil.GET_SEARCH_TIP_TAG, Urls.GET_SEARCH_TIP_URL +  "&key=" + URLEncoder.encode( value ) );
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		LogUtil.i( TAG , "onFocusChange hasFocus =" + hasFocus );
		switch( v.getId() )
		{
		case R.id.search_layout_searchbox:
			// Tips show while the box has focus; getMediaSearchResultData clears focus, which
			// hides them.
			if( hasFocus )
			{
				mTipListView.setVisibility( View.VISIBLE );
				mNetworkLayout.setVisibility( View.GONE );
				mNoDataImageView.setVisibility( View.GONE );
			}
			else
			{
				mTipListView.setVisibility( View.GONE );
			}
			break;
		}
	}
	
	private void showFailView()
	{
		// Only a failed later page is rolled back, and the results already shown stay; page 1
		// stays 1 and shows the fail view.
		if( mCurrentPage > 1 )
		{
			mCurrentPage--;
			return;
		}
		// For page 1 the fail view follows the network state at this moment: the no-network layout
		// without a connection, otherwise the no-data image.
		if( !NetworkUtil.isNetworkAvailable( SearchActivity.this ) )
		{
			mNetworkLayout.setVisibility( View.VISIBLE );
			mNoDataImageView.setVisibility( View.GONE );
		}
		else
		{
			mNetworkLayout.setVisibility( View.GONE );
			mNoDataImageView.setVisibility( View.VISIBLE );
		}
		mSearchResultListView.setVisibility( View.GONE );
	}

	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
		// Checked only when a drag starts, not on every scroll step.
		if( scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL )
		{
			// load the next page when the user drags at the end of the list
			if( view.getLastVisiblePosition() == (view.getCount() - 1) )
			{
				// The Y of the last child tells whether the list moved since the previous drag at
				// the end.
				View v = view.getChildAt( view.getChildCount() - 1 );
				int[] locations = new int[ 2 ];
				v.getLocationOnScreen( locations );
				int y = locations[ 1 ];
				// First drag at the end: position and Y are remembered and a page is requested,
				// e.g. index 15 at Y 900 loads page 2.
				if( view.getLastVisiblePosition() != mLastVisiblePosition && lastVisiblePositionY != y )
				{
					mLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					loadMoreData();
					return;
				}
				else if( view.getLastVisiblePosition() == mLastVisiblePosition && lastVisiblePositionY == y )
				{
					loadMoreData();
				}
			}
			mLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}

	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
	{
	}
	
	private void loadMoreData()
	{
		// A page still on its way is not asked for again.
		if( mIsSearchLoadingData )
		{
			return;
		}
		// Pages stop at the total, e.g. with 3 pages and page 3 shown, the user gets the "done"
		// toast.
		if( mSearchResult != null && mCurrentPage < mSearchResult.getTotal_pagenum() )
		{
			if( NetworkUtil.isNetworkAvailable( SearchActivity.this ) )
			{
				// The page is raised before the request; showFailView lowers it again if the page
				// fails.
				mCurrentPage++;
				mLoadMoreView.setVisibility( View.VISIBLE );
				mIsSearchLoadingData = true;
				mSearchResultAdapter.notifyDataSetChanged();
				DeviceInfoUtil.userVersionSdkNetWorkTask( SearchActivity.this , NetworkUtil.GET_MEDIA_SEARCH_RESULT_TAG , mSearchUrl + "&page=" + mCurrentPage + "&pagesize=" + mPageSize );
			}
			else
			{
				showShortToast( R.string.net_outage_tip );
			}
		}
		else
		{
			showShortToast( R.string.load_data_done );
		}
	}
}
