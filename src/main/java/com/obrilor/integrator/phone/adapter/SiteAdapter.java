/*
 * Lists sites for the media screen, each row with an icon fetched by the shared image loader and
 * the site name, and a divider under every row except the last. Unlike the other adapters here,
 * getView inflates a new row on every call and ignores convertView, so nothing from a previous row
 * carries over into the next.
 */
package com.obrilor.integrator.phone.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.integrator.phone.domain.SiteInfo;
import com.obrilor.integrator.phone.ui.MediaActivity;
import com.obrilor.shuangbx.gg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SiteAdapter extends BaseAdapter {

    /**
     * Null gives zero rows; getView itself reads the list without a null check and relies on
     * getCount being zero.
     */
    private ArrayList<SiteInfo> mSiteInfos = null;

    private MediaActivity mContext;

    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public SiteAdapter(MediaActivity context,ArrayList<SiteInfo> siteinfos){
        mContext = context;
        mSiteInfos = siteinfos;
        mInflater = LayoutInflater.from(mContext);
        initImageOptions();
    }

    @Override
    public int getCount() {

        return mSiteInfos == null ? 0 : mSiteInfos.size();
    }

    @Override
    public Object getItem(int position) {

        return mSiteInfos == null ? null : mSiteInfos.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.site_layout, null);
        ImageView siteImageView = (ImageView)view.findViewById(R.id.site_logo);
        TextView siteNameTextView = (TextView) view.findViewById(R.id.site_name);
        mImageLoader.displayImage(mSiteInfos.get(position).getIcon(),siteImageView,mOptions);

        siteNameTextView.setText(mSiteInfos.get(position).getName());

        // Only the final entry loses its divider; with three sites, only position 2 hides it.
        if(position == mSiteInfos.size()-1){
            ((ImageView) view.findViewById(R.id.dividerline)).setVisibility(View.GONE);
        }
        return view;
    }

    private void initImageOptions(){
        if(mImageLoader == null){
            mImageLoader = ImageLoader.getInstance();
        }
        // Uses the ic_hot drawable as the placeholder while loading, for an empty URL and after a
        // failure.
        mOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.ic_hot) // 在ImageView加载过程中显示图片
        .showImageForEmptyUri(R.drawable.ic_hot) // image连接地址为空时
        .showImageOnFail(R.drawable.ic_hot) // image加载失败
        .cacheInMemory() // 加载图片时会在内存中加载缓存
        .cacheOnDisc() // 加载图片时会在磁盘中加载缓存
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
}
