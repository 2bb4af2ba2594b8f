package com.obrilor.integrator.phone.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.shuangbx.gg.R;

/**
 * Shows the total and free space of the download storage in the size bar of the download screen.
 */
public class ContainSizeManager {

    private Activity mActivity;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ContainSizeManager(Activity activity) {
        mActivity = activity;
    }

    /** 开启线程计算存储空间，在主线程更新显示 */
    public void asyncHandleSdcardSize() {
        // Measuring storage can block, so it runs off the main thread; each call starts a new
        // thread.
        new Thread() {
            @Override
            public void run() {
                // id 0 is neither storage 1 nor 2, so FileUtil measures the download storage
                final String total = FileUtil.getStorageTotalSize(0);
                final String free = FileUtil.getStorageFreeSize(0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Looked up when the result arrives; if the size bar is not in the current
                        // layout, nothing is shown.
                        TextView sizeShow = (TextView) mActivity.findViewById(R.id.sizeShow);
                        if (sizeShow != null) {
                            sizeShow.setText(mActivity.getString(R.string.storage_total_size) + total + "  "
                                    + mActivity.getString(R.string.storage_free_size) + free);
                        }
                    }
                });
            }
        }.start();
    }
}
