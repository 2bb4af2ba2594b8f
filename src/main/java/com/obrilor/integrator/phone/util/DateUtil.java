package com.obrilor.integrator.phone.util;

import android.content.Context;

import com.obrilor.shuangbx.gg.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * 相对时间，如"刚刚"、"5分钟前"；elapsed为距今的毫秒数（小于一天）
	 */
	public static String relative(Context context, long elapsed) {
		if (elapsed < 10 * SECOND) {
			return context.getString(R.string.just);
		} else if (elapsed < MINUTE) {
			return elapsed / SECOND + context.getString(R.string.secondbefore);
		} else if (elapsed < HOUR) {
			return elapsed / MINUTE + context.getString(R.string.minutebefore);
		}
		return elapsed / HOUR + context.getString(R.string.hoursbefore);
	}

	/**
	 * 绝对日期，如"2013-05-20"
	 */
	public static String absolute(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
