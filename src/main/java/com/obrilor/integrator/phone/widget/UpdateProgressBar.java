/*
 * Draws a horizontal progress bar with a centred white label over it: the downloading string and
 * the whole-number percentage. Each setProgress call invalidates the view, so onDraw repaints the
 * label with the new value.
 */
package com.obrilor.integrator.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obrilor.shuangbx.gg.R;

/**
 * Horizontal bar of the APK download on the about screen; it writes the percentage over the bar.
 */
public class UpdateProgressBar extends ProgressBar {
	private Paint mPaint;

	public UpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getResources().getDimension(R.dimen.aboutme_downloading_text_size));
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Makes onDraw run again so the text tracks the bar.
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer arithmetic truncates the percentage: 37 of a max of 200 gives 3700/200 = 18%.
		// Max must be above 0.
		String text = getContext().getString(R.string.about_now_is_download) + " " + getProgress() * 100 / getMax() + "%";
		// Centres the text on its baseline, where ascent is negative. Example: height 40, ascent
		// -12, descent 3 gives 20 - (-9)/2 = 24.5.
		float y = getHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2, y, mPaint);
	}
}
