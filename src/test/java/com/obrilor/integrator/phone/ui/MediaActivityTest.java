/*
 * Checks the media page, opened from a poster on the main screen by its title, against the served
 * data of known titles: its fields, tabs, site chooser, episodes, watch and download, related
 * items, favourites and offline behaviour. Every test method gets a fresh host from the field,
 * since JUnit builds a new instance per test. Shared steps such as openMedia, play, text,
 * episodes, playUrl and assertToast come from AppStart and UiSteps. The tap helper clicks a view
 * by id and then lets the host idle briefly so the click's effects are in place before the next
 * assertion.
 */
package com.obrilor.integrator.phone.ui;

import static com.obrilor.integrator.phone.AppStart.openMedia;
import static com.obrilor.integrator.phone.ui.UiSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.db.SubscribeDao;
import com.obrilor.integrator.phone.domain.PlayerMediaInfo;
import com.obrilor.integrator.phone.domain.SubscribeInfo;
import com.obrilor.shuangbx.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
	/**
	 * JUnit makes a new test instance per method, so each test starts with its own host.
	 */
	private final AndroidHost host = new AndroidHost();

	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// The short idle lets work posted by the click run before the next assertion.
		host.idleFor(10);
	}

	/**
	 * Checks that the pager shows the given page, that only the given tab has the focus colour,
	 * and that the underline's animation ends at page times the line's width, for example page 2
	 * with a width of 120 gives 240.
	 */
	private static void assertTab(MediaActivity media, int tab, int page) {
		assertEquals(page, ((ViewPager) media.findViewById(R.id.media_view_page)).getCurrentItem());
		int focus = media.getResources().getColor(R.color.channel_sort_text_focus);
		for (int t : new int[] { R.id.media_page_details, R.id.media_page_relation, R.id.media_page_episode }) {
			assertEquals(t == tab, ((TextView) media.findViewById(t)).getCurrentTextColor() == focus);
		}
		View line = media.findViewById(R.id.media_page_underline);
		// The target x is read from the animation's private mToXValue field through reflection.
		assertEquals(page * line.getLayoutParams().width, (float) ReflectionHelpers.getField(line.getAnimation(), "mToXValue"), 0);
	}

	@Test
	public void showsTheMediaOfThePoster() {
		MediaActivity media = openMedia(host, AppStart.openMainScreen(host), "海港旧事");
		assertEquals("海港旧事", text(media, R.id.title_bar_title_tv));
		assertEquals("9.3", text(media, R.id.media_page_score));
		assertEquals("许诺 孙悦 王蕾", text(media, R.id.media_page_actor));
		assertEquals("年代：2014", text(media, R.id.media_page_period));
		assertEquals("类型：都市", text(media, R.id.media_page_theme));
		assertEquals("星河视频", text(media, R.id.site_name));
		// The site shown first lists 24 episodes.
		assertEquals(24, episodes(media).getCount());
		ImageView poster = (ImageView) media.findViewById(R.id.media_page_pic);
		// The poster image loads asynchronously, so the test waits for a bitmap to be set.
		assertTrue(host.runUntil(() -> poster.getDrawable() instanceof BitmapDrawable, 5000));
		tap(media, R.id.media_page_details);
		assertEquals("海港旧事：一部2014年的都市题材电视剧。", text(media, R.id.brief_text));
	}

	@Test
	public void tabsFollowTapsAndSwipesWithTheUnderline() {
		MediaActivity media = openMedia(host, AppStart.openMainScreen(host), "海港旧事");
		// The page opens on the episode tab, page 2.
		assertTab(media, R.id.media_page_episode, 2);
		tap(media, R.id.media_page_details);
		assertTab(media, R.id.media_page_details, 0);
		View pager = media.findViewById(R.id.media_view_page);
		// A drag from x 260 to 60 moves one page forward to the relation tab; the drag back
		// returns to the details tab.
		host.drag(pager, 260, 100, 60, 100);
		assertTab(media, R.id.media_page_relation, 1);
		host.drag(pager, 60, 5, 260, 5);
		assertTab(media, R.id.media_page_details, 0);
		tap(media, R.id.media_page_episode);
		assertTab(media, R.id.media_page_episode, 2);
	}

	@Test
	public void siteChooserReloadsTheEpisodesOfTheChosenSite() {
		MediaActivity media = openMedia(host, AppStart.openMainScreen(host), "海港旧事");
		// The number of windows before the chooser opens, so the chooser is the window at that
		// index.
		int windows = host.windows().size();
		tap(media, R.id.site_layout);
		AdapterView<?> sites = (AdapterView<?>) host.windows().get(windows).findViewById(R.id.site_listview);
		assertEquals(3, sites.getCount());
		host.clickItem(sites, 1);
		// The second site lists 22 episodes, and choosing it closes the chooser window again.
		assertTrue(host.runUntil(() -> episodes(media).getCount() == 22, 5000));
		assertEquals("蓝鲸影视", text(media, R.id.site_name));
		assertEquals(windows, host.windows().size());
		host.clickItem(episodes(media), 21);
		// Episode index 21, the last of that site, plays play_id 2005-2-22.
		assertTrue(playUrl(host.startRequested()).endsWith("/v1/media/play?play_id=2005-2-22"));
	}

	@Test
	public void choosingTheShownSiteAgainKeepsDownloadUsable() {
		MediaActivity media = openMedia(host, AppStart.openMainScreen(host), "海港旧事");
		int windows = host.windows().size();
		tap(media, R.id.site_layout);
		// Index 0 is the site already shown, so the episodes stay at 24 and download stays
		// enabled.
		host.clickItem((AdapterView<?>) host.windows().get(windows).findViewById(R.id.site_listview), 0);
		assertEquals(24, episodes(media).getCount());
		assertTrue(media.findViewById(R.id.download_layout).isEnabled());
		tap(media, R.id.download_layout);
		assertTrue(host.startRequested() instanceof EpisodeActivity);
	}

	@Test
	public void watchPlaysTheFirstEpisode() {
		tap(openMedia(host, AppStart.openMainScreen(host), "海港旧事"), R.id.watch_layout);
		Activity player = host.startRequested();
		assertTrue(player instanceof WebPlayerActivity);
		assertEquals("http://iv.media-service.example/v1/media/play?play_id=2005-1-1", playUrl(player));
	}

	@Test
	public void anEpisodeOpensTheWebPlayer() {
		// Index 2 is the third episode, so the player gets play_id 4001-1-3, and its serial name
		// is the episode's date.
		Activity player = play(host, AppStart.openMainScreen(host), "周末大冒险", 2);
		assertEquals("http://iv.media-service.example/v1/media/play?play_id=4001-1-3", playUrl(player));
		assertEquals("2014-01-18", ((PlayerMediaInfo) player.getIntent().getSerializableExtra("play_media_info")).getSerialName());
	}

	@Test
	public void aRelatedItemOpensItsOwnPage() {
		MediaActivity media = openMedia(host, AppStart.openMainScreen(host), "海港旧事");
		tap(media, R.id.media_page_relation);
		AdapterView<?> related = (AdapterView<?>) media.findViewById(R.id.grid_content);
		assertTrue(host.runUntil(() -> related.getCount() == 2, 5000));
		host.clickItem(related, 0);
		// Waits until a new page is on top; the page it came from finishes.
		assertTrue(host.runUntil(() -> host.last() != media, 5000));
		assertEquals("边城来信", text(host.last(), R.id.title_bar_title_tv));
		assertTrue(media.isFinishing());
	}

	@Test
	public void favouriteIsStoredAndShownAgainOnReopen() {
		Activity main = AppStart.openMainScreen(host);
		MediaActivity media = openMedia(host, main, "海港旧事");
		assertEquals(str(R.string.collect), text(media, R.id.subscribe));
		tap(media, R.id.subscribe_layout);
		assertEquals(str(R.string.already_subscribe), text(media, R.id.subscribe));
		// The first stored subscription carries the media id and the latest episode text.
		SubscribeInfo stored = SubscribeDao.getInstance(host.app).findSubscribeInfos().get(0);
		assertEquals("2005", stored.getMid());
		assertEquals("全24集", stored.getLatestEpisode());
		tap(media, R.id.title_bar_back);
		assertTrue(media.isFinishing());
		// A page opened again reads the stored subscription and shows it as subscribed.
		assertEquals(str(R.string.already_subscribe), text(openMedia(host, main, "海港旧事"), R.id.subscribe));
	}

	@Test
	public void searchIconOpensSearch() {
		tap(openMedia(host, AppStart.openMainScreen(host), "海港旧事"), R.id.title_bar_search);
		assertTrue(host.startRequested() instanceof SearchActivity);
	}

	/** Offline: a related item says so; the page opened again gets no episodes, keeps its site row usable, watch says so. */
	@Test
	public void offlinePageSaysWhatItCannotDo() {
		MediaActivity online = openMedia(host, AppStart.openMainScreen(host), "海港旧事");
		tap(online, R.id.media_page_relation);
		AdapterView<?> related = (AdapterView<?>) online.findViewById(R.id.grid_content);
		assertTrue(host.runUntil(() -> related.getCount() == 2, 5000));
		// The related list is loaded while online, so only the tap on an item runs offline.
		host.offline();
		host.clickItem(related, 0);
		assertToast(R.string.net_outage_tip);
		assertFalse(online.isFinishing());
		ShadowToast.reset();
		// The same page launched again while offline gets no episodes, but its site row stays
		// clickable and its progress bar is hidden.
		MediaActivity media = host.launch(MediaActivity.class, online.getIntent());
		assertToast(R.string.net_outage_tip);
		assertTrue(media.findViewById(R.id.site_layout).isClickable());
		assertEquals(View.GONE, media.findViewById(R.id.progressbar_layout).getVisibility());
		tap(media, R.id.watch_layout);
		assertToast(R.string.play_data_null);
		// Watch only toasts that there is no play data, and nothing is started.
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
	}

	/** Stored meanwhile from another page of the same media: the store refuses the second one, which says so. */
	@Test
	public void favouriteRefusedByTheStoreSaysSo() {
		MediaActivity first = openMedia(host, AppStart.openMainScreen(host), "海港旧事");
		// A second page for the same media subscribes first, so the store already holds the media
		// when the first page tries.
		tap(host.launch(MediaActivity.class, first.getIntent()), R.id.subscribe_layout);
		tap(first, R.id.subscribe_layout);
		assertToast(R.string.subscribe_failed);
		assertEquals(str(R.string.collect), text(first, R.id.subscribe));
		// The store still holds only the one subscription made by the second page.
		assertEquals(1, SubscribeDao.getInstance(host.app).findSubscribeInfos().size());
	}
}
