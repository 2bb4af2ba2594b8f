/*
 * Checks the web player reached by tapping an episode on a media page. Playing loads the episode's
 * page from the local server into the WebView, shows its address and sends a play report. The
 * history then keeps one entry per media, latest first. The other tests drive refresh, the
 * full-screen video callback of the page's chrome client, back, and the toasts on network changes.
 */
package com.obrilor.integrator.phone.ui;

import static com.obrilor.integrator.phone.ui.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.db.PlayerHistoryDao;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.shuangbx.gg.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPlayerActivityTest {
	private final AndroidHost host = new AndroidHost();

	/**
	 * The Robolectric shadow records what the page's WebView was asked to load or reload.
	 */
	private static ShadowWebView web(Activity player) {
		return shadowOf((WebView) player.findViewById(R.id.web_player_webview));
	}

	@Test
	public void playsTheEpisodePageAndStoresAndReportsThePlay() throws Exception {
		Activity main = AppStart.openMainScreen(host);
		int reported = AndroidHost.received("appcollect-play").length();
		// Episode index 2 is the third episode: the play id ends in 3 and the report carries
		// serial_id=3.
		Activity player = play(host, main, "海港旧事", 2);
		String url = "http://iv.media-service.example/v1/media/play?play_id=2005-1-3";
		assertEquals(url, web(player).getLastLoadedUrl());
		// The address the page loaded is fetched again to check that it is the episode's page.
		assertTrue(new String(AndroidHost.fetch(url), StandardCharsets.UTF_8).contains("<title>海港旧事 3 - 星河视频</title>"));
		assertEquals("来源：" + url, text(player, R.id.web_player_show_url_et));
		// Reports from before this play are skipped by using the saved length.
		assertTrue(host.runUntil(() -> AndroidHost.received("appcollect-play").substring(reported).contains(
				"*_*channel_id=2*_*infohash=2005-1-3*_*media_id=2005*_*serial_id=3*_*origin=xinghe"), 5000));
		player.findViewById(R.id.web_player_back_btn).performClick();
		play(host, main, "边城来信", 0);
		// Three plays of two media leave two history entries. The second play of 海港旧事 replaces its
		// first entry and comes first, with episode index 4 shown as serial 5.
		play(host, main, "海港旧事", 4);
		List<PlayerMediaInfo> history = PlayerHistoryDao.getInstance(host.app).queryAllPlayerMediaInfos();
		assertEquals(2, history.size());
		assertEquals("海港旧事", history.get(0).getMediaName());
		assertEquals("5", history.get(0).getSerialName());
		assertEquals("边城来信", history.get(1).getMediaName());
	}

	@Test
	public void refreshReloadsAndBackCloses() {
		Activity player = play(host, AppStart.openMainScreen(host), "海港旧事", 0);
		player.findViewById(R.id.web_player_refresh_btn).performClick();
		// Refresh reloads once and clears the page's history, and the player stays open.
		assertEquals(1, web(player).getReloadInvocations());
		assertTrue(web(player).wasClearHistoryCalled());
		assertFalse(player.isFinishing());
		player.findViewById(R.id.web_player_back_btn).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void fullScreenVideoReplacesThePageAndBackLeavesIt() {
		Activity player = play(host, AppStart.openMainScreen(host), "海港旧事", 0);
		WebView page = (WebView) player.findViewById(R.id.web_player_webview);
		ViewGroup root = (ViewGroup) player.findViewById(R.id.web_player_main_player_root);
		View video = new View(player);
		final boolean[] hidden = { false };
		// The callback records that the page was told to leave full screen.
		web(player).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
		// The video takes the page's place in the root, the title bar hides and the screen turns
		// landscape.
		assertSame(root, video.getParent());
		assertEquals(null, page.getParent());
		assertEquals(View.GONE, player.findViewById(R.id.web_player_title_layout).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		// The first back leaves full screen through the callback and restores the page, the title
		// bar and portrait. Only the second back finishes the player.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hidden[0]);
		assertSame(root, page.getParent());
		assertEquals(null, video.getParent());
		assertEquals(View.VISIBLE, player.findViewById(R.id.web_player_title_layout).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		assertFalse(player.isFinishing());
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
	}

	@Test
	public void networkChangeShowsItsToast() {
		Activity player = play(host, AppStart.openMainScreen(host), "海港旧事", 0);
		// paused and resumed without a stop, as under a dialog-style screen: it still listens
		Instrumentation phone = new Instrumentation();
		phone.callActivityOnPause(player);
		phone.callActivityOnResume(player);
		// Going offline toasts the outage, and mobile data toasts the change. Wifi adds no toast,
		// so the toast count stays the same.
		host.offline();
		host.networkChanged();
		assertToast(R.string.net_outage_tip);
		host.mobile("cmnet");
		host.networkChanged();
		assertToast(R.string.net_change_mobile);
		int shown = ShadowToast.shownToastCount();
		host.wifi();
		host.networkChanged();
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
