package com.obrilor.integrator.phone;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.integrator.phone.ui.MainActivity;
import com.obrilor.integrator.phone.ui.MediaActivity;
import com.obrilor.integrator.phone.ui.WelcomeActivity;
import com.obrilor.shuangbx.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app as the phone does (WelcomeActivity, its splash, then MainActivity)
 * against the local server, and prints what the main screen shows once its data has come.
 * Run by the README's start command; not part of the test suite. Its steps (the main screen, its
 * menu, a media page) are the tests' paths there too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Opens the app from the launcher: the splash, after its two seconds the main screen. */
	public static MainActivity launchApp(AndroidHost host) {
		host.launch(WelcomeActivity.class, null);
		// The splash's delayed hand-over falls due on the phone's clock.
		host.idleFor(2000);
		Activity main = host.startRequested();
		assertTrue("the splash hands over to MainActivity", main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** Opens the app from the launcher and returns the main screen once it is filled. */
	public static MainActivity openMainScreen(AndroidHost host) {
		final MainActivity main = launchApp(host);
		// More than one channel and at least one recommendation block mean the server's data has
		// arrived.
		assertTrue("the main screen gets its data", host.runUntil(() -> channels(main).getCount() > 1
				&& blocks(main).getChildCount() > 0, 20000));
		return main;
	}

	/** The main screen's title bar button: the menu slides in. */
	public static void openMenu(AndroidHost host, Activity main) {
		main.findViewById(R.id.title_bar_back).performClick();
		// 400 ms on the phone's clock lets the menu's slide-in finish.
		host.idleFor(400);
	}

	/** Opens the menu, taps its entry {@code entry} and launches the screen it asks for. */
	public static Activity fromMenu(AndroidHost host, Activity main, int entry) {
		openMenu(host, main);
		main.findViewById(entry).performClick();
		return host.startRequested();
	}

	/** Taps item pos of recommendation block b and waits for its media page with its episodes. */
	public static MediaActivity openMedia(AndroidHost host, Activity main, int b, int pos) {
		AdapterView<?> grid = (AdapterView<?>) blocks(main).getChildAt(b).findViewById(R.id.grid_content);
		// The count is taken before the tap, so the new page shows as growth of the list.
		int opened = host.activities.size();
		host.clickItem(grid, pos);
		// An enabled download button marks the episodes as loaded.
		assertTrue(host.runUntil(() -> host.activities.size() > opened && host.last() instanceof MediaActivity
				&& host.last().findViewById(R.id.download_layout).isEnabled(), 30000));
		return (MediaActivity) host.last();
	}

	/** Taps the poster named {@code name} on the main screen; returns its media page once the episodes are in. */
	public static MediaActivity openMedia(AndroidHost host, Activity main, String name) {
		ViewGroup blocks = blocks(main);
		for (int i = 0; i < blocks.getChildCount(); i++) {
			AdapterView<?> grid = (AdapterView<?>) blocks.getChildAt(i).findViewById(R.id.grid_content);
			for (int j = 0; j < grid.getCount(); j++) {
				// The first match in block order wins.
				if (name.equals(((MediaInfo) grid.getItemAtPosition(j)).getName())) {
					return openMedia(host, main, i, j);
				}
			}
		}
		throw new AssertionError("no poster " + name);
	}

	public static ListAdapter channels(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.channel_listview);
		return list.getAdapter();
	}

	public static ViewGroup blocks(Activity main) {
		return (ViewGroup) main.findViewById(R.id.media_content);
	}

	@Test
	public void start() {
		// A fresh host, so the printout reflects only this start.
		MainActivity main = openMainScreen(new AndroidHost());
		StringBuilder out = new StringBuilder("\n=== main screen ===\nmenu:");
		ListAdapter channels = channels(main);
		for (int i = 0; i < channels.getCount(); i++) {
			out.append("\n  - ").append(((HotChannelInfo) channels.getItem(i)).getName());
		}
		out.append("\nrecommendations:");
		ViewGroup blocks = blocks(main);
		for (int i = 0; i < blocks.getChildCount(); i++) {
			View block = blocks.getChildAt(i);
			out.append("\n  [").append(((TextView) block.findViewById(R.id.recommend_name)).getText())
					.append("]");
			android.widget.Adapter grid = ((AdapterView<?>) block.findViewById(R.id.grid_content)).getAdapter();
			for (int j = 0; j < grid.getCount(); j++) {
				out.append(" ").append(((MediaInfo) grid.getItem(j)).getName());
			}
		}
		System.out.println(out);
	}
}
