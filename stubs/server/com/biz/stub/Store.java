// Stand-in for the app's PHP server (data.php / data_activity.php), used by the tests and the start
// command: the in-memory state read from seed.json and the rules of every call.
// All methods run under the StubServer lock.
package com.biz.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the seed data and per-run state in memory and answers each request as a Reply holding a
 * status, a content type and bytes. handle picks a branch from the op and type parameters, or from
 * the activity flag, and file serves kept uploads, the seed's package file, or images from the img
 * folder beside the seed file. Login and registration map session ids to user ids, and many user
 * and activity operations look the caller up by session_id. Content lists are keyword-filtered,
 * sorted by numeric id descending and cut by paged, using start/limit or an id cursor. New users,
 * uploads and photos all draw ids from one counter.
 */
final class Store {
	static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	static final class Part {
		final String fileName, type;
		final byte[] data;

		Part(String fileName, String type, byte[] data) {
			this.fileName = fileName;
			this.type = type;
			this.data = data;
		}
	}

	private static final String[] PROFILE = { "mobile", "nickname", "realname", "sex", "birthday", "email", "area", "weibo",
			"qq", "phone", "company", "pos", "person_sign", "summary", "user_tags" };

	private final StubServer srv;
	private final Path imgDir;
	private final JSONObject cats;
	private final JSONArray committee, preknown;
	private final String summary, ver, verPath, verFile;
	private final Map<String, JSONObject> contents = new LinkedHashMap<>(), topics = new LinkedHashMap<>(),
			acts = new LinkedHashMap<>(), orgs = new LinkedHashMap<>(), users = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> photos = new HashMap<>();
	private final List<String[]> pushes = new ArrayList<>(); // {time, node, type, title}
	private final Map<String, Part> uploads = new HashMap<>(); // relative path -> bytes
	final Map<String, String> codes = new HashMap<>(); // mobile -> pending SMS code
	private final Map<String, String> sessions = new HashMap<>(); // session -> user id
	private final Map<String, String> regSessions = new HashMap<>(); // registration session -> verified mobile
	private final Map<String, String> telChange = new HashMap<>(); // session -> new mobile awaiting its code
	private final Map<String, LinkedHashMap<String, String>> favs = new HashMap<>(); // user -> id -> fav_type
	private final LinkedHashMap<String, String> follows = new LinkedHashMap<>(); // "uid|a|aid" / "uid|p|uid" -> time
	private final LinkedHashMap<String, String> joins = new LinkedHashMap<>(); // "uid|aid" -> time
	private final List<String[]> pms = new ArrayList<>(); // {from, to, msg, time}
	private final Map<String, String> books = new HashMap<>(); // user -> mobile_book
	private final SecureRandom rnd = new SecureRandom();
	private int nextId = 5001;

