// Stand-in backend: the adventure (sections of levels, questions paid with beans, level and section red packets).
import java.util.*;

public class Adventure {
	static final int MAX_BEANS = 5, REFILL = 1800, VIDEO_BEANS = 5, VIDEO_WAIT = 60, POOL = 1000000; // POOL: the red-packet pool (fen)
	static final Random rnd = new Random();

	static void register() {
		Main.on("adventure/getMainInfo", q -> {
			Store.User u = beans(q.u());
			long taken = 0;
			Map<String, Object> passCount = new TreeMap<>(), passList = new TreeMap<>();
			List<Object> list = new ArrayList<>();
			for (Store.User x : Store.users()) taken += x.g("advTaken");
			for (String[] s : Store.sections) {
				int n = 0;
				for (Store.User x : Store.users()) if (x.passed.contains(s[0])) n++;
				passCount.put(s[0], n);
				List<Object> children = new ArrayList<>();
				for (int k = 1; k <= Integer.parseInt(s[3]); k++) children.add(Main.o("id", child(s, k)));
				list.add(Main.o("id", Integer.parseInt(s[0]), "sequence", list.size() + 1, "sectionTitle", s[1], "redpackMax", Integer.parseInt(s[2]), "childList", children));
			}
			for (String id : u.passed) passList.put(id, 1);
			return Main.o("globalInfo", Main.o("systemAccount", POOL, "userTaken", taken, "sectionPassCount", passCount),
					"sectionList", list, "sectionPassList", passList, "bean", u.g("beans"), "beanLeftTime", beanLeftTime(u));
		});
		Main.on("adventure/getChildSectionList", q -> {
			Store.User u = beans(q.u());
			String[] s = section(q.p("parentSectionID"));
			if (s == null) return Main.msg("章节不存在");
			List<Object> l = new ArrayList<>();
			boolean now = true;
			for (int k = 1; k <= Integer.parseInt(s[3]); k++) {
				boolean passed = u.passed.contains("" + child(s, k));
				l.add(Main.o("id", child(s, k), "sectionTitle", "第" + k + "关", "passed", passed, "isNow", now && !passed));
				now = passed;
			}
			return Main.o("childSectionList", l, "passed", u.passed.contains(s[0]), "bean", u.g("beans"), "message", "ok");
		});
		Main.on("adventure/getChildSectionProgress", q -> {
			String id = q.p("sectionID", "0");
			return section(id) == null ? Main.msg("关卡不存在") : Main.o("rightCount", q.u().g("ar" + id), "totalQuestion", total(id), "sectionID", id);
		});
		Main.on("adventure/getNextQuestion", q -> {
			Store.User u = beans(q.u());
			String id = q.p("sectionID", "0");
			if (section(id) == null) return Main.msg("关卡不存在");
			if (u.g("ar" + id) >= total(id)) return Main.msg("本关题目已全部答对，领取红包吧");
			if (u.g("beans") < 1) return Main.msg("冒险豆不足");
			return Main.o("question", Store.question(Integer.parseInt(id) * 3 + (int) u.g("aq" + id)), "message", "ok");
		});
		Main.on("adventure/getQuestionResult", q -> {
			Store.User u = beans(q.u());
			String id = q.p("sectionID", "0");
			if (u.g("beans") < 1) return Main.o("result", "0", "message", "冒险豆不足");
			u.add("beans", -1);
			u.add("aq" + id, 1);
			boolean right = Store.right(q.p("questionID", "0"), q.p("answer"));
			if (right) u.add("ar" + id, 1);
			return Main.o("result", right ? "1" : "0");
		});
		Main.on("adventure/openRedpack", q -> {
			Store.User u = q.u();
			String id = q.p("sectionID", "0");
			String[] s = section(id);
			if (s == null) return Main.msg("关卡不存在");
			if (u.passed.contains(id)) return Main.msg("红包已领取");
			boolean last = id.equals(s[0]);
			for (int k = 1; last && k <= Integer.parseInt(s[3]); k++)
				if (!u.passed.contains("" + child(s, k))) return Main.msg("请先通过本章全部关卡");
			if (!last && u.g("ar" + id) < total(id)) return Main.msg("本关题目尚未全部答对");
			int max = Integer.parseInt(s[2]), fen = last ? max / 2 + rnd.nextInt(max / 2) : 5 + rnd.nextInt(20);
			u.passed.add(id);
			u.s("advRp" + id, fen);
			u.add("advTaken", fen);
			u.credit(fen, "冒险红包");
			return Main.o("quantity", fen, "message", "红包已存入钱包余额");
		});
		Main.on("adventure/checkRedpack", q -> {
			String id = q.p("sectionID", "0");
			return q.u().passed.contains(id) ? Main.o("status", 1, "quantity", q.u().g("advRp" + id)) : Main.o("status", 0);
		});
		Main.on("adventure/mcardExchangeBean", q -> Money.exchange(q.u(), "beans", 5, "冒险豆+5"));
		Main.on("adventure/getVideoBean", q -> {
			Store.User u = q.u();
			if (u.day("avb") >= VIDEO_BEANS) return Main.msg("今日视频领取次数已用完");
			if (Store.now() < u.g("avbNext")) return Main.msg("还未到领取时间");
			u.count("avb");
			u.s("avbNext", Store.now() + VIDEO_WAIT);
			u.add("beans", 1);
			return Main.msg("获得冒险豆+1");
		});
		Main.on("adventure/getTodayVideoBeanLeft", q -> Main.o("videoBeanLeftTime", Math.max(0, q.u().g("avbNext") - Store.now()), "videoAwardBean", VIDEO_BEANS - q.u().day("avb")));
	}

	static int child(String[] s, int k) { return Integer.parseInt(s[0]) * 100 + k; }

	/** The section line of a section id, or of a level (child) id. */
	static String[] section(String id) {
		for (String[] s : Store.sections)
			if (s[0].equals(id) || id != null && id.length() > 2 && id.substring(0, id.length() - 2).equals(s[0]) && Integer.parseInt(id.substring(id.length() - 2)) <= Integer.parseInt(s[3]))
				return s;
		return null;
	}

	static int total(String childId) { return Integer.parseInt(section(childId)[4]); }

	/** One bean back every REFILL seconds up to MAX_BEANS. */
	static Store.User beans(Store.User u) {
		long t = Store.now(), b = u.g("beans");
		if (b >= MAX_BEANS) u.s("beanAt", t);
		else {
			long k = (t - u.g("beanAt")) / REFILL;
			u.s("beans", Math.min(MAX_BEANS, b + k));
			u.add("beanAt", k * REFILL);
		}
		return u;
	}

	static long beanLeftTime(Store.User u) { return u.g("beans") >= MAX_BEANS ? 0 : REFILL - (Store.now() - u.g("beanAt")); }
}
