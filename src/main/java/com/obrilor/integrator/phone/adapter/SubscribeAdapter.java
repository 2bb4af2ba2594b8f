/*
 * Drives the subscription list and its multi-select delete mode. Normally each row shows name,
 * type, latest episode and an update badge. When mDeleteFlag is set, the badge gives way to a
 * toggle whose state is kept per position in mCheckedList. Each toggle click goes through
 * DeleteListener, which adjusts mDeleteCount and the checked list, recomputes isDeleteAll and
 * refreshes header views that the constructor looked up once from the hosting activity.
 * mDeleteCount and mCheckedList are public, so the activity shares this selection state and can
 * reset it.
 */
package com.obrilor.integrator.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.integrator.phone.domain.SubscribeInfo;
import com.obrilor.integrator.phone.ui.SubscribeActivity;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;

public class SubscribeAdapter extends BaseAdapter {

    private SubscribeActivity mContext = null;
    private ArrayList<SubscribeInfo> mSubscribeList = null;
    /**
     * One flag per row position, true when that row is checked for deletion; initCheckedList
     * rebuilds it with every entry false.
     */
    public ArrayList<Boolean> mCheckedList = null;

    private boolean mDeleteFlag = false; //是否是删除状态
    /**
     * Number of toggles currently checked; each click moves it by one, and it drives the header
     * text.
     */
    public int mDeleteCount = 0;

    private String mMovieType;

    /**
     * 删除标题读取栏
     */
    private RelativeLayout mDeleteTitleLayout = null;
    private TextView mDeleteTitle  = null;
    protected ImageView mDeleteIcon = null;
    public TextView mUserDeleteContent = null;

    /**
     * 删除所有
     */
    private boolean isDeleteAll = false;

    public SubscribeAdapter(SubscribeActivity context, ArrayList<SubscribeInfo> list) {
        mContext = context;
        mSubscribeList = list;

        // The header views are found once in the activity's current layout, so that layout must
        // already be set when the adapter is built.
        mDeleteTitle = (TextView)mContext.findViewById(R.id.set_comment_title);
        mDeleteTitleLayout = (RelativeLayout)mContext.findViewById(R.id.userselectdeleteitem);
        mDeleteIcon = (ImageView) mContext.findViewById(R.id.deleteicon);
        mUserDeleteContent = (TextView) mContext.findViewById(R.id.deletecount);
        mMovieType = context.getString(R.string.movie);
        initCheckedList();
    }

