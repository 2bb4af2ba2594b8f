package com.obrilor.integrator.phone.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Sliding shell of the main screen. Child 0 is the menu, child 1 the content laid over it.
 * State 0: the content covers the screen; state 1: the content is slid right and the menu shows.
 * While the menu shows, a tap or a drag on the exposed content slides it back.
 */
public class FlipperLayout extends ViewGroup {
	private static final int MENU_MARGIN_DIP = 60;   // content left visible when the menu is open
	private static final int DURATION = 300;

	private Scroller mScroller;
	private int mState = 0;
	private int mOffset = 0;                         // current left of the content
	private boolean mMoving = false;                 // sliding or dragged by a finger
	private float mDownX;
	private int mDownOffset;
	private int mTouchSlop;
	private OnScreenChangeListener mListener;

	public interface OnScreenChangeListener {
		/** Called when a slide ends; complete is true when the content covers the whole screen. */
		public void screenChanged(boolean complete);
	}

	public FlipperLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScreenChangeListener(OnScreenChangeListener listener) {
		mListener = listener;
	}

	public int getScreenState() {
		return mState;
	}

	/** Slides the content aside so the menu shows. */
	public void open() {
		mState = 1;
		slideTo(getOpenOffset());
	}

	/** Puts content in place of the current content view and slides it back over the menu. */
	public void changeView(View content) {
		if (getChildAt(1) != content) {
			if (getChildCount() > 1) {
				removeViewAt(1);
			}
			addView(content, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		close();
	}

	private void close() {
		mState = 0;
		slideTo(0);
	}

	private int getOpenOffset() {
		return getWidth() - (int) (MENU_MARGIN_DIP * getResources().getDisplayMetrics().density);
	}

	private void slideTo(int x) {
		mScroller.forceFinished(true);
		mMoving = true;
		mScroller.startScroll(mOffset, 0, x - mOffset, 0, DURATION);
		removeCallbacks(mSlide);
		postOnAnimation(mSlide);
	}

	private final Runnable mSlide = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			moveContent(mScroller.getCurrX());
			if (more) {
				postOnAnimation(this);
			} else {
				mMoving = false;
				if (mListener != null) {
					mListener.screenChanged(mState == 0);
				}
			}
		}
	};

	private void moveContent(int x) {
		mOffset = x;
		View content = getChildAt(1);
		if (content != null) {
			content.offsetLeftAndRight(x - content.getLeft());
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!mMoving) {
			mOffset = mState == 1 ? getOpenOffset() : 0;
		}
		for (int i = 0; i < getChildCount(); i++) {
			int x = i == 1 ? mOffset : 0;
			getChildAt(i).layout(x, 0, x + r - l, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the exposed content strip is taken over, and only while the menu shows
		return mState == 1 && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= mOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != 1) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getX() < mOffset) {
				return false;
			}
			mScroller.forceFinished(true);
			removeCallbacks(mSlide);
			mDownX = ev.getX();
			mDownOffset = mOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mMoving || Math.abs(dx) > mTouchSlop) {
				mMoving = true;
				moveContent(Math.max(0, Math.min(getOpenOffset(), mDownOffset + (int) dx)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			close();
			break;
		}
		return true;
	}
}
