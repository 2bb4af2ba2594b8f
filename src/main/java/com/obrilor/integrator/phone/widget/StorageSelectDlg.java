/*
 * Shows a dialog for choosing one of two storage locations for downloads. The constructor loads
 * the layout, disables both rows, preselects a radio button from the saved download path and
 * starts checkDownloadTask, whose worker thread reads free space and download jobs and hands them
 * to asyncUpdateHandler. The handler enables the rows and shows free sizes only when no unfinished
 * job was found; otherwise the rows stay disabled. Tapping an enabled row checks its radio button,
 * reports 1 or 2 through OnStorageChanged and dismisses the dialog.
 */
package com.obrilor.integrator.phone.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.db.DownloadDao;
import com.obrilor.integrator.phone.download.DownloadJob;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

public class StorageSelectDlg extends Dialog implements android.view.View.OnClickListener {

    /**
     * Flag values passed to onStorageChanged: 1 for the first storage row, 2 for the second.
     */
    public static final int SELECT_STORAGE_ONE = 1;
    public static final int SELECT_STORAGE_SECOND = 2;
    

    private Context mContext;
    private LinearLayout mStoragePhoneLayout;
    private LinearLayout mStorageCardLayout;
    private TextView mErrorTip;
    private TextView mStorage1FreeSize;
    private TextView mStorage2FreeSize;
    private RadioButton mRadio1;
    private RadioButton mRadio2;

    private OnStorageChanged mListener;
    private DownloadDao mDownloadDao;
    
    public interface OnStorageChanged {
        public void onStorageChanged(int flag);
    }

    public StorageSelectDlg(Context context) {
        super(context);
        initialize(context);
    }

    public StorageSelectDlg(Context context, int theme) {
        super(context, theme);
        initialize(context);
    }

    public void setStorageChangedListener(OnStorageChanged l) {
        mListener = l;
    }
    /**
     * Created by the field initializer before initialize runs, so it exists when the worker thread
     * posts; with no Looper argument it is bound to the thread constructing the dialog, where the
     * views are then updated.
     */
    Handler asyncUpdateHandler = new Handler(){
        public void handleMessage(Message msg) {
            boolean hasDownloadingTask = msg.getData().getBoolean("HasDownloadingTask", false);
            // The rows keep the disabled state set in initialize, so neither row reacts to clicks
            // and the storage cannot be changed.
            if (hasDownloadingTask) {
                mErrorTip.setText(R.string.has_download_task);
                mStorage1FreeSize.setVisibility(View.GONE);
                mStorage2FreeSize.setVisibility(View.GONE);
            } else {
                mErrorTip.setText("");
                mStoragePhoneLayout.setEnabled(true);
                mStorageCardLayout.setEnabled(true);
                mContext.getString(R.string.storage_total_size);
                String freeTip = mContext.getString(R.string.storage_free_size);
                StringBuffer sizeBuffer = new StringBuffer();
                // Each label is the free-size prefix followed by the string from the bundle; a
                // null size would append the text "null".
                sizeBuffer.append(freeTip).append(msg.getData().getString("Storage1FreeSize"));
                mStorage1FreeSize.setText(sizeBuffer.toString());
                sizeBuffer = new StringBuffer();
                sizeBuffer.append(freeTip).append(msg.getData().getString("Storage2FreeSize"));
                mStorage2FreeSize.setText(sizeBuffer.toString());
            }
        }
    };

    private void initialize(Context context) {
        mContext = context;
        setContentView(R.layout.storage_select_layout);
        mStoragePhoneLayout = (LinearLayout) findViewById(R.id.storage1_container);
        mStorageCardLayout = (LinearLayout) findViewById(R.id.storage2_container);
        mStoragePhoneLayout.setOnClickListener(this);
        mStorageCardLayout.setOnClickListener(this);
        mErrorTip = (TextView) findViewById(R.id.error_tip);
        
        mStorage1FreeSize = (TextView) findViewById(R.id.storage1_free_size);
        mStorage2FreeSize = (TextView) findViewById(R.id.storage2_free_size);
        mRadio1 = (RadioButton) findViewById(R.id.radio_button1);
        mRadio2 = (RadioButton) findViewById(R.id.radio_button2);
        
        /* you can't select storage unless check download task */
        mStoragePhoneLayout.setEnabled(false);
        mStorageCardLayout.setEnabled(false);
        
        // The check starts before the radio buttons are set, but its result reaches the views only
        // later, through the handler.
        mDownloadDao = DownloadDao.getInstance(mContext);
        checkDownloadTask(mDownloadDao);
        
        String downloadPath = PreferencesUtils.getString(BaseApplication.getInstance(), 
                                                       "DOWNLOAD_STORAGE_PERFERENCE_KEY", 
                                                       FileUtil.getDownloadPath());
        // Exact string comparison of the saved path, which defaults to FileUtil.getDownloadPath(),
        // against the two storage paths; a path matching neither leaves both buttons unchecked.
        if (downloadPath.equals(FileUtil.getStorage1Path())) {
            mRadio1.setChecked(true);
            mRadio2.setChecked(false);
        } else if (downloadPath.equals(FileUtil.getStorage2Path())) {
            mRadio1.setChecked(false);
            mRadio2.setChecked(true);
        } else {
            mRadio1.setChecked(false);
            mRadio2.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.storage1_container:
            mRadio1.setChecked(true);
            mRadio2.setChecked(false);
            closeStorageDlg(SELECT_STORAGE_ONE);
            break;

        case R.id.storage2_container:
            mRadio1.setChecked(false);
            mRadio2.setChecked(true);
            closeStorageDlg(SELECT_STORAGE_SECOND);
            break;
        }
    }

    private void closeStorageDlg(int flag) {

        // The listener is called before dismiss; with no listener set the dialog just closes.
        if (mListener != null) {
            mListener.onStorageChanged(flag);
        }

        dismiss();
    }

    /**
     * check if there is download thread running
     */
    public void checkDownloadTask(final DownloadDao downloadDao) {
        // Free-space and database reads run off the calling thread; the result reaches the views
        // only through asyncUpdateHandler.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle b = new Bundle();
                
                String storage1FreeSize = FileUtil.getStorageFreeSize(1);
                b.putString("Storage1FreeSize", storage1FreeSize);
                String storage2FreeSize = FileUtil.getStorageFreeSize(2);
                b.putString("Storage2FreeSize", storage2FreeSize);
                
                // Written first so the key is present even when downloadDao is null, in which case
                // the handler treats storage as free.
                b.putBoolean("HasDownloadingTask", false);
                if (downloadDao != null) {
                    ArrayList<DownloadJob> downloadJobs = downloadDao.getAllDownloadJobs();
                    if (downloadJobs == null || downloadJobs.size() == 0) {
                        b.putBoolean("HasDownloadingTask", false);
                    } else {
                        for (DownloadJob job : downloadJobs) {
                            // Any job whose status is not 1 counts as unfinished; for statuses 1,
                            // 1, 3 the loop sets true at the third job and stops. A null or empty
                            // list leaves false.
                            if (job.getStatus() != 1) {
                                b.putBoolean("HasDownloadingTask", true);
                                break;
                            }
                        }
                    }
                }
                msg.setData(b);
                // Each call starts a new thread and sends its own message, so calling this again
                // later refreshes the labels.
                asyncUpdateHandler.sendMessage(msg);
            }

        }.start();
    }
}
