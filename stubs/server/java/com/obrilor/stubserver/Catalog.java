/*
 * Part of the stand-in for the app's back end (see StubServer): the data of stubs/server/data.json and
 * every answer computed from it and the request.
 */
package com.obrilor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Catalog {
	static final String API = "iv.media-service.example";
	static final String VIDEO = "media.example";
	static final String FILES = "files.example";
	static final String UPDATE = "update.videoapp.example";

	private final JSONObject data;
	private final int port;

	Catalog(File file, int port) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
		this.port = port;
	}

	String url(String host, String path) {
		return "http://" + host + (port == 80 ? "" : ":" + port) + path;
	}

	static JSONObject bean() {
		JSONObject o = new JSONObject(true);
		o.put("retCode", 200);
		return o;
	}

	static JSONObject fail(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("retCode", code);
		o.put("retMsg", msg);
		return o;
	}

	private List<JSONObject> rows(String key) {
		JSONArray a = data.getJSONArray(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.size(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private JSONObject find(String key, String field, String value) {
		for (JSONObject o : rows(key)) {
			if (o.getString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private String nameOf(String key, String id) {
		JSONObject o = find(key, "id", id);
		return o == null ? "" : o.getString("name");
	}

	private List<JSONObject> media(Predicate<JSONObject> p, Comparator<JSONObject> order) {
		return rows("media").stream().filter(p).sorted(order.thenComparing(m -> m.getString("media_id"))).collect(Collectors.toList());
	}

	private static Comparator<JSONObject> order(String order) {
		Comparator<JSONObject> hot = Comparator.comparingInt((JSONObject m) -> m.getIntValue("hot")).reversed();
		if ("latest".equals(order)) {
			return Comparator.comparing((JSONObject m) -> m.getString("year")).reversed().thenComparing(hot);
		} else if ("score".equals(order)) {
			return Comparator.comparingDouble((JSONObject m) -> m.getDoubleValue("score")).reversed();
		}
		return hot;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static boolean isAll(String v) {
		return v == null || v.isEmpty() || "all".equals(v);
	}

	private String poster(JSONObject m) {
		return url(FILES, "/img/poster/" + m.getString("media_id") + ".png");
	}

	private String profileUrl(String mediaId) {
		return url(API, "/v1/media/profile?media_id=" + mediaId);
	}

	private JSONObject mediaInfo(JSONObject m) {
		JSONObject o = new JSONObject(true);
		o.put("media_id", m.getString("media_id"));
		o.put("name", m.getString("name"));
		o.put("poster_url", poster(m));
		return o;
	}

	/** The page of items and its counts put into the bean. */
	private static JSONObject page(JSONObject bean, List<JSONObject> items, Map<String, String> q, int defSize, Function<JSONObject, JSONObject> f) {
		int size = Math.max(1, toInt(q.get("pagesize"), defSize));
		int page = Math.max(1, toInt(q.get("page"), 1));
		bean.put("total_number", items.size());
		bean.put("total_pagenum", (items.size() + size - 1) / size);
		bean.put("cur_pagenum", page);
		int from = Math.min(items.size(), (page - 1) * size);
		bean.put("list", items.subList(from, Math.min(items.size(), from + size)).stream().map(f).collect(Collectors.toList()));
		return bean;
	}

	private JSONObject channel(int id) {
		for (JSONObject c : rows("channels")) {
			if (c.getIntValue("channel_id") == id) {
				return c;
			}
		}
		return null;
	}

	private String listUrl(JSONObject c) {
		return url(API, "/v1/media/list?channel_id=" + c.getIntValue("channel_id"));
	}

	JSONObject navbar() {
		JSONObject o = bean();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : rows("channels")) {
			JSONObject i = new JSONObject(true);
			i.put("channel_id", c.getIntValue("channel_id"));
			i.put("name", c.getString("name"));
			i.put("list_url", listUrl(c));
			list.add(i);
		}
		o.put("total_number", String.valueOf(list.size()));
		o.put("list", list);
		return o;
	}

	JSONObject index() {
		JSONObject o = bean();
		List<JSONObject> focus = new ArrayList<JSONObject>();
		for (Object id : data.getJSONArray("focus")) {
			JSONObject i = new JSONObject(true);
			i.put("media_id", id);
			i.put("focus", url(FILES, "/img/focus/" + id + ".png"));
			focus.add(i);
		}
		JSONObject f = new JSONObject(true);
		f.put("name", "焦点");
		f.put("total_number", String.valueOf(focus.size()));
		f.put("list", focus);
		o.put("focus", f);
		List<JSONObject> blocks = new ArrayList<JSONObject>();
		for (JSONObject c : rows("channels")) {
			int id = c.getIntValue("channel_id");
			JSONObject b = new JSONObject(true);
			b.put("channel_id", id);
			b.put("name", c.getString("name"));
			b.put("list_url", listUrl(c));
			b.put("list", media(m -> m.getIntValue("channel_id") == id, order("hot")).stream().limit(6).map(this::mediaInfo).collect(Collectors.toList()));
			blocks.add(b);
		}
		o.put("recommend", blocks);
		o.put("profile_base_url", url(API, "/v1/media/profile?"));
		return o;
	}

	private static JSONObject item(String name, String value) {
		JSONObject o = new JSONObject(true);
		o.put("name", name);
		o.put("value", value);
		return o;
	}

	private static JSONObject row(String type, List<JSONObject> items) {
		JSONObject o = new JSONObject(true);
		o.put("type", type);
		o.put("list", items);
		return o;
	}

	JSONObject retrieval(Map<String, String> q) {
		int id = toInt(q.get("channel_id"), -1);
		if (channel(id) == null) {
			return fail(404, "no such channel");
		}
		List<JSONObject> ms = media(m -> m.getIntValue("channel_id") == id, order("latest"));
		JSONObject o = bean();
		o.put("list_base_url", url(API, "/v1/media/list?"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> orders = new ArrayList<JSONObject>();
		orders.add(item("最热", "hot"));
		orders.add(item("最新", "latest"));
		orders.add(item("评分", "score"));
		rows.add(row("order", orders));
		for (String[] t : new String[][] { { "category_id", "categories" }, { "area_id", "areas" } }) {
			Set<String> used = ms.stream().map(m -> m.getString(t[0])).collect(Collectors.toSet());
			List<JSONObject> items = new ArrayList<JSONObject>();
			items.add(item("全部", "all"));
			for (JSONObject c : rows(t[1])) {
				if (used.contains(c.getString("id"))) {
					items.add(item(c.getString("name"), c.getString("id")));
				}
			}
			rows.add(row(t[0], items));
		}
		List<JSONObject> years = new ArrayList<JSONObject>();
		years.add(item("全部", "all"));
		for (String y : ms.stream().map(m -> m.getString("year")).collect(Collectors.toCollection(LinkedHashSet::new))) {
			years.add(item(y, y));
		}
		rows.add(row("publish_year", years));
		o.put("list", rows);
		return o;
	}

	JSONObject list(Map<String, String> q) {
		int id = toInt(q.get("channel_id"), -1);
		if (channel(id) == null) {
			return fail(404, "no such channel");
		}
		String order = isAll(q.get("order")) ? "hot" : q.get("order");
		String cat = isAll(q.get("category_id")) ? "all" : q.get("category_id");
		String area = isAll(q.get("area_id")) ? "all" : q.get("area_id");
		String year = isAll(q.get("publish_year")) ? "all" : q.get("publish_year");
		List<JSONObject> ms = media(m -> m.getIntValue("channel_id") == id
				&& (isAll(cat) || cat.equals(m.getString("category_id")))
				&& (isAll(area) || area.equals(m.getString("area_id")))
				&& (isAll(year) || year.equals(m.getString("year"))), order(order));
		JSONObject o = bean();
		o.put("channel_id", id);
		o.put("order", order);
		o.put("category_id", cat);
		o.put("area_id", area);
		o.put("publish_year", year);
		o.put("profile_base_url", url(API, "/v1/media/profile?"));
		return page(o, ms, q, 18, this::mediaInfo);
	}

	private JSONObject mediaById(String id) {
		return id == null ? null : find("media", "media_id", id);
	}

	private int episodeCount(JSONObject m) {
		int n = 0;
		for (Object c : m.getJSONObject("sites").values()) {
			n = Math.max(n, ((Number) c).intValue());
		}
		return n;
	}

	private String episodeName(JSONObject m, int num) {
		JSONArray names = m.getJSONArray("episode_names");
		return names != null && num <= names.size() ? names.getString(num - 1) : String.valueOf(num);
	}

	private String upinfo(JSONObject m) {
		int n = episodeCount(m);
		if (n <= 1) {
			return "";
		} else if (m.containsKey("episode_names")) {
			return "更新至" + episodeName(m, n) + "期";
		}
		return m.getBooleanValue("finished") ? "全" + n + "集" : "更新至第" + n + "集";
	}

	JSONObject profile(Map<String, String> q) {
		JSONObject m = mediaById(q.get("media_id"));
		if (m == null) {
			return fail(404, "no such media");
		}
		String id = m.getString("media_id");
		JSONObject o = bean();
		o.put("media_id", id);
		o.put("name", m.getString("name"));
		o.put("poster_url", poster(m));
		o.put("actors", m.getString("actors"));
		o.put("publish_year", m.getString("year"));
		o.put("category_name", nameOf("categories", m.getString("category_id")));
		o.put("score", m.getString("score"));
		o.put("channel_id", m.getIntValue("channel_id"));
		o.put("channel_name", channel(m.getIntValue("channel_id")).getString("name"));
		o.put("upinfo", upinfo(m));
		o.put("brief", m.getString("brief"));
		o.put("profile_url", profileUrl(id));
		o.put("relate_url", url(API, "/v1/media/relate?media_id=" + id));
		o.put("serial_url", url(API, "/v1/media/serial?media_id=" + id));
		List<JSONObject> sites = new ArrayList<JSONObject>();
		for (String sid : m.getJSONObject("sites").keySet()) {
			JSONObject s = find("sites", "site_id", sid);
			JSONObject i = new JSONObject(true);
			i.put("site_id", sid);
			i.put("name", s.getString("name"));
			i.put("code", s.getString("code"));
			i.put("icon", url(FILES, "/img/site/" + sid + ".png"));
			sites.add(i);
		}
		o.put("site_list", sites);
		return o;
	}

	/** Episodes of a media on a site; 0 when the site does not carry it. */
	private int episodesOn(JSONObject m, String siteId) {
		Object n = siteId == null ? null : m.getJSONObject("sites").get(siteId);
		return n == null ? 0 : ((Number) n).intValue();
	}

	JSONObject serial(Map<String, String> q) {
		JSONObject m = mediaById(q.get("media_id"));
		String site = q.get("site_id");
		if (m == null || episodesOn(m, site) == 0) {
			return fail(404, "no such media on this site");
		}
		JSONObject o = bean();
		o.put("order", "asc");
		o.put("site_id", site);
		o.put("display_style", channel(m.getIntValue("channel_id")).getString("display_style"));
		o.put("play_base_url", url(API, "/v1/media/play?"));
		o.put("download_base_url", url(API, "/v1/media/download?"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int n = 1; n <= episodesOn(m, site); n++) {
			JSONObject e = new JSONObject(true);
			e.put("name", episodeName(m, n));
			e.put("play_id", m.getString("media_id") + "-" + site + "-" + n);
			e.put("num", n);
			list.add(e);
		}
		o.put("list", list);
		return o;
	}

	JSONObject relate(Map<String, String> q) {
		JSONObject m = mediaById(q.get("media_id"));
		if (m == null) {
			return fail(404, "no such media");
		}
		List<JSONObject> list = media(r -> r.getIntValue("channel_id") == m.getIntValue("channel_id")
				&& r.getString("category_id").equals(m.getString("category_id"))
				&& !r.getString("media_id").equals(m.getString("media_id")), order("hot")).stream().map(r -> {
					JSONObject i = mediaInfo(r);
					// the client appends "=" and the media id to this
					i.put("profile_url", url(API, "/v1/media/profile?media_id"));
					return i;
				}).collect(Collectors.toList());
		JSONObject o = bean();
		o.put("total_number", String.valueOf(list.size()));
		o.put("list", list);
		return o;
	}

	private static boolean has(String text, String key) {
		return text != null && text.toLowerCase().contains(key.toLowerCase());
	}

	JSONObject tip(Map<String, String> q) {
		String key = q.get("key");
		boolean hot = key == null || key.trim().isEmpty();
		JSONObject o = bean();
		o.put("list", media(m -> hot || has(m.getString("name"), key.trim()), order("hot")).stream()
				.limit(hot ? 8 : 10).map(m -> m.getString("name")).collect(Collectors.toList()));
		return o;
	}

	JSONObject search(Map<String, String> q) {
		String key = q.get("key") == null ? "" : q.get("key").trim();
		List<JSONObject> ms = media(m -> !key.isEmpty() && (has(m.getString("name"), key)
				|| has(m.getString("actors"), key) || has(m.getString("director"), key)), order("hot"));
		JSONObject o = bean();
		o.put("profile_base_url", url(API, "/v1/media/profile?"));
		return page(o, ms, q, 16, m -> {
			JSONObject i = mediaInfo(m);
			i.put("score", m.getString("score"));
			i.put("director", m.getString("director"));
			i.put("actors", m.getString("actors"));
			i.put("publish_year", m.getString("year"));
			i.put("upinfo", upinfo(m));
			return i;
		});
	}

	JSONObject script(Map<String, String> q) {
		JSONObject s = data.getJSONObject("script");
		int v = s.getIntValue("v_id");
		if (toInt(q.get("v_id"), -1) == v) {
			JSONObject o = bean();
			o.put("retCode", 304);
			return o;
		}
		JSONObject o = bean();
		o.put("v_id", v);
		o.put("script_info", String.join("\n", s.getJSONArray("lines").toJavaList(String.class)) + "\n");
		return o;
	}

	/** The media, site and episode a play id names, or null. */
	private Object[] play(String playId) {
		String[] p = playId == null ? new String[0] : playId.split("-");
		JSONObject m = p.length == 3 ? mediaById(p[0]) : null;
		int num = p.length == 3 ? toInt(p[2], 0) : 0;
		if (m == null || num < 1 || num > episodesOn(m, p[1])) {
			return null;
		}
		return new Object[] { m, p[1], num };
	}

	JSONObject download(Map<String, String> q) {
		Object[] p = play(q.get("play_id"));
		if (p == null) {
			return fail(404, "没有找到这一集的下载地址");
		}
		JSONObject m = (JSONObject) p[0];
		if (m.containsKey("no_download")) {
			return fail(403, m.getString("no_download"));
		}
		int num = (Integer) p[2];
		List<String> sites = new ArrayList<String>();
		sites.add((String) p[1]);
		sites.addAll(m.getJSONObject("sites").keySet());
		List<JSONObject> info = new ArrayList<JSONObject>();
		for (String sid : new LinkedHashSet<String>(sites)) {
			if (episodesOn(m, sid) >= num) {
				JSONObject i = new JSONObject(true);
				i.put("site_code", find("sites", "site_id", sid).getString("code"));
				i.put("play_url", url(API, "/v1/media/play?play_id=" + m.getString("media_id") + "-" + sid + "-" + num));
				info.add(i);
			}
		}
		JSONObject o = bean();
		o.put("play_info", info);
		return o;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The web player's page of an episode, or null. */
	String playPage(String playId) {
		Object[] p = play(playId);
		if (p == null) {
			return null;
		}
		JSONObject m = (JSONObject) p[0];
		String title = html(m.getString("name") + " " + episodeName(m, (Integer) p[2]));
		String site = html(find("sites", "site_id", (String) p[1]).getString("name"));
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + " - " + site + "</title></head>\n<body>\n<h1>"
				+ title + "</h1>\n<p>" + site + "</p>\n<video id=\"player\" controls width=\"100%\" src=\""
				+ url(VIDEO, "/video/" + playId + ".mp4") + "\"></video>\n</body></html>\n";
	}

	/** The bytes of /video/<play id>.mp4: a few hundred KB made from the play id, or null. */
	byte[] video(String file) {
		String playId = file.endsWith(".mp4") ? file.substring(0, file.length() - 4) : null;
		if (play(playId) == null) {
			return null;
		}
		long x = playId.hashCode();
		byte[] b = new byte[200 * 1024 + (int) Math.floorMod(x * 2654435761L, 200 * 1024L)];
		byte[] head = ("STUBVIDEO " + playId + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, b, 0, head.length);
		for (int i = head.length; i < b.length; i++) {
			x = x * 6364136223846793005L + 1442695040888963407L;
			b[i] = (byte) (x >>> 56);
		}
		return b;
	}

	private JSONObject app() {
		return data.getJSONObject("app");
	}

	/** The APK file the update check offers: a small text made from the app data, or null. */
	byte[] apk(String name) {
		JSONObject a = app();
		if (!a.getString("apk_name").equals(name)) {
			return null;
		}
		StringBuilder sb = new StringBuilder("stand-in APK served by stubs/server\nversion=" + a.getString("version") + "\n");
		for (String line : a.getString("info").split("\\|")) {
			sb.append("note=").append(line).append('\n');
		}
		for (int i = 1; i <= 512; i++) {
			sb.append(String.format("%04d %s %s\n", i, name, a.getString("version")));
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Compares dotted versions by their numbers: "1.10" is newer than "1.9". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? toInt(x[i], 0) : 0, i < y.length ? toInt(y[i], 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** UpgradeInfo for the version asked about (plain JSON, no envelope). */
	JSONObject upgrade(Map<String, String> q) {
		JSONObject a = app();
		String v = q.get("v") == null ? "" : q.get("v");
		String flag = compareVersions(v, a.getString("version")) >= 0 ? "none"
				: compareVersions(v, a.getString("min_version")) < 0 ? "force" : "prompt";
		String name = a.getString("apk_name");
		byte[] apk = apk(name);
		JSONObject o = new JSONObject(true);
		o.put("flag", flag);
		o.put("version", a.getString("version"));
		o.put("info", a.getString("info"));
		o.put("url", url(UPDATE, "/update/" + name));
		o.put("md5", md5(apk));
		o.put("filesize", String.valueOf(apk.length));
		o.put("name", name);
		return o;
	}

	/** The colour of an image: from the id of the item it shows, or -1 when there is no such item. */
	int colour(String kind, String id) {
		boolean known = "site".equals(kind) ? find("sites", "site_id", id) != null
				: ("poster".equals(kind) || "focus".equals(kind)) && mediaById(id) != null;
		if (!known) {
			return -1;
		}
		int h = (kind + id).hashCode() * 0x9E3779B1;
		return 0x404040 | (h & 0x3f3f3f) << 1;
	}
}
