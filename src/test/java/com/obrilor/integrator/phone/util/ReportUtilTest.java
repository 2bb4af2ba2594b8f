/*
 * Checks the line that each report kind sends to the local server, along with the matching
 * analytics events. One start with no parser script on the server, plus a search and a play, gives
 * the boot, script, search and play reports. The process and download reports are sent directly.
 * Each kind must gain exactly one line, which starts with the shared device fields followed by
 * that kind's own fields.
 */
package com.obrilor.integrator.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.domain.MediaInfo;
import com.obrilor.integrator.phone.ui.MainActivity;
import com.obrilor.integrator.phone.ui.SearchActivity;
import com.obrilor.integrator.phone.ui.WebPlayerActivity;
import com.obrilor.player.core.FSUdid;
import com.obrilor.shuangbx.gg.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {
	/**
	 * Each kind has its own received stream, named appcollect- plus the kind, and the extras below
	 * follow the same order.
	 */
	private static final String[] KINDS = { "boot", "script", "search", "play", "process", "download" };

	private static List<String> lines(String kind) {
		return AndroidHost.receivedLines("appcollect-" + kind);
	}

	@After
	public void restore() throws Exception {
		// Lets the server answer with its full data again after a test has changed it.
		AndroidHost.serve(null);
	}

	@Test
	public void reportsCarryTheDeviceLineToTheServerAndTheAnalytics() throws Exception {
		// without a parser script on the server the start reports the failed script request
		AndroidHost.serve(d -> d.remove("script"));
		// Lines from earlier tests are counted so that only the new line is read.
		final Map<String, Integer> before = new HashMap<String, Integer>();
		for (String kind : KINDS) {
			before.put(kind, lines(kind).size());
		}
		MobclickAgent.clearRecords();
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		main.findViewById(R.id.title_bar_search).performClick();
		Activity search = host.startRequested();
		assertTrue(search instanceof SearchActivity);
		((EditText) search.findViewById(R.id.search_layout_searchbox)).setText("追击");
		search.findViewById(R.id.search_iv).performClick();
		assertTrue(host.runUntil(() -> lines("search").size() > before.get("search"), 10000));
		// play: the first recommended media, its first episode
		AdapterView<?> grid = (AdapterView<?>) AppStart.blocks(main).getChildAt(0).findViewById(R.id.grid_content);
		// The id of the first media in the first recommendation block, which is the media the play
		// opens.
		String mediaId = ((MediaInfo) grid.getItemAtPosition(0)).getMedia_id();
		AppStart.openMedia(host, main, 0, 0).findViewById(R.id.watch_layout).performClick();
		assertTrue(host.startRequested() instanceof WebPlayerActivity);
		// the download chain's reports, as its steps hand them over
		ReportUtil.reportProcess(2, "ih1", "101", "3", "detail", 200, "parsed");
		// Mobile data is set before the download report, so its nt value reads 2 where the earlier
		// reports read 1.
		host.mobile("cmnet");
		ReportUtil.reportDownload(2, "ih1", "101", "3", "detail", 0, "detail", 42);
		// This holds only once every kind has exactly one more line than before.
		assertTrue(host.runUntil(() -> {
			for (String kind : KINDS) {
				if (lines(kind).size() != before.get(kind) + 1) {
					return false;
				}
			}
			return true;
		}, 20000));

		// The device id is read from the file on the SD card and must pass checkFSUdid, which
		// returns 0 for an accepted id.
		String udid = new String(Files.readAllBytes(new File(FileUtil.SDCARD_PATH, ".idinfo").toPath()), "UTF-8");
		assertEquals("libfsudid accepts the id", 0, FSUdid.getInstance().checkFSUdid(udid));
		// Every line starts with these fields, the last being nt= whose value comes from each
		// kind's extras.
		String device = "rprotocol=1*_*dev=aphone_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "*_*mac=" + udid
				+ "*_*userid=0*_*ver=1.0*_*nt=";
		String[] extras = { "1*_*sid=1001*_*btype=1*_*btime=", "1*_*sid=1001*_*req_status=3*_*req_duration=",
				"1*_*sid=1001*_*word=追击*_*result=1", "1*_*sid=1001*_*channel_id=",
				"1*_*sid=1001*_*channel_id=2*_*infohash=ih1*_*media_id=101*_*serial_id=3*_*download_orign=detail*_*code=200*_*reason=parsed",
				"2*_*sid=1001*_*channel_id=2*_*infohash=ih1*_*media_id=101*_*serial_id=3*_*orign=detail*_*code=0*_*download_orign=detail*_*duration=42" };
		for (int i = 0; i < KINDS.length; i++) {
			// The line at index before is the first one this test added.
			String line = lines(KINDS[i]).get(before.get(KINDS[i]));
			assertTrue(KINDS[i] + ": " + line, line.startsWith(device + extras[i]));
		}
		assertTrue(lines("play").get(before.get("play")).contains("*_*media_id=" + mediaId + "*_*"));

		Map<String, Map<String, String>> events = new HashMap<String, Map<String, String>>();
		for (MobclickAgent.Record r : MobclickAgent.getRecords()) {
			if (r.call.equals("onEvent")) {
				// put returns null only the first time a name is seen, so a second event of the
				// same kind fails here.
				assertTrue("one event of each kind: " + r, events.put(r.name, r.params) == null);
			}
		}
		assertEquals("script and process reports stay off the analytics",
				new HashSet<String>(Arrays.asList("boot", "search", "play", "download")), events.keySet());
		// The boot event carries the device id as mac, and the download event keeps nt 2 and
		// duration 42.
		assertEquals(udid, events.get("boot").get("mac"));
		assertEquals("1001", events.get("boot").get("sid"));
		assertEquals("追击", events.get("search").get("word"));
		assertEquals(mediaId, events.get("play").get("media_id"));
		assertEquals("2", events.get("download").get("nt"));
		assertEquals("42", events.get("download").get("duration"));
	}
}