    @Override
    public int getCount() {
        return mSubscribeList != null ? mSubscribeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSubscribeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
           convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe, null);
           holder = new ViewHolder();
           holder.mediaName = ((TextView) convertView.findViewById(R.id.tv_medianame));
           holder.mediaType = ((TextView) convertView.findViewById(R.id.tv_mediatype));
           holder.latestEpisode = ((TextView) convertView.findViewById(R.id.tv_latestepisode));
           holder.deleteButton = ((ToggleButton) convertView.findViewById(R.id.btn_delete));
           holder.backgroundLayout = ((RelativeLayout) convertView.findViewById(R.id.rl_item_subscribe));
           holder.updateIcon = ((ImageView) convertView.findViewById(R.id.iv_new_update));
           convertView.setTag(holder);
        } else {
           holder = (ViewHolder) convertView.getTag();
        }
        // A new listener on each bind ties the toggle to this row's current position, since a
        // recycled row may have served another position before.
        holder.deleteButton.setOnClickListener(new DeleteListener(position));
        updateViewItem(holder, position);

        return convertView;
    }

    private void updateViewItem(ViewHolder holder, int position) {
        SubscribeInfo subscribeInfo = null;
        if (mSubscribeList != null && mSubscribeList.size() > 0) {
            subscribeInfo = mSubscribeList.get(position);
            holder.mediaName.setText(subscribeInfo.getMediaName());
            holder.mediaType.setText(subscribeInfo.getMediaType());
        }
        if (mDeleteFlag) {
            holder.updateIcon.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            // Pads the checked list with false until position is a valid index: with size 3 and
            // position 5, i runs from 2 to 4, adding three entries for a size of 6.
            if (position >= mCheckedList.size()) {
                for (int i = mCheckedList.size() - 1; i < position; i++) {
                    mCheckedList.add(false);
                }
            }
            if (position < mCheckedList.size()) {
                holder.deleteButton.setChecked(mCheckedList.get(position));
            }
            holder.backgroundLayout.setBackgroundResource(R.drawable.video_listview_bg);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.backgroundLayout.setBackgroundResource(R.drawable.download_folder_selector);
        }
        updateIconDisplay(holder, subscribeInfo);
    }

    /**
     * 更新提示标志显示
     *
     * @param holder
     * @param subscribeInfo
     */
    private void updateIconDisplay(ViewHolder holder,SubscribeInfo subscribeInfo) {
        String displayFlag = subscribeInfo.getIsShowUpdateIcon();
        String updateEpisode = subscribeInfo.getLatestEpisode();

        // Movies and entries without a latest episode show no episode suffix; all others show " |
        // " followed by the episode text.
        if(mMovieType.equals(subscribeInfo.getMediaType()) || StringUtil.isEmpty(subscribeInfo.getLatestEpisode())){
            holder.latestEpisode.setText("");
        } else {
            holder.latestEpisode.setText(" | " + updateEpisode);
        }

        // The update icon shows only for the exact string "yes", and never in delete mode, which
        // shows the delete toggle in its place.
        if ("yes".equals(displayFlag) && !mDeleteFlag) {
            holder.updateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.updateIcon.setVisibility(View.GONE);
        }

    }

    /**
     * With nothing selected, the plain title and the normal delete icon come back; any positive
     * count switches to the selection header through showUserSelectedItem.
     */
    public void setDeleteTitle() {
        if (mDeleteCount == 0) {
            mDeleteTitle.setVisibility(View.VISIBLE);
            mDeleteTitleLayout.setVisibility(View.GONE);
            mDeleteIcon.setBackgroundResource(R.drawable.deleteicon_normal_selector);

        } else if (mDeleteCount > 0) {
            showUserSelectedItem();
        }
    }

    /**
     * 显示用户选中的item数
     */
    private void showUserSelectedItem() {
        mDeleteTitle.setVisibility(View.GONE);
        mDeleteTitleLayout.setVisibility(View.VISIBLE);
        // Builds the selected_up text, the count and the selected_below text, separated by single
        // spaces; a count of 2 gives "<up> 2 <below>".
        String content = mContext.getString(R.string.selected_up) + " " + mDeleteCount
                + " " + mContext.getString(R.string.selected_below);
        mUserDeleteContent.setText(content);
        mDeleteIcon.setBackgroundResource(R.drawable.deleteicon_highlight_selector);
    }

    /**
     * 更新是否删除全部标志
     */
    public void updateDeleteAllFlag() {
        // isDeleteAll ends up false exactly when every row is selected and true otherwise; 3 of 3
        // selected gives false.
        if (mDeleteCount == getCount()) {
            setDeleteAll(false);
        } else {
            setDeleteAll(true);
        }
    }

    /**
     * Resets every position to unchecked for the current list size; mDeleteCount keeps its value.
     */
    public void initCheckedList() {
        mCheckedList = new ArrayList<Boolean>();
        if (mSubscribeList != null && mSubscribeList.size() > 0) {
            for (int i = 0; i < mSubscribeList.size(); i++) {
                mCheckedList.add(false);
            }
        }
    }

    /** 自定义监听器**/
    class DeleteListener implements View.OnClickListener {

        private int mPosition = 0;
        public DeleteListener(int position) {
            mPosition = position;
        }
        @Override
        public void onClick(View v) {
            ToggleButton deleteBtn = (ToggleButton) v;
            // isChecked already reflects the new state when onClick runs, so checked means this
            // click selected the row.
            if (deleteBtn.isChecked()) {
                mDeleteCount++;

                // set needs mPosition to be below the list size, which the padding in
                // updateViewItem ensures for rows bound in delete mode.
                mCheckedList.set(mPosition, true);
            } else {
                mDeleteCount--;
                mCheckedList.set(mPosition, false);
            }
            updateDeleteAllFlag();
            setDeleteTitle();
        }
    }

    /** 布局  **/
    class ViewHolder {
        TextView mediaName;
        TextView mediaType;
        TextView latestEpisode;
        ImageView updateIcon;
        ToggleButton deleteButton;
        RelativeLayout backgroundLayout; //加载背景区域
    }

    public ArrayList<SubscribeInfo> getmSubscribeList() {
        return mSubscribeList;
    }

    public void setmSubscribeList(ArrayList<SubscribeInfo> mSubscribeList) {
        this.mSubscribeList = mSubscribeList;
    }

    public boolean ismDeleteFlag() {
        return mDeleteFlag;
    }

    public void setmDeleteFlag(boolean mDeleteFlag) {
        this.mDeleteFlag = mDeleteFlag;
    }

    public boolean isDeleteAll() {
        return isDeleteAll;
    }

    public void setDeleteAll(boolean isDeleteAll) {
        this.isDeleteAll = isDeleteAll;
    }
}
