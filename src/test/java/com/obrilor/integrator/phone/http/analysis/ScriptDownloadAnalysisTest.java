/*
 * Drives the main screen through pause and resume cycles under Robolectric to check how the cached
 * parser script reacts to three server answers: an unchanged script, a newer one, and a failed
 * request. Each cycle clears the log, resumes the activity and reads the first VideoScriptUtil log
 * line as the check's result. It then inspects the cache file, the stored script_version
 * preference and the lines AndroidHost records under appcollect-script. The property that makes
 * the script path fail is cleared after each test, so later tests see a working server.
 */
package com.obrilor.integrator.phone.http.analysis;

import static com.obrilor.integrator.phone.download.DownloadServiceTest.cacheScript;
import static com.obrilor.integrator.phone.download.DownloadServiceTest.openApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.cache.CacheFileManager;
import com.obrilor.integrator.phone.ui.MainActivity;
import com.obrilor.integrator.phone.util.PreferencesUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptDownloadAnalysisTest {

	private AndroidHost host;

	@Before
	public void setUp() {
		host = new AndroidHost();
	}

	@After
	public void tearDown() {
		// Cleared here rather than at the end of the test, so an assertion that fails midway still
		// leaves later tests with a working script endpoint.
		System.clearProperty("stub.server.fail");
	}

	private static Object cached() {
		return CacheFileManager.readOutOfDateCache("video_parser.lua");
	}

	/** The user comes back to the main screen; returns what the script check handed to the screen. */
	private String backToMain(MainActivity main) {
		// Clearing first makes get(0) the line written by this resume rather than an older one.
		ShadowLog.clear();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertTrue(host.runUntil(() -> !ShadowLog.getLogsForTag("VideoScriptUtil").isEmpty(), 30000));
		return ShadowLog.getLogsForTag("VideoScriptUtil").get(0).msg;
	}

	private static List<String> reports() {
		return AndroidHost.receivedLines("appcollect-script");
	}

	@Test
	public void mainScreenKeepsTheParserScriptCurrent() throws Exception {
		MainActivity main = openApp(host);
		assertTrue(((String) cached()).contains("function get_video_url(play_url)"));

		// A marker unlike any server script, so the checks below can tell whether the cache was
		// kept or replaced.
		cacheScript("-- kept");
		assertEquals("bindData----tag=16--object=true", backToMain(main));
		assertEquals("a 304 keeps the cached script", "-- kept", cached());
		assertEquals(3, PreferencesUtils.getInt(host.app, "script_version", 0));

		// Lowering the stored version below the 3 the server reports makes the next check fetch
		// the script again.
		PreferencesUtils.putInt(host.app, "script_version", 2);
		assertEquals("bindData----tag=16--object=true", backToMain(main));
		assertTrue("a 200 replaces it", host.runUntil(() -> !"-- kept".equals(cached()) && cached() != null, 30000));
		assertTrue(((String) cached()).contains("function get_video_url(play_url)"));
		assertEquals(3, PreferencesUtils.getInt(host.app, "script_version", 0));

		// Counting first lets the wait below look only for a report sent by this failed check.
		int before = reports().size();
		System.setProperty("stub.server.fail", "/v1/media/script");
		assertEquals("bindData----tag=16--object=false", backToMain(main));
		assertTrue("a failed request is reported", host.runUntil(() -> reports().size() > before, 30000));
		assertTrue(reports().get(before).contains("script_ver=3"));
		assertTrue(((String) cached()).contains("function get_video_url(play_url)"));
	}
}
