/*
 * Binds one Episode's item list to grid or list cells, picked by the episode's display style, and
 * shows each item's name, or its number when the name is empty. setInDownloadMode switches
 * download mode: it creates a download DAO while the mode is on and drops it when the mode is off.
 * In that mode, getView asks isAlreadyDownload about each row and tints a row light blue when the
 * DAO reports that its task was already downloaded. The task is built from the page's channel id
 * and the item name.
 */
package com.obrilor.integrator.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.integrator.phone.domain.Episode;
import com.obrilor.integrator.phone.domain.EpisodeItem;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.download.DownloadDaoImpl;
import com.obrilor.integrator.phone.download.DownloadHelper;
import com.obrilor.integrator.phone.ui.base.BaseActivity;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

public class EpisodeAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private Episode mEpisode;
    private LayoutInflater mInflater;
    private String mStyle;
    private MediaPageInfo mPageInfo;

    private boolean mInDownloadMode = false;

    /**
     * Non-null only while download mode is on. isAlreadyDownload dereferences it, so call that
     * method only in download mode.
     */
    private DownloadDaoImpl mDownloadDaoImp = null;

    public EpisodeAdapter(BaseActivity context, Episode episode, MediaPageInfo page) {
        mContext = context;
        mEpisode = episode;
        mInflater = LayoutInflater.from(mContext);
        // Read once here and must be non-null, since getView calls equals on it. "grid" picks the
        // grid layout and selector, and any other value falls back to the list ones.
        mStyle = mEpisode.getDisplay_style();
        mPageInfo = page;
    }

    /**
     * A new DAO is created every time the mode is switched on. The method does not refresh the
     * list itself.
     */
    public void setInDownloadMode(boolean isIn) {
        mInDownloadMode = isIn;

        if (mInDownloadMode) {
            mDownloadDaoImp = new DownloadDaoImpl();
        } else {
            mDownloadDaoImp = null;
        }
    }
    
    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked to bind one.
        return mEpisode.getList() != null ? mEpisode.getList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mEpisode.getList() != null ? mEpisode.getList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The style is fixed for the adapter's life, so a recycled view always has the layout that
        // matches the style.
        if (convertView == null) {
            holder = new ViewHolder();
            if (mStyle.equals("grid")) {
                convertView = mInflater.inflate(R.layout.episode_gridview, null);
            } else {
                convertView = mInflater.inflate(R.layout.episode_listview, null);
            }
            holder.name = (TextView) convertView.findViewById(R.id.episode_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = mEpisode.getList().get(position).getName();
        if (StringUtil.isEmpty(name)) {
            // For example, an item with an empty name and num 3 is shown as "3".
            name = String.valueOf(mEpisode.getList().get(position).getNum());
        }
        holder.name.setText(name);

        // Both branches set a background, in download mode or not, because recycled cells would
        // otherwise keep the highlight of an episode shown before.
        if (mInDownloadMode && null != mDownloadDaoImp
                && isAlreadyDownload(mEpisode.getList().get(position))) { // 该集已下载
            holder.name.setBackgroundResource(R.color.lightblue);
        } else {
            int backgroundRes = mStyle.equals("grid") ? R.drawable.episode_selector : R.drawable.list_selector;
            holder.name.setBackgroundResource(backgroundRes);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }

    /**
     * Concatenating with "" turns a null name into the text "null" rather than failing. The item
     * counts as downloaded when the DAO says this is not a first download of that task under the
     * page name.
     */
    public boolean isAlreadyDownload(EpisodeItem item) {
        String taskName = DownloadHelper.constructTaskName(mPageInfo.getChannel_id(), item.getName() + "");
        return !mDownloadDaoImp.isFirstDownload(mPageInfo.getName(), taskName);
    }
}
