/*
 * Follows one video download through the download manager screen under Robolectric. The download
 * is started from a media page, and its row is watched while the stub server sends slowly. The
 * test then opens the manager from the download's notification, pauses, resumes at full speed,
 * plays the finished file and deletes it. Free space is faked with ShadowStatFs, and server speed
 * with the stub.server.videoRate property that tearDown clears. Job status is read both from the
 * row labels and from DownloadDao.
 */
package com.obrilor.integrator.phone.ui;

import static com.obrilor.integrator.phone.AppStart.fromMenu;
import static com.obrilor.integrator.phone.AppStart.openMedia;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.awaitJob;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.awaitToast;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.fileOf;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.notification;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.openApp;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.serverVideo;
import static com.obrilor.integrator.phone.ui.UiSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.db.DownloadDao;
import com.obrilor.integrator.phone.download.DownloadJob;
import com.obrilor.shuangbx.gg.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	private AndroidHost host;

	@Before
	public void setUp() {
		host = new AndroidHost();
	}

	@After
	public void tearDown() {
		// Cleared here too, so a failed assertion before the clear inside the test does not leave
		// later tests with a slow server.
		System.clearProperty("stub.server.videoRate");
	}

	@Test
	public void managerShowsPausesResumesPlaysAndDeletes() throws Exception {
		// Registers 500000 available blocks. With ShadowStatFs's 4096-byte block size that is
		// 2048000000 bytes, about 1.907 after dividing by 1024 three times, which the manager
		// shows as 1.91G.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 600000, 500000);
		// A rate of 1024 keeps the download running long enough to see the manager row, use the
		// notification and pause it.
		System.setProperty("stub.server.videoRate", "1024");
		MainActivity main = openApp(host);
		openMedia(host, main, 0, 3).findViewById(R.id.download_layout).performClick();
		DownloadJob job = awaitJob(host, "风暴追击1", 2);
		assertTrue(host.runUntil(() -> job.getDownloadedSize() > 0, 30000));

		DownloadActivity manager = (DownloadActivity) fromMenu(host, main, R.id.download_manager);
		ListView list = (ListView) manager.findViewById(R.id.DownloadListView);
		assertTrue(host.runUntil(() -> list.getChildCount() == 1
				&& text(manager, R.id.sizeShow).endsWith("可用空间：1.91G"), 30000));
		View row = list.getChildAt(0);
		assertEquals("风暴追击1", text(row, R.id.downloadName));
		// The pattern only accepts a downloaded size under 0.01M and a total under 1M, e.g.
		// 0.00M/0.37M.
		assertTrue(text(row, R.id.downloadLength).matches("0\\.00M/0\\.\\d\\dM"));
		assertTrue(text(row, R.id.lblStatus).startsWith("正在下载"));
		notification(host, job.getNotifyIdByHashId()).contentIntent.send();
		host.startRequested();
		assertTrue("the download's notification opens the manager", host.last() instanceof DownloadActivity && host.last() != manager);
		list.performItemClick(row, 0, 0);
		// Tapping a row that has not finished only toasts download_can_play_rate instead of
		// playing.
		awaitToast(host, manager.getString(R.string.download_can_play_rate));

		row.findViewById(R.id.downloadControl).performClick();
		assertTrue(host.runUntil(() -> "已暂停".equals(text(list.getChildAt(0), R.id.lblStatus)), 30000));
		// Both the row label and the stored job status 3 must show the pause.
		assertEquals(3, DownloadDao.getInstance(host.app).getAllDownloadJobs().get(0).getStatus());
		// Clearing the rate lets the resumed download run at full speed.
		System.clearProperty("stub.server.videoRate");
		list.getChildAt(0).findViewById(R.id.downloadControl).performClick();
		awaitJob(host, "风暴追击1", 1);
		assertTrue(host.runUntil(() -> "已完成".equals(text(list.getChildAt(0), R.id.lblStatus)), 30000));
		// The finished file must match the server's video byte for byte.
		assertArrayEquals(serverVideo(job.getEntity().getPlayid()), fileOf(job));
		assertEquals(100, ((ProgressBar) list.getChildAt(0).findViewById(R.id.rowProgress)).getProgress());
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.startRequested();
		Intent play = host.systemIntents.get(host.systemIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("file://" + job.getEntity().getStoragePath(), play.getDataString());
		assertEquals("video/*", play.getType());

		// The delete icon turns on delete mode, which shows each row's btnDelete.
		manager.findViewById(R.id.deleteicon).performClick();
		host.idleFor(100);
		View delete = list.getChildAt(0).findViewById(R.id.btnDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		awaitToast(host, manager.getString(R.string.delete_success));
		File file = new File(job.getEntity().getStoragePath());
		assertTrue(host.runUntil(() -> !file.exists() && list.getCount() == 0
				&& manager.findViewById(R.id.download_empty_lv).getVisibility() == View.VISIBLE, 30000));
		// The DAO is expected to return null, not an empty list, once no job is left.
		assertNull(DownloadDao.getInstance(host.app).getAllDownloadJobs());
	}
}
