/*
 * Checks the watch history screen reached from the menu: how rows are labelled and ordered,
 * replaying a row, opening a media page from a row, delete mode and its selection, Back, and
 * failures. played() fills the history by playing the first episode of each named media and
 * closing its player, and openHistory() then sets the history and list fields that the row helper
 * and the assertions use, so it must run before them. set() edits the stored history table
 * directly to give rows chosen timestamps or URLs, and stored() reads the rows back through the
 * DAO.
 */
package com.obrilor.integrator.phone.ui;

import static com.obrilor.integrator.phone.AppStart.fromMenu;
import static com.obrilor.integrator.phone.ui.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.adapter.PlayerHistoryAdapter;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.db.PlayerHistoryDao;
import com.obrilor.integrator.phone.db.SqliteHelper;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.shuangbx.gg.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerHistoryActivityTest {
	private final AndroidHost host = new AndroidHost();
	/**
	 * Set by openHistory; row() and the assertions use it, so each test must call openHistory
	 * first.
	 */
	private PlayerHistoryActivity history;
	private ListView list;

	/** From the start, plays the first episode of each named media, closing each player; returns the main screen. */
	private Activity played(String... names) {
		Activity main = AppStart.openMainScreen(host);
		for (String name : names) {
			// Episode index 0 is played, and the player's back button closes it before the next
			// media is played.
			play(host, main, name, 0).findViewById(R.id.web_player_back_btn).performClick();
		}
		return main;
	}

	private void openHistory(Activity main) {
		history = (PlayerHistoryActivity) fromMenu(host, main, R.id.watch_history);
		list = (ListView) history.findViewById(R.id.player_history_lv);
	}

	private void set(String column, Object value, String mediaId) {
		SQLiteDatabase db = SqliteHelper.getInstance(host.app).getWritableDatabase();
		// Changes the column for every history row of that media id; the database is closed
		// afterwards.
		db.execSQL("update player_history set " + column + "=? where media_id=?", new Object[] { value, mediaId });
		db.close();
	}

	private View row(int i) {
		return rowAt(host, list, i);
	}

	private List<PlayerMediaInfo> stored() {
		return PlayerHistoryDao.getInstance(host.app).queryAllPlayerMediaInfos();
	}

	@Test
	public void rowsShowTheEpisodeOrChannelAndTheTimeSince() {
		Activity main = played("烈火追击", "周末大冒险", "海港旧事");
		// Two days back in milliseconds, used both as the stored time and as the expected date
		// text.
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
		set("play_timestamp", twoDaysAgo, "1007");
		set("play_timestamp", System.currentTimeMillis() - 5 * 60 * 1000 - 500, "4001");
		openHistory(main);
		assertEquals(View.GONE, history.findViewById(R.id.player_history_empty_lv).getVisibility());
		assertEquals(3, list.getCount());
		// Rows run from the latest play: the media played last shows "just now", the one set 5
		// minutes and 500 back shows "5 minutes ago", and the one set two days back shows its date
		// instead of a relative time.
		String[] rows = { "海港旧事", "第1集 | 刚刚", "周末大冒险", "2014-01-04 | 5分钟前",
				"烈火追击", "电影 | " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(twoDaysAgo)) };
		for (int i = 0; i < 3; i++) {
			assertEquals(rows[2 * i], text(row(i), R.id.player_history_item_video_name));
			assertEquals(rows[2 * i + 1], text(row(i), R.id.player_history_item_playtime));
		}
	}

	@Test
	public void aRowPlaysAgain() {
		openHistory(played("海港旧事"));
		host.clickItem(list, 0);
		Activity player = host.startRequested();
		assertTrue(player instanceof WebPlayerActivity);
		assertEquals("http://iv.media-service.example/v1/media/play?play_id=2005-1-1", playUrl(player));
	}

	@Test
	public void moreOpensTheMediaPage() {
		openHistory(played("海港旧事"));
		row(0).findViewById(R.id.player_history_item_more).performClick();
		assertTrue(host.runUntil(() -> host.last() instanceof MediaActivity, 10000));
		assertEquals("海港旧事", text(host.last(), R.id.title_bar_title_tv));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deleteModeSelectsAndRemovesRowsUntilTheEmptyView() {
		openHistory(played("烈火追击", "周末大冒险", "海港旧事"));
		history.findViewById(R.id.deleteicon).performClick();
		// The delete icon puts the list in delete mode, which shows each row's check box.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.player_history_item_delete_check).getVisibility());
		host.clickItem(list, 0);
		// In delete mode a tap and a long press each select a row, and the check box toggles a row
		// back off, which the count text follows.
		assertEquals("已选择 1 项", text(history, R.id.deletecount));
		longPress(host, list, 1);
		assertEquals("已选择 2 项", text(history, R.id.deletecount));
		row(1).findViewById(R.id.player_history_item_delete_check).performClick();
		assertEquals("已选择 1 项", text(history, R.id.deletecount));
		checkAllOrNone(host, history, R.string.check_all);
		assertEquals("已选择 3 项", text(history, R.id.deletecount));
		checkAllOrNone(host, history, R.string.cancle_all);
		// Cancelling all hides the bar that shows the selection.
		assertEquals(View.GONE, history.findViewById(R.id.userselectdeleteitem).getVisibility());
		host.clickItem(list, 0);
		host.clickItem(list, 2);
		// Rows 0 and 2 are removed, leaving only media 4001.
		confirmDelete(history, 2);
		assertEquals(1, stored().size());
		assertEquals("4001", stored().get(0).getMediaId());
		assertEquals(1, list.getCount());
		assertEquals("周末大冒险", text(row(0), R.id.player_history_item_video_name));
		longPress(host, list, 0);
		confirmDelete(history, 1);
		// With every row deleted the DAO returns null rather than an empty list.
		assertEquals(null, stored());
		assertEquals(View.VISIBLE, history.findViewById(R.id.player_history_empty_lv).getVisibility());
		// The emptied list shows the empty view, hides the delete icon and leaves delete mode.
		assertEquals(View.GONE, history.findViewById(R.id.deleteicon).getVisibility());
		assertEquals("no deleted row stays", 0, list.getCount());
		assertFalse(((PlayerHistoryAdapter) list.getAdapter()).isDeleteState());
	}

	/** Back leaves delete mode, dropping the selection, so a tap plays again; then the back button closes. */
	@Test
	public void backLeavesDeleteModeFirst() {
		openHistory(played("海港旧事"));
		longPress(host, list, 0);
		// Back in delete mode keeps the screen open and only leaves the mode, hiding the check
		// boxes and the selection bar.
		history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(history.isFinishing());
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.player_history_item_delete_check).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.userselectdeleteitem).getVisibility());
		host.clickItem(list, 0);
		assertTrue(host.startRequested() instanceof WebPlayerActivity);
		// The screen's own back button then closes it.
		history.findViewById(R.id.set_left_button).performClick();
		assertTrue(history.isFinishing());
	}

	/** Offline a row and its "more" only say so; a media the server no longer has says the request failed. */
	@Test
	public void failuresSaySo() {
		Activity main = played("海港旧事");
		set("play_media_url", "http://iv.media-service.example/v1/media/profile?media_id=9999", "2005");
		openHistory(main);
		host.offline();
		host.clickItem(list, 0);
		assertToast(R.string.net_outage_tip);
		ShadowToast.reset();
		row(0).findViewById(R.id.player_history_item_more).performClick();
		assertToast(R.string.net_outage_tip);
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
		// Back online, "more" reaches the server, gets a failure toast, closes its dialog and
		// stays on the history screen.
		host.wifi();
		row(0).findViewById(R.id.player_history_item_more).performClick();
		assertTrue(host.runUntil(() -> str(R.string.request_data_fail).equals(toast()), 10000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(host.last() == history);
	}
}
