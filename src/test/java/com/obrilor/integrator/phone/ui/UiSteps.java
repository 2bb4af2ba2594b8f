package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.shuangbx.gg.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the tests of these screens share: the paths the app takes to them and what a finger does there. */
public final class UiSteps {

	/** Whether the app's network tasks have all finished. */
	static boolean backgroundDone() {
		// The cast holds as long as AsyncTask's shared pool is a ThreadPoolExecutor. Done means no
		// running task and none queued.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Runs {@code step}, and the phone until {@code answered} holds, while the local server answers {@code path} with HTTP 500. */
	public static void whileFailing(AndroidHost host, String path, Runnable step, Callable<Boolean> answered) {
		// The finally clears the property even when the wait fails, so no later test sees the
		// failing path.
		System.setProperty("stub.server.fail", path);
		try {
			step.run();
			assertTrue(host.runUntil(answered, 20000));
		} finally {
			System.clearProperty("stub.server.fail");
		}
	}

	/** Taps row i of the menu's channel list. */
	static void tapRow(MainActivity main, AndroidHost host, int i) {
		host.clickItem((ListView) main.findViewById(R.id.channel_listview), i);
		// Gives the tap's effects 400 ms to settle.
		host.idleFor(400);
	}

	static WebPlayerActivity play(AndroidHost host, Activity main, String name, int index) {
		host.clickItem(episodes(AppStart.openMedia(host, main, name)), index);
		return (WebPlayerActivity) host.startRequested();
	}

	static AdapterView<?> episodes(Activity media) {
		AdapterView<?> grid = (AdapterView<?>) media.findViewById(R.id.episode_grid);
		// A media page shows its episodes as a grid or, when the grid is hidden, as a list.
		return grid.getVisibility() == View.VISIBLE ? grid : (AdapterView<?>) media.findViewById(R.id.episode_list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Whether the load-more footer of a list or grid is gone, as it is once a page has answered. */
	static boolean footerGone(View screen) {
		return screen.findViewById(R.id.common_loadmore_layout).getVisibility() == View.GONE;
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void assertToast(int id) {
		assertEquals(str(id), toast());
	}

	static String playUrl(Activity player) {
		return ((PlayerMediaInfo) player.getIntent().getSerializableExtra("play_media_info")).getPlayUrl();
	}

	static View rowAt(AndroidHost host, ListView list, int i) {
		// Lets the list lay out first. i counts the rows on screen, not adapter positions.
		host.idleFor(10);
		return list.getChildAt(i);
	}

	static void longPress(AndroidHost host, ListView list, int i) {
		View row = rowAt(host, list, i);
		// The press is held 1000 ms at x=50 on the row's vertical middle, past the platform's
		// long-press timeout.
		host.press(list, 50, row.getTop() + row.getHeight() / 2, 1000);
	}

	/** Taps the delete header and, in its popup, the check all / none entry, which must offer {@code offered}. */
	static void checkAllOrNone(AndroidHost host, Activity a, int offered) {
		a.findViewById(R.id.userselectdeleteitem).performClick();
		// The popup is the newest window.
		View tab = host.windows().get(host.windows().size() - 1);
		assertEquals(str(offered), text(tab, R.id.user_checkall_tv));
		tab.findViewById(R.id.check_tab_layout).performClick();
		host.idleFor(10);
	}

	/** Taps the delete icon and confirms the deletion of {@code count} items. */
	static void confirmDelete(Activity a, int count) {
		a.findViewById(R.id.deleteicon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the count between two strings, as in delete_up + 2 + delete_below.
		assertEquals(str(R.string.delete_up) + count + str(R.string.delete_below), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work the deletion posted runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
