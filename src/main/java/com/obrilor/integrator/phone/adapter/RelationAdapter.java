package com.obrilor.integrator.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrilor.integrator.phone.domain.RelationVideoItem;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

/**
 * Cells of the related-videos grid on the media screen: poster and name of each RelationVideoItem.
 */
public class RelationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private ArrayList<RelationVideoItem> mItems;

	public RelationAdapter(Context context, ArrayList<RelationVideoItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.common_media_item_image_default)
				.showImageForEmptyUri(R.drawable.common_media_item_image_default)
				.showImageOnFail(R.drawable.common_media_item_image_default)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_media_item, null);
			holder = new ViewHolder();
			holder.mPic = (ImageView) convertView.findViewById(R.id.media_pic);
			holder.mName = (TextView) convertView.findViewById(R.id.media_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RelationVideoItem item = mItems.get(position);
		holder.mName.setText(item.getName());
		mImageLoader.displayImage(item.getPoster_url(), holder.mPic, mOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView mPic;
		TextView mName;
	}
}
