/*
 * Drives the long video channel screen, reached through menu row 1, in a Robolectric run against
 * an AndroidHost, and checks what the grid shows against the host's served data. Each test builds
 * its own host, opens the channel with openChannel, which waits for the first page, and then acts
 * through the sort bar, the filter popup, drags on the pull-to-refresh grid or taps on posters.
 * Expected counts and orders come from media(), with 18 items to a page. The helpers find views by
 * resource id and by MediaRetrievalItem tags, so layouts must keep both for these tests to work.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.integrator.phone.domain.MediaRetrievalItem;
import com.obrilor.integrator.phone.refresh.widget.PullToRefreshGridView;
import com.obrilor.shuangbx.gg.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LongVideoChannelTest {
	/**
	 * media() keeps only entries whose channel_id equals this value, so it must name the same
	 * channel that openChannel opens with tapRow(main, host, 1).
	 */
	private static final int CHANNEL = 1; // menu row 1

	/** The channel's media in the server's data, by id. */
	private static Map<String, JSONObject> media() {
		Map<String, JSONObject> m = new HashMap<String, JSONObject>();
		// Walks every served media entry; if two entries share a media_id, the later one wins in
		// the map.
		for (Object o : AndroidHost.data().getJSONArray("media")) {
			JSONObject j = (JSONObject) o;
			if (j.getIntValue("channel_id") == CHANNEL) {
				m.put(j.getString("media_id"), j);
			}
		}
		return m;
	}

	private static MainActivity openChannel(AndroidHost host) {
		final MainActivity main = AppStart.openMainScreen(host);
		AppStart.openMenu(host, main);
		UiSteps.tapRow(main, host, 1);
		// Waits, with a limit of 10000, for the first page to arrive; the assertion fails if the
		// grid is still empty when the limit is reached.
		assertTrue(host.runUntil(() -> grid(main).getCount() > 0, 10000));
		return main;
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.gridview);
	}

	private static MediaInfo item(MainActivity main, int i) {
		return (MediaInfo) grid(main).getAdapter().getItem(i);
	}

	/** The sort bar's entry for an order value. */
	private static TextView order(MainActivity main, String value) {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.channel_dynamic_order_layout);
		for (int i = 0; i < bar.getChildCount(); i++) {
			Object tag = bar.getChildAt(i).getTag();
			// Children without a MediaRetrievalItem tag are skipped; the first child whose tag
			// value matches is returned, and callers get null, then a NullPointerException, for a
			// value the bar lacks.
			if (tag instanceof MediaRetrievalItem && ((MediaRetrievalItem) tag).getValue().equals(value)) {
				return (TextView) bar.getChildAt(i);
			}
		}
		return null;
	}

	/** Touches the filter button; returns the rows of the popup. */
	private static ViewGroup filters(MainActivity main) {
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (5, 5) is sent, with no matching up event; the assertion below
		// requires the popup to be showing after that event alone.
		main.findViewById(R.id.channel_filtrate_btn_lv).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ViewGroup) pop.getContentView().findViewById(R.id.channel_filtrate_pop_root);
	}

	/** Value j of filter row i. */
	private static TextView value(ViewGroup rows, int i, int j) {
		// Each filter row holds its values in this container; value j is the first child of the
		// container's j-th child group.
		ViewGroup row = (ViewGroup) rows.getChildAt(i).findViewById(R.id.channel_fitrate_horizontalscroll_main);
		return (TextView) ((ViewGroup) row.getChildAt(j)).getChildAt(0);
	}

	private static int values(ViewGroup rows, int i) {
		return ((ViewGroup) rows.getChildAt(i).findViewById(R.id.channel_fitrate_horizontalscroll_main)).getChildCount();
	}

	private static void scrollToEnd(AndroidHost host, MainActivity main) {
		GridView grid = grid(main);
		// Drags from y 300 up to y 50 to scroll down, stopping once the last item is visible or
		// after 20 drags, whichever comes first.
		for (int i = 0; i < 20 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) {
			host.drag(main.findViewById(R.id.long_video_layout_gridview), 100, 300, 100, 50, 900);
		}
	}

	@Test
	public void aChannelShowsItsSortBarFiltersAndFirstPage() {
		AndroidHost host = new AndroidHost();
		MainActivity main = openChannel(host);
		assertEquals(View.VISIBLE, main.findViewById(R.id.channel_sort_layout).getVisibility());
		int focus = main.getResources().getColor(R.color.channel_sort_text_focus);
		assertEquals(focus, order(main, "hot").getCurrentTextColor());
		assertFalse(focus == order(main, "score").getCurrentTextColor());
		// 18 is the page size, so the channel's served data must hold at least 18 media.
		assertEquals(18, grid(main).getCount());
		Map<String, JSONObject> media = media();
		for (int i = 0; i < 18; i++) {
			assertTrue(media.containsKey(item(main, i).getMedia_id()));
		}
		ViewGroup rows = filters(main);
		assertEquals(3, rows.getChildCount());
		// Each of the three filter rows starts with its value at index 0, tagged "all", already
		// selected.
		for (int i = 0; i < 3; i++) {
			assertTrue(value(rows, i, 0).isSelected());
			assertEquals("all", ((MediaRetrievalItem) value(rows, i, 0).getTag()).getValue());
		}
	}

	@Test
	public void orderAndFilterValuesReloadTheGridAndPullingDownReloadsPageOne() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = openChannel(host);
		Map<String, JSONObject> media = media();

		order(main, "score").performClick();
		// The grid is cleared at once by the click and only refills after the reload.
		assertEquals(0, grid(main).getCount());
		assertTrue(host.runUntil(() -> grid(main).getCount() == 18, 10000));
		// Compares each neighbouring pair: the score of item i-1 must be at least that of item i,
		// so the page is in descending score order.
		for (int i = 1; i < 18; i++) {
			assertTrue(media.get(item(main, i - 1).getMedia_id()).getDoubleValue("score")
					>= media.get(item(main, i).getMedia_id()).getDoubleValue("score"));
		}
		assertEquals(main.getResources().getColor(R.color.channel_sort_text_focus), order(main, "score").getCurrentTextColor());

		ViewGroup rows = filters(main);
		// Index 1 is the first real category after "all" at index 0.
		TextView category = value(rows, 0, 1);
		final String id = ((MediaRetrievalItem) category.getTag()).getValue();
		int expected = 0;
		for (JSONObject m : media.values()) {
			expected += id.equals(m.getString("category_id")) ? 1 : 0;
		}
		// With 7 matching media the grid should hold 7; with 25 it holds only the first page of
		// 18.
		final int count = Math.min(18, expected);
		category.performClick();
		assertTrue(host.runUntil(() -> grid(main).getCount() == count, 10000));
		for (int i = 0; i < count; i++) {
			assertEquals(id, media.get(item(main, i).getMedia_id()).getString("category_id"));
		}
		assertTrue(category.isSelected());
		assertFalse(value(rows, 0, 0).isSelected());
		// Tapping the shadow area of the third row must close the popup.
		rows.getChildAt(2).findViewById(R.id.channel_filtrate_view_shadow).performClick();
		assertFalse(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());

		final PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.long_video_layout_gridview);
		// Dragging down from y 50 to y 450 starts a pull-to-refresh, which must be running right
		// after the drag.
		host.drag(pull, 100, 50, 100, 450, 900);
		assertTrue(pull.isRefreshing());
		assertTrue(host.runUntil(() -> !pull.isRefreshing(), 10000));
		assertEquals(18, grid(main).getCount());
		// After the refresh at least one item lies outside the chosen category, and the sort bar
		// is back on "hot", so the refresh reloads page one with the filter and order reset.
		boolean unfiltered = false;
		for (int i = 0; i < 18; i++) {
			unfiltered |= !id.equals(media.get(item(main, i).getMedia_id()).getString("category_id"));
		}
		assertTrue(unfiltered);
		assertEquals(main.getResources().getColor(R.color.channel_sort_text_focus), order(main, "hot").getCurrentTextColor());
	}

	@Test
	public void filterValuesWithoutMediaShowTheNoDataView() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = openChannel(host);
		ViewGroup rows = filters(main);
		// a category and an area that no media of the channel has together
		Set<String> pairs = new HashSet<String>();
		for (JSONObject m : media().values()) {
			pairs.add(m.getString("category_id") + "/" + m.getString("area_id"));
		}
		TextView category = null, area = null;
		// Tries categories from index 1 upward and areas from index 1 until the first combination
		// missing from pairs; the served data must hold such a combination for this loop to end.
		for (int c = 1; area == null; c++) {
			for (int a = 1; area == null && a < values(rows, 1); a++) {
				if (!pairs.contains(((MediaRetrievalItem) value(rows, 0, c).getTag()).getValue() + "/"
						+ ((MediaRetrievalItem) value(rows, 1, a).getTag()).getValue())) {
					category = value(rows, 0, c);
					area = value(rows, 1, a);
				}
			}
		}
		// The category alone still has media, so the grid refills before the area is chosen.
		category.performClick();
		assertTrue(host.runUntil(() -> grid(main).getCount() > 0, 10000));
		area.performClick();
		final View noData = main.findViewById(R.id.common_nodata_iv);
		// The empty combination shows the no-data view and hides the grid layout.
		assertTrue(host.runUntil(() -> noData.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, main.findViewById(R.id.long_video_main_grid_layout).getVisibility());
		// Going back to the area's "all" value fills the grid again and hides the no-data view.
		value(rows, 1, 0).performClick();
		assertTrue(host.runUntil(() -> grid(main).getCount() > 0, 10000));
		assertEquals(View.VISIBLE, main.findViewById(R.id.long_video_main_grid_layout).getVisibility());
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void scrollingToTheEndAppendsPagesUntilTheLast() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = openChannel(host);
		final int total = media().size();
		Set<String> seen = new HashSet<String>();
		// With 45 media, page 2 expects 36 items, page 3 expects min(45, 54) = 45, and page 4 is
		// not tried since 54 is not below 45.
		for (int page = 2; (page - 1) * 18 < total; page++) {
			final int count = Math.min(total, page * 18);
			scrollToEnd(host, main);
			assertTrue(host.runUntil(() -> grid(main).getCount() == count, 10000));
		}
		// Collecting the ids checks that appended pages repeat no media.
		for (int i = 0; i < total; i++) {
			seen.add(item(main, i).getMedia_id());
		}
		assertEquals(total, seen.size());
		scrollToEnd(host, main);
		// The condition is never met, so this only lets 500 pass for the toast to appear.
		host.runUntil(() -> false, 500);
		assertEquals(main.getString(R.string.load_data_done), ShadowToast.getTextOfLatestToast());
		assertEquals(total, grid(main).getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.long_video_main_grid_layout).getVisibility());
	}

	@Test
	public void aFilteredListOfOnePageKeepsItsGridAtTheEnd() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = openChannel(host);
		ViewGroup rows = filters(main);
		value(rows, 0, 1).performClick(); // a category: one page of the channel's three
		rows.getChildAt(2).findViewById(R.id.channel_filtrate_view_shadow).performClick();
		assertTrue(host.runUntil(() -> grid(main).getCount() > 0, 10000));
		final int count = grid(main).getCount();
		// Fewer than 18 items means the first page was also the last, so scrolling to the end must
		// only toast and add nothing.
		assertTrue(count < 18);
		scrollToEnd(host, main);
		host.runUntil(() -> false, 500);
		assertEquals(main.getString(R.string.load_data_done), ShadowToast.getTextOfLatestToast());
		assertEquals(count, grid(main).getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.long_video_main_grid_layout).getVisibility());
	}

	/** A later page that fails keeps the pages shown, and the next drag at the end asks for it again. */
	@Test
	public void aFailedLaterPageKeepsTheGrid() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = openChannel(host);
		// The scroll to the end asks for page two while the list endpoint fails; the last argument
		// checks that the loading footer has gone afterwards.
		UiSteps.whileFailing(host, "/v1/media/list", () -> scrollToEnd(host, main),
				() -> UiSteps.footerGone(main.getWindow().getDecorView()));
		assertEquals(18, grid(main).getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.long_video_main_grid_layout).getVisibility());
		host.drag(main.findViewById(R.id.long_video_layout_gridview), 100, 300, 100, 50, 900);
		// 36 is two full pages, so the retried request appended page two.
		assertTrue(host.runUntil(() -> grid(main).getCount() == 36, 10000));
	}

	@Test
	public void aPosterOpensItsMediaPage() {
		AndroidHost host = new AndroidHost();
		MainActivity main = openChannel(host);
		GridView grid = grid(main);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// The media page opened must be that of the poster at position 2.
		assertEquals(item(main, 2).getMedia_id(), HotChannelTest.openedMedia(host).getMedia_id());
	}

	@Test
	public void offlineTheChannelSaysSo() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = openChannel(host);
		// From here on the host is offline, while the first page is still shown.
		host.offline();
		GridView grid = grid(main);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.idleFor(100);
		assertNull(host.startRequested());
		assertEquals(main.getString(R.string.net_outage_tip), ShadowToast.getTextOfLatestToast());
		// Resetting between actions makes each following assertion see the toast of that action
		// only.
		ShadowToast.reset();
		host.drag(main.findViewById(R.id.long_video_layout_gridview), 100, 50, 100, 450, 900);
		assertEquals(main.getString(R.string.net_outage_tip), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		scrollToEnd(host, main);
		assertEquals(main.getString(R.string.net_outage_tip), ShadowToast.getTextOfLatestToast());

		AppStart.openMenu(host, main);
		UiSteps.tapRow(main, host, 2); // another channel, opened offline
		final View noNetwork = main.findViewById(R.id.common_no_network_layout);
		// A channel opened offline shows the no-network layout instead of the no-data view or the
		// grid.
		assertTrue(host.runUntil(() -> noNetwork.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, main.findViewById(R.id.long_video_main_grid_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.common_nodata_iv).getVisibility());
	}
}
