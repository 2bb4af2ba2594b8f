/*
 * Checks the settings screen reached from the main screen's menu: the offline video folder,
 * sharing, the about and feedback screens, back, and clearing the cache. The two static helpers
 * open the screen and its rows, and are package-visible so other tests can reuse them. Clearing is
 * checked both on disk and in the preferences, after waiting for the app's start to fill the
 * cache.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.shuangbx.gg.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	/** From the app's start: the main screen's menu button, then the menu's settings entry. */
	static SetActivity openSettings(AndroidHost host) {
		return (SetActivity) AppStart.fromMenu(host, AppStart.openMainScreen(host), R.id.set_view);
	}

	/** Taps a row of the settings screen and launches the screen it asks for. */
	static Activity openFrom(AndroidHost host, SetActivity set, int row) {
		// The click only asks for a screen; startRequested then launches it and returns it.
		set.findViewById(row).performClick();
		return host.startRequested();
	}

	@Test
	public void showsFolderSharesAndOpensAboutAndFeedback() {
		AndroidHost host = new AndroidHost();
		SetActivity set = openSettings(host);
		// The folder shown is the external storage root followed by the fixed videos subfolder.
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(sd + "/videointegrator/videos",
				((TextView) set.findViewById(R.id.offline_path_descript)).getText().toString());

		// a second tap within a second is ignored
		set.findViewById(R.id.set_activity_share_layout).performClick();
		set.findViewById(R.id.set_activity_share_layout).performClick();
		// The share goes out as a system intent rather than an app screen, and the two taps
		// produce only one.
		host.startRequested();
		assertEquals(1, host.systemIntents.size());
		Intent chooser = host.systemIntents.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser carries the intent it offers in EXTRA_INTENT, here a plain-text send.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(set.getString(R.string.share_to_friends), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我在用视频聚合看视频，推荐给你！", send.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(openFrom(host, set, R.id.setaboutlayout) instanceof AboutMeActivity);
		assertTrue(openFrom(host, set, R.id.setfeedbacklayout) instanceof FeedBackActivity);
		set.findViewById(R.id.title_bar_back).performClick();
		// The title bar's back button finishes the settings screen.
		assertTrue(set.isFinishing());
	}

	@Test
	public void clearingTheCacheAsksThenKeepsOnlyTheParserScript() {
		AndroidHost host = new AndroidHost();
		SetActivity set = openSettings(host);
		final File cache = new File(FileUtil.MEDIA_CACHE_PATH);
		// Clearing means something only once the start has written these files and stored a script
		// version above zero.
		assertTrue("the start caches the channels, the recommendations and the parser script",
				host.runUntil(() -> new File(cache, "video_parser.lua").exists() && new File(cache, "navbar").exists()
						&& new File(cache, "recommend").exists() && PreferencesUtils.getInt(set, "script_version", 0) > 0,
						10000));

		set.findViewById(R.id.set_clean_cache_library).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.clean_cache_tip), shadowOf(ask).getTitle().toString());
		assertEquals(set.getString(R.string.clean_cache_tip_content), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A false result here means navbar stayed on disk for the whole wait after the cancel.
		assertFalse("keeping the cache deletes nothing", host.runUntil(() -> !new File(cache, "navbar").exists(), 500));

		set.findViewById(R.id.set_clean_cache_library).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After confirming, the cache folder holds only the parser script and script_version reads
		// 0. The default of -1 keeps a removed key from passing as 0.
		assertTrue(host.runUntil(() -> Arrays.asList(cache.list()).equals(Arrays.asList("video_parser.lua"))
				&& PreferencesUtils.getInt(set, "script_version", -1) == 0, 5000));
	}
}
