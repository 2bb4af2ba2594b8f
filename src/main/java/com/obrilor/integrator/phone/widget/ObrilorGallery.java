package com.obrilor.integrator.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Focus-image gallery of the hot channel. A fling moves one image, like a D-pad key, and a touch
 * clears gIsAutoFling so the auto-scroll thread skips its next step.
 */
@SuppressWarnings("deprecation")
public class ObrilorGallery extends Gallery {
	public static boolean gIsAutoFling = true;

	public ObrilorGallery(Context context) {
		super(context);
	}

	public ObrilorGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setgIsAutoFling(boolean isAutoFling) {
		gIsAutoFling = isAutoFling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gIsAutoFling = false;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX is a swipe to the right, which brings in the image on the left. Any
		// fling becomes one D-pad step, never a free scroll.
		return onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The auto-scroll handler and onFling pass no event
		if (event == null) {
			event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		}
		// A full-width image leaves no neighbour laid out to scroll to; then step to it directly
		int step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 0;
		int target = getSelectedItemPosition() + step;
		// getChildAt takes an index among the laid-out children, hence the offset by the first
		// visible position. Null means the target has no view yet.
		if (step != 0 && target >= 0 && target < getCount() && getChildAt(target - getFirstVisiblePosition()) == null) {
			setSelection(target, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
