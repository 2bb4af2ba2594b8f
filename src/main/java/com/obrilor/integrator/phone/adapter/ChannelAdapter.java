package com.obrilor.integrator.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

/**
 * Rows of the left menu's channel list (icon and name); the row of the shown channel is
 * highlighted.
 */
public class ChannelAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<HotChannelInfo> mChannelInfos;
	private int mSelected = 0;
	// Set when the channels arrive: the hot row (0) stays highlighted until a row is picked
	private boolean mIsFirst = false;

	/**
	 * A null list is allowed and shows as an empty list.
	 */
	public ChannelAdapter(Context context, ArrayList<HotChannelInfo> channelInfos) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mChannelInfos = channelInfos;
	}

	public void setIsFirst(boolean isFirst) {
		mIsFirst = isFirst;
	}

	/** Highlights row position; stored, so it also holds for rows not laid out yet. */
	public void updateView(ListView listView, int position) {
		mSelected = position;
		// Clearing mIsFirst is what lets mSelected take effect; without it row 0 stays
		// highlighted.
		mIsFirst = false;
		// Redraws every visible row, so the old highlight is cleared as well as the new one set.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChannelInfos != null ? mChannelInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mChannelInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.channel_item, null);
			holder = new ViewHolder();
			holder.mParent = convertView.findViewById(R.id.item_parent);
			holder.mPic = (ImageView) convertView.findViewById(R.id.channel_pic);
			holder.mName = (TextView) convertView.findViewById(R.id.channel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = mChannelInfos.get(position).getName();
		holder.mName.setText(name);
		holder.mPic.setImageResource(getIcon(name));
		// While mIsFirst is set, row 0 is highlighted whatever mSelected holds.
		boolean selected = position == (mIsFirst ? 0 : mSelected);
		// Both colors are set on every bind because rows are recycled; a reused row would
		// otherwise keep its old highlight.
		holder.mParent.setBackgroundColor(mContext.getResources().getColor(
				selected ? R.color.channel_bg_press : R.color.channel_bg_default));
		return convertView;
	}

	/** Icon by channel name, with the names the other screens use for these channels. */
	private int getIcon(String name) {
		// Hot and movie are compared with string resources, the other three with literal text. A
		// name differing by one character, or null, gets ic_video.
		if (mContext.getString(R.string.hot).equals(name)) {
			return R.drawable.ic_hot;
		} else if (mContext.getString(R.string.movie).equals(name)) {
			return R.drawable.ic_movie;
		} else if ("电视剧".equals(name)) {
			return R.drawable.ic_tv;
		} else if ("动漫".equals(name)) {
			return R.drawable.ic_cartoon;
		} else if ("综艺".equals(name)) {
			return R.drawable.entertainment;
		}
		return R.drawable.ic_video;
	}

	static class ViewHolder {
		View mParent;
		ImageView mPic;
		TextView mName;
	}
}
