/*
 * Checks the stub server's answers through real HttpURLConnection requests. The server is started
 * once for the class, and every test shares it. Helpers open a connection with an optional Range
 * header, read the whole body, and unwrap the envelope whose data field holds the bean as JSON
 * text. The tests cover list paging and filtering, search by key, the script version's 304 reply,
 * byte ranges on a video, and the update flag.
 */
package com.obrilor.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local server computes its answers from its data and the request. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

	@BeforeClass
	public static void start() throws Exception {
		StubServer.start();
	}

	/**
	 * With a null range no Range header is sent, and the whole resource is asked for.
	 */
	private static HttpURLConnection open(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		return c;
	}

	/**
	 * getInputStream throws for HTTP error statuses, so this helper only reads successful answers.
	 * Error beans are still readable because they are sent inside an envelope.
	 */
	private static byte[] body(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		return out.toByteArray();
	}

	/** The bean inside the envelope. */
	private static JSONObject bean(String url) throws Exception {
		// The envelope's data is a JSON string, not an object, so it is parsed a second time. An
		// encrypt value of "0" means that string is plain JSON.
		JSONObject envelope = JSON.parseObject(new String(body(open(url, null)), "UTF-8"));
		assertEquals("0", envelope.getString("encrypt"));
		return JSON.parseObject(envelope.getString("data"));
	}

	@Test
	public void filtersAndPagesAList() throws Exception {
		String list = "http://iv.media-service.example/v1/media/list?channel_id=1&pagesize=18&page=";
		JSONObject first = bean(list + "1");
		assertEquals(200, first.getIntValue("retCode"));
		int items = first.getIntValue("total_number");
		// The page count rounds up. For example, 40 items at 18 per page give (40 + 17) / 18 = 3
		// pages.
		assertEquals((items + 17) / 18, first.getIntValue("total_pagenum"));
		// The first page is full only if channel 1 has at least 18 items.
		assertEquals(18, first.getJSONArray("list").size());
		JSONObject last = bean(list + first.getIntValue("total_pagenum"));
		// The last page holds the remainder. With 40 items that is 40 - 18 * 2 = 4.
		assertEquals(items - 18 * (first.getIntValue("total_pagenum") - 1), last.getJSONArray("list").size());

		JSONObject filters = bean("http://media.example/v1/media/retrieval?channel_id=1");
		JSONArray rows = filters.getJSONArray("list");
		JSONObject area = null;
		for (int i = 0; i < rows.size(); i++) {
			if ("area_id".equals(rows.getJSONObject(i).getString("type"))) {
				// Entry 0 of each filter row is the "all" choice in Catalog.retrieval, so entry 1
				// is the first real area. If no area_id row comes back, area stays null and the
				// next request throws NullPointerException.
				area = rows.getJSONObject(i).getJSONArray("list").getJSONObject(1);
			}
		}
		JSONObject filtered = bean(list + "1&area_id=" + area.getString("value"));
		// A real area must narrow the channel's list without emptying it.
		assertTrue(filtered.getIntValue("total_number") < items);
		assertTrue(filtered.getIntValue("total_number") > 0);
	}

	@Test
	public void searchesByKey() throws Exception {
		JSONObject found = bean("http://search-api.example/v1/search/media?key=%E8%BF%BD%E5%87%BB&page=1&pagesize=16");
		assertTrue(found.getJSONArray("list").size() > 0);
		for (Object item : found.getJSONArray("list")) {
			// The match is checked against the whole serialized item, so the key may appear in any
			// field.
			assertTrue(JSON.toJSONString(item).contains("追击"));
		}
		// A key that matches nothing gives an empty list, not an error.
		assertEquals(0, bean("http://search-api.example/v1/search/media?key=zz&page=1&pagesize=16").getJSONArray("list").size());
	}

	@Test
	public void scriptVersionAndRanges() throws Exception {
		// v_id=0 asks as a client that holds no script yet.
		JSONObject script = bean("http://iv.example/v1/media/script?v_id=0");
		assertEquals(200, script.getIntValue("retCode"));
		// Asking again with the version just received gives retCode 304 inside the bean rather
		// than the script again.
		assertEquals(304, bean("http://iv.example/v1/media/script?v_id=" + script.getIntValue("v_id")).getIntValue("retCode"));

		String video = "http://media.example/video/2001-2-3.mp4";
		byte[] whole = body(open(video, null));
		HttpURLConnection part = open(video, "bytes=100-");
		assertEquals(206, part.getResponseCode());
		byte[] rest = body(part);
		// A 300000-byte video, for example, answers the range with 299900 bytes, whose first byte
		// is byte 100 of the whole file.
		assertEquals(whole.length - 100, rest.length);
		assertEquals(whole[100], rest[0]);
	}

	@Test
	public void updateFlagFollowsTheVersionAsked() throws Exception {
		String check = "http://update.videoapp.example/update/check_android.php?v=";
		// The update check answers plain JSON without an envelope. By Catalog.upgrade, "none"
		// needs the data's version to be at most 1.0, and "force" needs its min_version to be
		// above 0.9.
		assertEquals("none", JSON.parseObject(new String(body(open(check + "1.0", null)), "UTF-8")).getString("flag"));
		assertEquals("force", JSON.parseObject(new String(body(open(check + "0.9", null)), "UTF-8")).getString("flag"));
	}
}
