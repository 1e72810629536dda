// Stand-in backend: the daily regular round, the contest, the hundred-kill round (questions from the bank).
import java.util.*;

public class Quiz {
	static final int STEP = 10; // seconds per question of the regular round
	static final int[][] REGULAR_RULE = { { 1, 500 }, { 3, 200 }, { 10, 100 } }, CONTEND_RULE = { { 1, 1000 }, { 3, 500 }, { 10, 200 } };

	static void register() {
		Main.on("question/getTodayNextByType", q -> {
			Store.User u = q.u();
			long t = Store.now();
			if ("1".equals(q.p("type"))) {
				long st = u.g("contendStart") > 0 ? u.g("contendStart") : Store.dayStart();
				long end = u.g("contendEnd") > 0 ? u.g("contendEnd") : Store.dayStart() + 86399;
				return Main.o("id", contendId(), "startTime", st, "endTime", end, "serverTime", t);
			}
			// each user's next regular round starts 30 s after the last one ended
			long st = u.g("regularStart");
			if (t >= st + 10 * STEP) u.s("regularStart", st = t + 30);
			return Main.o("id", st, "startTime", st, "timeStep", STEP, "serverTime", t);
		});
		Main.on("question/v2/getQuestions", q -> {
			Store.User u = q.u();
			String sid = q.p("schedulingId", "0");
			List<Object> l = new ArrayList<>();
			int from = Math.floorMod(sid.hashCode(), Store.bank.size());
			if (sid.startsWith("c")) { // a contest round costs one challenge
				if (u.g("contend") < 100) return Main.msg("争霸赛次数不足，看视频可获得次数");
				u.add("contend", -100);
				u.count("cc");
				for (int i = 0; i < 5; i++) l.add(Store.question(from + 5 * (int) u.day("cc") + i));
			} else for (int i = 0; i < 10; i++) l.add(Store.question(from + i));
			return Main.o("list", l, "message", "ok");
		});
		Main.on("question/getAnswerResult", q -> {
			Store.User u = q.u();
			String sid = q.p("schedulingId"), qid = q.p("questionId", "0");
			int point = u.add("ra" + sid + "_" + qid, 1) == 1 && Store.right(qid, q.p("answer")) ? 10 : 0;
			long total = u.add("rp" + sid, point);
			List<Map<String, Object>> r = Store.ranking("rp" + sid, Long.parseLong(sid), 100, 10);
			return Main.o("list", rows(r, 10, null), "point", point, "totalPoint", total, "rank", Store.rankOf(r, u), "doubleCard", u.g("doubleCard"));
		});
		Main.on("question/getBonus", q -> {
			Store.User u = q.u();
			String sid = q.p("schedulingId");
			long total = u.add("rp" + sid, 0);
			List<Map<String, Object>> r = Store.ranking("rp" + sid, Long.parseLong(sid), 100, 10);
			int rank = Store.rankOf(r, u), bonus = total > 0 ? bonus(REGULAR_RULE, rank) : 0;
			if (u.add("rb" + sid, 1) == 1 && bonus > 0) {
				u.credit(bonus, "每日答题奖金");
				u.add("raceAward", bonus);
			}
			List<Object> rule = new ArrayList<>();
			for (int[] b : REGULAR_RULE) rule.add(Main.o("bonusRank", b[0], "bonusMoney", b[1]));
			return Main.o("rank", rank, "totalPoint", total, "bonus", bonus, "list", rows(r, 10, null), "bonusRule", rule, "message", "ok");
		});
		Main.on("Question?signInDailyRace", q -> {
			if (!q.u().once("dailyRace")) return Main.msg("今日已签到");
			q.u().add("doubleCard", 1);
			return Main.msg("签到成功，翻倍卡+1");
		});

		Main.on("Question?getContendChampionInfo", q -> {
			Map<String, Object> now = Store.ranking("cp" + contendId(), contendId().hashCode(), 300, 5).get(0);
			String yesterday = "c" + Store.date("yyyyMMdd", Store.now() - 86400);
			Map<String, Object> last = Store.ranking("cp" + yesterday, yesterday.hashCode(), 300, 5).get(0);
			return Main.o("nowChampion", Main.o("nickname", now.get("nickname"), "headimgurl", now.get("headimgurl")),
					"lastChampion", Main.o("nickname", last.get("nickname"), "headimgurl", last.get("headimgurl")));
		});
		Main.on("user/getContendInfo", q -> {
			Store.User u = q.u();
			String sid = q.p("schedulingId", contendId());
			long point = u.add("cp" + sid, 0);
			List<Map<String, Object>> r = Store.ranking("cp" + sid, sid.hashCode(), 300, 5);
			int rank = Store.rankOf(r, u);
			return Main.o("tops", rows(r, 10, CONTEND_RULE), "contendInfo", Main.o("rank", rank, "bonus", bonus(CONTEND_RULE, rank), "point", point,
					"challengeCount", u.day("cc"), "progress", u.g("contend"), "videoAwardBeanLeft", 3 - u.day("cvb")));
		});
		Main.on("contend/getVideoBean", q -> {
			Store.User u = q.u();
			if (u.day("cvb") >= 3) return Main.msg("今日视频奖励已领完");
			u.count("cvb");
			u.add("contend", 100);
			return Main.msg("获得争霸赛次数+1");
		});
		Main.on("question/getContendResult", q -> {
			Store.User u = q.u();
			String sid = q.p("schedulingId");
			int pts = Store.right(q.p("questionId", "0"), q.p("answer")) ? Math.max(5, 20 - q.i("answerTime", 0) / 1000) : 0;
			return Main.o("info", Main.o("point", u.add("cp" + sid, pts)), "message", pts > 0 ? "回答正确+" + pts : "回答错误");
		});
		Main.on("question/getContendRank", q -> {
			Store.User u = q.u();
			String sid = q.p("schedulingId");
			int rank = Store.rankOf(Store.ranking("cp" + sid, sid.hashCode(), 300, 5), u);
			return Main.o("message", "挑战结束，当前排名第" + rank + "名", "info", Main.o("bonus", bonus(CONTEND_RULE, rank), "rank", rank, "point", u.g("cp" + sid)));
		});

		// hundred-kill: 100 questions in a row, an award at every 5 cut
		Main.on("hundredKill/getHundredKillInfo", q -> hk(q.u(), "ok"));
		Main.on("hundredKill/getQuestion", q -> {
			Store.User u = q.u();
			Map<String, Object> m = hk(u, u.g("hk") >= 100 ? "你已斩下全部100题" : "ok");
			if (u.g("hk") < 100) m.put("question", Store.question((int) u.g("hk") * 7));
			return m;
		});
		Main.on("hundredKill/getAnswerResult", q -> {
			Store.User u = q.u();
			if (u.g("hk") >= 100) return hk(u, "你已斩下全部100题");
			if (Store.right(q.p("questionID", "0"), q.p("answer"))) {
				u.add("hk", 1);
				return hk(u, "回答正确", "result", "1");
			}
			String[] b = Store.bank.get(Math.floorMod(q.i("questionID", 1) - 1, Store.bank.size()));
			String right = b[1 + Integer.parseInt(b[6])];
			return hk(u, "回答错误，正确答案：" + right, "result", "0");
		});
		Main.on("hundredKill/videoPassQuestion", q -> {
			Store.User u = q.u();
			if (u.g("hk") >= 100) return hk(u, "你已斩下全部100题");
			return hk(u, "已通过第" + u.add("hk", 1) + "题", "result", "1");
		});
		Main.on("hundredKill/getAward", q -> {
			Store.User u = q.u();
			if (u.g("hk") / 5 <= u.g("hkAward")) return hk(u, "再斩下" + (5 - u.g("hk") % 5) + "题可领取奖励");
			u.add("hkAward", 1);
			u.credit(50, "百人斩奖励");
			return hk(u, "获得红包0.5元");
		});
	}

	static Map<String, Object> hk(Store.User u, String message, Object... more) {
		Map<String, Object> m = Main.o("questionIndex", u.g("hk"), "awardIndex", u.g("hkAward"), "message", message);
		m.putAll(Main.o(more));
		return m;
	}

	static String contendId() { return "c" + Store.today(); }

	static int bonus(int[][] rule, int rank) {
		for (int[] b : rule) if (rank > 0 && rank <= b[0]) return b[1];
		return 0;
	}

	/** The first n of a ranking as {nickname, totalPoint, headimgurl} (+ bonus by `rule`). */
	static List<Object> rows(List<Map<String, Object>> r, int n, int[][] rule) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> e : r.subList(0, Math.min(n, r.size()))) {
			Map<String, Object> m = Main.o("nickname", e.get("nickname"), "totalPoint", e.get("score"), "headimgurl", e.get("headimgurl"));
			if (rule != null) m.put("bonus", bonus(rule, (Integer) e.get("rank")));
			l.add(m);
		}
		return l;
	}
}
