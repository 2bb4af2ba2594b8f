/*
 * Drives the search screen end to end under Robolectric. Each test opens the main screen, taps its
 * search button and launches the SearchActivity it asks for. It then types keys, taps tips or
 * rows, drags the result list and runs the host until the screen settles. The tip list and the
 * result list are looked up once per opening and shared by the helpers, so openSearch must run
 * before any of them. Results, paging, failures, offline toasts and the search reports are checked
 * against what the local server answers.
 */
package com.obrilor.integrator.phone.ui;

import static com.obrilor.integrator.phone.ui.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.shuangbx.gg.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own host and no screen
	 * state carries over.
	 */
	private final AndroidHost host = new AndroidHost();
	private SearchActivity search;
	private ListView tips;
	private ListView results;

	/**
	 * Order matters: the search screen exists only once startRequested has launched it, and both
	 * lists are read from that screen.
	 */
	private void openSearch() {
		AppStart.openMainScreen(host).findViewById(R.id.title_bar_search).performClick();
		search = (SearchActivity) host.startRequested();
		tips = (ListView) search.findViewById(R.id.search_tip_listview);
		results = (ListView) search.findViewById(R.id.search_result_listview);
	}

	private EditText box() {
		return (EditText) search.findViewById(R.id.search_layout_searchbox);
	}

	/** Types {@code key}, taps the search icon and waits until the results (or their absence) show. */
	private void search(String key) {
		box().setText(key);
		search.findViewById(R.id.search_iv).performClick();
		// The search shows a dialog while it runs. The key has its answer once the latest dialog
		// has closed, and the assertion fails if that takes longer than the limit.
		assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	private void assertResults(int count, String key) {
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(count, results.getCount());
		// Only the first visible row is checked for the key.
		assertTrue(name(0).contains(key));
	}

	private String name(int row) {
		// getChildAt counts the rows currently laid out, not adapter positions, so row 0 is the
		// top visible row.
		return text(results.getChildAt(row), R.id.search_result_item_name);
	}

	/** A finger dragging the list up at its end. */
	private void dragAtTheEnd() {
		// Selecting the last row scrolls the list to its end. The short idle lets it lay out
		// before the drag from y 300 to y 100.
		results.setSelection(results.getCount() - 1);
		host.idleFor(10);
		host.drag(results, 100, 300, 100, 100);
	}

	@Test
	public void hotKeysThenMatchingNamesAsOneTypes() {
		openSearch();
		assertEquals(View.VISIBLE, tips.getVisibility());
		// Before any typing the tip list shows eight hot keys.
		assertEquals(8, tips.getCount());
		assertEquals("夜行密码", tips.getItemAtPosition(0));
		box().setText("往事");
		// Typing alone, with no tap, replaces the hot keys with ten names that contain the typed
		// text; the first and the last of them are checked.
		assertTrue(host.runUntil(() -> tips.getCount() == 10, 5000));
		assertTrue(((String) tips.getItemAtPosition(0)).contains("往事") && ((String) tips.getItemAtPosition(9)).contains("往事"));
	}

	@Test
	public void aKeyTheSearchIconOrTheKeyboardSearches() {
		openSearch();
		// Tapping the second hot key fills the box and starts the search by itself.
		host.clickItem(tips, 1);
		assertEquals("烈火追击", box().getText().toString());
		assertTrue(host.runUntil(() -> results.getAdapter() != null, 10000));
		assertResults(1, "烈火追击");
		search("往事");
		assertResults(10, "往事");
		box().setText("迷局");
		// The keyboard's done action also searches, but without the dialog wait, so the test polls
		// until the first row shows the new key.
		box().onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(host.runUntil(() -> results.getCount() == 10 && name(0).contains("迷局"), 10000));
	}

	@Test
	public void resultsShowNameStarsDirectorActorsYearAndUpdate() {
		openSearch();
		search("海港");
		assertResults(1, "海港旧事");
		View row = results.getChildAt(0);
		Spanned name = (Spanned) ((TextView) row.findViewById(R.id.search_result_item_name)).getText();
		for (int i = 0; i < 4; i++) {
			// Several spans can cover one character, and the last one returned is taken as the
			// colour in effect. The key has two characters, so indices 0 and 1 must carry the
			// first colour and indices 2 and 3 the second.
			ForegroundColorSpan[] spans = name.getSpans(i, i + 1, ForegroundColorSpan.class);
			assertEquals(i < 2 ? 0xffef5a00 : 0xff333333, spans[spans.length - 1].getForegroundColor());
		}
		// The stars equal half of the 9.3 score, 4.65, within a tolerance of 0.051.
		assertEquals(4.65f, ((RatingBar) row.findViewById(R.id.search_item_result_ratingbar)).getRating(), 0.051f);
		String[] shown = { "9.3", "导演：唐宁", "主演：许诺 孙悦 王蕾", "上映：2014", "全24集" };
		int[] ids = { R.id.search_result_item_score, R.id.search_result_item_director, R.id.search_result_item_actor,
				R.id.search_result_item_publish_year, R.id.search_result_item_upinfo };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(row, ids[i]));
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilTheLast() {
		openSearch();
		search("林远");
		// The first page holds 16 rows, and one drag at the end brings the list to 23, seven more.
		assertEquals(16, results.getCount());
		dragAtTheEnd();
		assertTrue(host.runUntil(() -> results.getCount() == 23, 10000));
		// the first drag at the new end only notes where the end is now (SearchActivity.onScrollStateChanged)
		dragAtTheEnd();
		// That drag brings neither a toast nor a new page.
		assertEquals(null, toast());
		dragAtTheEnd();
		// Only the next drag finds there is nothing more: it toasts that loading is done, and the
		// count stays at 23.
		assertToast(R.string.load_data_done);
		assertEquals(23, results.getCount());
	}

	/** A later page that fails keeps the results shown, and the end asks for it again. */
	@Test
	public void aFailedLaterPageKeepsTheResults() {
		openSearch();
		search("林远");
		// While the server answers the search path with an error, the drag asks for the next page.
		// The test then waits for the load-more footer to go away.
		whileFailing(host, "/v1/search/media", this::dragAtTheEnd, () -> footerGone(search.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(16, results.getCount());
		// Once the failure is lifted, the end asks again and this time the page arrives.
		dragAtTheEnd();
		assertTrue(host.runUntil(() -> results.getCount() == 23, 10000));
	}

	@Test
	public void aResultOpensItsMediaPage() {
		openSearch();
		search("长安");
		host.clickItem(results, 0);
		assertTrue(host.runUntil(() -> host.last() instanceof MediaActivity, 10000));
		assertEquals("长安夜话", text(host.last(), R.id.title_bar_title_tv));
	}

	@Test
	public void noResultShowsNoDataAndAFailureNoNetwork() {
		openSearch();
		// A key with no match shows the no-data image and hides both the no-network layout and the
		// result list.
		search("没有这部片");
		assertEquals(View.VISIBLE, search.findViewById(R.id.common_nodata_iv).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.common_no_network_layout).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		// the connection drops while the search is on its way
		List<Runnable> held = new ArrayList<Runnable>();
		// The async task's runnables are collected instead of run, so the request is still pending
		// when the host goes offline. Running them afterwards makes it fail for want of a network.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		box().setText("海港");
		search.findViewById(R.id.search_iv).performClick();
		host.offline();
		for (Runnable r : held) {
			r.run();
		}
		// Lets the main thread handle the failed task's result before the views are checked.
		host.idleFor(10);
		assertEquals(View.VISIBLE, search.findViewById(R.id.common_no_network_layout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.common_nodata_iv).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void everySearchIsReported() {
		openSearch();
		// Reports received in earlier tests are skipped by matching only the text after this
		// length.
		int before = AndroidHost.received("appcollect-search").length();
		search("孤城");
		search("没有这部片");
		// The (?s) flag lets the pattern span lines. It expects the two searches in order, each
		// line ending in its word and its result count: 1 for the title that exists and 0 for the
		// missing one.
		assertTrue(host.runUntil(() -> AndroidHost.received("appcollect-search").substring(before).matches(
				"(?s).*\\*_\\*sid=\\d+\\*_\\*word=孤城\\*_\\*result=1\n.*word=没有这部片\\*_\\*result=0\n"), 5000));
	}

	/** Offline: a search, a result and the end of the list only say so. */
	@Test
	public void offlineSearchesSaySo() {
		openSearch();
		search("林远");
		host.offline();
		// Offline, the drag at the end, the row tap and the search icon each only toast the
		// outage. Resetting the toasts between steps makes each check see its own toast.
		dragAtTheEnd();
		assertToast(R.string.net_outage_tip);
		ShadowToast.reset();
		host.clickItem(results, 0);
		assertToast(R.string.net_outage_tip);
		ShadowToast.reset();
		box().setText("往事");
		search.findViewById(R.id.search_iv).performClick();
		assertToast(R.string.net_outage_tip);
		// The earlier 16 results stay, and after idling no activity has been started.
		assertEquals(16, results.getCount());
		host.idleFor(1000);
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
	}
}
