package com.obrilor.integrator.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obrilor.integrator.phone.domain.HotChannelInfo;
import com.obrilor.integrator.phone.ui.MainActivity;
import com.obrilor.shuangbx.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app opens from its launcher activity, through the splash, to the main screen filled by the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void opensOnTheFilledMainScreen() {
		MainActivity main = AppStart.openMainScreen(new AndroidHost());
		assertEquals(main.getString(R.string.hot), ((HotChannelInfo) AppStart.channels(main).getItem(0)).getName());
		assertEquals("电影", ((HotChannelInfo) AppStart.channels(main).getItem(1)).getName());
		TextView firstBlock = (TextView) AppStart.blocks(main).getChildAt(0).findViewById(R.id.recommend_name);
		assertEquals("电影", firstBlock.getText().toString());
		assertTrue(main.findViewById(R.id.main_gl_feature).isShown());
	}
}
