package com.obrilor.integrator.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, without its own scrollbar, measures all its rows so it can sit inside a
 * ScrollView.
 */
public class NewGridView extends GridView {
	private boolean mHaveScrollbar = true;

	public NewGridView(Context context) {
		super(context);
	}

	public NewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		mHaveScrollbar = haveScrollbar;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mHaveScrollbar) {
			// MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. AT_MOST
			// with it lets the grid measure every row instead of a scrolling window.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
