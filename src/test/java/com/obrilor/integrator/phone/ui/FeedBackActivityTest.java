/*
 * Exercises the feedback form reached from the settings screen under Robolectric. A blank
 * question, a malformed contact or no network must be refused with a toast, with the text left in
 * place. Valid forms must toast success, clear both fields and reach the stub server as JSON lines
 * recorded under feedback. A failing or silent upload endpoint must report request_data_fail and
 * keep the text. The link row must open its link in any browser, or, once the com.tencent.mm
 * package is installed, in a screen of that package.
 */
package com.obrilor.integrator.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obrilor.integrator.phone.AndroidHost;
import com.obrilor.shuangbx.gg.R;

import java.io.Closeable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	/**
	 * Both the browser intent and the in-package intent must carry this same link.
	 */
	private static final String LINK = "http://weixin.qq.com/r/BnW4oKfEyvq1rePD9yAU";
	private final AndroidHost host = new AndroidHost();
	private FeedBackActivity feedback;

	/** Fills the form, taps submit and returns the toast that answers it (after the upload, if one started). */
	private String submit(String question, String contact) {
		((EditText) feedback.findViewById(R.id.feedback_content)).setText(question);
		((EditText) feedback.findViewById(R.id.contact_way_content)).setText(contact);
		// Reset so the wait below sees only the toast answering this tap.
		ShadowToast.reset();
		feedback.findViewById(R.id.submitbtn).performClick();
		assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		return ShadowToast.getTextOfLatestToast();
	}

	private String text(int id) {
		return ((EditText) feedback.findViewById(id)).getText().toString();
	}

	@Test
	public void refusesBadFormsAndPostsGoodOnes() throws Exception {
		SetActivity set = SetActivityTest.openSettings(host);
		feedback = (FeedBackActivity) SetActivityTest.openFrom(host, set, R.id.setfeedbacklayout);

		assertEquals(feedback.getString(R.string.feedbback_question_description), submit("   ", "13812345678"));
		// Each value must fail the contact check: letters, four digits, an @ with no dot after it,
		// and text with a space.
		for (String bad : new String[] { "abc", "1234", "me@home", "qq 12345" }) {
			assertEquals(bad, feedback.getString(R.string.feedback_contactway_error), submit("播放卡顿", bad));
		}
		// The last refused value is still in the field, so a refusal does not clear the form.
		assertEquals("a refused form stays", "qq 12345", text(R.id.contact_way_content));
		host.offline();
		// An empty contact is accepted later on, so here only the missing network can cause the
		// refusal.
		assertEquals(feedback.getString(R.string.net_outage_tip), submit("播放卡顿", ""));
		host.wifi();

		final int before = AndroidHost.receivedLines("feedback").size();
		// An empty contact passes too, and each question is padded with spaces that the sent line
		// must not hold.
		String[] good = { "13812345678", "10001", "fan.one@mail.example.com", "" };
		for (int i = 0; i < good.length; i++) {
			assertEquals(good[i], feedback.getString(R.string.submitsuccess), submit(" 播放卡顿" + i + " ", good[i]));
			assertEquals("", text(R.id.feedback_content));
			assertEquals("", text(R.id.contact_way_content));
		}
		// Counting beforehand lets the check look only at these four lines, and contains is used
		// because their order is not asserted.
		assertTrue(host.runUntil(() -> AndroidHost.receivedLines("feedback").size() == before + good.length, 10000));
		List<String> got = AndroidHost.receivedLines("feedback").subList(before, before + good.length);
		for (int i = 0; i < good.length; i++) {
			// For i = 0 the expected line holds cli aphone, askDescription 播放卡顿0 with the padding
			// trimmed, contact-value 13812345678 and ver 1.0.
			String line = "{\"cli\":\"aphone\",\"askDescription\":\"播放卡顿" + i + "\",\"contact-value\":\"" + good[i]
					+ "\",\"ver\":\"1.0\"}";
			assertTrue(line, got.contains(line));
		}
	}

	/** A server that fails the upload, or takes it and never answers: the form says so and keeps its text. */
	@Test
	public void aFailedUploadSaysSoAndKeepsTheText() throws Exception {
		feedback = (FeedBackActivity) SetActivityTest.openFrom(host, SetActivityTest.openSettings(host), R.id.setfeedbacklayout);
		UiSteps.whileFailing(host, "/v1/feedback/report",
				() -> assertEquals(feedback.getString(R.string.request_data_fail), submit("播放卡顿", "10001")), () -> true);
		assertEquals("播放卡顿", text(R.id.feedback_content));
		// The silent server is closed when the block ends, even if the assertion inside fails.
		try (Closeable silent = AndroidHost.silentServer()) {
			assertEquals(feedback.getString(R.string.request_data_fail), submit("播放卡顿", "10001"));
		}
		assertEquals("10001", text(R.id.contact_way_content));
	}

	private Intent tapWeChatRow() {
		View row = feedback.findViewById(R.id.feedback_by_weixin);
		// Sends a down and then an up at the same point 10 ms apart, so the tap reaches the row
		// through its touch handling rather than through performClick.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		return shadowOf(feedback.getApplication()).getNextStartedActivity();
	}

	@Test
	public void weChatRowOpensItsLink() {
		SetActivity set = SetActivityTest.openSettings(host);
		feedback = (FeedBackActivity) SetActivityTest.openFrom(host, set, R.id.setfeedbacklayout);
		Intent browser = tapWeChatRow();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LINK, browser.getDataString());
		// A null component leaves the system to choose which app handles the link.
		assertNull("without WeChat any browser may open it", browser.getComponent());
		feedback.onBackPressed();

		// Once a package with this name is installed, the intent must instead name an explicit
		// component inside it.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(feedback.getPackageManager()).installPackage(weChat);
		feedback = (FeedBackActivity) SetActivityTest.openFrom(host, set, R.id.setfeedbacklayout);
		Intent inWeChat = tapWeChatRow();
		assertEquals(LINK, inWeChat.getDataString());
		assertEquals("com.tencent.mm/com.tencent.mm.ui.qrcode.GetQRCodeInfoUI", inWeChat.getComponent().flattenToString());
	}
}
