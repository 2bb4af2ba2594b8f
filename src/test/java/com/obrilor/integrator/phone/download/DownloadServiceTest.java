/*
 * Drives the app's download path end to end against the local server. Each test opens the main
 * screen on a fresh AndroidHost, then taps a media page's download button or picks cells in the
 * episode picker. It then polls the download manager's jobs, their notifications, toasts and the
 * files on disk. In these tests a job shows status 2 while bytes arrive, 1 once its file matches
 * the server's, 3 on failure and 4 while held back. System properties such as
 * stub.server.videoRate and stub.server.ignoreRange shape how the server answers.
 */
package com.obrilor.integrator.phone.download;

import static com.obrilor.integrator.phone.AppStart.openMainScreen;
import static com.obrilor.integrator.phone.AppStart.openMedia;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.cache.CacheFileManager;
import com.obrilor.integrator.phone.db.DownloadDao;
import com.obrilor.integrator.phone.ui.EpisodeActivity;
import com.obrilor.integrator.phone.ui.MainActivity;
import com.obrilor.integrator.phone.ui.MediaActivity;
import com.obrilor.integrator.phone.ui.UiSteps;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.shuangbx.gg.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/**
	 * Made anew in setUp, so each test starts with a restarted process, Wi-Fi, mounted storage and
	 * a running server.
	 */
	private AndroidHost host;

	@Before
	public void setUp() {
		host = new AndroidHost();
	}

	@After
	public void tearDown() {
		// Tests set videoRate to catch a transfer still running. Clearing it keeps one test's rate
		// from carrying into the next.
		System.clearProperty("stub.server.videoRate");
	}

	/** The app from its start, once the main screen has cached the parser script. */
	public static MainActivity openApp(AndroidHost host) {
		// Deleting the cached script makes the wait below prove that this start fetched and cached
		// it again, rather than finding a file left by an earlier test.
		new File(FileUtil.MEDIA_CACHE_PATH, "video_parser.lua").delete();
		MainActivity main = openMainScreen(host);
		assertTrue("the parser script is cached", host.runUntil(() -> PreferencesUtils.getInt(host.app, "script_version", 0) == 3
				&& CacheFileManager.readOutOfDateCache("video_parser.lua") != null, 30000));
		return main;
	}

	/**
	 * Searches every job of the download manager by display name and returns the first match, or
	 * null when there is none; assertNull relies on that null.
	 */
	public static DownloadJob job(String name) {
		for (DownloadJob job : BaseApplication.getApplicationInstance().getDownloadManager().getAllDownloads()) {
			if (name.equals(job.getEntity().getDisplayName())) {
				return job;
			}
		}
		return null;
	}

	public static DownloadJob awaitJob(AndroidHost host, String name, int status) {
		// job(name) is looked up on each poll because the job may not exist yet. The wait is
		// bounded by 60 seconds of real time.
		assertTrue(name + " reaches status " + status, host.runUntil(() -> job(name) != null && job(name).getStatus() == status, 60000));
		return job(name);
	}

	public static byte[] serverVideo(String playId) throws Exception {
		// The bytes the app should have stored, fetched straight from the local server for this
		// playId.
		return AndroidHost.fetch("http://media.example/video/" + playId + ".mp4");
	}

	public static byte[] fileOf(DownloadJob job) throws Exception {
		return Files.readAllBytes(new File(job.getEntity().getStoragePath()).toPath());
	}

	public static Notification notification(AndroidHost host, int id) {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	public static View shown(AndroidHost host, Notification n) {
		// Inflates the notification's RemoteViews into a throwaway parent so a test can read the
		// views it would show.
		return n.contentView.apply(host.app, new FrameLayout(host.app));
	}

	public static boolean tinted(View cell) {
		// A cell counts as tinted only when its background is a plain ColorDrawable of lightblue;
		// any other drawable reads as untinted.
		return cell.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) cell.getBackground()).getColor() == cell.getResources().getColor(R.color.lightblue);
	}

	@Test
	public void singleEpisodeMediaDownloadsFromItsPage() throws Exception {
		// The rate keeps the transfer going long enough to see status 2 and progress before it
		// ends.
		System.setProperty("stub.server.videoRate", "65536");
		// Block 0, position 1 is the single-episode poster. The tap shows the wait_parse toast and
		// tints the episode cell at once.
		MediaActivity media = openMedia(host, openApp(host), 0, 1);
		media.findViewById(R.id.download_layout).performClick();
		assertEquals(media.getString(R.string.wait_parse), ShadowToast.getTextOfLatestToast());
		assertTrue(tinted(media.findViewById(R.id.episode_view)));

		DownloadJob job = awaitJob(host, "烈火追击1", 2);
		assertEquals(FileUtil.getDownloadPath() + "/烈火追击1.mp4", job.getEntity().getStoragePath());
		// Progress must show both on the job and in the notification's own bar, whose id comes
		// from getNotifyIdByHashId.
		assertTrue("progress is shown", host.runUntil(() -> job.getProgress() > 0
				&& ((ProgressBar) shown(host, notification(host, job.getNotifyIdByHashId())).findViewById(R.id.ProgressBarDown)).getProgress() > 0, 30000));
		View ongoing = shown(host, notification(host, job.getNotifyIdByHashId()));
		assertEquals("烈火追击1", ((TextView) ongoing.findViewById(R.id.lblVideoName)).getText().toString());

		awaitJob(host, "烈火追击1", 1);
		assertArrayEquals(serverVideo(job.getEntity().getPlayid()), fileOf(job));
		assertTrue(ShadowToast.showedToast("烈火追击1 已下载完成"));
		// The finished notification is looked up by the job's total size cast to int, not by
		// getNotifyIdByHashId.
		assertEquals("烈火追击1下载完成", notification(host, (int) job.getmTotalSize()).tickerText.toString());
		assertEquals(1, DownloadDao.getInstance(host.app).getAllDownloadJobs().get(0).getStatus());

		media.findViewById(R.id.download_layout).performClick();
		assertEquals(media.getString(R.string.task_already_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void episodesPickedInEpisodeActivityDownloadOnce() throws Exception {
		// Block 1, position 0 opens a media page with several episodes, so the download tap leads
		// to the picker.
		MediaActivity media = openMedia(host, openApp(host), 1, 0);
		GridView grid = episodeGrid(host, media);
		// Positions are zero-based: position 1 is 第2集, played as 2005-1-2.
		pick(host, grid, 1);
		DownloadJob job = awaitJob(host, "海港旧事第2集", 1);
		assertArrayEquals(serverVideo("2005-1-2"), fileOf(job));

		// A file already at 第3集's path, made by no job, makes a later pick of position 2 ask
		// before overwriting it.
		File old = new File(FileUtil.getDownloadPath(), "海港旧事第3集.mp4");
		Files.write(old.toPath(), "old".getBytes());
		// The picker is opened again so its cells are built after 第2集 finished.
		grid = episodeGrid(host, media);
		assertTrue("a downloaded episode is marked", tinted(grid.getChildAt(1).findViewById(R.id.episode_view)));
		assertFalse(tinted(grid.getChildAt(2).findViewById(R.id.episode_view)));
		// Counting toasts shows that picking a downloaded episode again does nothing visible.
		int toasts = ShadowToast.shownToastCount();
		pick(host, grid, 1);
		assertEquals("and not taken again", toasts, ShadowToast.shownToastCount());

		pick(host, grid, 2);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(media.getString(R.string.storage_file_exist), shadowOf(ask).getMessage().toString());
		// Declining leaves no job and keeps the old bytes. Picking again and accepting replaces
		// them with the server's video.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idleFor(500);
		assertNull(job("海港旧事第3集"));
		assertEquals("old", new String(Files.readAllBytes(old.toPath())));
		pick(host, grid, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertArrayEquals(serverVideo("2005-1-3"), fileOf(awaitJob(host, "海港旧事第3集", 1)));
	}

	/** Taps "download" on a media page with several episodes and waits for the episode picker. */
	private static GridView episodeGrid(AndroidHost host, MediaActivity media) {
		int opened = host.activities.size();
		media.findViewById(R.id.download_layout).performClick();
		// Waits for more than two laid-out cells, because pick reads cells by index.
		assertTrue(host.runUntil(() -> host.activities.size() > opened && host.last() instanceof EpisodeActivity
				&& ((GridView) host.last().findViewById(R.id.episode_grid)).getChildCount() > 2, 30000));
		return (GridView) host.last().findViewById(R.id.episode_grid);
	}

	private static void pick(AndroidHost host, GridView grid, int pos) {
		// Clicks the laid-out cell at pos with id 0. This assumes the grid starts at its first
		// position, so pos is also the child index.
		grid.performItemClick(grid.getChildAt(pos), pos, 0);
		host.idleFor(100);
	}

	/** While the server takes requests and never answers, a download tap on either page returns at once. */
	@Test
	public void downloadTapsReturnAtOnceWhileTheServerIsSilent() throws Exception {
		MainActivity main = openApp(host);
		MediaActivity single = openMedia(host, main, 0, 1);
		GridView grid = episodeGrid(host, openMedia(host, main, 1, 0));
		// The bound is real time from before both taps. Against a server that never answers, the
		// taps must return within 2 seconds.
		long start = System.currentTimeMillis();
		try (Closeable silent = AndroidHost.silentServer()) {
			single.findViewById(R.id.download_layout).performClick();
			pick(host, grid, 1);
			assertTrue(System.currentTimeMillis() - start < 2000);
		}
		// Closing the handle restarted the normal server, so both jobs still finish.
		awaitJob(host, "烈火追击1", 1);
		awaitJob(host, "海港旧事第2集", 1);
	}

	/** On mobile data, with downloads allowed there, the page asks first; continue downloads. */
	@Test
	public void onMobileDataADownloadAsksFirst() throws Exception {
		MediaActivity media = openMedia(host, openApp(host), 0, 1);
		host.mobile("cmnet");
		// With the only-Wi-Fi preference off on a cmnet mobile network, the tap asks with
		// wireless_tip instead of refusing.
		host.app.getSharedPreferences("isDownloadOnlyWifi", 0).edit().putBoolean("isDownloadOnlyWifi", false).commit();
		media.findViewById(R.id.download_layout).performClick();
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30000));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(media.getString(R.string.wireless_tip), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownloadJob job = awaitJob(host, "烈火追击1", 1);
		assertArrayEquals(serverVideo(job.getEntity().getPlayid()), fileOf(job));
	}

	@Test
	public void aFourthDownloadWaitsForAFreeSlot() throws Exception {
		// At this rate the first three picks are still running when the fourth is made. Positions
		// 0 to 2 reach status 2 and position 3 reaches 4; then all four end at 1 with the server's
		// bytes.
		System.setProperty("stub.server.videoRate", "32768");
		GridView grid = episodeGrid(host, openMedia(host, openApp(host), 1, 0));
		for (int i = 0; i < 4; i++) {
			pick(host, grid, i);
			awaitJob(host, "海港旧事第" + (i + 1) + "集", i < 3 ? 2 : 4);
		}
		for (int i = 0; i < 4; i++) {
			DownloadJob job = awaitJob(host, "海港旧事第" + (i + 1) + "集", 1);
			assertArrayEquals(serverVideo("2005-1-" + (i + 1)), fileOf(job));
		}
	}

	@Test
	public void unfinishedDownloadGoesOnAfterRestart() throws Exception {
		DownloadJob job = stoppedPartWay(host);
		File file = new File(job.getEntity().getStoragePath());
		long partial = file.length();

		host.restartProcess();
		DownloadJob again = awaitJob(host, "夜行密码1", 1);
		// A distinct job object shows the new process built its own job. A file that grew from a
		// non-empty part shows it went on from there, and the final bytes must still equal the
		// server's.
		assertTrue(again != job && partial > 0 && partial < file.length());
		assertArrayEquals(serverVideo(job.getEntity().getPlayid()), fileOf(again));
	}

	/** Resumed where the server ignores Range, the whole file that it sends replaces the part. */
	@Test
	public void aResumeAnsweredWithTheWholeFileStartsOver() throws Exception {
		DownloadJob job = stoppedPartWay(host);
		// Set after the part exists and before the restart, so only the resumed request meets a
		// server ignoring Range. The finally clears it even if the assertion fails.
		System.setProperty("stub.server.ignoreRange", "true");
		try {
			host.restartProcess();
			assertArrayEquals(serverVideo(job.getEntity().getPlayid()), fileOf(awaitJob(host, "夜行密码1", 1)));
		} finally {
			System.clearProperty("stub.server.ignoreRange");
		}
	}

	/** Resumed where the server answers an error, the job fails and the part stays as it was. */
	@Test
	public void aResumeAnsweredWithAnErrorFailsAndKeepsThePart() throws Exception {
		DownloadJob job = stoppedPartWay(host);
		File file = new File(job.getEntity().getStoragePath());
		long partial = file.length();
		// Hands UiSteps.whileFailing the video's URL path, the restart to run, and the condition
		// of status 3. The part's length must then be unchanged.
		UiSteps.whileFailing(host, new URL(job.getEntity().getDownloadUrl()).getPath(), host::restartProcess,
				() -> job("夜行密码1") != null && job("夜行密码1").getStatus() == 3);
		assertEquals(partial, file.length());
	}

	/** A download of 夜行密码1 that stops part way, as when the app's process dies: the stored row keeps status 2. */
	private static DownloadJob stoppedPartWay(AndroidHost host) {
		// The slowest rate here, so the cancel lands in the middle of the file.
		System.setProperty("stub.server.videoRate", "16384");
		openMedia(host, openApp(host), 0, 0).findViewById(R.id.download_layout).performClick();
		DownloadJob job = awaitJob(host, "夜行密码1", 2);
		File file = new File(job.getEntity().getStoragePath());
		// More than 8192 bytes makes the kept part non-empty.
		assertTrue(host.runUntil(() -> file.length() > 8192, 30000));
		// The job's AsyncTask is read from its private mTask field. The wait for FINISHED ensures
		// no more bytes are written before callers measure the file.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(job, "mTask");
		task.cancel(true);
		assertTrue(host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 30000));
		// Cleared so the resumed download after restartProcess runs at the server's normal pace.
		System.clearProperty("stub.server.videoRate");
		return job;
	}

	/** Where the download folder can't be made, the job stops at once, failed for its storage. */
	@Test
	public void aFileThatCannotBeOpenedFailsTheJobForItsStorage() throws Exception {
		MediaActivity media = openMedia(host, openApp(host), 0, 1);
		File folder = new File(FileUtil.getDownloadPath());
		folder.delete();
		folder.getParentFile().mkdirs();
		// An empty plain file where the download folder should be keeps the folder from being
		// made. mkdirs first ensures the parent exists for the write.
		Files.write(folder.toPath(), new byte[0]);
		media.findViewById(R.id.download_layout).performClick();
		DownloadJob job = awaitJob(host, "烈火追击1", 3);
		// Status 3 with exception type 3 is what this case yields.
		assertEquals(3, job.getmExceptionType());
	}

	@Test
	public void parseFailuresAndRefusalsShowTheirMessages() throws Exception {
		MainActivity main = openApp(host);
		// Block 0 position 5 is refused with its own message; positions 2 and later exercise parse
		// failures.
		MediaActivity media = openMedia(host, main, 0, 5);
		View download = media.findViewById(R.id.download_layout);
		download.performClick();
		awaitToast(host, "应版权方要求，本片暂不提供下载");

		media = openMedia(host, main, 0, 2);
		download = media.findViewById(R.id.download_layout);
		// Offline, then with a cached script whose get_video_url raises an error, the tap both
		// times shows download_url_is_null.
		host.offline();
		download.performClick();
		awaitToast(host, media.getString(R.string.download_url_is_null));
		host.wifi();
		cacheScript("function get_video_url(play_url) error('no parser for ' .. play_url) end");
		download.performClick();
		awaitToast(host, media.getString(R.string.download_url_is_null));

		// With no cached script the message changes. No row was stored by any of these taps, so
		// getAllDownloadJobs returns null.
		new File(FileUtil.MEDIA_CACHE_PATH, "video_parser.lua").delete();
		download.performClick();
		awaitToast(host, "抱歉，解析地址失败");
		assertNull(DownloadDao.getInstance(host.app).getAllDownloadJobs());
	}

	public static void cacheScript(String script) throws Exception {
		// Writes the script as one serialized String, replacing the cached file.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(FileUtil.MEDIA_CACHE_PATH, "video_parser.lua")))) {
			out.writeObject(script);
		}
	}

	public static void awaitToast(AndroidHost host, String text) {
		// On failure the message shows the expected text beside the latest toast.
		assertTrue(text + " <> " + ShadowToast.getTextOfLatestToast(), host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000));
	}
}
