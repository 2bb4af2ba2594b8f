/*
 * Binds the DownloadJob list given to setList to recycled rows, reading each job's status,
 * progress, sizes and rate at bind time, so the screen must call notifyDataSetChanged to show new
 * values. Taps go straight to the job or to DownloadManager; after a pause or start the adapter
 * only redraws itself. setDeleteState switches every row between the control button and the delete
 * button at the next redraw.
 */
package com.obrilor.integrator.phone.download;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.util.DownloadUtils;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

/**
 * Rows of the download screen: name, progress, sizes and state of each job, a pause/continue
 * button, and in delete state a delete button instead.
 */
public class DownloadJobAdapter extends BaseAdapter {

    private Activity mContext;
    private Toast mToast;
    /**
     * Starts empty rather than null; setList may replace it with null, and getCount then reports
     * no rows.
     */
    private ArrayList<DownloadJob> mList = new ArrayList<DownloadJob>();
    private boolean mDeleteState = false;

    public DownloadJobAdapter(Activity context, Toast toast) {
        mContext = context;
        mToast = toast;
    }

    /**
     * Keeps the caller's list itself, not a copy, so jobs added or removed there show at the next
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<DownloadJob> list) {
        mList = list;
    }

    /**
     * Takes effect only when rows are bound again, so the caller must call notifyDataSetChanged
     * after it.
     */
    public void setDeleteState(boolean deleteState) {
        mDeleteState = deleteState;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the row keeps the layout parameters
            // the list gives it.
            convertView = mContext.getLayoutInflater().inflate(R.layout.download_row_old, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.downloadName);
            holder.length = (TextView) convertView.findViewById(R.id.downloadLength);
            holder.status = (TextView) convertView.findViewById(R.id.lblStatus);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.rowProgress);
            holder.control = (ImageView) convertView.findViewById(R.id.downloadControl);
            holder.delete = (ImageView) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownloadJob job = mList.get(position);
        int status = job.getStatus();
        holder.name.setText(job.getEntity().getDisplayName());
        holder.progress.setProgress(job.getProgress());
        // A finished job shows only its downloaded size with "M"; others show downloaded size,
        // "M/", total size and "M".
        if (status == 1) {
            holder.length.setText(DownloadUtils.getDownloadedSize(job.getDownloadedSize()) + "M");
        } else {
            holder.length.setText(DownloadUtils.getDownloadedSize(job.getDownloadedSize()) + "M/"
                    + DownloadUtils.getTotalSize(job.getmTotalSize()) + "M");
        }
        holder.status.setText(getStatusText(job));

        if (mDeleteState) {
            holder.control.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
            // Listeners are set again on every bind because rows are recycled; each closure
            // captures this bind's job, so a reused row acts on the job it now shows.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.getApplicationInstance().getDownloadManager().deleteDownload(job, mToast);
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
            // A finished job (status 1) gets no control button.
            holder.control.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
            // A waiting job (status 4) counts as running, so a tap pauses it like a downloading
            // one; status 0 or 3 starts the job instead.
            final boolean running = status == 2 || status == 4;
            holder.control.setImageResource(running ? R.drawable.download_pausebtn_selector
                    : R.drawable.download_controlbtn_selector);
            holder.control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (running) {
                        job.pause();
                    } else {
                        // Clearing the user-pause flag first makes getStatusText drop the paused
                        // text; start may still leave the job waiting (status 4) when every slot
                        // is busy.
                        job.setUserPause(false);
                        job.start();
                    }
                    // Redraws at once so the button image and status text show the change made by
                    // pause or start.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    private String getStatusText(DownloadJob job) {
        switch (job.getStatus()) {
            case 1:
                return mContext.getString(R.string.completed);
            case 2:
                // The rate is bytes per second from DownloadJob.setRate, cut to whole kilobytes by
                // integer division, e.g. 52224 B/s shows as 51K/s.
                return mContext.getString(R.string.down_state_start) + " " + job.getRate() / 1024 + "K/s";
            case 3:
                // Status 3 covers both a user pause and a failure; isUserPause tells them apart,
                // and only a failure looks at the exception type.
                if (job.isUserPause()) {
                    return mContext.getString(R.string.down_state_pause);
                }
                // 下载失败，显示失败原因
                switch (job.getmExceptionType()) {
                    case 2:
                        return mContext.getString(R.string.no_space_tip);
                    case 3:
                        return mContext.getString(R.string.no_sdcard_added);
                    case 4:
                        return mContext.getString(R.string.net_outage_tip);
                    // Any exception type other than 2, 3 and 4, including the default 0, gets the
                    // generic failure text.
                    default:
                        return mContext.getString(R.string.download_failure_reason);
                }
            default:
                // Status 0 and 4 both land here, as would any code not handled above.
                return mContext.getString(R.string.down_state_waiting);
        }
    }

    static class ViewHolder {
        TextView name;
        TextView length;
        TextView status;
        ProgressBar progress;
        ImageView control;
        ImageView delete;
    }
}
