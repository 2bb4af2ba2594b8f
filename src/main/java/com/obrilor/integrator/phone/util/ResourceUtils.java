package com.obrilor.integrator.phone.util;

import android.content.Context;

public class ResourceUtils {

	/**
	 * dip转换为px
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
