/*
 * Binds search results to list rows, each showing poster, title, score, star rating, director,
 * actors, release year and update info, and draws the parts of the title that match the current
 * search text in orange. The constructor reads three format strings from resources and builds the
 * image options once; getView then fills a recycled row for each position. Highlighting takes two
 * passes: setMatchColor colors non-alphanumeric characters one at a time, then alphanumeric runs
 * of the search text are matched as case-insensitive substrings. Both passes read searchText on
 * every getView, so a new value from setSearchText shows on the next redraw.
 */
package com.obrilor.integrator.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrilor.integrator.phone.domain.SearchResultItem;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.shuangbx.gg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends BaseAdapter {

    private Context mContext;
    private List<SearchResultItem> mSearchResultItems;
    private LayoutInflater mInflater;
    /**
     * Each format string takes one argument, filled in getView with the director, the actors or
     * the publish year.
     */
    private String mActorsFormat;
    private String mDirectorFormat;
    private String mPublishTimeFormat;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Read on every getView by both highlight passes and replaced through setSearchText.
     */
    private String searchText;

    public SearchResultAdapter(Context context,List<SearchResultItem> searchResultItems,String searchName){
        this.mContext = context;
        this.mSearchResultItems = searchResultItems;
        this.searchText = searchName;
        this.mInflater = LayoutInflater.from(mContext);
        mActorsFormat = mContext.getString(R.string.actor_format);
        mDirectorFormat = mContext.getString(R.string.director_format);
        mPublishTimeFormat = mContext.getString(R.string.publish_time_format);
        initImageOptions();
    }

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

    public void setmSearchResultItems(List<SearchResultItem> mSearchResultItems) {
        this.mSearchResultItems = mSearchResultItems;
    }

    public void setSearchText(String searchName){
        this.searchText = searchName;
    }

    @Override
    public int getCount() {
        return mSearchResultItems != null && mSearchResultItems.size() > 0 ? mSearchResultItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSearchResultItems != null && mSearchResultItems.size() > 0 ? mSearchResultItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_result_item, null);
            viewHolder.videoImage = (ImageView)convertView.findViewById(R.id.search_result_item_image);
            viewHolder.videoName = (TextView)convertView.findViewById(R.id.search_result_item_name);
            viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.search_item_result_ratingbar);
            // Five stars; the rating set later is the score halved, so a ten-point score fills all
            // five.
            viewHolder.ratingBar.setNumStars(5);
            viewHolder.score = (TextView)convertView.findViewById(R.id.search_result_item_score);
            viewHolder.directorName = (TextView)convertView.findViewById(R.id.search_result_item_director);
            viewHolder.actorsName = (TextView)convertView.findViewById(R.id.search_result_item_actor);
            viewHolder.publishYear = (TextView)convertView.findViewById(R.id.search_result_item_publish_year);
            viewHolder.upinfo = (TextView)convertView.findViewById(R.id.search_result_item_upinfo);
            viewHolder.brief = (TextView)convertView.findViewById(R.id.search_result_item_brief);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mSearchResultItems != null && mSearchResultItems.size() > 0) {
            SearchResultItem searchResultItem = mSearchResultItems.get(position);
            if (searchResultItem != null) {
                mImageLoader.displayImage(searchResultItem.getPoster_url(), viewHolder.videoImage,mOptions);
                // Falls back to 4 stars whenever the block below throws, for example when getScore
                // is not a number.
                float score;
                try {
                    String videoName = searchResultItem.getName();
                    if(!StringUtil.isEmpty(videoName)){
                        SpannableString mediaName = new SpannableString(videoName);
                        // The whole title is first set to dark grey so that the orange spans added
                        // afterwards stand out against it.
                        mediaName.setSpan(new ForegroundColorSpan(0xff333333), 0, videoName.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        char[] videoNameChars = videoName.toCharArray();
                        // First pass: each title character outside ASCII letters and digits, such
                        // as a CJK character or a space, is highlighted if it occurs anywhere in
                        // the search text, whatever its position there.
                        for(int i=0;i < videoNameChars.length;i++){
                            String s = new StringBuilder().append(videoNameChars[i]).toString();
                            if(!s.matches("[0-9a-zA-Z]*")){
                                setMatchColor( mediaName, videoNameChars[i], i);
                            }
                        }
                        // Second pass: the pattern also yields empty matches between runs, so for
                        // search text "ab" the loop sees "ab" and then ""; each run is compiled as
                        // a case-insensitive regex and run against the title.
                        Pattern p = Pattern.compile("[a-zA-Z0-9]*");
                        Matcher m = p.matcher(searchText);
                        while (m.find()) {
                            String s = m.group().trim();
                            Pattern p2 = Pattern.compile("(?i)" + s);
                            Matcher m2 = p2.matcher(videoName);
                            while (m2.find()) {
                                // Skips zero-length matches, which an empty run produces at every
                                // position; for example, run "ab" on the title "Tab AB" colors 1–3
                                // and 4–6.
                                if (m2.end() > m2.start()) {
                                    mediaName.setSpan(new ForegroundColorSpan(0xffef5a00), m2.start(), m2.end(),
                                         Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        viewHolder.videoName.setText(mediaName);
                        viewHolder.videoName.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.videoName.setVisibility(View.GONE);
                        }
                    // If a step fails, the fields set after it keep what the recycled row showed
                    // before, because the catch only resets the score.
                    viewHolder.score.setText(searchResultItem.getScore());
                    viewHolder.directorName.setText(String.format(mDirectorFormat,searchResultItem.getDirector()));
                    viewHolder.actorsName.setText(String.format(mActorsFormat,searchResultItem.getActors()));
                    // A missing year falls back to the localized placeholder string, passed
                    // through the same format.
                    if(StringUtil.isEmpty(searchResultItem.getPublish_year())){
                        viewHolder.publishYear.setText(String.format(mPublishTimeFormat,mContext.getString(R.string.zanwu)));
                    } else {
                        viewHolder.publishYear.setText(String.format(mPublishTimeFormat,searchResultItem.getPublish_year()));
                    }
                    viewHolder.upinfo.setText(searchResultItem.getUpinfo());
                    // Maps the ten-point score onto five stars: "8.6" gives 4.3.
                    score = Float.valueOf(searchResultItem.getScore())/2;
                } catch (Exception e) {
                    e.printStackTrace();
                    score = 4;
                }
                // A step of 0.1 lets fractional ratings such as 4.3 show partly filled stars
                // instead of being rounded to a coarser step.
                viewHolder.ratingBar.setStepSize(0.1f);
                viewHolder.ratingBar.setRating(score);
            }
        }
        return convertView;
    }

    /**
     * Colors the single character at index i orange if that character appears anywhere in
     * searchText; where it appears in searchText is ignored.
     */
    private void setMatchColor(SpannableString spannablestring, char a, int i) {
        int index = searchText.indexOf(a);
        if (index >= 0) {
            spannablestring.setSpan(new ForegroundColorSpan(0xffef5a00), i, i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    class ViewHolder {
        ImageView videoImage;
        TextView videoName;
        RatingBar ratingBar;
        TextView score;
        TextView directorName;
        TextView actorsName;
        TextView publishYear;
        TextView upinfo;
        TextView brief;
    }
}
