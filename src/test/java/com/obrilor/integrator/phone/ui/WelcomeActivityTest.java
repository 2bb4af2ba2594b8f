/*
 * Launches the splash screen and checks when it hands over to the main screen. On wifi it hands
 * over after its timer, after back it never does, and on mobile data only once the user answers
 * its prompt. Time is advanced on the host, so each test controls when the timer fires.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.shuangbx.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app opens from its launcher activity, through the splash, to the main screen filled by the server. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void onWifiTheSplashHandsOverAfterTwoSeconds() {
		AndroidHost host = new AndroidHost();
		WelcomeActivity splash = host.launch(WelcomeActivity.class, null);
		// At 1900 nothing has started yet; the hand-over comes with the next 100, two seconds in
		// all.
		host.idleFor(1900);
		assertNull(host.startRequested());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		host.idleFor(100);
		final MainActivity main = (MainActivity) host.startRequested();
		assertTrue(splash.isFinishing());
		// the main screen fills from the server: the menu's channels and the recommendation blocks
		assertTrue(host.runUntil(() -> AppStart.channels(main).getCount() > 1
				&& AppStart.blocks(main).getChildCount() > 0, 20000));
		// The channel list's second entry and the first recommendation block are both 电影.
		assertEquals("电影", ((HotChannelInfo) AppStart.channels(main).getItem(1)).getName());
		assertEquals("电影", ((TextView) AppStart.blocks(main).getChildAt(0).findViewById(R.id.recommend_name))
				.getText().toString());
	}

	@Test
	public void backOnTheSplashLeavesTheApp() {
		AndroidHost host = new AndroidHost();
		WelcomeActivity splash = host.launch(WelcomeActivity.class, null);
		host.idleFor(500);
		// Back at 500 finishes the splash, and its timer starts nothing even 3000 later.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		host.idleFor(3000);
		assertNull(host.startRequested());
	}

	@Test
	public void onMobileDataTheSplashAsksFirst() {
		AndroidHost host = new AndroidHost();
		// Mobile data must be set before the splash is built, because setup runs its create, start
		// and resume.
		host.mobile("cmnet");
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tip.isShowing());
		assertEquals(host.app.getString(R.string.usetip), shadowOf(tip).getMessage().toString());
		host.idleFor(3000);
		assertNull("no timer on mobile data", host.startRequested());

		// The positive button opens the system settings, closes the prompt and starts nothing.
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idleFor(10);
		assertNull(host.startRequested());
		assertEquals("android.settings.SETTINGS", host.systemIntents.get(0).getAction());
		assertFalse(tip.isShowing());

		splash.pause().resume(); // back from the settings: asked again
		assertTrue(tip.isShowing());
		// The negative button goes on to the main screen and finishes the splash.
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idleFor(10);
		assertTrue(host.startRequested() instanceof MainActivity);
		assertTrue(splash.get().isFinishing());
	}
}
