package com.obrilor.shuangbx.gg;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");
}
