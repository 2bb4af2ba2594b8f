package com.obrilor.integrator.phone.refresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obrilor.shuangbx.gg.R;

/**
 * Pull-to-refresh around a ScrollView (id R.id.scrollview) that takes the XML child.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}
}
