/*
 * Feeds a Gallery an endless loop of focus images. getCount reports Integer.MAX_VALUE whenever
 * items exist, and positions are wrapped modulo the list size, so scrolling cycles through the
 * list again and again. Each cell is inflated fresh and shows a placeholder image while Universal
 * Image Loader fetches the item's focus URL with memory and disk caching. The cell's spinner is
 * hidden once loading completes or fails. Exceptions raised during lookup and view building are
 * caught and printed, not thrown.
 */
package com.obrilor.integrator.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrilor.integrator.phone.domain.FocusMediaInfo;
import com.obrilor.shuangbx.gg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<FocusMediaInfo> items;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public GalleryImageAdapter(Context mContext, ArrayList<FocusMediaInfo> items) {
        this.items = items;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
        // memory for images without transparency.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // The huge count lets the user keep scrolling in either direction. A null or empty list
        // yields 0, so getView then never runs.
        return items != null && items.size() > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public FocusMediaInfo getItem(int position) {
        FocusMediaInfo item = null;
        try {
            if (items != null && items.size() > 0) {
                // One list length is added to negative positions. For example, with 3 items,
                // position -1 becomes 2.
                if (position < 0) {
                    position = position + items.size();
                }
                // For example, with 3 items, position 7 maps to 7 % 3 = 1.
                item = items.get(position % items.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        try {
            if (items != null && items.size() > 0) {
                if (position < 0) {
                    position = position + items.size();
                }
                // The id is the wrapped index, so every repeat of the same item shares one id.
                id = position % items.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Wrapping here keeps the index small before getItem runs. The catch returns the
            // incoming convertView if anything below fails.
            position = position % items.size();
            FocusMediaInfo info = getItem(position);
            // convertView is ignored and a new view is inflated on every call, so each cell owns
            // the progress bar captured by its listener.
            convertView = mInflater.inflate(R.layout.item_feature, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            final ProgressBar mProgressLoading = (ProgressBar) convertView.findViewById(R.id.progressLoading);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The parent is a Gallery, so it needs Gallery.LayoutParams. MATCH_PARENT makes each
            // image fill the gallery.
            convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The placeholder stays until the loader sets the fetched bitmap.
            imageView.setImageResource(R.drawable.main_top_load);
            mImageLoader.displayImage(info.getFocus(), imageView, mOptions, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The spinner is hidden on both failure and completion. The started and
                    // cancelled callbacks leave it as it is.
                    if(mProgressLoading != null) {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(mProgressLoading != null) {
                        mProgressLoading.setVisibility(View.GONE);
                    }
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
