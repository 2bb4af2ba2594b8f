package com.obrilor.integrator.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obrilor.stubserver.StubServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's side of a run: what Android itself would do around the app. It connects a Wi-Fi
 * network, mounts the external storage, starts the local server, launches the activities and
 * services that the app asks for, and runs the main looper while background work answers.
 * Shared by the start ({@code AppStart}) and the tests.
 */
public class AndroidHost {

	public final Application app;
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Service> services = new ArrayList<Service>();
	/** Intents for screens of the system (settings, share chooser, installer, players). */
	public final List<Intent> systemIntents = new ArrayList<Intent>();

	public AndroidHost() {
		app = RuntimeEnvironment.getApplication();
		try {
			// The server runs before restartProcess calls app.onCreate, so the app's first
			// requests find it.
			StubServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Storage and network are set before the app's onCreate sees them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wifi();
		restartProcess();
	}

	/**
	 * The app's process starts again, as after it was killed: its static database helpers (kept
	 * across tests in one JVM, with an earlier test's files) are dropped, its services are gone,
	 * and BaseApplication.onCreate runs again on this phone's files.
	 */
	public void restartProcess() {
		newProcess();
		services.clear();
		// Drops the service starts the previous process left queued, so startRequested never
		// relaunches them for the new one.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// Runs after the singletons are cleared, so they are built again on this phone's files.
		app.onCreate();
	}

	/** Forgets the singletons that the app's earlier process (or an earlier test) left. */
	private static void newProcess() {
		String[][] fields = { { "db.SqliteHelper", "mInstance" }, { "db.SubscribeDao", "mInstance" },
				{ "db.PlayerHistoryDao", "mInstance" }, { "db.DownloadDao", "mInstance" },
				{ "http.DataMode", "instance" }, { "util.ActivityHolder", "mInstance" } };
		for (String[] f : fields) {
			try {
				// Names are relative to the app package. A renamed class or field fails here
				// rather than leaving an old instance in place.
				ReflectionHelpers.setStaticField(Class.forName("com.obrilor.integrator.phone." + f[0]), f[1], null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A connected Wi-Fi network. */
	public void wifi() {
		network(ConnectivityManager.TYPE_WIFI, "WIFI", null);
	}

	/** A connected mobile network whose APN is {@code apn}. */
	public void mobile(String apn) {
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE", apn);
	}

	/** No network at all. */
	public void offline() {
		// A null active network is how the connectivity manager reports no connection.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	/** Tells the registered receivers that the network changed, as Android does. */
	public void networkChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receivers, which are dispatched on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the local server has received on {@code kind} (e.g. "appcollect-play"), one line each. */
	public static String received(String kind) {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.server.inbox", "target/server-inbox"),
					kind + ".txt")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing file means nothing was received yet, read as empty.
			return "";
		}
	}

	/** {@link #received} as its lines. */
	public static List<String> receivedLines(String kind) {
		String all = received(kind);
		// Splitting "" would give one empty line, so an empty inbox is an empty list.
		return all.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(all.split("\n"));
	}

	/** The data the local server answers from. */
	public static JSONObject data() {
		try {
			// OrderedField keeps key order, so data written back by serve keeps its layout.
			return JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8),
					Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Restarts the local server on its data changed by {@code edit}; serve(null) goes back to the data file. */
	public static void serve(Consumer<JSONObject> edit) throws IOException {
		StubServer.stop();
		// Cleared before any edit, so serve(null) restarts on the data file.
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

	/** Until the returned handle is closed, the local server takes connections and never answers. */
	public static Closeable silentServer() throws IOException {
		StubServer.stop();
		// Binds the server's own port on loopback. Connections queue in the backlog of 50, but
		// nothing accepts them, so requests wait without an answer.
		ServerSocket silent = new ServerSocket(Integer.parseInt(System.getProperty("stub.server.port", "80")), 50,
				InetAddress.getByName("127.0.0.1"));
		return () -> {
			// The socket is closed first to free the port for the real server.
			silent.close();
			StubServer.start();
		};
	}

	/** The body the local server sends for {@code url}. */
	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private void network(int type, String typeName, String extra) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name or extra info, so they are set by reflection: the APN for
		// mobile, null for Wi-Fi.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		ReflectionHelpers.setField(info, "mExtraInfo", extra);
		shadowOf(connectivity()).setActiveNetworkInfo(info);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Launches an activity as the launcher or another activity's intent would. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(app, cls);
		}
		// setup takes the activity through create, start, resume and visible, as a real launch
		// does.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller.get());
		return controller.get();
	}

	/**
	 * Does what Android does with the activities and services that the app started since the last
	 * call: launches each one. Returns the last activity launched, or null.
	 */
	@SuppressWarnings("unchecked")
	public Activity startRequested() {
		Activity last = null;
		Intent intent;
		// Service starts are handled before activity starts.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// An intent with no component targets a system screen; it is recorded, not launched.
			if (intent.getComponent() == null) {
				systemIntents.add(intent);
				continue;
			}
			try {
				last = launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return last;
	}

	/** The activity launched last. */
	public Activity last() {
		// Throws when nothing has been launched yet.
		return activities.get(activities.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
			for (Service running : services) {
				if (running.getClass() == cls) {
					// An already running service gets the new intent via onStartCommand; no second
					// instance is built.
					running.onStartCommand(intent, 0, services.size());
					return;
				}
			}
			// A new service gets flags 0 and start id 1.
			Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			services.add(service);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A tap on the row or cell at {@code position} of a list or grid on screen. */
	public void clickItem(AdapterView<?> list, int position) {
		// Idling first lets the list lay out its children. getChildAt counts from the first
		// visible position.
		shadowOf(Looper.getMainLooper()).idle();
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, list.getItemIdAtPosition(position));
	}

	/** The windows on screen (activities, dialogs, popups), the newest last. */
	public List<View> windows() {
		// WindowManagerGlobal keeps its views in a private field, read here by reflection.
		return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
	}

	/** A finger put on {@code view} at (x1, y1) (view coordinates), moved to (x2, y2) and lifted; then the main looper runs. */
	public void drag(View view, float x1, float y1, float x2, float y2) {
		drag(view, x1, y1, x2, y2, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The same finger held still at (x2, y2) for {@code holdMs} before it lifts (no fling). The main
	 * looper does not run, so what the release started is still under way.
	 */
	public void drag(View view, float x1, float y1, float x2, float y2, long holdMs) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Ten moves 10 ms apart. From x1 = 0 to x2 = 100 this gives x = 10, 20, …, 100 at t+10 …
		// t+100.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		if (holdMs > 0) {
			// A last move at the same point after the hold leaves no velocity at release, so no
			// fling.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + holdMs, MotionEvent.ACTION_MOVE, x2, y2, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110 + holdMs, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** A finger held on {@code view} at (x, y) for {@code millis} of the phone's clock, then lifted. */
	public void press(View view, float x, float y, long millis) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock advances while the finger is down, so long-press timers fall due.
		idleFor(millis);
		// The up event carries the time after the hold.
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the phone's clock run for {@code millis} ms, running what falls due on the main looper. */
	public void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper, and launches requested activities and services, until {@code done}
	 * holds or {@code timeoutMs} of real time pass. Returns whether it holds.
	 */
	public boolean runUntil(Callable<Boolean> done, long timeoutMs) {
		// The timeout is in real time, not on the phone's clock, because background threads run in
		// real time.
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				// Launching each round lets done check screens started by the work.
				startRequested();
				if (done.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				// The real sleep gives background threads time to run. idleFor advances the
				// phone's clock by the same amount, so delayed messages fall due.
				Thread.sleep(20);
				idleFor(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
