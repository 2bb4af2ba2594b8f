package com.obrilor.integrator.phone.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，退出应用时统一关闭
 */
public class ActivityHolder {

	private static ActivityHolder mInstance;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ActivityHolder getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityHolder();
		}
		return mInstance;
	}

	public void addActivity(Activity activity) {
		if (activity != null && !mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** The screen opened last and not yet destroyed, or null. */
	public Activity getLastActivity() {
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}

	public void finishAllActivity() {
		// finish() calls back into removeActivity from onDestroy, so work on a copy.
		List<Activity> activities = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
