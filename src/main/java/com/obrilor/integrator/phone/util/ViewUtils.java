/*
 * Integer IDs for the watch-history, hot and recommended-media screens.
 */
package com.obrilor.integrator.phone.util;

public class ViewUtils {
	/**
	 * 观看历史界面
	 */
	public static final int VIEW_HISTORY = 0x01;
	/**
	 * 热门界面
	 */
	public static final int VIEW_HOT = 0x02;
	/**
	 * 推荐媒资界面
	 */
	public static final int VIEW_RECOMMEND_MEDIA = 0x03;
}
