/*
 * Shows an array of hot search keywords as a plain list, one TextView row per keyword, and
 * recycles rows through a holder kept in each row's tag.
 */
package com.obrilor.integrator.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.shuangbx.gg.R;

/**
 * @desc 热搜关键字列表适配器
 *
 */
public class SearchTipAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference; null or empty gives no rows, and setmKeyWords swaps the array without
     * notifying the list.
     */
    private String[] mKeyWords;

    public SearchTipAdapter(Context ctx,String[] keyWords){
        mContext = ctx;
        mKeyWords = keyWords;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mKeyWords != null && mKeyWords.length > 0 ? mKeyWords.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the empty string, not null, when there are no keywords.
        return mKeyWords != null && mKeyWords.length > 0 ? mKeyWords[position] : "";
    }

    public void setmKeyWords(String[] mKeyWords) {
        this.mKeyWords = mKeyWords;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the parent does not apply the layout params declared
            // on the item's root view.
            convertView = mInflater.inflate(R.layout.search_layout_item, null);
            viewHolder.keyTextView = (TextView) convertView.findViewById(R.id.search_layout_item_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(mKeyWords != null && mKeyWords.length > 0){
            viewHolder.keyTextView.setText(mKeyWords[position]);
        }

        return convertView;
    }

    class ViewHolder {
        TextView keyTextView;
    }
}
