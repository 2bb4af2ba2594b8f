/*
 * Lists play-history entries and drives a multi-select delete mode that reaches into the host
 * activity's title bar. The constructor finds the activity's title, delete icon, selection layout
 * and count views, and builds a select-all popup, so those views must already be in the activity's
 * layout. One shared click listener handles four things: the row "more" icon, which requests media
 * info over the network; each row's toggle; the selection layout, which opens the popup; and the
 * popup tab, which selects or clears everything. Each selection is kept twice, in the item's
 * isUserSelectionDelete flag and in mDeletePlayerMediaIds. changeDeleteTitle keeps the count text
 * and the title visibility in step with that list.
 */
package com.obrilor.integrator.phone.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.integrator.phone.ui.PlayerHistoryActivity;
import com.obrilor.integrator.phone.util.DateUtil;
import com.obrilor.integrator.phone.util.DeviceInfoUtil;
import com.obrilor.integrator.phone.util.NetworkUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerHistoryAdapter extends BaseAdapter{

    private List<PlayerMediaInfo> mPlayerHistoryInfos;
    private PlayerHistoryActivity mActivity;
    private LayoutInflater mInflater;
    private TextView mWatchHistoryTitleTv;
    private RelativeLayout mDeleteTitleLayout;
    private TextView mUserDeleteContent;
    private ImageView mDeleteImageBtn;
    /**
     * Read in getView to show each row's delete toggle instead of its "more" icon.
     */
    private boolean isDeleteState = false;
    /**
     * A cached result that isAllDeleteItem recomputes from the two list sizes on every call.
     */
    private boolean isAllDeleteItem=false;
    private PopupWindow mCheckAllPopWindow;
    private TextView mCheckAllText;

    /**
     * Created in the constructor and never replaced. contains and remove compare entries with
     * PlayerMediaInfo.equals.
     */
    private List<PlayerMediaInfo> mDeletePlayerMediaIds ;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Row widgets carry the PlayerMediaInfo set as their tag in getView. The selection
            // layout and the popup tab carry no tag.
            Object obj = v.getTag();

            switch (v.getId()) {
                case R.id.player_history_item_more:
                    if (obj != null) {
                        // The request is only sent when a network is available. It goes out as a
                        // task tagged GET_MEDIA_MSG_TAG, with the base parameters appended to the
                        // entry's media URL, after the progress dialog is shown.
                        if (NetworkUtil.isNetworkAvailable(mActivity)) {
                            PlayerMediaInfo playerMediaInfo = (PlayerMediaInfo) obj;
                            mActivity.showProgressDialog();
                            DeviceInfoUtil.userVersionSdkNetWorkTask(mActivity, NetworkUtil.GET_MEDIA_MSG_TAG,
                                    playerMediaInfo.getMediaUrl() + DeviceInfoUtil.requestInterfaceBaseParam());
                        }else {
                            mActivity.showShortToast(R.string.net_outage_tip);
                        }
                    }
                    break;

                case R.id.player_history_item_delete_check:
                    if(obj != null){
                        ToggleButton tb = (ToggleButton)v;
                        PlayerMediaInfo playerHistoryInfo = (PlayerMediaInfo)obj;
                        // 通过 当前item 状态判断处理事件
                        if(playerHistoryInfo.isUserSelectionDelete()){
                            playerHistoryInfo.setUserSelectionDelete(false);
                            tb.setChecked(false);
                            // Removing the last selection empties the list, so changeDeleteTitle
                            // below restores the history title and hides the selection layout.
                            if(mDeletePlayerMediaIds != null && mDeletePlayerMediaIds.size() > 0){
                                if(mDeletePlayerMediaIds.contains(playerHistoryInfo))
                                    mDeletePlayerMediaIds.remove(playerHistoryInfo);
                            }
                        }else{
                            playerHistoryInfo.setUserSelectionDelete(true);
                            tb.setChecked(true);

                            // The first selection swaps the watch-history title for the selection
                            // layout.
                            if (mWatchHistoryTitleTv.isShown())
                            {
                                mWatchHistoryTitleTv.setVisibility(RelativeLayout.GONE);
                            }

                            if (!mDeleteTitleLayout.isShown())
                            {
                                mDeleteTitleLayout.setVisibility(RelativeLayout.VISIBLE);
                            }

                            // 选中出于高亮状态
                            mDeleteImageBtn.setBackgroundResource(R.drawable.deleteicon_highlight_selector);
                            // The item was unselected until now, so it is added without a contains
                            // check.
                            mDeletePlayerMediaIds.add(playerHistoryInfo);
                        }
                        // Runs after both branches so the count text always matches the list size.
                        changeDeleteTitle();
                    }
                    break;
                case R.id.userselectdeleteitem:
                    // Opens the popup only if it is not already showing.
                    if(!mCheckAllPopWindow.isShowing()){
                        showDeletePopupWindow();
                    }
                    break;

                case R.id.check_tab_layout:

                    // The tab acts only in delete state. It clears everything when all entries are
                    // already selected and selects everything otherwise. notifyDataSetChanged then
                    // redraws the toggles from the item flags.
                    if(isDeleteState()){
                        if(isAllDeleteItem()){
                            cancelDeleteItems();
                            notifyDataSetChanged();
                        }
                        else{
                            allDeleteItems();
                            notifyDataSetChanged();
                        }
                        mCheckAllPopWindow.dismiss();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public PlayerHistoryAdapter(PlayerHistoryActivity context, List<PlayerMediaInfo> playerMediaInfos){
        super();
        mActivity = context;
        mPlayerHistoryInfos = playerMediaInfos;
        mInflater = LayoutInflater.from(mActivity);
        mDeletePlayerMediaIds = new ArrayList<PlayerMediaInfo>();
        // Must run after the list is built, because it wires listeners. If the activity's layout
        // lacks the selection layout, its setOnClickListener call fails on null.
        initView();
    }

    private void initView()
    {
        mWatchHistoryTitleTv = (TextView)mActivity.findViewById(R.id.set_comment_title);
        mDeleteImageBtn = (ImageView)mActivity.findViewById(R.id.deleteicon);
        mDeleteTitleLayout = (RelativeLayout)mActivity.findViewById(R.id.userselectdeleteitem);
        mUserDeleteContent = (TextView)mActivity.findViewById(R.id.deletecount);
        mDeleteTitleLayout.setOnClickListener(mOnClickListener);

        View popWindowView = mInflater.inflate(R.layout.user_checkall_tab, null);

        mCheckAllPopWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting it focusable with a background drawable lets an outside touch or Back dismiss
        // the popup.
        mCheckAllPopWindow.setFocusable(true);
        mCheckAllPopWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout mCheckTabLayout = (RelativeLayout)popWindowView.findViewById(R.id.check_tab_layout);
        mCheckAllText = (TextView)popWindowView.findViewById(R.id.user_checkall_tv);
        mCheckTabLayout.setOnClickListener(mOnClickListener);
    }

    public void showDeletePopupWindow(){
        // The popup takes the count text's measured width, so it lines up beneath that text. The
        // width is 0 if the text has not been measured yet.
        int popWidth = mUserDeleteContent.getMeasuredWidth();
        int popHeight=77;

        int deviceWidthPixels = DeviceInfoUtil.getWidthPixels(mActivity);
        // Height is picked by screen width: up to 320 gives 50, 481 to 720 gives 100, and 721 to
        // 800 gives 103. Every other width keeps 77, including 321 to 480 and anything over 800.
        // For example, a width of 720 gives 100.
        if(deviceWidthPixels <=320 && deviceWidthPixels > 0)
            popHeight=50;
        else if(deviceWidthPixels <=720 && deviceWidthPixels > 480)
            popHeight=100;
        else if(deviceWidthPixels <=800 && deviceWidthPixels > 720)
            popHeight=103;

        mCheckAllPopWindow.setWidth(popWidth);
        mCheckAllPopWindow.setHeight(popHeight);

        // The label offers the opposite of the current state. It offers cancel-all when every
        // entry is selected and select-all otherwise.
        if(isAllDeleteItem())
            mCheckAllText.setText(R.string.cancle_all);
        else
            mCheckAllText.setText(R.string.check_all);

        mCheckAllPopWindow.showAsDropDown(mUserDeleteContent, 0, 0);
    }

    @Override
    public int getCount() {
        return mPlayerHistoryInfos != null ? mPlayerHistoryInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this method does not check for a null list.
        return mPlayerHistoryInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.player_history_item, null);
            viewHolder.mediaName = (TextView)convertView.findViewById(R.id.player_history_item_video_name);
            viewHolder.mediaWatchTimeTv = (TextView)convertView.findViewById(R.id.player_history_item_playtime);
            viewHolder.mediaMoreIcon = (ImageView)convertView.findViewById(R.id.player_history_item_more);
            viewHolder.deleteButton = (ToggleButton)convertView.findViewById(
                    R.id.player_history_item_delete_check);
            // The toggle starts hidden. The visibility is then set again on every bind below.
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (mPlayerHistoryInfos != null && mPlayerHistoryInfos.size() > 0) {
            PlayerMediaInfo playerHistoryInfo = mPlayerHistoryInfos.get(position);
            viewHolder.mediaName.setText(playerHistoryInfo.getMediaName());
            // The listener and tag are rebound on each bind, so a recycled view carries the
            // current row's item and not an earlier one.
            viewHolder.mediaMoreIcon.setOnClickListener(mOnClickListener);
            viewHolder.mediaMoreIcon.setTag(playerHistoryInfo);

            if (isDeleteState) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.mediaMoreIcon.setVisibility(View.INVISIBLE);
            }else
            {
                viewHolder.mediaMoreIcon.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setVisibility(View.INVISIBLE);
            }

            // The checked state comes from the item's flag, so a recycled row does not keep the
            // previous row's check.
            viewHolder.deleteButton.setChecked(playerHistoryInfo.isUserSelectionDelete());
            viewHolder.deleteButton.setTag(playerHistoryInfo);
            viewHolder.deleteButton.setOnClickListener(mOnClickListener);

            // Entries played within the last 24 hours (86,400,000 ms) get relative text. For
            // example, 2 hours ago is 7,200,000 ms and takes the relative branch. Future
            // timestamps, where time is negative, and older ones fall back to an absolute date.
            long time  = System.currentTimeMillis() - playerHistoryInfo.getPlayTimestamp();
            String whenPlay = "";
            if (time < 24 * 60 * 60 * 1000 && time >= 0) {
                whenPlay = DateUtil.relative(mActivity, time);
            } else {
                whenPlay = DateUtil.absolute(playerHistoryInfo.getPlayTimestamp());
            }

            String channelName = playerHistoryInfo.getChannelName();
            if (!StringUtil.isEmpty(channelName)) {
                // The first two channel names wrap the serial name in episode-number characters.
                // The third name shows the serial name as it is, and any other channel shows the
                // channel name. Every form is followed by the play time.
                if (!StringUtil.isEmpty(playerHistoryInfo.getSerialName()) && (channelName.equals("电视剧") || channelName.equals("动漫"))) {
                    viewHolder.mediaWatchTimeTv.setText("第" + playerHistoryInfo.getSerialName() + "集 | " + whenPlay);
                } else if (!StringUtil.isEmpty(playerHistoryInfo.getSerialName()) && channelName.equals("综艺")) {
                    viewHolder.mediaWatchTimeTv.setText(playerHistoryInfo.getSerialName() + " | " + whenPlay);
                }else
                {
                    viewHolder.mediaWatchTimeTv.setText(playerHistoryInfo.getChannelName() + " | " + whenPlay);
                }
            }else {
                // Without a channel name only the play time is shown.
                viewHolder.mediaWatchTimeTv.setText(whenPlay);
            }

        }

        return convertView;
    }

    static class ViewHolder{
        TextView mediaName;
        TextView mediaWatchTimeTv;
        ToggleButton deleteButton;
        ImageView mediaMoreIcon;
    }

    public List<PlayerMediaInfo> getmPlayerHistoryInfos() {
        return mPlayerHistoryInfos;
    }

    /**
     * Replaces the list without touching the selection list or any item flags.
     */
    public void setmPlayerHistoryInfos(List<PlayerMediaInfo> mPlayerHistoryInfos) {
        this.mPlayerHistoryInfos = mPlayerHistoryInfos;
    }

    public boolean isDeleteState() {
        return isDeleteState;
    }

    public void setDeleteState(boolean isDeleteState) {
        this.isDeleteState = isDeleteState;
    }

    /**
     * Compares only the sizes. For example, 5 entries with 5 selected gives true. It also updates
     * the cached field as a side effect.
     */
    public boolean isAllDeleteItem() {
        if(mDeletePlayerMediaIds != null && mPlayerHistoryInfos != null ){
            if(mPlayerHistoryInfos.size() == mDeletePlayerMediaIds.size())
                setAllDeleteItem(true);
            else
                setAllDeleteItem(false);
        }else
            setAllDeleteItem(false);

        return isAllDeleteItem;
    }

    public void setAllDeleteItem(boolean isAllDeleteItem) {
        this.isAllDeleteItem = isAllDeleteItem;
    }

    public List<PlayerMediaInfo> getmDeletePlayerMediaIds() {
        return mDeletePlayerMediaIds;
    }

    public boolean hasDeleteItem(){
       return (mDeletePlayerMediaIds != null && mDeletePlayerMediaIds.size() > 0) ;
    }

    /**
     * Empties the selection list, resets the icon and clears the flag on every entry.
     * changeDeleteTitle then finds the list empty and hides the selection layout.
     */
    public void cancelDeleteItems(){
        if(mDeletePlayerMediaIds != null && mDeletePlayerMediaIds.size() > 0)
            mDeletePlayerMediaIds.clear();
        setAllDeleteItem(false);
        mDeleteImageBtn.setBackgroundResource(R.drawable.deleteicon_normal_selector);
        if(mPlayerHistoryInfos != null && mPlayerHistoryInfos.size() > 0){
            for(int i=0;i<mPlayerHistoryInfos.size();i++){
                PlayerMediaInfo playerHistoryInfo = mPlayerHistoryInfos.get(i);
                playerHistoryInfo.setUserSelectionDelete(false);
            }
        }
        changeDeleteTitle();
    }

    /**
     * The contains check avoids duplicates. For example, with 2 of 5 entries already selected,
     * only the other 3 are added, giving 5.
     */
    public void allDeleteItems(){
        setAllDeleteItem(true);
        mDeleteImageBtn.setBackgroundResource(R.drawable.deleteicon_highlight_selector);
        if(mPlayerHistoryInfos != null && mPlayerHistoryInfos.size() > 0){
            for(int i=0;i<mPlayerHistoryInfos.size();i++){
                PlayerMediaInfo playerHistoryInfo = mPlayerHistoryInfos.get(i);
                playerHistoryInfo.setUserSelectionDelete(true);

                if(mDeletePlayerMediaIds != null)
                {
                    if(!mDeletePlayerMediaIds.contains(playerHistoryInfo))
                        mDeletePlayerMediaIds.add(playerHistoryInfo);
                }
            }
        }
        changeDeleteTitle();
    }

    /**
     * With n selected, the count text reads the selected_up string, then n, then the
     * selected_below string, separated by spaces. An empty or null list clears the text, resets
     * the icon, shows the history title and hides the selection layout.
     */
    public void changeDeleteTitle(){
        if(mDeletePlayerMediaIds != null && mDeletePlayerMediaIds.size() > 0){
            String content = new StringBuilder(mActivity.getString(R.string.selected_up))
            .append(" ").append(mDeletePlayerMediaIds.size()).append(" ").append(
                    mActivity.getString(R.string.selected_below)).toString();
            mUserDeleteContent.setText(content);
        }else{
            mUserDeleteContent.setText("");
            mDeleteImageBtn.setBackgroundResource(R.drawable.deleteicon_normal_selector);
            mWatchHistoryTitleTv.setVisibility(TextView.VISIBLE);
            mDeleteTitleLayout.setVisibility(RelativeLayout.GONE);

        }
    }

}
