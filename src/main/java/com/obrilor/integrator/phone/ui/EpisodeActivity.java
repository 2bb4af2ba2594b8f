/*
 * Lets the user pick episodes of one media item for download. The Episode, MediaPageInfo and
 * SiteInfo come from the intent extras "EPISODE", "MEDIA_INFO" and "SITE_INFO". The episodes are
 * shown in a list or a grid according to the episode's display style, with the adapter in download
 * mode. A tap on an episode not yet downloaded builds a DownloadInfo, computes its storage path
 * and download URL, and calls executeDownload. If a file already exists at that path, a dialog
 * asks whether to delete it and continue; otherwise ParseDownLoadUrlTask starts directly with the
 * info, the shared toast and mEpisodePlayUrl.
 */
package com.obrilor.integrator.phone.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.integrator.phone.adapter.EpisodeAdapter;
import com.obrilor.integrator.phone.domain.DownloadInfo;
import com.obrilor.integrator.phone.domain.Episode;
import com.obrilor.integrator.phone.domain.EpisodeItem;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.domain.SiteInfo;
import com.obrilor.integrator.phone.download.DownloadHelper;
import com.obrilor.integrator.phone.download.ParseDownLoadUrlTask;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.io.File;

public class EpisodeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView mEpisodeGrid;
    private ListView mEpisodeList;
    private EpisodeAdapter mEpisodeAdapter;
    private Episode mEpisode;
    private String mEpisodePlayUrl;

    private LinearLayout mTitleBarLayout;

    private RelativeLayout mDelBtnLayout;

    private ImageView mDelBtn;

    private ImageView mBackButton;

    private TextView mTitle;

    private MediaPageInfo mPageInfo;

    private SiteInfo mSiteInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.episode_layout);
        initView();
        // initData runs after initView because it attaches the adapter to the views found there;
        // listeners are added last.
        initData();
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the episode items each time the screen returns to the foreground.
        if (mEpisodeAdapter != null) {
            mEpisodeAdapter.notifyDataSetChanged();
        }
    }

    private void addListener() {
        mEpisodeGrid.setOnItemClickListener(this);
        mEpisodeList.setOnItemClickListener(this);
        mBackButton.setOnClickListener(this);
    }


    private void initData() {
        mEpisode = (Episode) getIntent().getSerializableExtra("EPISODE");
        mPageInfo = (MediaPageInfo) getIntent().getSerializableExtra("MEDIA_INFO");
        mSiteInfo = (SiteInfo) getIntent().getSerializableExtra("SITE_INFO");
        
        // Only "list" and "grid" attach the adapter. Any other style leaves both views at their
        // layout visibility with no adapter, and a null style throws at equals.
        String style = mEpisode.getDisplay_style();
        mEpisodeAdapter = new EpisodeAdapter(this, mEpisode, mPageInfo);
        mEpisodeAdapter.setInDownloadMode(true);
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

    private void initView() {
        mEpisodeList = (ListView) findViewById(R.id.episode_list);
        mEpisodeGrid = (GridView) findViewById(R.id.episode_grid);
        
        mTitleBarLayout = (LinearLayout) findViewById(R.id.titlebar);
        mTitleBarLayout.setVisibility(View.VISIBLE);
        mBackButton = (ImageView) findViewById(R.id.set_left_button);
        mTitle = (TextView) findViewById(R.id.set_comment_title);
        mTitle.setText(R.string.download_episode_list);
        
        mDelBtnLayout = (RelativeLayout) findViewById(R.id.userselectdeleteitem);
        mDelBtnLayout.setVisibility(View.GONE);
        mDelBtn = (ImageView) findViewById(R.id.deleteicon);
        mDelBtn.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Adapter adapter = parent.getAdapter();
        EpisodeItem episodeItem = (EpisodeItem) adapter.getItem(position);
        // Taps on episodes the adapter reports as downloaded are ignored. Any other episode is
        // highlighted and queued.
        if (!mEpisodeAdapter.isAlreadyDownload(episodeItem)) {
            view.findViewById(R.id.episode_view).setBackgroundResource(R.color.lightblue);
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setMedianame(mPageInfo.getName());
            // Adding "" turns the episode name into a string; a null name becomes "null", for
            // example channel id plus "null".
            downloadInfo.setTaskname(DownloadHelper.constructTaskName(mPageInfo.getChannel_id(), episodeItem.getName() + ""));
            // The file length is fetched by ParseDownLoadUrlTask off the main thread.
            downloadInfo.setChannelId(mPageInfo.getChannel_id());
            downloadInfo.setChannelName(mPageInfo.getChannel_name());
            // The play URL appends "play_id=" directly to the base URL; for example, base "B" and
            // play id 42 give "Bplay_id=42". The download URL below is built the same way.
            downloadInfo.setPurl(mEpisode.getPlay_base_url() + "play_id=" + episodeItem.getPlay_id());
            downloadInfo.setPlayid(episodeItem.getPlay_id());
            downloadInfo.setMid(mPageInfo.getMedia_id());
            downloadInfo.setMedianame(mPageInfo.getName());
            downloadInfo.setPicture(mPageInfo.getPoster_url());
            downloadInfo.setSerialName(episodeItem.getName() + "");
            downloadInfo.setSerialNum(episodeItem.getNum() + "");
            downloadInfo.setSiteId(mEpisode.getSite_id());
            downloadInfo.setSiteName(mSiteInfo.getCode());
            downloadInfo.setDisplayName(DownloadHelper.constructName(downloadInfo));
            // The final path is derived from the download root and the info's fields, and is the
            // path executeDownload checks for an existing file.
            String storagePath = FileUtil.getDownloadPath();
            storagePath = DownloadHelper.getAbsolutePath(downloadInfo, storagePath);
            downloadInfo.setStoragePath(storagePath);
            // Kept in a field because parseDownloadUrl may run later from the overwrite dialog; a second
            // click before confirming replaces it.
            mEpisodePlayUrl = mEpisode.getDownload_base_url() + "play_id=" + episodeItem.getPlay_id();
            executeDownload(downloadInfo);
        } 
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    /* 执行离线任务 */
    @SuppressLint("NewApi")
    private void executeDownload(DownloadInfo info) {
        // The wait toast is shown before the file check. An info with an empty play URL only gets
        // the url-null toast.
        if (info != null && !StringUtil.isEmpty(info.getPurl())) {
            mToast.setText(R.string.wait_parse);
            mToast.show();
            File file = new File(info.getStoragePath());
            // Only an existing regular file triggers the overwrite dialog. A missing path, or a
            // directory at that path, goes straight to parsing.
            if (file.exists() && file.isFile()) {
                checkFileExistToDownload(info, file);
            } else {
                /*
                 * 手机中不存在相同的文件，直接下载
                 */
                parseDownloadUrl(info);
            }
        } else {
            mToast.setText(R.string.download_url_is_null);
            mToast.show();
        }
    }

    @SuppressLint("NewApi")
    private void parseDownloadUrl(DownloadInfo info) {
        // Above HONEYCOMB the task runs on the thread pool, so several parses can run at once
        // instead of queuing one after another. At HONEYCOMB or below it uses plain execute.
        if (DeviceInfoUtil.getOSVersionSDKINT() > Build.VERSION_CODES.HONEYCOMB) {
            new ParseDownLoadUrlTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, info, mToast,
                    mEpisodePlayUrl);
        } else {
            new ParseDownLoadUrlTask()
                    .execute(info, mToast, mEpisodePlayUrl);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_left_button:
                finish();
                overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
    
    /**
     * Continue deletes the existing file and then parses, so the new download does not start over
     * the old file. Cancel only dismisses. On back, the first press dismisses; returning false
     * lets default key handling still run.
     */
    private void checkFileExistToDownload(final DownloadInfo info, final File file) {
        AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
        customBuilder.setTitle(R.string.tip).setMessage(R.string.storage_file_exist).setPositiveButton(
                R.string.continue_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        file.delete();
                        parseDownloadUrl(info);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel_download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        Dialog dialog = customBuilder.create();
        dialog.show();
    }
}
