/*
 * Feeds a list view with media entries, one row per MediaInfo showing its name and a poster that
 * the shared Universal Image Loader instance loads asynchronously. The constructor builds the
 * display options once, and every row then reuses them. getView recycles rows through a ViewHolder
 * stored in each row's tag. The list is held by reference, so a caller that swaps it with
 * setmMediaInfos has to notify the adapter itself before the view refreshes.
 */
package com.obrilor.integrator.phone.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.shuangbx.gg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {
    private Activity mContext;
    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * Held by reference, not copied; null makes the adapter report zero rows.
     */
    private ArrayList<MediaInfo> mMediaInfos = null;

    public RecommendAdapter(Activity context,ArrayList<MediaInfo> mediaInfoLists) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMediaInfos = mediaInfoLists;
        initImageOptions();
    }

    public ArrayList<MediaInfo> getmMediaInfos() {
        return mMediaInfos;
    }

    public void setmMediaInfos(ArrayList<MediaInfo> mMediaInfos) {
        this.mMediaInfos = mMediaInfos;
    }

    /**
     * The same default media image covers loading, an empty URL and a failed load; RGB_565 uses
     * two bytes per pixel, half of ARGB_8888, and gives up transparency.
     */
    private void initImageOptions(){
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.common_media_item_image_default) // 在ImageView加载过程中显示图片
        .showImageForEmptyUri(R.drawable.common_media_item_image_default) // image连接地址为空时
        .showImageOnFail(R.drawable.common_media_item_image_default) // image加载失败
        .cacheInMemory() // 加载图片时会在内存中加载缓存
        .cacheOnDisc() // 加载图片时会在磁盘中加载缓存
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

    @Override
    public int getCount() {
        return mMediaInfos != null ? mMediaInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMediaInfos != null && mMediaInfos.size() > 0 ? mMediaInfos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so a fresh layout is inflated and
        // its child views are cached in a holder attached as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.common_media_item, null);
            viewHolder.mMediaPic = (ImageView) convertView.findViewById(R.id.media_pic);
            viewHolder.mMediaName = (TextView) convertView.findViewById(R.id.media_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MediaInfo info = mMediaInfos.get(position);

        // A null entry leaves the recycled row showing whatever it displayed before.
        if (info != null) {
            viewHolder.mMediaName.setText(info.getName());
            mImageLoader.displayImage(info.getPoster_url(), viewHolder.mMediaPic,mOptions);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView mMediaPic;
        TextView mMediaName;
    }

}
