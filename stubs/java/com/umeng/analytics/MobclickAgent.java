// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): every call is kept in
// memory and logged; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** One call: the method, the page (context class) or event id, and the event's parameters. */
	public static class Record {
		public final String call;
		public final String name;
		public final Map<String, String> params;

		Record(String call, String name, Map<String, String> params) {
			this.call = call;
			this.name = name;
			this.params = params;
		}

		@Override
		public String toString() {
			return call + " " + name + (params == null ? "" : " " + params);
		}
	}

	private static final List<Record> RECORDS = new ArrayList<Record>();

	public static void onResume(Context context) {
		record("onResume", context.getClass().getName(), null);
	}

	public static void onPause(Context context) {
		record("onPause", context.getClass().getName(), null);
	}

	public static void onError(Context context) {
		record("onError", context.getClass().getName(), null);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("onEvent", eventId, map == null ? null : new HashMap<String, String>(map));
	}

	/** What has been recorded so far, oldest first. */
	public static List<Record> getRecords() {
		synchronized (RECORDS) {
			return new ArrayList<Record>(RECORDS);
		}
	}

	public static void clearRecords() {
		synchronized (RECORDS) {
			RECORDS.clear();
		}
	}

	private static void record(String call, String name, Map<String, String> params) {
		Record r = new Record(call, name, params == null ? null : Collections.unmodifiableMap(params));
		synchronized (RECORDS) {
			RECORDS.add(r);
		}
		Log.i(TAG, r.toString());
	}
}
