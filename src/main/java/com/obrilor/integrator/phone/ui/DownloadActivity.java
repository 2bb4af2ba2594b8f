/*
 * Lists every job held by the application-wide DownloadManager, plays a job's file when its row is
 * tapped, and toggles a delete mode from the delete icon. The activity observes the manager only
 * between onResume and onPause. Each onDownloadChanged posts mUpdateTimeTask to a Handler created
 * on the main thread, so list updates run on the UI thread. updateListView reuses the adapter
 * while the job count is unchanged; otherwise it builds a new adapter and refreshes the empty
 * view. The public static mSizeManager is created in onCreate and starts an asynchronous
 * storage-size calculation.
 */
package com.obrilor.integrator.phone.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.download.ContainSizeManager;
import com.obrilor.integrator.phone.download.DownloadHelper;
import com.obrilor.integrator.phone.download.DownloadJob;
import com.obrilor.integrator.phone.download.DownloadJobAdapter;
import com.obrilor.integrator.phone.download.DownloadManager;
import com.obrilor.integrator.phone.download.DownloadObserver;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity implements DownloadObserver, AdapterView.OnItemClickListener,
        View.OnClickListener {

    private ListView mListView;
    private View sizeView;
    private TextView title;
    /**
     * Delete-mode flag, pushed into the adapter on every refresh and reset to false when the list
     * becomes empty.
     */
    private boolean mControlDelState = false;
    private DownloadManager mDownloadManager;
    private Handler mHandler;

    // 用来计算sdcard容量的
    public static ContainSizeManager mSizeManager;

    
    private ImageView mImageView;
    private ImageButton left_button;
    private LinearLayout mEmptyView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        initView();
        addListener();
        // The manager and handler are set up in onCreate, before onResume registers the observer,
        // so no posted refresh can find mHandler null.
        mDownloadManager = BaseApplication.getApplicationInstance().getDownloadManager();
        mSizeManager = new ContainSizeManager(this);
        
        mHandler = new Handler();
        mSizeManager.asyncHandleSdcardSize();
    }
    
    public void initView(){
        mListView = (ListView) findViewById(R.id.DownloadListView);
        sizeView = findViewById(R.id.sizeView);
        title = (TextView) findViewById(R.id.set_comment_title);
        mImageView = (ImageView) findViewById(R.id.deleteicon);
        title.setText(R.string.download_manager);
        left_button = (ImageButton) findViewById(R.id.set_left_button);
        mEmptyView = (LinearLayout) findViewById(R.id.download_empty_lv);
    }
    
    private void addListener() {
        mListView.setOnItemClickListener(this);
        left_button.setOnClickListener(this);
        mImageView.setOnClickListener(this);
    }
    
    @Override
    protected void onPause() {
        // Drops any pending refresh before deregistering, so no update runs while the activity is
        // paused.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mDownloadManager.deregisterDownloadObserver(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mDownloadManager.registerDownloadObserver(this);
        // Asks the manager to notify its observers right after registering, so the list is
        // refreshed on resume rather than waiting for the next download change.
        mDownloadManager.notifyObservers();
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 更新控件数据
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updateListView();
        }
    };


    private void updateListView() {
        
        ArrayList<DownloadJob> jobs = mDownloadManager.getAllDownloads();
        
        // After a restart, each job whose downloaded size is 0 takes its size from the file on
        // disk and its progress is recomputed. The flag is then cleared, so this runs only once
        // per restart.
        if (BaseApplication.getApplicationInstance().isDownloadReStart()) {
            for (DownloadJob job : jobs) {
                // 所有正在下载的连接，进度都从文件中读取
                if (job.getDownloadedSize() == 0) {
                    job.mDownloadedSize = DownloadHelper.getDownloadedFileSize(job.getEntity());
                    job.setProgress(job.initProgress());
                }
            }
            BaseApplication.getApplicationInstance().setDownloadReStart(false);
        }
        DownloadJobAdapter adapter = (DownloadJobAdapter) mListView.getAdapter();
        // An adapter is reused only when it exists and the job count matches. For example, 3 jobs
        // shown with 3 fetched just triggers a redraw, while a 4th job (or a null list) builds a
        // fresh adapter and re-runs setupListView.
        if (adapter != null && jobs != null && jobs.size() == adapter.getCount()) {
            adapter.notifyDataSetChanged();
            adapter.setDeleteState(mControlDelState);
        } else {
            adapter = new DownloadJobAdapter(this, mToast);
            adapter.setList(jobs);
            adapter.setDeleteState(mControlDelState);
            mListView.setAdapter(adapter);
            setupListView();
        }
    }

    private void setupListView() {
        // An empty list shows the empty view and also leaves delete mode, resetting the adapter
        // and icon to match.
        if(mListView.getCount() > 0){
            mEmptyView.setVisibility(View.GONE);
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
            mControlDelState = false; 
            DownloadJobAdapter adapter = (DownloadJobAdapter)mListView.getAdapter();
            adapter.setDeleteState(false);
            mImageView.setBackgroundResource(R.drawable.pic_delete_normal1);
        }
    }
    
    private void playDownLoadCompleteVideo(int position) {
        DownloadJob job = getJob(position);
        if (job.getProgress() >= 10) {
            String path = "file://" + job.getEntity().getStoragePath();
            DownloadHelper.playVideo(this, path);
        } else {
            Toast.makeText(this, R.string.download_can_play_rate, Toast.LENGTH_SHORT).show();
        }
    }

    private DownloadJob getJob(int position) {
        return (DownloadJob) mListView.getAdapter().getItem(position);
    }

    @Override
    public void onDownloadChanged(DownloadManager manager) {
        mHandler.post(mUpdateTimeTask);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only a first, non-repeated back press finishes the screen; repeats and other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playDownLoadCompleteVideo(position);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_left_button:
                finish();
                overridePendingTransition(
                        R.anim.push_right_in,
                         R.anim.push_right_out);
                break;
            case R.id.deleteicon:
                DownloadJobAdapter adapter = (DownloadJobAdapter) mListView
                        .getAdapter();
                // Each tap flips delete mode and sets the icon to match. notifyDataSetChanged then
                // redraws the rows in the new mode.
                if (mControlDelState) {
                    mControlDelState = false;
                    adapter.setDeleteState(false);
                    mImageView
                            .setBackgroundResource(R.drawable.pic_delete_normal1);
                } else {
                    mControlDelState = true;
                    adapter.setDeleteState(true);
                    mImageView
                            .setBackgroundResource(R.drawable.pic_delete_highlight_normal1);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
    

}
