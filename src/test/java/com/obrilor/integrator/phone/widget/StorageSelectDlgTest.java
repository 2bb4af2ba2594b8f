/*
 * Robolectric tests of the dialog for choosing the download storage, which opens when the
 * offline-path row in settings is clicked. twoStorages() registers a second mounted volume and
 * gives each volume disk statistics through the StorageManager and StatFs shadows. Each test opens
 * the app, goes to settings through openSettings() and then inspects the latest dialog or toast.
 * The first test checks the free-space labels, the choice that is saved and shown, and the path of
 * a download started afterwards. The second test checks the single-storage toast and, while a
 * throttled download runs, that both rows are locked.
 */
package com.obrilor.integrator.phone.widget;

import static com.obrilor.integrator.phone.AppStart.fromMenu;
import static com.obrilor.integrator.phone.AppStart.openMedia;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.awaitJob;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.fileOf;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.openApp;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.serverVideo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.download.DownloadJob;
import com.obrilor.integrator.phone.ui.MainActivity;
import com.obrilor.integrator.phone.ui.SetActivity;
import com.obrilor.integrator.phone.util.PreferencesUtils;
import com.obrilor.shuangbx.gg.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageSelectDlgTest {

	private AndroidHost host;

	@Before
	public void setUp() {
		host = new AndroidHost();
	}

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so the rate the second test sets is
		// cleared after every test and cannot slow downloads in later tests.
		System.clearProperty("stub.server.videoRate");
	}

	/** The phone gets a second storage beside its external one; both have files and free space (4 KiB blocks). */
	private File twoStorages() {
		File one = Environment.getExternalStorageDirectory();
		// The second volume is a sibling of the external storage directory, so both paths sit
		// under the same parent.
		File two = new File(one.getParentFile(), "sdcard2");
		StorageManager storage = (StorageManager) host.app.getSystemService(Context.STORAGE_SERVICE);
		for (File dir : new File[] { one, two }) {
			// mkdirs also creates the volume directory itself, so both paths exist on disk before
			// they are registered.
			new File(dir, "DCIM").mkdirs();
			shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(dir.getName(), dir, dir.getName(),
					Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		}
		// The arguments are total, free and available blocks. With 4096-byte blocks, 500000
		// available blocks come to 2048000000 bytes, which is 1.907 GiB and is shown as "1.91G".
		// The 600000 free blocks would give 2.29G, so the label follows the available count.
		ShadowStatFs.registerStats(one, 2000000, 600000, 500000);
		ShadowStatFs.registerStats(two, 4000000, 1200000, 1000000);
		return two;
	}

	/**
	 * Clicking the row either opens a StorageSelectDlg or, with a single volume, only shows a
	 * toast. Callers therefore check ShadowDialog or ShadowToast themselves.
	 */
	private SetActivity openSettings(MainActivity main) {
		SetActivity set = (SetActivity) fromMenu(host, main, R.id.set_view);
		set.findViewById(R.id.offline_path_layout).performClick();
		return set;
	}

	/**
	 * This throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	@Test
	public void twoStoragesShowFreeSpaceAndLaterDownloadsGoToTheChosenOne() throws Exception {
		File two = twoStorages();
		MainActivity main = openApp(host);
		SetActivity set = openSettings(main);
		StorageSelectDlg dlg = (StorageSelectDlg) ShadowDialog.getLatestDialog();
		// The second row only counts as ready once it is enabled. The test fails if that has not
		// happened within the 30000 given to runUntil.
		assertTrue(host.runUntil(() -> dlg.findViewById(R.id.storage2_container).isEnabled(), 30000));
		assertEquals("可用空间：1.91G", text(dlg, R.id.storage1_free_size));
		// 1000000 blocks of 4096 bytes make 4096000000 bytes, which is 3.81 GiB.
		assertEquals("可用空间：3.81G", text(dlg, R.id.storage2_free_size));
		assertTrue(((RadioButton) dlg.findViewById(R.id.radio_button1)).isChecked());

		dlg.findViewById(R.id.storage2_container).performClick();
		// The saved path is the chosen volume followed by the app's own videointegrator/videos
		// folder, not the volume root.
		String chosen = two + "/videointegrator/videos";
		assertFalse(dlg.isShowing());
		assertEquals(chosen, PreferencesUtils.getString(host.app, "DOWNLOAD_STORAGE_PERFERENCE_KEY"));
		assertEquals(chosen, ((TextView) set.findViewById(R.id.offline_path_descript)).getText().toString());
		assertEquals(set.getString(R.string.storage_sel_success), ShadowToast.getTextOfLatestToast());

		// The file name is the job title plus ".mp4" under the chosen folder. Its bytes must equal
		// what the stub server serves for the job's play id.
		openMedia(host, main, 0, 4).findViewById(R.id.download_layout).performClick();
		DownloadJob job = awaitJob(host, "月光追击1", 1);
		assertEquals(chosen + "/月光追击1.mp4", job.getEntity().getStoragePath());
		assertArrayEquals(serverVideo(job.getEntity().getPlayid()), fileOf(job));
	}

	@Test
	public void oneStorageSaysSoAndTheChoiceIsLockedWhileADownloadRuns() throws Exception {
		MainActivity main = openApp(host);
		SetActivity set = openSettings(main);
		// Only the external volume exists at this point, so the click gives the one-partition
		// toast and no storage dialog.
		assertEquals(set.getString(R.string.storage_one_partiton), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof StorageSelectDlg);

		twoStorages();
		// The download started next has to still be running when settings reopen, because the
		// dialog is expected to report has_download_task.
		System.setProperty("stub.server.videoRate", "65536");
		openMedia(host, main, 0, 4).findViewById(R.id.download_layout).performClick();
		awaitJob(host, "月光追击1", 2);
		openSettings(main);
		StorageSelectDlg dlg = (StorageSelectDlg) ShadowDialog.getLatestDialog();
		// The first SetActivity serves only for string lookup here. The second openSettings call
		// is what produced this dialog.
		assertTrue(host.runUntil(() -> set.getString(R.string.has_download_task).equals(text(dlg, R.id.error_tip)), 30000));
		assertFalse(dlg.findViewById(R.id.storage1_container).isEnabled());
		assertFalse(dlg.findViewById(R.id.storage2_container).isEnabled());
		assertEquals(View.GONE, dlg.findViewById(R.id.storage2_free_size).getVisibility());
		// This waits for the same job state the first test reaches before it compares the file, so
		// the download does not outlive the test.
		awaitJob(host, "月光追击1", 1);
	}
}
