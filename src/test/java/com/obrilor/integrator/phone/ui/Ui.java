package com.obrilor.integrator.phone.ui;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

/** Test side of the ui tests: the server's data, finger gestures, menu rows. */
final class Ui {
	static final File DATA = new File("stubs/server/data.json");

	/** The app's statics as a new process has them (the tests share one process). */
	static void freshProcess() {
		MainActivity.mCurView = "hotmedia";
	}

	/** The data the local server answers from. */
	static JSONObject data() {
		try {
			return JSON.parseObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Restarts the local server on the data changed by edit; serve(null) goes back to the data file. */
	static void serve(Consumer<JSONObject> edit) throws IOException {
		StubServer.stop();
		System.clearProperty("stub.server.data");
		if (edit != null) {
			JSONObject d = data();
			edit.accept(d);
			File f = File.createTempFile("data", ".json");
			f.deleteOnExit();
			Files.write(f.toPath(), d.toJSONString().getBytes(StandardCharsets.UTF_8));
			System.setProperty("stub.server.data", f.getPath());
		}
		StubServer.start();
	}

	/** Whether the app's network tasks have all finished. */
	static boolean backgroundDone() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** A finger moved over v from (x, y0) to (x, y1), then held still before it lifts (no fling). */
	static void drag(View v, float x, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Taps row i of the menu's channel list. */
	static void tapRow(MainActivity main, AndroidHost host, int i) {
		ListView rows = (ListView) main.findViewById(com.obrilor.shuangbx.gg.R.id.channel_listview);
		rows.performItemClick(rows.getChildAt(i), i, i);
		host.idleFor(400);
	}
}
