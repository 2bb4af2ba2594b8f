/*
 * Holds a shared cache timeout constant.
 */
package com.obrilor.integrator.phone.util;

/**
 * 缓存数据工具类
 */
public class CacheUtil {

	/**
	 * Milliseconds: 60 × 60 × 1000.
	 */
	public static final long TIME_OUT = 3600000;// 1小时
   
}
