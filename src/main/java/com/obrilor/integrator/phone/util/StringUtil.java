package com.obrilor.integrator.phone.util;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
	private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isPhoneNumber(String str) {
		return !isEmpty(str) && PHONE.matcher(str).matches();
	}

	public static boolean isQQNumber(String str) {
		return !isEmpty(str) && QQ.matcher(str).matches();
	}

	public static boolean isMailAddress(String str) {
		return isEmail(str);
	}

	public static boolean isEmail(String str) {
		return !isEmpty(str) && MAIL.matcher(str.trim()).matches();
	}

	/**
	 * 把参数拼成 k1=v1&k2=v2 的形式（URL编码，值为null的参数不拼）
	 */
	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 字符串的MD5（小写十六进制）
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 文件的MD5（小写十六进制），出错时返回空串
	 */
	public static String getFileMd5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
