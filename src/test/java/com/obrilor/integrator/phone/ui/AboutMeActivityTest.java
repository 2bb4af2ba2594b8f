/*
 * Checks the about screen's update button under Robolectric against an offline device, a failing
 * server, a current version and a newer one. Each test starts from reset static UpgradeHelper
 * state and from stub data without the app entry. It then reaches the about screen through the
 * settings screen once the background work ends. The newer-version test writes a spoilt partial
 * apk and accepts the offer. The resumed download must end with a wrong md5 and no install intent,
 * and a second try must download a correct file and send the package-install view intent.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.about.UpgradeHelper;
import com.obrilor.integrator.phone.domain.UpgradeInfo;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.StringUtil;
import com.obrilor.integrator.phone.widget.UpdateProgressBar;
import com.obrilor.shuangbx.gg.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {
	private AndroidHost host;
	private AboutMeActivity about;
	private SetActivity set;

	@Before
	public void freshProcess() throws Exception {
		// what a new process starts with: no upgrade answer yet
		UpgradeHelper.getInstance().releaseResource();
		// These UpgradeHelper fields are static, so without this reset a state left by an earlier
		// test would carry into this one.
		UpgradeHelper.APK_STATE = UpgradeHelper.APK_UNKNOWN;
		UpgradeHelper.mIsDownAPK = false;
		// the main screen's own check fails, so the about screen asks the server itself
		AndroidHost.serve(d -> d.remove("app"));
		host = new AndroidHost();
		set = SetActivityTest.openSettings(host);
		// Waits up to 20 seconds for UiSteps.backgroundDone before opening the about screen from
		// the settings row.
		assertTrue(host.runUntil(UiSteps::backgroundDone, 20000));
		about = (AboutMeActivity) SetActivityTest.openFrom(host, set, R.id.setaboutlayout);
	}

	@After
	public void restore() throws Exception {
		// Null drops any change to the served data, the same call the first test uses to bring
		// back a server that reports the current version.
		AndroidHost.serve(null);
	}

	private Button button() {
		return (Button) about.findViewById(R.id.btn_update);
	}

	private String toastAfterTap() {
		// Reset first so the wait below sees only the toast raised by this tap.
		ShadowToast.reset();
		button().performClick();
		assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checkSaysOfflineFailedOrLatest() throws Exception {
		assertEquals("视频聚合 V1.0",
				((TextView) about.findViewById(R.id.tv_one)).getText().toString());
		assertEquals(about.getString(R.string.check_update), button().getText().toString());
		// Offline, the tap yields the outage tip; back on wifi the served data still lacks the app
		// entry, so the check answers with request_data_fail.
		host.offline();
		assertEquals(about.getString(R.string.net_outage_tip), toastAfterTap());
		host.wifi();
		assertEquals(about.getString(R.string.request_data_fail), toastAfterTap());
		assertFalse("the wait dialog closes", ShadowDialog.getLatestDialog().isShowing());

		// With the default data the server reports the current version, so the button's label
		// changes first, and a later tap then only toasts that same text.
		AndroidHost.serve(null);
		button().performClick();
		assertTrue(host.runUntil(() -> about.getString(R.string.app_lastest).equals(button().getText().toString()), 10000));
		assertEquals(about.getString(R.string.app_lastest), toastAfterTap());
	}

	@Test
	public void newerVersionIsOfferedThenDownloadedCheckedAndInstalled() throws Exception {
		// Version 1.1 is newer than the 1.0 shown on the screen, so the check offers the update
		// dialog.
		AndroidHost.serve(d -> d.getJSONObject("app").put("version", "1.1"));
		button().performClick();
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(offer);
		assertEquals(about.getString(R.string.str_update), shadow.getTitle().toString());
		assertEquals(about.getString(R.string.str_new_version) + "(1.1)", shadow.getMessage().toString());
		TextView notes = (TextView) shadow.getView().findViewById(R.id.showtext);
		assertEquals("修复下载中断后无法续传的问题\n优化首页加载速度", notes.getText().toString());

		// a partial file that was spoilt: the download resumes after it, and the md5 check fails
		UpgradeInfo info = UpgradeHelper.getInstance().getUpgradeInfo();
		// The partial file is the first half of the real apk with its first byte replaced by 'X'.
		// For a 1000-byte apk that is 'X' plus bytes 1 to 499, 500 bytes in all, so a download
		// resuming at byte 500 reaches full length with a wrong md5.
		byte[] apk = AndroidHost.fetch(info.getUrl());
		File file = new File(FileUtil.SAVE_FILE_PATH_DIRECTORY, info.getName());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write('X');
			out.write(apk, 1, apk.length / 2 - 1);
		}
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A short idle lets the tap swap the button for the progress bar before their visibility
		// is checked.
		host.idleFor(1);
		UpdateProgressBar bar = (UpdateProgressBar) about.findViewById(R.id.new_version_update_progressbar);
		assertEquals(View.GONE, button().getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// mIsDownAPK turning false marks the end of the download.
		assertTrue(host.runUntil(() -> !UpgradeHelper.mIsDownAPK, 10000));
		assertEquals(100, bar.getProgress());
		assertEquals(apk.length, file.length());
		assertNotEquals(info.getMd5(), StringUtil.getFileMd5(file));
		assertTrue("no install after a failed md5 check", host.systemIntents.isEmpty());

		// back on the about screen: the new version is downloaded again and installed
		about.onBackPressed();
		about = (AboutMeActivity) SetActivityTest.openFrom(host, set, R.id.setaboutlayout);
		// After the failed md5 check the label reads str_new_version, and one tap starts the
		// download again without the offer dialog.
		assertEquals(about.getString(R.string.str_new_version), button().getText().toString());
		button().performClick();
		assertTrue(host.runUntil(() -> !host.systemIntents.isEmpty(), 10000));
		assertEquals(info.getMd5(), StringUtil.getFileMd5(file));
		Intent install = host.systemIntents.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + file.getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertFalse(UpgradeHelper.mIsDownAPK);
	}
}
