// Stand-in backend: in-memory users and the data files (question bank, base config, adventure sections).
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.io.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

public class Store {
	public static final String MEDIA = "http://www.quizhost.example/KnowledgeKing/";
	public static final String[] BOTS = { "答题小王子", "知识达人", "学霸阿明", "百科全书", "冲冲冲", "小鱼儿", "状元郎", "夜读人", "飞鸟" };
	static Path dir;
	public static Properties base = new Properties();
	public static final List<String[]> bank = new ArrayList<>(); // type, question, c1..c4, right(1-4), resource
	public static final List<String[]> sections = new ArrayList<>(); // id, title, redpackMax, children, questions each
	static final Map<String, User> byId = new HashMap<>(), byToken = new HashMap<>(), byCode = new HashMap<>();
	static int seq;

	static void load(Path d) throws IOException {
		dir = d;
		try (Reader r = Files.newBufferedReader(d.resolve("base.properties"))) { base.load(r); }
		for (String l : lines("questions.txt")) bank.add(l.split("\\|", -1));
		for (String l : lines("adventure.txt")) sections.add(l.split("\\|"));
	}

	static List<String> lines(String f) throws IOException {
		List<String> out = new ArrayList<>();
		for (String l : Files.readAllLines(dir.resolve(f))) if (!l.isBlank() && !l.startsWith("#")) out.add(l);
		return out;
	}

	public static String text(String f) throws IOException { return Files.readString(dir.resolve(f)); }

	public static long now() { return System.currentTimeMillis() / 1000; }
	public static String date(String pattern, long sec) { return new SimpleDateFormat(pattern).format(new Date(sec * 1000)); }
	public static String today() { return date("yyyyMMdd", now()); }
	/** The start (local time) of the day of `sec`. */
	public static long dayStart(long sec) { return sec - Math.floorMod(sec + TimeZone.getDefault().getOffset(sec * 1000) / 1000, 86400); }
	public static long dayStart() { return dayStart(now()); }

	// ---- users ----
	public static User newUser(String id) {
		while (id == null || byId.containsKey(id)) id = date("yyMMdd", now()) + String.format("%04d", ++seq);
		User u = new User(id, UUID.randomUUID().toString().replace("-", ""));
		byId.put(u.id, u);
		byToken.put(u.token, u);
		return u;
	}

	/** The user of a request: by userID, else by token; an unknown userID is made (e.g. after a restart). */
	public static User user(String id, String token) {
		if (id != null && !id.isEmpty() && !"null".equals(id)) return byId.containsKey(id) ? byId.get(id) : newUser(id);
		return token == null ? null : byToken.get(token);
	}

	public static User byCode(String code, String inviter) {
		User u = byCode.get(code);
		if (u == null) {
			byCode.put(code, u = newUser(null));
			User by = inviter == null ? null : byId.get(inviter);
			if (by != null) {
				by.add("inviteCount", 1);
				by.invites.add(0, Main.o("nickname", u.nickname, "headimgurl", u.headimgurl, "createTime", date("yyyy-MM-dd HH:mm:ss", now())));
			}
		}
		return u;
	}

	public static Collection<User> users() { return byId.values(); }

	public static class User {
		public final String id, token, nickname, headimgurl;
		/** Numbers: money (fen), masterCard, doubleCard, contend (challenges x100), beans, level, levelExpire, reg, ...;
		 *  per-day counters are "name:yyyyMMdd". Settable through /stub/state for tests. */
		public final Map<String, Long> n = new TreeMap<>();
		public final List<Map<String, Object>> moneyLog = new ArrayList<>(), draws = new ArrayList<>(), invites = new ArrayList<>();
		public final Set<String> passed = new TreeSet<>();

		User(String id, String token) {
			this.id = id;
			this.token = token;
			nickname = "用户" + id.substring(Math.max(0, id.length() - 4));
			headimgurl = MEDIA + "res/head_" + id + ".png";
			long t = now();
			s("reg", t);
			s("masterCard", 1);
			s("doubleCard", 1);
			s("contend", 300);
			s("beans", 5);
			s("beanAt", t);
			s("level", 1); // a new user tries VIP1 for 3 days
			s("levelExpire", t + 3 * 86400);
			s("activeNext", t);
			credit(150, "新人红包");
		}

		public long g(String k) { return n.getOrDefault(k, 0L); }
		public void s(String k, long v) { n.put(k, v); }
		public long add(String k, long d) { s(k, g(k) + d); return g(k); }
		public long day(String k) { return g(k + ":" + today()); }
		/** Counts one more of `k` today; once(k) is a per-day claim: true the first time today. */
		public long count(String k) { return add(k + ":" + today(), 1); }
		public boolean once(String k) { return count(k) == 1; }
		public int vip() { return g("levelExpire") > now() ? (int) g("level") : 0; }

		public void credit(long fen, String info) {
			add("money", fen);
			moneyLog.add(0, Main.o("count", fen, "info", info, "createTime", date("yyyy-MM-dd HH:mm:ss", now())));
		}
	}

	// ---- questions ----
	public static Map<String, Object> question(int idx) {
		int id = Math.floorMod(idx, bank.size()) + 1;
		String[] q = bank.get(id - 1);
		Map<String, Object> m = Main.o("id", id, "questionID", id, "type", Integer.parseInt(q[0]), "question", q[1]);
		for (int i = 1; i <= 4; i++) m.put("choice_" + i, q[1 + i]);
		if (!q[7].isEmpty()) m.put("resource", MEDIA + q[7]);
		return m;
	}

	/** Right if the answer is the right choice's text as md5 hex or Base64, as the app sends it. */
	public static boolean right(String qid, String answer) throws Exception {
		int id = Integer.parseInt(qid);
		if (answer == null || id < 1 || id > bank.size()) return false;
		String[] q = bank.get(id - 1);
		String t = q[1 + Integer.parseInt(q[6])];
		byte[] b = t.getBytes(StandardCharsets.UTF_8);
		String md5 = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		answer = answer.trim();
		return answer.equalsIgnoreCase(md5) || answer.replace(' ', '+').equals(Base64.getEncoder().encodeToString(b));
	}

	// ---- rankings: the users who have `field`, among bots with scores from `seed` (0..max, step) ----
	public static List<Map<String, Object>> ranking(String field, long seed, int max, int step) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (int i = 0; i < BOTS.length; i++)
			l.add(Main.o("userID", "bot" + i, "nickname", BOTS[i], "headimgurl", MEDIA + "res/bot_" + i + ".png", "score", (long) new Random(seed * 31 + i).nextInt(max / step + 1) * step));
		for (User u : users())
			if (u.n.containsKey(field)) l.add(Main.o("userID", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl, "score", u.g(field)));
		l.sort((a, b) -> Long.compare((Long) b.get("score"), (Long) a.get("score")));
		for (int i = 0; i < l.size(); i++) l.get(i).put("rank", i + 1);
		return l;
	}

	public static int rankOf(List<Map<String, Object>> l, User u) {
		for (Map<String, Object> e : l) if (u.id.equals(e.get("userID"))) return (Integer) e.get("rank");
		return 0;
	}

	/** A page of a list: pageNow counts from 0. */
	public static List<Map<String, Object>> page(List<Map<String, Object>> l, Main.Req q) {
		int size = q.i("pageSize", 10), from = q.i("pageNow", 0) * size;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
	}
}
