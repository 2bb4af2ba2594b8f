package com.obrilor.integrator.phone.util;

import java.text.DecimalFormat;

/**
 * Byte counts shown as megabytes with two decimals; callers append the unit.
 */
public class DownloadUtils {

	public static String getDownloadedSize(long size) {
		return new DecimalFormat("0.00").format(size / (1024.0 * 1024.0));
	}

	public static String getTotalSize(long size) {
		return getDownloadedSize(size);
	}
}
