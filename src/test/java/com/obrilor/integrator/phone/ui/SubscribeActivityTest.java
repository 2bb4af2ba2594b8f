/*
 * Checks the favourites screen. Setup subscribes to each named media from its own page, then opens
 * favourites from the main screen's menu. The tests then read the rows, open them and use delete
 * mode. Delete mode is entered by a long press or by the delete icon, and rows are checked through
 * their delete buttons. The count header and its popup offer check all or none, and every deletion
 * is checked both in the list and in the stored favourites.
 */
package com.obrilor.integrator.phone.ui;

import static com.obrilor.integrator.phone.AppStart.fromMenu;
import static com.obrilor.integrator.phone.AppStart.openMedia;
import static com.obrilor.integrator.phone.ui.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.db.SubscribeDao;
import com.obrilor.shuangbx.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
	private final AndroidHost host = new AndroidHost();
	private SubscribeActivity favourites;
	private ListView list;

	/** From the start, makes each named media a favourite on its page, then opens favourites from the menu. */
	private void openFavourites(String... names) {
		Activity main = AppStart.openMainScreen(host);
		for (String name : names) {
			MediaActivity media = openMedia(host, main, name);
			// The test subscribes, then goes back, so the next name is opened from the main screen
			// again.
			media.findViewById(R.id.subscribe_layout).performClick();
			media.findViewById(R.id.title_bar_back).performClick();
		}
		favourites = (SubscribeActivity) fromMenu(host, main, R.id.subscribe);
		list = (ListView) favourites.findViewById(R.id.lv_subscribe);
	}

	/**
	 * Rows are read after a short idle so the list has laid them out.
	 */
	private View row(int i) {
		return rowAt(host, list, i);
	}

	private void toggle(int i) {
		row(i).findViewById(R.id.btn_delete).performClick();
	}

	private int stored() {
		return SubscribeDao.getInstance(host.app).findSubscribeInfos().size();
	}

	/**
	 * Delete mode is read from the first row's delete button.
	 */
	private void assertDeleteMode(boolean on) {
		assertEquals(on ? View.VISIBLE : View.GONE, row(0).findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void rowsShowTypeAndLatestEpisode() {
		openFavourites("海港旧事", "烈火追击");
		assertEquals(View.GONE, favourites.findViewById(R.id.ll_default_bg).getVisibility());
		assertEquals(2, list.getCount());
		// Each row takes three entries: name, type and latest episode. The later subscription is
		// expected first, so row 0 reads entries 0 to 2 and row 1 reads entries 3 to 5. The film
		// has no episode text.
		String[] rows = { "烈火追击", "电影", "", "海港旧事", "电视剧", " | 全24集" };
		for (int i = 0; i < 2; i++) {
			assertEquals(rows[3 * i], text(row(i), R.id.tv_medianame));
			assertEquals(rows[3 * i + 1], text(row(i), R.id.tv_mediatype));
			assertEquals(rows[3 * i + 2], text(row(i), R.id.tv_latestepisode));
		}
	}

	@Test
	public void aRowOpensItsMediaPage() {
		openFavourites("海港旧事");
		host.clickItem(list, 0);
		assertTrue(host.runUntil(() -> host.last() instanceof MediaActivity, 10000));
		assertEquals("海港旧事", text(host.last(), R.id.title_bar_title_tv));
		// Opened from favourites, the media page already shows the media as subscribed.
		assertEquals(str(R.string.already_subscribe), text(host.last(), R.id.subscribe));
	}

	@Test
	public void longPressStartsDeleteModeWithoutOpeningTheRow() {
		openFavourites("海港旧事", "烈火追击");
		int opened = host.activities.size();
		longPress(host, list, 1);
		// The condition never holds, so the host runs for the whole limit, which gives a delayed
		// open its chance to happen.
		host.runUntil(() -> false, 1000);
		assertEquals(opened, host.activities.size());
		assertDeleteMode(true);
		assertEquals("已选择 1 项", text(favourites, R.id.deletecount));
		// In Android's vibration pattern the second entry is the length of the first vibration,
		// here 20.
		assertEquals(20, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()[1]);
	}

	@Test
	public void deleteModeChecksAllOrNoneAndRemovesTheCheckedUntilTheEmptyView() {
		openFavourites("海港旧事", "烈火追击", "周末大冒险");
		favourites.findViewById(R.id.deleteicon).performClick();
		// Checking rows 0 and 2 gives a count of two. Check all then makes it three, and check
		// none hides the count header.
		toggle(0);
		toggle(2);
		assertEquals("已选择 2 项", text(favourites, R.id.deletecount));
		checkAllOrNone(host, favourites, R.string.check_all);
		assertEquals("已选择 3 项", text(favourites, R.id.deletecount));
		checkAllOrNone(host, favourites, R.string.cancle_all);
		assertEquals(View.GONE, favourites.findViewById(R.id.userselectdeleteitem).getVisibility());
		toggle(0);
		toggle(1);
		// The list reads 周末大冒险, 烈火追击, 海港旧事, so deleting rows 0 and 1 leaves 海港旧事.
		confirmDelete(favourites, 2);
		assertTrue(host.runUntil(() -> list.getCount() == 1, 5000));
		assertEquals("海港旧事", text(row(0), R.id.tv_medianame));
		assertEquals(1, stored());
		assertDeleteMode(false);
		// A long press enters delete mode with its row already checked, so confirming one item
		// empties the list.
		longPress(host, list, 0);
		confirmDelete(favourites, 1);
		assertTrue(host.runUntil(() -> list.getCount() == 0, 5000));
		assertEquals(0, stored());
		// With nothing left, the empty view shows and the delete icon hides.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.ll_default_bg).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.deleteicon).getVisibility());
	}

	/** Back leaves delete mode dropping the checks, so does the delete icon with nothing checked; then back closes. */
	@Test
	public void backLeavesDeleteModeFirst() {
		openFavourites("海港旧事");
		longPress(host, list, 0);
		// Back only leaves delete mode: it drops the check and hides the count header.
		favourites.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(favourites.isFinishing());
		assertDeleteMode(false);
		assertEquals(View.GONE, favourites.findViewById(R.id.userselectdeleteitem).getVisibility());
		favourites.findViewById(R.id.deleteicon).performClick();
		assertDeleteMode(true);
		// Tapping the delete icon with nothing checked leaves delete mode without asking.
		favourites.findViewById(R.id.deleteicon).performClick();
		assertDeleteMode(false);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		favourites.findViewById(R.id.set_left_button).performClick();
		assertTrue(favourites.isFinishing());
	}

	@Test
	public void offlineRowSaysSo() {
		openFavourites("海港旧事");
		host.offline();
		// Offline, tapping a row only shows a toast and starts no screen, even after idling.
		host.clickItem(list, 0);
		assertToast(R.string.net_outage_tip);
		host.idleFor(1000);
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
	}
}