	Store(StubServer srv, String seedPath) throws IOException {
		this.srv = srv;
		Path seedFile = Paths.get(seedPath).toAbsolutePath();
		imgDir = seedFile.getParent().resolve("img");
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
			JSONObject v = seed.getJSONObject("ver");
			ver = v.getString("ver");
			verPath = v.getString("path");
			verFile = v.getString("file");
			summary = seed.optString("summary");
			cats = seed.getJSONObject("cats");
			committee = seed.optJSONArray("committee") != null ? seed.optJSONArray("committee") : new JSONArray();
			preknown = seed.optJSONArray("preknown") != null ? seed.optJSONArray("preknown") : new JSONArray();
			load(seed, "contents", contents);
			load(seed, "topics", topics);
			load(seed, "activities", acts);
			load(seed, "orgs", orgs);
			load(seed, "users", users);
			for (JSONObject a : acts.values()) {
				List<JSONObject> l = new ArrayList<>();
				JSONArray ph = a.optJSONArray("photos");
				for (int i = 0; ph != null && i < ph.length(); i++)
					l.add(o("id", a.getString("id") + "-" + i, "icon", ph.getJSONObject(i).optString("icon"), "title",
							ph.getJSONObject(i).optString("title")));
				photos.put(a.getString("id"), l);
			}
			for (JSONObject u : users.values()) {
				u.put("login", u.getString("mobile"));
				for (String k : PROFILE)
					u.put(k, u.optString(k));
				if (u.optString("sex").isEmpty())
					u.put("sex", "男");
				JSONArray tags = u.optJSONArray("tags");
				if (u.optString("user_tags").isEmpty() && tags != null)
					u.put("user_tags", String.join(",", strings(tags)));
				u.put("can_edit_realname", u.optString("can_edit_realname", "1"));
			}
			JSONArray p = seed.optJSONArray("pushes");
			for (int i = 0; p != null && i < p.length(); i++) {
				JSONObject x = p.getJSONObject(i);
				addPush(x.getString("time"), x.getString("node"), x.optString("type", "1"), x.optString("title"));
			}
			JSONArray m = seed.optJSONArray("pms");
			for (int i = 0; m != null && i < m.length(); i++) {
				JSONObject x = m.getJSONObject(i);
				pms.add(new String[] { x.getString("from"), x.getString("to"), x.getString("msg"), x.getString("time") });
			}
		} catch (Exception e) {
			throw new IOException("bad seed " + seedFile + ": " + e, e);
		}
	}

	private static void load(JSONObject seed, String key, Map<String, JSONObject> into) throws Exception {
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			into.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
	}

	void addPush(String time, String node, String type, String title) {
		pushes.add(new String[] { time, node, type, title });
	}

	// ---- replies ----

	static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply failure(String msg) {
		return json(err(msg));
	}

	private static Reply text(int code, String type, String s) {
		return new Reply(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject o(Object... kv) {
		JSONObject r = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return r;
	}

	private static JSONObject err(String msg) {
		return o("state", 1, "msg", msg);
	}

	private static JSONObject ok() {
		return o("state", 0, "msg", "");
	}

	private static JSONObject env(List<JSONObject> rows, int all) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows)
			a.put(r);
		return o("state", 0, "msg", "", "count", rows.size(), "allcount", all, "data", a);
	}

	/** A row with the given keys copied as strings ("" when absent). */
	private static JSONObject row(JSONObject src, String... keys) {
		JSONObject r = new JSONObject();
		for (String k : keys)
			put(r, k, src.optString(k));
		return r;
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static List<String> strings(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optString(i));
		return l;
	}

	private static String g(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long idNum(JSONObject o) {
		try {
			return Long.parseLong(o.optString("id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private String newSession() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++)
			sb.append(Character.forDigit(rnd.nextInt(16), 16));
		return sb.toString();
	}

	private void sendCode(String mobile) {
		String code = String.valueOf(100000 + rnd.nextInt(900000));
		codes.put(mobile, code);
		srv.sms(mobile, "您的验证码是" + code);
	}

	private JSONObject byLogin(String mobile) {
		for (JSONObject u : users.values())
			if (u.optString("login").equals(mobile))
				return u;
		return null;
	}

	private JSONObject me(Map<String, String> p) {
		String uid = sessions.get(g(p, "session_id"));
		return uid == null ? null : users.get(uid);
	}

	private static String name(JSONObject u) {
		for (String k : new String[] { "realname", "nickname", "login" })
			if (!u.optString(k).isEmpty())
				return u.optString(k);
		return "";
	}

	private String catName(String type, String cid) {
		JSONArray a = cats.optJSONArray(type);
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString("cid").equals(cid))
				return a.optJSONObject(i).optString("name");
		return "";
	}

	// ---- dispatch ----

	Reply handle(boolean activity, Map<String, String> p, Map<String, Part> f, String base) throws Exception {
		String op = g(p, "op"), type = g(p, "type");
		if (activity)
			return json(activity(op, p, f));
		if (type.equals("user"))
			return json(user(op, p, f, base));
		if (type.equals("syspar")) {
			if (op.equals("ver"))
				return json(o("state", 0, "msg", "", "ver", ver, "url", base + verPath));
			if (op.equals("get_push"))
				return json(push(g(p, "last_time")));
		}
		switch (op) {
		case "cat": {
			List<JSONObject> rows = new ArrayList<>();
			JSONArray a = cats.optJSONArray(type);
			for (int i = 0; a != null && i < a.length(); i++)
				rows.add(row(a.getJSONObject(i), "cid", "name"));
			return json(env(rows, rows.size()));
		}
		case "list":
			return list(type, p);
		case "content":
			if (type.equals("08"))
				return json(person(p, "08"));
			if (type.equals("06") && g(p, "t2").equals("03"))
				return json(person(p, "06"));
			if (type.equals("06") && g(p, "t2").equals("02"))
				return json(member(g(p, "id")));
			return page(g(p, "id"));
		case "topic":
			return json(topic(g(p, "id")));
		case "org":
			return json(org(type, g(p, "id")));
		case "summary":
			return text(200, "text/plain", summary);
		}
		return json(err("unknown"));
	}

	/** Images, uploads and the APK; the path may sit under any directory. */
	Reply file(String path) throws IOException {
		String rel = null;
		int at = -1;
		for (String d : new String[] { "/img/", "/up/", "/apk/" }) {
			int i = path.lastIndexOf(d);
			if (i > at) {
				at = i;
				rel = path.substring(i + 1);
			}
		}
		if (rel != null) {
			Part up = uploads.get(rel);
			if (up != null)
				return new Reply(200, up.type, up.data);
			if (rel.equals(verPath))
				return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(imgDir.getParent().resolve(verFile)));
			String n = rel.substring(rel.indexOf('/') + 1);
			Path img = imgDir.resolve(n);
			if (rel.startsWith("img/") && !n.contains("/") && !n.contains("..") && Files.isRegularFile(img))
				return new Reply(200, n.endsWith(".jpg") ? "image/jpeg" : "image/png", Files.readAllBytes(img));
		}
		return new Reply(404, "application/json; charset=utf-8", err("unknown").toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- lists ----

	private Reply list(String type, Map<String, String> p) throws Exception {
		List<JSONObject> src = new ArrayList<>();
		String kind = type;
		switch (type) {
		case "01":
		case "04":
			for (JSONObject c : contents.values())
				if (c.optString("type").equals(type))
					src.add(c);
			break;
		case "06":
			if (g(p, "t2").equals("02"))
				return json(committeeList());
			if (g(p, "t2").equals("03")) {
				for (JSONObject u : users.values())
					if (u.optString("role").equals("06"))
						src.add(u);
				kind = "expert";
			} else
				for (JSONObject c : contents.values())
					if (c.optString("type").equals("06"))
						src.add(c);
			break;
		case "03":
			src.addAll(topics.values());
			break;
		case "05":
			src.addAll(orgs.values());
			break;
		case "08": {
			String s = g(p, "s");
			for (JSONObject u : users.values())
				if (u.optString("role").equals("08") && (s.isEmpty() || u.optBoolean(s)))
					src.add(u);
			break;
		}
		case "02":
			src.addAll(acts.values());
			break;
		default:
			return json(env(new ArrayList<JSONObject>(), 0));
		}
		String cid = g(p, "cid");
		src.removeIf(x -> !cid.isEmpty() && !x.optString("cid").equals(cid));
		final String k2 = kind;
		return json(paged(filter(src, g(p, "keyword")), p, x -> listRow(k2, x)));
	}

	private JSONObject listRow(String kind, JSONObject x) {
		switch (kind) {
		case "05": {
			JSONObject r = row(x, "id", "name", "area", "summary", "in_date", "icon", "cid");
			put(r, "title", x.optString("name"));
			put(r, "cname", catName("05", x.optString("cid")));
			return r;
		}
		case "08":
		case "expert": {
			JSONObject r = row(x, "id", "realname", "pos", "company", "summary", "in_date", "icon", "cid");
			put(r, "title", name(x));
			if (kind.equals("expert"))
				put(r, "cname", catName("06", x.optString("cid")));
			return r;
		}
		case "02":
			return actRow(x);
		default:
			return row(x, "id", "title", "summary", "cid", "in_date", "icon");
		}
	}

	private static List<JSONObject> filter(List<JSONObject> src, String kw) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : src) {
			boolean hit = kw.isEmpty();
			for (String k : new String[] { "title", "name", "realname", "summary" })
				hit |= x.optString(k).contains(kw);
			if (hit)
				l.add(x);
		}
		l.sort((a, b) -> Long.compare(idNum(b), idNum(a)));
		return l;
	}

	interface RowFn {
		JSONObject apply(JSONObject x) throws Exception;
	}

	/** start/limit offsets, or keyset id=<x>&limit=n (no start): the n rows after row x. */
	private static JSONObject paged(List<JSONObject> src, Map<String, String> p, RowFn fn) throws Exception {
		int limit = num(g(p, "limit"), 10), from;
		if (limit <= 0)
			limit = 10;
		if (!p.containsKey("start") && !g(p, "id").isEmpty()) {
			String id = g(p, "id");
			long x = num(id, Integer.MAX_VALUE);
			from = src.size();
			for (int i = 0; i < src.size(); i++)
				if (src.get(i).optString("id").equals(id)) {
					from = i + 1;
					break;
				} else if (idNum(src.get(i)) < x) {
					from = Math.min(from, i);
				}
		} else
			from = Math.max(0, num(g(p, "start"), 0));
		List<JSONObject> rows = new ArrayList<>();
		for (int i = from; i < src.size() && rows.size() < limit; i++)
			rows.add(fn.apply(src.get(i)));
		return env(rows, src.size());
	}

	private JSONArray committeeList() throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < committee.length(); i++) {
			JSONObject grp = committee.getJSONObject(i);
			JSONArray data = new JSONArray();
			for (String id : strings(grp.optJSONArray("members"))) {
				JSONObject u = users.get(id);
				if (u != null)
					data.put(o("id", id, "realname", name(u), "summary", u.optString("summary"), "icon", u.optString("icon")));
			}
			out.put(o("name", grp.optString("name"), "data", data));
		}
		return out;
	}

	// ---- content, people, topics, orgs ----

	/** The HTML page of any content id (news, policy, articles, topic entries, push nodes, topics, activities). */
	private Reply page(String id) {
		JSONObject c = contents.get(id);
		String title, body, date = "", icon = "";
		if (c != null) {
			title = c.optString("title");
			body = c.optString("body");
			date = c.optString("in_date");
			icon = c.optString("icon");
		} else if (topics.containsKey(id)) {
			JSONObject t = topics.get(id);
			title = t.optString("title");
			body = "<p>" + esc(t.optString("summary")) + "</p>";
			date = t.optString("in_date");
			icon = t.optString("icon");
		} else if (acts.containsKey(id)) {
			JSONObject a = acts.get(id);
			title = a.optString("title");
			body = "<p>" + esc(a.optString("about")) + "</p>";
			date = a.optString("date");
		} else
			return text(404, "text/html", "<html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>内容不存在</p></body></html>");
		return text(200, "text/html", "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h2>" + esc(title) + "</h2><p>" + esc(date) + "</p>"
				+ (icon.isEmpty() ? "" : "<img src=\"" + icon + "\" width=\"100\">") + body + "</body></html>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** type=08 op=content (entrepreneur) or type=06 t2=03 op=content (expert); follow state from session_id if sent. */
	private JSONObject person(Map<String, String> p, String role) throws Exception {
		JSONObject u = users.get(g(p, "id")), viewer = me(p);
		if (u == null || !u.optString("role").equals(role))
			return err("没有找到该用户");
		boolean f = viewer != null && follows.containsKey(viewer.getString("id") + "|p|" + u.getString("id"));
		JSONArray tags = new JSONArray();
		for (String t : u.optString("user_tags").split("[,，]"))
			if (!t.trim().isEmpty())
				tags.put(t.trim());
		JSONObject r = o("state", 0, "msg", "", "id", u.getString("id"), "org_id", u.optString("org_id"), "realname", name(u),
				"pos", u.optString("pos"), "company", u.optString("company"), "summary", u.optString("summary"), "icon",
				u.optString("icon"), "follow" + role, f ? 1 : 0);
		if (role.equals("08"))
			return r.put("tags", tags);
		return r.put("tags_arr", tags).put("spec", u.optString("spec")).put("cname", catName("06", u.optString("cid")));
	}

	/** op=content&type=06&t2=02: a committee member. */
	private JSONObject member(String id) throws Exception {
		JSONObject u = users.get(id);
		if (u == null)
			return err("没有找到该委员");
		String cname = "";
		for (int i = 0; i < committee.length(); i++)
			if (strings(committee.getJSONObject(i).optJSONArray("members")).contains(id))
				cname = committee.getJSONObject(i).optString("name");
		return o("state", 0, "msg", "", "id", id, "cname", cname, "realname", name(u), "summary", u.optString("summary"), "icon",
				u.optString("icon"));
	}

	private JSONObject topic(String id) throws Exception {
		JSONObject t = topics.get(id);
		if (t == null)
			return err("没有找到该专题");
		JSONArray sub = new JSONArray(), image = new JSONArray();
		JSONArray secs = t.optJSONArray("sections");
		for (int i = 0; secs != null && i < secs.length(); i++) {
			JSONObject s = secs.getJSONObject(i);
			JSONArray data = new JSONArray();
			for (String eid : strings(s.optJSONArray("entries"))) {
				JSONObject c = contents.get(eid);
				if (c != null)
					data.put(o("id", eid, "title", c.optString("title"), "url", eid, "in_date", c.optString("in_date")));
			}
			sub.put(o("title", s.optString("title"), "url", data.length() > 0 ? data.getJSONObject(0).getString("id") : "",
					"count", data.length(), "data", data));
		}
		JSONArray imgs = t.optJSONArray("images");
		for (int i = 0; imgs != null && i < imgs.length(); i++)
			image.put(row(imgs.getJSONObject(i), "title", "url"));
		return o("state", 0, "msg", "", "id", id, "title", t.optString("title"), "summary", t.optString("summary"), "url", id,
				"icon", t.optString("icon"), "in_date", t.optString("in_date"), "sub_count", sub.length(), "sub", sub,
				"image_count", image.length(), "image", image);
	}

	/** op=org: type 05 the full organisation; type 08 (entcompany) name/about/icon. */
	private JSONObject org(String type, String id) {
		JSONObject g = orgs.get(id);
		if (g == null)
			return err("没有找到该机构");
		JSONObject r = o("state", 0, "msg", "", "id", g.optString("id"), "name", g.optString("name"), "about", g.optString("about"),
				"icon", g.optString("icon"));
		if (!type.equals("08")) {
			put(r, "cname", catName("05", g.optString("cid")));
			put(r, "area", g.optString("area"));
			put(r, "service", g.optString("service"));
			put(r, "summary", g.optString("summary"));
		}
		return r;
	}

	private JSONObject push(String last) {
		String[] best = null;
		for (String[] x : pushes)
			if ((last.isEmpty() || x[0].compareTo(last) > 0) && (best == null || x[0].compareTo(best[0]) >= 0))
				best = x;
		if (best == null)
			return o("state", 1);
		return o("state", 0, "msg", "", "time", best[0], "node", best[1], "type", best[2], "title", best[3]);
	}

	// ---- type=user ----

	private JSONObject user(String op, Map<String, String> p, Map<String, Part> f, String base) throws Exception {
		String mobile = g(p, "mobile");
		switch (op) {
		case "feedback": {
			if (g(p, "msg").isEmpty())
				return err("请填写反馈内容");
			String uid = sessions.get(g(p, "name")); // logged in: name = session id
			JSONObject u = uid == null ? null : users.get(uid);
			srv.feedbacks.add(new String[] { u != null ? name(u) : g(p, "name"), u != null && mobile.isEmpty() ? u.optString("login") : mobile,
					g(p, "msg") });
			return ok();
		}
		case "shareapp": {
			List<String> to = new ArrayList<>();
			for (String m : g(p, "to_mobile").split("[,;，；\\s]+"))
				if (!m.isEmpty())
					to.add(m);
			if (to.isEmpty())
				return err("请填写手机号码");
			for (String m : to)
				srv.sms(m, g(p, "from_name") + "(" + g(p, "from_mobile") + ")推荐您使用本软件，下载地址：" + base + verPath);
			return ok();
		}
		case "reg":
			return register(g(p, "step"), mobile, p);
		case "login": {
			JSONObject u = byLogin(mobile);
			if (u == null || !u.optString("passwd").equals(g(p, "passwd")) || mobile.isEmpty())
				return err("手机号或密码错误");
			String sid = newSession();
			sessions.put(sid, u.getString("id"));
			return o("state", 0, "msg", "", "session_id", sid, "user_id", u.getString("id"));
		}
		case "forget":
			if (!g(p, "step").equals("2")) {
				if (byLogin(mobile) == null && !(telChange.containsValue(mobile) && codes.containsKey(mobile)))
					return err("该手机号码尚未注册");
				sendCode(mobile);
				return ok();
			} else {
				JSONObject u = byLogin(mobile);
				if (u == null)
					return err("该手机号码尚未注册");
				if (g(p, "code").isEmpty() || !g(p, "code").equals(codes.get(mobile)))
					return err("验证码错误");
				if (g(p, "passwd").isEmpty())
					return err("请输入新密码");
				codes.remove(mobile);
				u.put("passwd", g(p, "passwd"));
				return ok();
			}
		case "user_pm_new_count": {
			JSONObject me = me(p);
			if (me == null)
				return o("state", 0, "count", 0, "data", "");
			String last = g(p, "last_time"), newest = "";
			int n = 0;
			for (String[] m : pms)
				if (m[1].equals(me.getString("id")) && (last.isEmpty() || m[3].compareTo(last) > 0)) {
					n++;
					if (m[3].compareTo(newest) > 0)
						newest = m[3];
				}
			return o("state", 0, "msg", "", "count", n, "data", n > 0 ? newest : now());
		}
		}
		JSONObject me = me(p);
		if (me == null) {
			JSONObject e = err("请先登录");
			return op.equals("get_mobile_book") ? e.put("mobile_book", "") : e;
		}
		String uid = me.getString("id"), sid = g(p, "session_id");
		switch (op) {
		case "info": {
			JSONObject r = row(me, PROFILE);
			return r.put("state", 0).put("msg", "").put("user_id", uid).put("can_edit_realname", me.optString("can_edit_realname", "1"))
					.put("check", me.optInt("check", 0)).put("check_text", me.optString("check_text")).put("icon", me.optString("icon"));
		}
		case "edit":
			return edit(me, p, f);
		case "edit_mobile":
			if (!g(p, "step").equals("2")) {
				if (byLogin(mobile) != null)
					return err("该手机号码已被使用");
				telChange.put(sid, mobile);
				sendCode(mobile);
				return ok();
			} else {
				String to = telChange.get(sid);
				if (to == null)
					return err("请先获取验证码");
				if (!mobile.equals(to))
					return err("手机号码与验证码不符");
				if (g(p, "code").isEmpty() || !g(p, "code").equals(codes.get(to)))
					return err("验证码错误");
				if (byLogin(to) != null)
					return err("该手机号码已被使用");
				codes.remove(to);
				telChange.remove(sid);
				me.put("login", to).put("mobile", to);
				return ok();
			}
		case "get_fav": {
			List<JSONObject> rows = new ArrayList<>();
			for (Map.Entry<String, String> e : fav(uid).entrySet()) {
				JSONObject c = item(e.getKey());
				JSONObject r = row(c == null ? o() : c, "title", "summary", "in_date", "icon");
				rows.add(r.put("id", e.getKey()).put("fav_type", e.getValue()));
			}
			Collections.reverse(rows);
			return env(rows, rows.size()).put("fav_type", rows.isEmpty() ? "" : rows.get(0).getString("fav_type"));
		}
		case "fav": {
			String id = g(p, "id");
			JSONObject c = item(id);
			if (c == null)
				return err("没有找到该内容");
			String ft = g(p, "fav_type");
			if (!fav(uid).containsKey(id))
				fav(uid).put(id, ft.isEmpty() ? c.optString("type", "01") : ft);
			return ok();
		}
		case "unfav":
			fav(uid).remove(g(p, "id"));
			return ok();
		case "follow":
		case "unfollow": {
			String id = g(p, "follow_id");
			JSONObject t = users.get(id);
			if (t == null)
				return err("没有找到该用户");
			if (op.equals("follow"))
				follows.putIfAbsent(uid + "|p|" + id, now());
			else
				follows.remove(uid + "|p|" + id);
			return ok();
		}
		case "my_follow_list": {
			List<JSONObject> src = new ArrayList<>();
			List<String> keys = new ArrayList<>(follows.keySet());
			Collections.reverse(keys);
			for (String k : keys)
				if (k.startsWith(uid + "|p|")) {
					JSONObject t = users.get(k.substring(k.lastIndexOf('|') + 1));
					String pc = String.join(" / ", nonEmpty(t.optString("pos"), t.optString("company")));
					src.add(o("id", t.getString("id"), "title", name(t), "realname", name(t), "summary", pc, "pos", t.optString("pos"),
							"company", t.optString("company"), "in_date", follows.get(k).substring(0, 10), "icon", t.optString("icon")));
				}
			String kw = g(p, "keyword");
			src.removeIf(x -> !kw.isEmpty() && !(x.optString("title").contains(kw) || x.optString("summary").contains(kw)));
			return paged(src, p, x -> x);
		}
		case "user_pm_soon2": {
			List<JSONObject> src = new ArrayList<>();
			List<String> seen = new ArrayList<>();
			for (int i = pms.size() - 1; i >= 0; i--) {
				String[] m = pms.get(i);
				String other = m[0].equals(uid) ? m[1] : m[1].equals(uid) ? m[0] : null;
				if (other == null || seen.contains(other) || !users.containsKey(other))
					continue;
				seen.add(other);
				JSONObject t = users.get(other);
				src.add(o("id", other, "title", name(t), "summary", m[2], "in_date", m[3], "icon", t.optString("icon")));
			}
			return paged(src, p, x -> x);
		}
		case "pm_content": {
			String to = g(p, "to_userid");
			JSONObject t = users.get(to);
			if (t == null)
				return err("没有找到该用户");
			JSONArray data = new JSONArray();
			for (String[] m : pms)
				if ((m[0].equals(uid) && m[1].equals(to)) || (m[0].equals(to) && m[1].equals(uid)))
					data.put(o("in_date", m[3], "to_user_id", m[1], "msg", m[2]));
			return o("state", 0, "msg", "", "icon", t.optString("icon"), "my_icon", me.optString("icon"), "count", data.length(), "data", data);
		}
		case "send_pm": {
			String to = g(p, "to_userid");
			if (!users.containsKey(to))
				return err("没有找到该用户");
			if (g(p, "msg").isEmpty())
				return err("请输入内容");
			pms.add(new String[] { uid, to, p.get("msg"), now() });
			return ok();
		}
		case "get_mobile_book":
			return ok().put("mobile_book", books.getOrDefault(uid, ""));
		case "backup_mobile_book":
			if (!p.containsKey("mobile_book"))
				return err("没有通讯录数据");
			books.put(uid, p.get("mobile_book"));
			return ok();
		}
		return err("unknown");
	}

	private static List<String> nonEmpty(String... s) {
		List<String> l = new ArrayList<>();
		for (String x : s)
			if (!x.isEmpty())
				l.add(x);
		return l;
	}

	private LinkedHashMap<String, String> fav(String uid) {
		return favs.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	/** A favourable item: a content item or a topic. */
	private JSONObject item(String id) {
		return contents.containsKey(id) ? contents.get(id) : topics.get(id);
	}

	private JSONObject register(String step, String mobile, Map<String, String> p) throws Exception {
		switch (step) {
		case "":
		case "1":
			if (byLogin(mobile) != null)
				return err("该手机号码已注册");
			sendCode(mobile);
			return ok();
		case "2": {
			if (byLogin(mobile) != null)
				return err("该手机号码已注册");
			if (g(p, "code").isEmpty() || !g(p, "code").equals(codes.get(mobile)))
				return err("验证码错误");
			codes.remove(mobile);
			String sid = newSession();
			regSessions.put(sid, mobile);
			JSONObject r = o("state", 0, "msg", "", "session_id", sid, "import", 0);
			for (int i = 0; i < preknown.length(); i++) {
				JSONObject k = preknown.getJSONObject(i);
				if (k.optString("mobile").equals(mobile))
					r.put("import", 1).put("nickname", k.optString("nickname")).put("realname",
							k.optString("realname").isEmpty() ? "null" : k.optString("realname"));
			}
			return r;
		}
		case "3": {
			String sid = g(p, "session_id"), m = regSessions.get(sid);
			if (m == null)
				return err("请先验证手机号码");
			if (byLogin(m) != null)
				return err("该手机号码已注册");
			if (g(p, "passwd").isEmpty())
				return err("请填写密码");
			String id = newId();
			JSONObject u = o("id", id, "login", m, "passwd", g(p, "passwd"), "in_date", now().substring(0, 10), "can_edit_realname", "1",
					"check", 0, "check_text", "", "icon", "", "role", "");
			for (String k : PROFILE)
				u.put(k, "");
			u.put("mobile", m).put("realname", g(p, "realname")).put("company", g(p, "company")).put("nickname", g(p, "company")).put("sex", "男");
			users.put(id, u);
			regSessions.remove(sid);
			sessions.put(sid, id);
			return ok().put("session_id", sid).put("user_id", id);
		}
		}
		return err("unknown");
	}

	/** op=edit, GET or multipart: only the fields sent; check<0 asks for certification. */
	private JSONObject edit(JSONObject me, Map<String, String> p, Map<String, Part> f) throws Exception {
		int check = num(g(p, "check"), 0);
		for (String k : PROFILE)
			if (p.containsKey(k)) {
				if (k.equals("realname") && !p.get(k).equals(me.optString("realname")))
					me.put("can_edit_realname", "0");
				me.put(k, p.get(k));
			}
		if (f.containsKey("icon"))
			me.put("icon", store(f.get("icon")));
		if (check < 0) {
			me.put("check", check).put("check_text", g(p, "check_text"));
			if (f.containsKey("card"))
				me.put("card", store(f.get("card")));
		}
		return ok();
	}

	/** Keeps an upload under a new relative path. */
	private String store(Part part) {
		String n = part.fileName, ext = n.contains(".") ? n.substring(n.lastIndexOf('.')).toLowerCase() : ".png";
		if (!ext.matches("\\.[a-z0-9]{1,5}"))
			ext = ".png";
		String type = part.type.startsWith("image/") ? part.type : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg" : "image/png";
		String path = "up/" + newId() + ext;
		uploads.put(path, new Part(n, type, part.data));
		return path;
	}

	// ---- data_activity.php ----

	private JSONObject actRow(JSONObject a) {
		return row(a, "id", "title", "summary", "in_date", "date", "addr", "icon", "type", "cid");
	}

	private JSONObject activity(String op, Map<String, String> p, Map<String, Part> f) throws Exception {
		JSONObject me = me(p);
		String uid = me == null ? "" : me.getString("id");
		switch (op) {
		case "002": {
			String t = g(p, "type").isEmpty() ? "01" : g(p, "type"), cid = g(p, "cid");
			if ((t.equals("03") || t.equals("04")) && me == null)
				return err("请先登录");
			Predicate<JSONObject> keep;
			switch (t) {
			case "02":
				keep = a -> a.optBoolean("recommend");
				break;
			case "03":
				keep = a -> joins.containsKey(uid + "|" + a.optString("id"));
				break;
			case "04":
				keep = a -> follows.containsKey(uid + "|a|" + a.optString("id"));
				break;
			default:
				keep = a -> true;
			}
			List<JSONObject> src = new ArrayList<>();
			for (JSONObject a : acts.values())
				if (keep.test(a) && (cid.isEmpty() || a.optString("cid").equals(cid)))
					src.add(a);
			return paged(filter(src, g(p, "keyword")), p, this::actRow);
		}
		case "003": {
			JSONObject a = acts.get(g(p, "id"));
			if (a == null)
				return err("没有找到该活动");
			String id = a.getString("id");
			JSONArray pics = new JSONArray();
			for (String u : strings(a.optJSONArray("pics")))
				pics.put(o("url", u));
			return o("state", 0, "msg", "", "id", id, "title", a.optString("title"), "sponsor", a.optString("sponsor"), "pos",
					a.optString("pos"), "date", a.optString("date"), "date_end", a.optString("date_end"), "addr", a.optString("addr"),
					"pics", pics, "join", joins.containsKey(uid + "|" + id) ? 1 : 0, "follow", follows.containsKey(uid + "|a|" + id) ? 1 : 0,
					"type", a.optString("type"), "about", a.optString("about"), "follow_count", count(follows, "|a|" + id),
					"join_count", count(joins, "|" + id));
		}
		case "004":
		case "005":
		case "006":
		case "007": {
			if (me == null)
				return err("请先登录");
			JSONObject a = acts.get(g(p, "id"));
			if (a == null)
				return err("没有找到该活动");
			String id = a.getString("id");
			if (op.equals("004")) {
				if (a.optString("type").equals("07") && !joins.containsKey(uid + "|" + id))
					return err("活动已结束");
				joins.putIfAbsent(uid + "|" + id, now());
			} else if (op.equals("005"))
				joins.remove(uid + "|" + id);
			else if (op.equals("006"))
				follows.putIfAbsent(uid + "|a|" + id, now());
			else
				follows.remove(uid + "|a|" + id);
			return ok();
		}
		case "008": {
			List<JSONObject> l = photos.get(g(p, "id"));
			if (l == null)
				l = new ArrayList<>();
			JSONObject r = paged(l, p, x -> row(x, "id", "title", "summary", "in_date", "icon"));
			return r.put("count", l.size()).put("allcount", l.size());
		}
		case "009": {
			if (me == null)
				return err("请先登录");
			List<JSONObject> l = photos.get(g(p, "activity_id"));
			if (l == null)
				return err("没有找到该活动");
			Part img = f.get("icon");
			if (img == null || img.data.length == 0)
				return err("请选择图片");
			l.add(o("id", newId(), "icon", store(img), "title", g(p, "title"), "in_date", now().substring(0, 10), "user_id", uid));
			return ok();
		}
		}
		return err("unknown");
	}

	private static int count(Map<String, String> m, String suffix) {
		int n = 0;
		for (Iterator<String> it = m.keySet().iterator(); it.hasNext();)
			if (it.next().endsWith(suffix))
				n++;
		return n;
	}
}
