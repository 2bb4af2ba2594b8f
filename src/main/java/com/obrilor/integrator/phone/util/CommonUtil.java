package com.obrilor.integrator.phone.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class CommonUtil {

	/**
	 * 解密服务器数据：encrypt为"1"时data是UTF-8文本的Base64编码
	 */
	public static String dataDecrypt(String data) {
		try {
			return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
