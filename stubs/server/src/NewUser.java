// Stand-in backend: the new-user tasks (a period of DAYS days from registration, daily claims, the final rank award).
import java.util.*;

public class NewUser {
	static final int DAYS = 7;
	static final int[][] RULE = { { 1, 2000 }, { 3, 1000 }, { 10, 500 }, { 50, 100 } };

	static void register() {
		Main.on("newUserTask/getMyPerformance", q -> {
			Store.User u = q.u();
			long reg = u.g("reg"), t = Store.now();
			u.add("raceAward", 0);
			int rank = Store.rankOf(ranking(), u);
			return Main.o("period", Store.dayStart(reg),
					"isNew", isNew(u), "periodEndTime", end(u), "serverTime", t, "rank", rank, "raceAwardQuantity", u.g("raceAward"), "rankBonus", award(rank, u.g("raceAward")));
		});
		Main.on("newUserTask/getTops", q -> {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> e : ranking())
				if (l.size() < 20) l.add(Main.o("rank", e.get("rank"), "nickname", e.get("nickname"), "raceAwardQuantity", e.get("score"),
						"rankAward", award((Integer) e.get("rank"), (Long) e.get("score")), "headimgurl", e.get("headimgurl")));
			return Main.o("tops", l);
		});
		Main.on("newUserTask/getDailyRaceRedpack", q -> claim(q.u(), "nuRace", "money", 30, "红包0.3元已存入余额"));
		Main.on("newUserTask/getContendAward", q -> claim(q.u(), "nuContend", "contend", 100, "争霸赛次数+1"));
		Main.on("newUserTask/getAdventureAward", q -> claim(q.u(), "nuAdv", "beans", 3, "冒险豆+3"));
		Main.on("newUserTask/getDailyGameItems", q -> {
			String t = q.p("itemType", "1");
			return t.equals("3") ? claim(q.u(), "nuItem3", "beans", 1, "冒险豆+1")
					: t.equals("2") ? claim(q.u(), "nuItem2", "contend", 100, "争霸赛次数+1") : claim(q.u(), "nuItem1", "doubleCard", 1, "翻倍卡+1");
		});
		Main.on("newUserTask/getFinalAward", q -> {
			Store.User u = q.u();
			if (isNew(u)) return Main.msg("新手期结束后才能领取排名奖励");
			if (u.add("nuFinal", 1) > 1) return Main.msg("排名奖励已领取");
			int fen = award(Store.rankOf(ranking(), u), u.g("raceAward"));
			if (fen == 0) return Main.msg("很遗憾，你的排名未获得奖励");
			u.credit(fen, "新手排名奖励");
			return Main.msg("排名奖励" + String.format("%.2f", fen / 100.0) + "元已存入余额");
		});
	}

	/** The final rank award: by RULE for a rank, if the user won any race award. */
	static int award(int rank, long raceAward) { return raceAward > 0 ? Quiz.bonus(RULE, rank) : 0; }

	static long end(Store.User u) { return u.g("reg") + DAYS * 86400L; }
	static boolean isNew(Store.User u) { return Store.now() < end(u); }
	static List<Map<String, Object>> ranking() { return Store.ranking("raceAward", 3, 2000, 10); }

	/** A new user's daily claim of `amount` `field`. */
	static Object claim(Store.User u, String key, String field, int amount, String what) {
		if (!isNew(u)) return Main.msg("你的新手期已结束");
		if (!u.once(key)) return Main.msg("今天已经领取过了");
		if (field.equals("money")) u.credit(amount, "新手任务奖励");
		else u.add(field, amount);
		return Main.msg("领取成功，" + what);
	}
}
