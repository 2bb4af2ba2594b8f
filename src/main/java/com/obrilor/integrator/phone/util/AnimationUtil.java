/*
 * Builds view animations in code and chooses each one by a name string: a two-second fade in or
 * out, a looping twelve-frame loading drawable for a ProgressBar, and a one-second vertical slide
 * in or out. Each method compares animName against fixed names and does nothing for any other
 * name. A null animName throws NullPointerException at the first equals call. The context supplies
 * drawable resources and the interpolator; the fade method does not use it.
 */
package com.obrilor.integrator.phone.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;

import com.obrilor.shuangbx.gg.R;

/**
 * 动画的工具类
 */
public class AnimationUtil {
	
	/**
	 * 按名称在代码中创建透明度动画并播放
	 * 
	 * @param context
	 *            调用此方法的上下文
	 * @param elem
	 *            要执行动画的View
	 * @param animName
	 *            要插入的动画的名称
	 */
	public static void startAlphaAnimation(Context context, View elem,String animName) {
		AlphaAnimation mAlphaAnimation = null;
		
		// fade_in_alph runs alpha from 0 to 1 and fade_out_alph from 1 to 0; any other name
		// returns before an animation is created.
		if (animName.equals("fade_in_alph")) {
			mAlphaAnimation = new AlphaAnimation(0f, 1f);
		} else if (animName.equals("fade_out_alph")) {
			mAlphaAnimation = new AlphaAnimation(1f, 0f);
		} else {
			return;
		}
		
		// The duration is in milliseconds, so each fade lasts two seconds.
		mAlphaAnimation.setDuration(2000);
		elem.startAnimation(mAlphaAnimation);
	}

	/**
	 * 按名称在代码中创建帧动画，并设置为ProgressBar的进度图
	 * 
	 * @param context
	 *            调用此方法的上下文
	 * @param elem
	 *            要设置动画的ProgressBar
	 * @param animName
	 *            要插入的动画的名称
	 */
	public static void startAnimationListAnimation(Context context, View elem,String animName) {

		if (animName.equals("progress_dialog_animation")) {

			// Each frame casts the loaded resource to BitmapDrawable and wraps its bitmap in a new
			// BitmapDrawable, so the loading images must be bitmaps or the cast throws
			// ClassCastException.
			AnimationDrawable animationDrawable = new AnimationDrawable();
	
			// Twelve frames at 100 ms each make one cycle of 1200 ms.
			animationDrawable.addFrame(
							new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_1)).getBitmap()),
							100);

			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_2)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_3)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_4)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_5)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_6)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_7)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_8)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_9)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_10)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_11)).getBitmap()),
					100);
			
			animationDrawable.addFrame(
					new BitmapDrawable(((BitmapDrawable) context.getResources().getDrawable(R.drawable.loading_12)).getBitmap()),
					100);
			
			// false makes the animation loop. The cast below requires elem to be a ProgressBar,
			// and the drawable becomes its indeterminate image.
			animationDrawable.setOneShot(false);
			
			((ProgressBar)elem).setIndeterminateDrawable(animationDrawable);
		}
	}

	
	/**
	 * 按名称在代码中创建位移动画并播放
	 * 
	 * @param context
	 *            调用此方法的上下文
	 * @param elem
	 *            要执行动画的View
	 * @param animName
	 *            要插入的动画的名称
	 */
	public static void startTranslateAnimation(Context context, View elem,String animName) {

		TranslateAnimation  mTranslateAnimation;
		// Deltas are absolute pixels: fromY -100 to 0 starts the view 100 px above its place and
		// brings it down over 1000 ms, slowing near the end.
		if (animName.equals("push_down_in_float_window")) {
			mTranslateAnimation= new TranslateAnimation(0f, 0f, -100f, 0f);// slide the float window in
			mTranslateAnimation.setDuration(1000);
			mTranslateAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator); 
			elem.startAnimation(mTranslateAnimation);
		}else if (animName.equals("push_up_out_float_window")) {
			// This is the reverse slide, moving the view up 100 px. fillAfter is not set, so the
			// view jumps back to its place when the animation ends unless the caller hides it.
			mTranslateAnimation = new TranslateAnimation(0f, 0f, 0f, -100f);// slide the float window out
			mTranslateAnimation.setDuration(1000);
			mTranslateAnimation.setInterpolator(context, android.R.anim.decelerate_interpolator);
			elem.startAnimation(mTranslateAnimation);
		}
	}
}
