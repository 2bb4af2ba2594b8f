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
import com.obrilor.integrator.phone.ui.WelcomeActivity;
import com.obrilor.shuangbx.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app as the phone does (WelcomeActivity, its splash, then MainActivity)
 * against the local server, and prints what the main screen shows once its data has come.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Opens the app from the launcher and returns the main screen once it is filled. */
	public static MainActivity openMainScreen(AndroidHost host) {
		host.launch(WelcomeActivity.class, null);
		host.idleFor(2000);
		final Activity main = host.startRequested();
		assertTrue("the splash hands over to MainActivity", main instanceof MainActivity);
		assertTrue("the main screen gets its data", host.runUntil(() -> channels(main).getCount() > 1
				&& blocks(main).getChildCount() > 0, 20000));
		return (MainActivity) main;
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
