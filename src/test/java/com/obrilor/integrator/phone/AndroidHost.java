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

import com.obrilor.integrator.phone.db.DownloadDao;
import com.obrilor.integrator.phone.db.PlayerHistoryDao;
import com.obrilor.integrator.phone.db.SqliteHelper;
import com.obrilor.integrator.phone.db.SubscribeDao;
import com.obrilor.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
			StubServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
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
		for (Class<?> c : new Class<?>[] { SqliteHelper.class, DownloadDao.class, PlayerHistoryDao.class, SubscribeDao.class }) {
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		}
		services.clear();
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.onCreate();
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
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	private void network(int type, String typeName, String extra) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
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
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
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

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
			for (Service running : services) {
				if (running.getClass() == cls) {
					running.onStartCommand(intent, 0, services.size());
					return;
				}
			}
			Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			services.add(service);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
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
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				startRequested();
				if (done.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
				idleFor(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
