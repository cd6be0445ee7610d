// Stands in for the app's server: the asgs.php API, its media files and its per-user state, on a loopback port.
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement for the app's backend (see shared/SERVER.md). Content comes from content.json beside this file
 * (its "{base}" replaced by this server's address, a poem's createdDaysAgo by a createTime that many days before
 * the server's clock) and media from media/; both are read from the folder named by the system property
 * server.dir, by default stubs/server under the working directory (the repository root).
 */
public final class AppServer {
	public record Feedback(String user, String content, String mobile, long time) {}
	public record Push(String appid, String channelid) {}
	private record Test(String user, int poem, int takeTime, int star, long time) {}
	private record Read(String user, int poem, int score, int medal, long time) {}
	private record Gold(String user, int amount, long time) {}

	private static final class User {
		String alias = "", day = "";
		int exp, signIns, oldGold, oldExp, poem;
		final int[] status = new int[6], done = new int[6]; // by taskId 1-5
	}

	private static final File DIR = new File(System.getProperty("server.dir", "stubs/server"));
	private static final long[] ALL = {Long.MIN_VALUE, Long.MAX_VALUE};
	private static final int TOP = 50, EXP_PER_LEVEL = 100;
	private static final int[] TASK_GOLD = {0, 5, 5, 10, 10, 5}, TASK_EXP = {0, 0, 10, 20, 20, 10};
	private static final String[] TASK_NAME = {"", "signin", "video", "puzzle", "repeat", "share"};
	private static final String[] LEVEL_NAME = {"学童", "秀才", "举人", "贡士", "进士", "翰林"};
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final String content;
	private final Map<Integer, String> titles = new TreeMap<>(); // poetry_id -> title
	private final Map<String, User> users = new HashMap<>();
	private final List<Test> tests = new ArrayList<>();
	private final List<Read> reads = new ArrayList<>();
	private final List<Gold> ledger = new ArrayList<>();
	private final List<Feedback> feedback = new ArrayList<>();
	private final Map<String, Push> pushes = new LinkedHashMap<>();
	private LongSupplier clock = System::currentTimeMillis;
	private final Map<String, String[]> versions = new HashMap<>(Map.of("3", new String[] {"1.0", ""}, "4", new String[] {"1.1", ""}));
	private String noticeTarget = "";
	private int noticeWay;
	private long noticeTime;
	private volatile boolean mediaLength = true;

	/** Starts a server on a free port of 127.0.0.1. */
	public static AppServer start() throws IOException {
		return new AppServer();
	}

	private AppServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + port();
		content = new String(Files.readAllBytes(new File(DIR, "content.json").toPath()), UTF_8).replace("{base}", base);
		try {
			JSONArray poems = new JSONObject(content).getJSONObject("poetry_list").getJSONArray("data");
			for (int k = 0; k < poems.length(); k++) titles.put(poems.getJSONObject(k).getInt("poetry_id"), poems.getJSONObject(k).getString("poetry_title2"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "app-server");
			t.setDaemon(true);
			return t;
		});
		http.createContext("/api/asgs.php", this::api);
		http.createContext("/media/", this::media);
		http.setExecutor(pool);
		http.start();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:port, the address the content's media URLs name. */
	public String baseUrl() {
		return base;
	}

	/** Points the JVM's HTTP proxy at this server, so that the app's calls to api.app-server.example reach it. */
	public AppServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	/** The clock read for "now" (null: System.currentTimeMillis). */
	public synchronized void setClock(LongSupplier clock) {
		this.clock = clock == null ? System::currentTimeMillis : clock;
	}

	/** The current version of a device's build offered by c=version: device "3" the phone app (default "1.0", no update), "4" the pad build (default "1.1"). */
	public synchronized void setVersion(String device, String version, String upgradeDesc) {
		versions.put(device, new String[] {version, upgradeDesc});
	}

	/** Publishes an announcement (the server's picture) now; openWay 1 in-app jump, 2 browser, 0 none. */
	public synchronized void setNotice(int openWay, String targetUrl) {
		noticeWay = openWay;
		noticeTarget = targetUrl;
		noticeTime = Math.max(now(), noticeTime + 1);
	}

	/** Whether media replies name their length (the default); without it they are sent chunked. */
	public void setMediaLength(boolean named) {
		mediaLength = named;
	}

	/** Gives a user old awards to claim once (c=user&a=checkGetrewards / getrewards). */
	public synchronized void grantOldAward(String user, int gold, int exp) {
		User u = user(user == null ? "" : user);
		u.oldGold = gold;
		u.oldExp = exp;
	}

	public synchronized String alias(String user) {
		User u = users.get(user == null ? "" : user);
		return u == null ? "" : u.alias;
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Push bindings by user id. */
	public synchronized Map<String, Push> pushBindings() {
		return new LinkedHashMap<>(pushes);
	}

	private long now() {
		return clock.getAsLong();
	}

	private void api(HttpExchange ex) throws IOException {
		Object reply;
		try {
			Map<String, String> p = new HashMap<>();
			form(p, ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) form(p, new String(ex.getRequestBody().readAllBytes(), UTF_8));
			synchronized (this) {
				reply = call(p);
			}
		} catch (RuntimeException | JSONException e) {
			reply = error(String.valueOf(e.getMessage()));
		}
		byte[] b = String.valueOf(JSONObject.wrap(reply)).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static void form(Map<String, String> p, String s) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (kv.isEmpty() || e == 0) continue;
			p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	private Object call(Map<String, String> p) throws JSONException {
		String c = p.getOrDefault("c", ""), a = p.getOrDefault("a", ""), u = userKey(p);
		switch (c + "/" + a) {
		case "api/": {
			JSONObject all = new JSONObject(content);
			JSONArray poems = all.getJSONObject("poetry_list").getJSONArray("data");
			for (int k = 0; k < poems.length(); k++) {
				JSONObject poem = poems.getJSONObject(k);
				if (poem.has("createdDaysAgo")) poem.put("createTime", now() - poem.getLong("createdDaysAgo") * 86400000L);
			}
			return all;
		}
		case "version/": {
			String device = p.getOrDefault("device", "");
			String[] v = versions.get(device);
			if (v == null) return error("no build for device " + device);
			return obj("version", v[0], "flag", compareVersion(p.getOrDefault("version", ""), v[0]) < 0 ? 1 : 0,
					"app_url", base + ("4".equals(device) ? "/media/app_pad.apk" : "/media/app.apk"), "upgrade_desc", v[1]);
		}
		case "notice/":
			if (noticeWay <= 0 || noticeTime <= Long.parseLong(p.getOrDefault("lastTime", "0").trim())) return obj();
			return obj("requestTime", noticeTime, "contentUrl", base + "/media/notice.png", "openWay", noticeWay, "targetUrl", noticeTarget);
		case "feedback/add": {
			String text = p.getOrDefault("sContent", "").trim();
			if (text.isEmpty()) return error("反馈内容不能为空");
			feedback.add(new Feedback(u, text, p.getOrDefault("sMobile", ""), now()));
			return ok(null);
		}
		case "push/bind": {
			String channel = p.getOrDefault("channelid", "");
			if (channel.isEmpty()) return error("channelid missing");
			pushes.put(u, new Push(p.getOrDefault("appid", ""), channel));
			return ok(null);
		}
		case "user/create_user": {
			String alias = p.getOrDefault("user_alias", "").trim();
			if (alias.isEmpty()) return error("昵称不能为空");
			user(u).alias = alias;
			return ok(null);
		}
		case "user/userAlias": return ok(obj("userAlias", alias(u)));
		case "user/histories": return ok(histories(u));
		case "user/myCenter": return ok(myCenter(u));
		case "user/checkGetrewards": {
			User usr = user(u);
			return ok(obj("valid", usr.oldGold > 0 || usr.oldExp > 0 ? 1 : 0));
		}
		case "user/getrewards": {
			User usr = user(u);
			int g = usr.oldGold, x = usr.oldExp;
			if (g <= 0 && x <= 0) return error("没有可领取的奖励");
			usr.oldGold = usr.oldExp = 0;
			reward(u, g, x);
			return ok(obj("gold", g, "exp", x));
		}
		case "score/collect_poetry_view_times": {
			int poem = poem(p);
			touch(u, p);
			taskDone(u, 2, poem);
			return ok(null);
		}
		case "score/add_puzzle": return addPuzzle(u, p);
		case "score/add_repeat": {
			int poem = poem(p), score = num(p, "score"), medal = num(p, "medal");
			if (score < 0 || score > 100 || medal < 0 || medal > 3) return error("bad score or medal");
			touch(u, p);
			reads.add(new Read(u, poem, score, medal, now()));
			reward(u, medal, score / 10);
			taskDone(u, 4, poem);
			return ok(obj("goldenAmount", medal, "expPoints", score / 10));
		}
		case "score/my_repeat_top": return readRanking(u, period(p.getOrDefault("type", "")));
		case "score/my_puzzle_top": return testRanking(u, period(p.getOrDefault("type", "")));
		case "score/my_goldenAmount_top": return goldRanking(u, period(p.getOrDefault("type", "")));
		case "task/checktask": {
			User usr = today(u);
			boolean open = false;
			for (int k = 1; k <= 5; k++) open |= usr.status[k] != 3;
			return obj("flag", open ? 1 : 0);
		}
		case "task/checktaskitem": return ok(tasks(u));
		case "task/signin": {
			User usr = today(u);
			if (usr.status[1] != 1) return error("今天已经签到过了");
			usr.status[1] = 3;
			usr.signIns++;
			usr.done[1]++;
			reward(u, TASK_GOLD[1], TASK_EXP[1]);
			return ok(obj("goldenAmount", TASK_GOLD[1]));
		}
		case "task/writeSpreadBack": {
			User usr = today(u);
			if (usr.status[5] == 3) return error("今天的分享任务已经完成");
			usr.status[5] = 2;
			return ok(null);
		}
		case "task/getrewards": {
			int id = num(p, "taskid");
			if (id < 1 || id > 5) return error("没有这个任务");
			User usr = today(u);
			if (usr.status[id] != 2) return error(usr.status[id] == 3 ? "奖励已经领取过了" : "任务还没有完成");
			usr.status[id] = 3;
			usr.done[id]++;
			reward(u, TASK_GOLD[id], TASK_EXP[id]);
			return ok(obj("goldenAmount", TASK_GOLD[id], "expPoints", TASK_EXP[id]));
		}
		default: return error("unknown call c=" + c + " a=" + a);
		}
	}

	private Object addPuzzle(String u, Map<String, String> p) {
		int poem = poem(p), time = num(p, "take_time"), star = num(p, "star");
		if (time < 0 || star < 0 || star > 3) return error("bad take_time or star");
		touch(u, p);
		tests.add(new Test(u, poem, time, star, now()));
		reward(u, star, 5 * star);
		taskDone(u, 3, poem);
		List<Test> onPoem = new ArrayList<>();
		for (Map<Integer, Test> m : bestTests(ALL).values()) if (m.containsKey(poem)) onPoem.add(m.get(poem));
		onPoem.sort((x, y) -> better(x, y) ? -1 : better(y, x) ? 1 : x.user.compareTo(y.user));
		int place = 1;
		while (!onPoem.get(place - 1).user.equals(u)) place++;
		return ok(obj("id", tests.size(), "top_poetry", place, "top_total", testRanking(u, ALL).get(0).get("sort"),
				"goldenAmount", star, "expPoints", 5 * star));
	}

	// ---- users, rewards, tasks

	private static String userKey(Map<String, String> p) {
		for (String k : new String[] {"user_id", "userid", "sUserName"}) {
			String v = p.get(k);
			if (v != null && !v.isEmpty()) return v;
		}
		return "";
	}

	private User user(String u) {
		return users.computeIfAbsent(u, k -> new User());
	}

	/** The user of an upload; a nickname sent with it becomes the user's alias. */
	private User touch(String u, Map<String, String> p) {
		User usr = user(u);
		String alias = p.getOrDefault("user_alias", "").trim();
		if (!alias.isEmpty()) usr.alias = alias;
		return usr;
	}

	private void reward(String u, int gold, int exp) {
		if (gold != 0) ledger.add(new Gold(u, gold, now()));
		user(u).exp += exp;
	}

	/** The user with today's task list: all tasks to do, and a poem for tasks 2-4 chosen per user and day. */
	private User today(String u) {
		User usr = user(u);
		LocalDate d = date(now());
		if (!d.toString().equals(usr.day)) {
			usr.day = d.toString();
			Arrays.fill(usr.status, 1);
			List<Integer> ids = new ArrayList<>(titles.keySet());
			usr.poem = ids.get(Math.floorMod(u.hashCode() + (int) d.toEpochDay(), ids.size()));
		}
		return usr;
	}

	private void taskDone(String u, int task, int poem) {
		User usr = today(u);
		if (usr.poem == poem && usr.status[task] == 1) usr.status[task] = 2;
	}

	private List<Object> tasks(String u) {
		User usr = today(u);
		String t = "《" + titles.get(usr.poem) + "》";
		String[] ext = {"", "每日签到", "观看" + t + "的视频", "完成" + t + "的测试", "跟读" + t, "分享给好友"};
		List<Object> l = new ArrayList<>();
		for (int k = 1; k <= 5; k++) {
			l.add(obj("taskId", k, "name", TASK_NAME[k], "extname", ext[k], "status", usr.status[k], "goldenRewards", TASK_GOLD[k],
					"expRewards", TASK_EXP[k], "poetryId", k >= 2 && k <= 4 ? usr.poem : 0, "completionTimes", k == 1 ? usr.signIns : usr.done[k]));
		}
		return l;
	}

	// ---- results

	private static boolean better(Test a, Test b) {
		return a.star > b.star || a.star == b.star && a.takeTime < b.takeTime;
	}

	private static boolean in(long t, long[] w) {
		return t >= w[0] && t < w[1];
	}

	/** user -> poem -> best test in the window (most stars, then least time). */
	private Map<String, Map<Integer, Test>> bestTests(long[] w) {
		Map<String, Map<Integer, Test>> m = new HashMap<>();
		for (Test t : tests) {
			if (in(t.time, w)) m.computeIfAbsent(t.user, k -> new HashMap<>()).merge(t.poem, t, (x, y) -> better(y, x) ? y : x);
		}
		return m;
	}

	/** user -> poem -> best medal in the window. */
	private Map<String, Map<Integer, Integer>> bestMedals(long[] w) {
		Map<String, Map<Integer, Integer>> m = new HashMap<>();
		for (Read r : reads) if (in(r.time, w)) m.computeIfAbsent(r.user, k -> new HashMap<>()).merge(r.poem, r.medal, Math::max);
		return m;
	}

	/** Counts of poems by best medal: index 1 copper, 2 silver, 3 gold. */
	private static int[] medals(Map<Integer, Integer> best) {
		int[] n = new int[4];
		if (best != null) for (int medal : best.values()) n[medal]++;
		return n;
	}

	private int goldIn(String u, long[] w) {
		int sum = 0;
		for (Gold g : ledger) if (g.user.equals(u) && in(g.time, w)) sum += g.amount;
		return sum;
	}

	private static int level(int exp) {
		return exp / EXP_PER_LEVEL + 1;
	}

	private List<Object> histories(String u) {
		Map<Integer, int[]> h = new TreeMap<>(); // poem -> score, star, medal, takeTime (-1: no test)
		for (Read r : reads) {
			if (!r.user.equals(u)) continue;
			int[] v = h.computeIfAbsent(r.poem, k -> new int[] {0, 0, 0, -1});
			v[0] = Math.max(v[0], r.score);
			v[2] = Math.max(v[2], r.medal);
		}
		for (Test t : tests) {
			if (!t.user.equals(u)) continue;
			int[] v = h.computeIfAbsent(t.poem, k -> new int[] {0, 0, 0, -1});
			v[1] = Math.max(v[1], t.star);
			v[3] = v[3] < 0 ? t.takeTime : Math.min(v[3], t.takeTime);
		}
		List<Object> l = new ArrayList<>();
		h.forEach((poem, v) -> l.add(obj("poetryId", poem, "score", v[0], "star", v[1], "medal", v[2], "takeTime", Math.max(v[3], 0))));
		return l;
	}

	private Map<String, Object> myCenter(String u) {
		User usr = user(u);
		int stars = 0;
		for (Test t : bestTests(ALL).getOrDefault(u, Map.of()).values()) stars += t.star;
		int[] m = medals(bestMedals(ALL).get(u));
		int lvl = level(usr.exp), inLevel = usr.exp % EXP_PER_LEVEL, poetLevel = Math.min(6, (lvl + 2) / 3), starTotal = 3 * titles.size();
		return obj("starTotal", starTotal, "myStarTotal", stars, "expRate", inLevel * 100 / EXP_PER_LEVEL, "starRate", stars * 100 / starTotal,
				"medalCount", obj("goldMedal", m[3], "silverMedal", m[2], "copperMedal", m[1]),
				"myExpLvl", obj("poetLevel", poetLevel, "poetLevelName", LEVEL_NAME[poetLevel - 1], "upgradeExp", inLevel,
						"poetLevelUpgradeExp", EXP_PER_LEVEL, "expLevel", lvl, "leastExp", EXP_PER_LEVEL - inLevel),
				"poetryUser", obj("golden_amount", goldIn(u, ALL), "user_alias", usr.alias, "exp_points", usr.exp, "poet_level", poetLevel,
						"signInCount", usr.signIns, "experience_level", lvl, "poet_level_name", LEVEL_NAME[poetLevel - 1]));
	}

	// ---- rankings

	private static LocalDate date(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static long ms(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** [start, end) of today, this week (from Monday) or this month. */
	private long[] period(String type) {
		LocalDate d = date(now());
		switch (type) {
		case "today": return new long[] {ms(d), ms(d.plusDays(1))};
		case "week": d = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); return new long[] {ms(d), ms(d.plusWeeks(1))};
		case "month": d = d.withDayOfMonth(1); return new long[] {ms(d), ms(d.plusMonths(1))};
		default: throw new IllegalArgumentException("bad type " + type);
		}
	}

	private static Comparator<Map<String, Object>> by(String key, int sign) {
		return (x, y) -> sign * Integer.compare((Integer) x.get(key), (Integer) y.get(key));
	}

	/** The requester's row first (sort = its rank, 0 if unranked), then the top ranked rows of the other users. */
	private List<Map<String, Object>> rank(String me, Set<String> ranked, Function<String, Map<String, Object>> row, Comparator<Map<String, Object>> order) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String u : ranked) rows.add(row.apply(u));
		rows.sort(order.thenComparing(r -> (String) r.get("user_id")));
		List<Map<String, Object>> out = new ArrayList<>();
		Map<String, Object> mine = row.apply(me);
		mine.put("sort", 0);
		out.add(mine);
		for (int k = 0; k < rows.size(); k++) {
			Map<String, Object> r = rows.get(k);
			r.put("sort", k + 1);
			if (me.equals(r.get("user_id"))) mine.put("sort", k + 1);
			else if (k < TOP) out.add(r);
		}
		return out;
	}

	private List<Map<String, Object>> readRanking(String me, long[] w) {
		Map<String, Map<Integer, Integer>> best = bestMedals(w);
		best.values().removeIf(m -> m.values().stream().allMatch(medal -> medal == 0));
		return rank(me, best.keySet(), u -> {
			int[] n = medals(best.get(u));
			return obj("user_id", u, "alias", alias(u), "medal_key", n[3] > 0 ? "mic_3" : n[2] > 0 ? "mic_2" : n[1] > 0 ? "mic_1" : "",
					"mic_1", n[1], "mic_2", n[2], "mic_3", n[3], "total", n[1] + n[2] + n[3]);
		}, by("mic_3", -1).thenComparing(by("mic_2", -1)).thenComparing(by("mic_1", -1)));
	}

	private List<Map<String, Object>> testRanking(String me, long[] w) {
		Map<String, Map<Integer, Test>> best = bestTests(w);
		return rank(me, best.keySet(), u -> {
			int stars = 0, time = 0;
			for (Test t : best.getOrDefault(u, Map.of()).values()) {
				stars += t.star;
				time += t.takeTime;
			}
			return obj("user_id", u, "alias", alias(u), "star_total", stars, "usetime", time);
		}, by("star_total", -1).thenComparing(by("usetime", 1)));
	}

	private List<Map<String, Object>> goldRanking(String me, long[] w) {
		Map<String, Integer> gold = new HashMap<>();
		for (Gold g : ledger) if (in(g.time, w)) gold.merge(g.user, g.amount, Integer::sum);
		gold.values().removeIf(sum -> sum <= 0);
		return rank(me, gold.keySet(), u -> obj("user_id", u, "alias", alias(u), "goldenAmount", gold.getOrDefault(u, 0),
				"expLevel", level(users.containsKey(u) ? users.get(u).exp : 0)), by("goldenAmount", -1));
	}

	// ---- helpers

	private int poem(Map<String, String> p) {
		int id = num(p, "poetry_id");
		if (!titles.containsKey(id)) throw new IllegalArgumentException("no poem " + id);
		return id;
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("bad " + key);
		}
	}

	/** Compares dotted version numbers numerically ("" counts as 0). */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int c = Long.compare(part(x, k), part(y, k));
			if (c != 0) return c;
		}
		return 0;
	}

	private static long part(String[] v, int k) {
		return k < v.length && !v[k].isEmpty() ? Long.parseLong(v[k]) : 0;
	}

	/** A reply object of the given keys and values, in order. */
	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> m = obj("error", 0, "message", "");
		if (data != null) m.put("data", data);
		return m;
	}

	private static Map<String, Object> error(String message) {
		return obj("error", 1, "message", message);
	}

	private void media(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/media/".length());
		File f = new File(DIR, "media/" + name);
		if (!name.matches("[\\w.-]+") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		int from = m.lookingAt() ? Integer.parseInt(m.group(1)) : 0;
		if (from >= b.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			ex.sendResponseHeaders(416, -1);
			ex.close();
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1);
		ex.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(Map.of("png", "image/png", "mp3", "audio/mpeg", "mp4", "video/mp4",
				"apk", "application/vnd.android.package-archive").get(ext), "application/octet-stream"));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (m.lookingAt()) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		ex.sendResponseHeaders(m.lookingAt() ? 206 : 200, mediaLength ? b.length - from : 0);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b, from, b.length - from);
		}
	}
}
