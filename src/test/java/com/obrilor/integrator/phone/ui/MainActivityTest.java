/*
 * Checks the main screen's behaviour on start and on Back: where the screen is laid out when
 * reopened, how Back first opens the menu and then asks before exiting, and how a newer or
 * required version from the served app data is offered. The version tests change the served data
 * with AndroidHost.serve before building the host, and the After method puts it back so later
 * tests see the plain data. offer() waits for background work and returns the latest alert dialog,
 * which is how the version dialogs are reached.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.shuangbx.gg.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One day in milliseconds, used to move the stored "installtime" back.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@After
	public void serveTheDataFile() throws Exception {
		// Runs after every test so a data change made with serve() in one test does not carry into
		// the next.
		AndroidHost.serve(null);
	}

	private static void back(MainActivity main, AndroidHost host) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only a key-down is dispatched; the idle gives the screen time to react before the next
		// step.
		host.idleFor(400);
	}

	/** Left on a long video channel and opened again in the same process, the screen is the hot channel's. */
	@Test
	public void openedAgainAfterALongVideoChannelItShowsTheHotChannel() {
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		AppStart.openMenu(host, main);
		UiSteps.tapRow(main, host, 1);
		// On the long video channel the limit is 0; after reopening it must equal the banner's y
		// position on screen, which must be above 0.
		assertEquals(0, main.getLimitY());
		main.finish();
		MainActivity again = AppStart.openMainScreen(host);
		int[] banner = new int[2];
		again.findViewById(R.id.main_gl_feature).getLocationOnScreen(banner);
		assertTrue(banner[1] > 0);
		assertEquals(banner[1], again.getLimitY());
	}

	@Test
	public void backOpensTheMenuThenAsksWhetherToExit() {
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		AdapterView<?> grid = (AdapterView<?>) AppStart.blocks(main).getChildAt(0).findViewById(R.id.grid_content);
		// Opens a media page first so the exit at the end can be shown to finish that page as
		// well.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		HotChannelTest.openedMedia(host);
		Activity media = host.last();

		back(main, host);
		// The first Back opens the menu, screen state 1; only the second Back asks whether to
		// exit.
		assertEquals(1, main.getScreenState());
		back(main, host);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ensureexit), shadowOf(exit).getMessage().toString());
		// The negative button closes the dialog and leaves the screen running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idleFor(10);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		back(main, host);
		exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idleFor(10);
		assertTrue(main.isFinishing());
		assertTrue(media.isFinishing());
	}

	private static AlertDialog offer(AndroidHost host) {
		assertTrue(host.runUntil(UiSteps::backgroundDone, 10000));
		// The short idle lets a dialog posted by that work be shown before it is fetched.
		host.idleFor(10);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAtMostOnceInThreeDays() throws Exception {
		// A served version of 9.1 is taken as newer than the installed one.
		AndroidHost.serve(d -> d.getJSONObject("app").put("version", "9.1"));
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		AlertDialog offer = offer(host);
		assertTrue(offer.isShowing());
		assertEquals(main.getString(R.string.str_update), shadowOf(offer).getTitle().toString());
		assertEquals(main.getString(R.string.str_new_version) + "(9.1)", shadowOf(offer).getMessage().toString());
		TextView notes = (TextView) shadowOf(offer).getView().findViewById(R.id.showtext);
		// The served notes use '|' between lines, and the dialog shows each '|' as a line break.
		assertEquals(AndroidHost.data().getJSONObject("app").getString("info").replace('|', '\n'), notes.getText().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idleFor(10);
		assertFalse(offer.isShowing());

		// The time stored under "installtime" when the offer was shown.
		long shown = PreferencesUtils.getLong(main, "installtime");
		PreferencesUtils.putLong(main, "installtime", shown - 2 * DAY);
		host.launch(MainActivity.class, null);
		// Moved back only two days, a new launch shows no dialog, so the latest alert dialog is
		// still the old one.
		assertSame("not again within three days", offer, offer(host));

		PreferencesUtils.putLong(main, "installtime", shown - 3 * DAY);
		host.launch(MainActivity.class, null);
		// Moved back three days, the offer is shown again.
		assertTrue(offer(host).isShowing());
	}

	@Test
	public void aRequiredVersionLeavesOnlyUpgradingOrLeaving() throws Exception {
		AndroidHost.serve(d -> {
			JSONObject app = d.getJSONObject("app");
			app.put("version", "9.1");
			// With min_version 9.0 the update is required and the dialog is not cancelable.
			app.put("min_version", "9.0");
		});
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		AlertDialog force = offer(host);
		assertTrue(force.isShowing());
		assertEquals(main.getString(R.string.str_new_version) + "(9.1)", shadowOf(force).getMessage().toString());
		assertFalse(shadowOf(force).isCancelable());
		// The menu key leaves the dialog up, while Back closes it and finishes the main screen.
		force.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(force.isShowing());
		force.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(force.isShowing());
		assertTrue("Back leaves the app", main.isFinishing());

		host.launch(MainActivity.class, null);
		force = offer(host);
		force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idleFor(10);
		// Upgrading downloads the package and then sends an install intent to the system, which
		// the host records.
		assertTrue(host.runUntil(() -> !host.systemIntents.isEmpty(), 10000));
		Intent install = host.systemIntents.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must carry the served apk_name and must not be empty.
		File apk = new File(install.getData().getPath());
		assertEquals(AndroidHost.data().getJSONObject("app").getString("apk_name"), apk.getName());
		assertTrue(apk.length() > 0);
	}
}
