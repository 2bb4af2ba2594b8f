/*
 * Covers the main screen's hot channel view under Robolectric. It tests the banner gallery and its
 * radio dots, pull-to-refresh of the channel blocks, and clicks on posters, banner images and
 * block headers. It also tests the error view shown when no data loads. Each test builds its own
 * AndroidHost, opens the main screen through AppStart and compares views with the stub data from
 * AndroidHost.data(). A lost network is simulated with host.offline and host.wifi, and a server
 * that does not answer by stopping StubServer inside try/finally, so later tests get it back.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.domain.FocusMediaInfo;
import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.integrator.phone.domain.MediaPageInfo;
import com.obrilor.integrator.phone.refresh.widget.PullToRefreshScrollView;
import com.obrilor.shuangbx.gg.R;
import com.obrilor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotChannelTest {

	/**
	 * Returns the index of the first checked dot, or -1 when none is checked.
	 */
	private static int checkedDot(Activity main) {
		RadioGroup dots = (RadioGroup) main.findViewById(R.id.mainRadioGallery);
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (((RadioButton) dots.getChildAt(i)).isChecked()) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void bannerDotsFollowTheImageThatAdvancesEveryThreeSeconds() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = AppStart.openMainScreen(host);
		Gallery banner = (Gallery) main.findViewById(R.id.main_gl_feature);
		int images = AndroidHost.data().getJSONArray("focus").size();
		assertEquals(images, ((RadioGroup) main.findViewById(R.id.mainRadioGallery)).getChildCount());
		int first = banner.getSelectedItemPosition();
		// Only the position modulo the image count must be 0, so the gallery may start at any
		// multiple of the image count.
		assertEquals(0, first % images);
		assertEquals(0, checkedDot(main));
		// Uses wall-clock time: the dot must move within 13 seconds but not before 1.5 seconds
		// have passed.
		long t = System.currentTimeMillis();
		assertTrue(host.runUntil(() -> checkedDot(main) == 1, 13000));
		assertTrue(System.currentTimeMillis() - t > 1500);
		assertEquals(first + 1, banner.getSelectedItemPosition());
	}

	@Test
	public void pullingDownReloadsTheBlocksOnlyWhileTheContentIsShownAndOnline() {
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		final PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
		ViewGroup blocks = AppStart.blocks(main);
		JSONArray channels = AndroidHost.data().getJSONArray("channels");
		assertEquals(channels.size(), blocks.getChildCount());
		TextView name = (TextView) blocks.getChildAt(0).findViewById(R.id.recommend_name);
		assertEquals(channels.getJSONObject(0).getString("name"), name.getText().toString());
		// Blanking the name makes the refresh visible, since the name returns only if the blocks
		// are rebuilt from the server's data.
		name.setText("");

		// A 400-pixel downward drag at x 100 starts the pull.
		host.drag(pull, 100, 300, 100, 700, 900);
		assertTrue(pull.isRefreshing());
		assertTrue(host.runUntil(() -> !pull.isRefreshing(), 10000));
		assertEquals(channels.getJSONObject(0).getString("name"), name.getText().toString());

		host.offline();
		host.drag(pull, 100, 300, 100, 700, 900);
		// Offline, the pull is refused at once with the outage tip instead of starting a refresh.
		assertFalse(pull.isRefreshing());
		assertEquals(main.getString(R.string.net_outage_tip), ShadowToast.getTextOfLatestToast());
		host.wifi();

		// While the menu shows, the drag must not refresh; tapping row 0 closes the menu back on
		// the hot view, after which pulling works again.
		AppStart.openMenu(host, main);
		host.drag(pull, 100, 300, 100, 700, 900);
		assertFalse("no pull while the menu shows", pull.isRefreshing());
		UiSteps.tapRow(main, host, 0);
		host.drag(pull, 100, 300, 100, 700, 900);
		assertTrue(pull.isRefreshing());
		assertTrue(host.runUntil(() -> !pull.isRefreshing(), 10000));
	}

	@Test
	public void posterAndBannerOpenTheirMediaPage() throws Exception {
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		AdapterView<?> grid = (AdapterView<?>) AppStart.blocks(main).getChildAt(0).findViewById(R.id.grid_content);
		// Item 1 is read from the adapter before the click so its media id can be compared with
		// the one the opened page receives.
		MediaInfo poster = (MediaInfo) grid.getAdapter().getItem(1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(poster.getMedia_id(), openedMedia(host).getMedia_id());

		Gallery banner = (Gallery) main.findViewById(R.id.main_gl_feature);
		int shown = banner.getSelectedItemPosition();
		FocusMediaInfo image = (FocusMediaInfo) banner.getAdapter().getItem(shown);
		banner.performItemClick(banner.getSelectedView(), shown, 0);
		assertEquals(image.getMedia_id(), openedMedia(host).getMedia_id());

		host.offline();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Idles so any start the click requested would be visible before checking that none came.
		host.idleFor(100);
		assertNull(host.startRequested());
		assertEquals(main.getString(R.string.net_outage_tip), ShadowToast.getTextOfLatestToast());
		host.wifi();

		StubServer.stop(); // the server does not answer
		try {
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			// With the server stopped, the tap toasts loaddatafail and opens nothing.
			assertTrue(host.runUntil(() -> main.getString(R.string.loaddatafail).equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertNull(host.startRequested());
		} finally {
			StubServer.start();
		}
	}

	/**
	 * Waits for an activity beyond the current count n, checks that it is a MediaActivity, and
	 * returns the MediaPageInfo passed to it under the mediainfo extra.
	 */
	static MediaPageInfo openedMedia(AndroidHost host) {
		int n = host.activities.size();
		assertTrue(host.runUntil(() -> host.activities.size() > n, 10000));
		Activity opened = host.activities.get(n);
		assertTrue(opened instanceof MediaActivity);
		return (MediaPageInfo) opened.getIntent().getSerializableExtra("mediainfo");
	}

	@Test
	public void aBlockHeaderOpensItsChannel() {
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		View block = AppStart.blocks(main).getChildAt(1);
		String name = ((TextView) block.findViewById(R.id.recommend_name)).getText().toString();
		block.findViewById(R.id.title_parent).performClick();
		// Idles so the header click's switch of the view is done before the title is read.
		host.idleFor(400);
		assertEquals(name, ((TextView) main.findViewById(R.id.title_bar_title_tv)).getText().toString());
		assertTrue(host.runUntil(() -> ((AdapterView<?>) main.findViewById(R.id.gridview)).getCount() > 0, 10000));
	}

	@Test
	public void withoutDataTheErrorViewShowsAndATapLoadsAgain() throws Exception {
		AndroidHost host = new AndroidHost();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no cache from earlier runs
		host.offline();
		final MainActivity main = AppStart.launchApp(host);
		final View error = main.findViewById(R.id.net_down);
		assertTrue(host.runUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
		// Offline with no cache, the error view uses the nowlan drawable, and a tap while still
		// offline only toasts the outage tip.
		assertEquals(R.drawable.nowlan, shadowOf(error.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_nowlan).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.pull_refresh_scrollview).getVisibility());
		error.performClick();
		assertEquals(main.getString(R.string.net_outage_tip), ShadowToast.getTextOfLatestToast());

		host.wifi();
		// Online but with the server stopped, the same view switches to the data_is_null_image
		// drawable.
		StubServer.stop();
		try {
			error.performClick();
			assertTrue(host.runUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
			assertEquals(R.drawable.data_is_null_image, shadowOf(error.getBackground()).getCreatedFromResId());
		} finally {
			StubServer.start();
		}
		// With the server back, a tap loads the data and hides the error view; a count above 1
		// needs a server channel besides the hot row.
		error.performClick();
		assertTrue(host.runUntil(() -> AppStart.channels(main).getCount() > 1 && AppStart.blocks(main).getChildCount() > 0, 10000));
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pull_refresh_scrollview).getVisibility());
	}
}
