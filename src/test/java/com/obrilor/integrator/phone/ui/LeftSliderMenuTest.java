/*
 * Checks the main screen's left slider menu under Robolectric. Its rows list a hot entry followed
 * by the server's channels in order. Tapping a row closes the menu and switches the title and
 * content, and the menu's buttons start their screens only while the menu is open. The asserts
 * around openMenu and tapRow show screen state 1 for the open menu and 0 for the closed one.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.integrator.phone.AppStart;
import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.shuangbx.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftSliderMenuTest {

	@Test
	public void theTitleBackOpensTheMenuWhoseRowsSwitchTheView() {
		AndroidHost host = new AndroidHost();
		final MainActivity main = AppStart.openMainScreen(host);
		ListAdapter rows = AppStart.channels(main);
		JSONArray channels = AndroidHost.data().getJSONArray("channels");
		// There is one row more than the server's channels, because row 0 is the hot entry and row
		// i+1 holds channel i.
		assertEquals(channels.size() + 1, rows.getCount());
		assertEquals(main.getString(R.string.hot), ((HotChannelInfo) rows.getItem(0)).getName());
		for (int i = 0; i < channels.size(); i++) {
			assertEquals(channels.getJSONObject(i).getString("name"), ((HotChannelInfo) rows.getItem(i + 1)).getName());
		}

		AppStart.openMenu(host, main);
		assertEquals(1, main.getScreenState());
		// Row 2 is the second server channel, index 1 in the data, hence the title check.
		UiSteps.tapRow(main, host, 2);
		assertEquals(0, main.getScreenState());
		assertEquals(channels.getJSONObject(1).getString("name"), UiSteps.text(main, R.id.title_bar_title_tv));
		assertTrue(host.runUntil(() -> ((AdapterView<?>) main.findViewById(R.id.gridview)).getCount() > 0, 10000));

		AppStart.openMenu(host, main);
		assertEquals(1, main.getScreenState());
		// Row 0 returns to the hot view, shown by its media_content view and the static HotChannel
		// flag.
		UiSteps.tapRow(main, host, 0);
		assertEquals(0, main.getScreenState());
		assertEquals(main.getString(R.string.hot), UiSteps.text(main, R.id.title_bar_title_tv));
		assertNotNull(main.findViewById(R.id.media_content));
		assertTrue(HotChannel.mIsOnHotChannel);
	}

	@Test
	public void menuButtonsOpenTheirScreensWhileTheMenuShows() {
		AndroidHost host = new AndroidHost();
		MainActivity main = AppStart.openMainScreen(host);
		main.findViewById(R.id.set_view).performClick();
		// Before openMenu, a tap on the hidden button must start nothing.
		assertNull("the hidden menu does not react", shadowOf(main).getNextStartedActivity());

		AppStart.openMenu(host, main);
		// The two arrays pair by index: each button must start the screen at the same position.
		int[] buttons = { R.id.watch_history, R.id.set_view, R.id.subscribe, R.id.download_manager };
		Class<?>[] screens = { PlayerHistoryActivity.class, SetActivity.class, SubscribeActivity.class, DownloadActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
