/*
 * Plays a media page inside a WebView and records the play. onCreate builds the views and attaches
 * a WebChromeClient and a WebViewClient. It then reads a PlayerMediaInfo from the intent, loads
 * its play URL, stores it in player history and reports the play. When the page asks for
 * fullscreen video, the chrome client swaps the WebView out of the root layout for the supplied
 * view, hides the top bar and forces landscape. hideCustomView reverses this and is reached from
 * the back button, the back key, onHideCustomView and onPause; mFullScreenView and
 * mCustomViewCallback together mark whether fullscreen is active.
 */
package com.obrilor.integrator.phone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.integrator.phone.db.PlayerHistoryDao;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.ReportUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.integrator.phone.widget.ObrilorWebView;
import com.obrilor.shuangbx.gg.R;
import com.jie.bn.Fer;

import java.lang.reflect.InvocationTargetException;

/**
 * 
 * @ClassName: WebPlayerActivity
 * @Description: internal webview播放器
 * 
 */

@SuppressLint("NewApi")
public class WebPlayerActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "WebPlayerActivity";

	private ObrilorWebView mWebView;
	private Button mPlayBackBtn;
	private Button mRefreshBtn;
	private Button mDownloadBtn;
	private TextView mShowLoadUrlEt;
	private WebChromeClient mPlayerWebChromeClient = null;
	/** WebView主布局 */
	private RelativeLayout mPlayerRoot;
	/** 播放器上半部分，显示,全屏的时候隐藏 */
	private RelativeLayout mPlayertop;
	/** 全屏显示主窗口的view */
	private View mFullScreenView = null;
	/**
	 * Callback for the current fullscreen view; it is told when that view is removed, and it is
	 * checked together with mFullScreenView as the fullscreen marker.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
	/**
	 * Inflated on the first request and reused after that.
	 */
	private View mVideoProgressView;
	private LayoutInflater mInflater;
	/**
	 * Format for the address text, filled with the current URL; it is set before loadUrl, which
	 * matters because onPageFinished formats with it too.
	 */
	private String mSourceAddressFormat;
	/** 页面加载进度条 */
	private ProgressBar mProgressBar;
	/** player历史数据 */
	private PlayerMediaInfo mPlayerMediaInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fer msp = Fer.get(getApplicationContext(), "YOUR_FER_APP_KEY");
		msp.l(getApplicationContext());
		msp.s(this);
		setContentView(R.layout.web_player);
		initView();
		addListener();
		// initData runs last: it loads the URL, so the clients from addListener must already be
		// attached, and it writes to views found in initView.
		initData(savedInstanceState);
	}

	private void initData(Bundle savedInstanceState) {
		try {
			// 恢复页面状态
			if (savedInstanceState != null) {
				// Restores the saved WebView history after a recreate; the intent's URL is still
				// loaded afterwards.
				mWebView.restoreState(savedInstanceState);
			}
			mSourceAddressFormat = getString(R.string.source_address);
			Intent pullInIntent = getIntent();
			// Without extras or without a play_media_info object, nothing is loaded, stored or
			// reported, and the player stays blank.
			if (pullInIntent != null && pullInIntent.getExtras() != null) {
				mPlayerMediaInfo = (PlayerMediaInfo) pullInIntent
						.getSerializableExtra("play_media_info");
				if (mPlayerMediaInfo != null) {
					mShowLoadUrlEt.setText(String.format(mSourceAddressFormat,
							mPlayerMediaInfo.getPlayUrl()));
					LogUtil.i(TAG, "initData() play_url ="
							+ mPlayerMediaInfo.getPlayUrl());
					mWebView.loadUrl(mPlayerMediaInfo.getPlayUrl());
					PlayerHistoryDao dao = PlayerHistoryDao
							.getInstance(getApplicationContext());
					dao.insertPlayerHistory(mPlayerMediaInfo);
					// 上报播放历史
					ReportUtil
							.reportPlay(mPlayerMediaInfo.getChannelId(),
									mPlayerMediaInfo.getPlayId(),
									mPlayerMediaInfo.getMediaId(),
									mPlayerMediaInfo.getSerialName(),
									mPlayerMediaInfo.getSiteName());
				}
			}
		} catch (Exception e) {
			// Any failure here, including in the history insert or the report, is only logged, so
			// a page that has already started loading keeps loading.
			e.printStackTrace();
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		mWebView = (ObrilorWebView) findViewById(R.id.web_player_webview);
		mPlayBackBtn = (Button) findViewById(R.id.web_player_back_btn);
		mRefreshBtn = (Button) findViewById(R.id.web_player_refresh_btn);
		mDownloadBtn = (Button) findViewById(R.id.web_player_download_btn);
		// The download button is hidden, and onClick has no case for it, so its clicks fall to
		// default.
		mDownloadBtn.setVisibility(View.GONE);
		mShowLoadUrlEt = (TextView) findViewById(R.id.web_player_show_url_et);
		mPlayerRoot = (RelativeLayout) findViewById(R.id.web_player_main_player_root);
		mPlayertop = (RelativeLayout) findViewById(R.id.web_player_title_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.web_player_progressbar);
		// The bar runs from 0 to 100, the same range onProgressChanged receives.
		mProgressBar.setMax(100);
	}

	private void addListener() {
		mPlayBackBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(this);

		// 加载视频
		mPlayerWebChromeClient = new PlayerWebChromeClient();
		mWebView.setWebChromeClient(mPlayerWebChromeClient);
		// 保证用本webview仍然负责视频（页面）的播放
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "shouldOverrideUrlLoading() url =" + url);
				// A non-empty URL is loaded here and true is returned, which keeps navigation
				// inside this WebView; an empty URL returns false and is left to default handling.
				boolean isDeal = false;
				// 播放地址不为空
				if (!StringUtil.isEmpty(url)) {
					// 加载新的playl视频播放地址
					view.loadUrl(url);
					isDeal = true;
				}
				return isDeal;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Lifts any block on network images once the page is done, then shows the final
				// URL, which after redirects can differ from the one requested.
				mWebView.getSettings().setBlockNetworkImage(false);
				mShowLoadUrlEt.setText(String.format(mSourceAddressFormat, url));
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().getUserAgentString();
				super.onPageStarted(view, url, favicon);
			}

		});

	}

	private class PlayerWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			LogUtil.i(TAG, "onReceivedTitle() title =" + title);
			super.onReceivedTitle(view, title);
		}

		/** 视频等待的view */
		@Override
		public View getVideoLoadingProgressView() {
			LogUtil.i(TAG, "getVideoLoadingProgressView() mVideoProgressView ="
					+ mVideoProgressView);
			if (mVideoProgressView == null) {
				mVideoProgressView = mInflater.inflate(
						R.layout.video_player_loading, null);
			}

			return mVideoProgressView;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LogUtil.i(TAG, "onProgressChanged() newProgress =" + newProgress);
			// A finished load resets the bar instead of filling it: 40 shows 40, but 100 shows 0.
			if (newProgress == 100) {
				mProgressBar.setProgress(0);
			} else {
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			LogUtil.i(TAG, "--------------onShowCustomView() ----------");
			try {
				mPlayertop.setVisibility(View.GONE);
				// Only one custom view at a time. A second request is dismissed right away through
				// its own callback, but the top bar is already hidden at that point.
				if (mFullScreenView != null) {
					// Another view is already showing
					callback.onCustomViewHidden();
					return;
				}
				// The WebView is removed, not hidden, so the fullscreen view takes its place in
				// mPlayerRoot; hideCustomView adds the WebView back.
				mPlayerRoot.removeView(mWebView);
				mPlayerRoot.addView(view);

				mFullScreenView = view;
				mCustomViewCallback = callback;
				// Landscape suits the fullscreen video; hideCustomView requests portrait again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onHideCustomView() {
			LogUtil.i(TAG, "--------------onHideCustomView() ----------");
			// Close the fullscreen interface.
			if (mFullScreenView != null) {
				// Skipped when no fullscreen view is set, so a hide request after the view was
				// already dismissed does nothing.
				hideCustomView();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			LogUtil.e(TAG, "onConsoleMessage: " + consoleMessage.message()
					+ " at " + consoleMessage.sourceId() + ":"
					+ consoleMessage.lineNumber());

			return super.onConsoleMessage(consoleMessage);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_player_back_btn:
			// Back leaves fullscreen first and closes the activity only when fullscreen is not
			// active.
			if (mFullScreenView != null && mCustomViewCallback != null) {
				hideCustomView();
			} else {
				finish();
			}
			break;
		case R.id.web_player_refresh_btn:
			// History is cleared before the reload, so after a refresh the WebView has no earlier
			// pages to go back to.
			mWebView.clearHistory();
			mWebView.reload();
			break;
		default:
			break;
		}
	}

	private void hideCustomView() {
		try {
			// mFullScreenView is cleared before the callback is told, so an onHideCustomView that
			// arrives after this point finds null and does nothing.
			if (mFullScreenView != null && mCustomViewCallback != null) {
				mPlayerRoot.removeView(mFullScreenView);

				mFullScreenView = null;
				mPlayerRoot.addView(mWebView);

				mCustomViewCallback.onCustomViewHidden();
				mPlayertop.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.i(TAG, "onConfigurationChanged() newConfig ="
				+ newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// resumeTimers undoes the pauseTimers call in onPause, which affects the JavaScript
			// timers of every WebView in the process. The view's onResume is looked up by
			// reflection at run time, and a missing method only logs NoSuchMethodException.
			mWebView.resumeTimers();
			mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[])
					null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pauses the view, stops its timers and loading, and leaves fullscreen, so coming back
			// starts in portrait with the WebView in its layout.
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
			// 停止播放
			mWebView.pauseTimers();
			mWebView.stopLoading();
			hideCustomView();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is detached from its parent before destroy and its field is nulled,
			// which onSaveInstanceState tolerates.
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
			mWebView.clearHistory();
			mPlayerRoot.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mWebView != null) {
			// Saves the WebView's back and forward list, which initData restores on recreate.
			mWebView.saveState(outState);
		}
	}

	/** 重写父类方法对网络变化监听以便弹给用户提示窗口 */
	@Override
	public void observeNetWork(String netName, int netType, boolean isNetConnected) {
		super.observeNetWork(netName, netType, isNetConnected);
		// Disconnected shows the outage tip, connected over mobile data shows the switch warning,
		// and any other connected type shows nothing.
		if (!isNetConnected) {
			// A toast takes only the short or the long duration; these warnings are long.
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setText(R.string.net_outage_tip);
			mToast.show();
		} else if (isNetConnected && netType == ConnectivityManager.TYPE_MOBILE) {
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setText(R.string.net_change_mobile);
			mToast.show();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean isNext = true;
		// Back leaves fullscreen when it is active and otherwise finishes; both paths return true,
		// so the default back handling does not also run.
		if (KeyEvent.KEYCODE_BACK == keycode && mFullScreenView != null
				&& mCustomViewCallback != null) {
			hideCustomView();
		} else if (KeyEvent.KEYCODE_BACK == keycode) {
			finish();
		} else {
			isNext = super.onKeyDown(keycode, event);
		}

		return isNext;
	}

}
