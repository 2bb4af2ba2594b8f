// Stand-in for the advertising SDK (com.jie.bn.Fer): it loads and shows no advert, it only logs.
package com.jie.bn;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Fer {
	private static final String TAG = "Fer";

	private final String mAppKey;

	private Fer(String appKey) {
		mAppKey = appKey;
	}

	public static Fer get(Context context, String appKey) {
		return new Fer(appKey);
	}

	/** Loading the adverts: nothing is fetched. */
	public void l(Context context) {
		Log.i(TAG, "load " + mAppKey + ": no advert");
	}

	/** Showing an advert over the activity: none is shown. */
	public void s(Activity activity) {
		Log.i(TAG, "show " + mAppKey + " on " + activity.getClass().getSimpleName() + ": no advert");
	}
}
