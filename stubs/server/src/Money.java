// Stand-in backend: wallet (withdrawals, records, rank), goods and exchanges, VIP perks, ad and activity rewards.
import java.util.*;

public class Money {
	static final Random rnd = new Random();

	static void register() {
		Main.on("DrawMoney?drawMoneyList", q -> Main.o("drawMoneyList", Store.page(q.u().draws, q), "message", "ok"));
		Main.on("DrawMoney?moneyRecordList", q -> Main.o("moneyRecordList", Store.page(q.u().moneyLog, q), "message", "ok"));
		Main.on("DrawMoney?drawMoneyWX", q -> {
			Store.User u = q.u();
			long fen = u.g("money");
			if (fen < 100) return Main.o("state", 0, "message", "余额不足1元，暂时无法提现");
			String code = Long.toString(Math.abs(rnd.nextLong()), 36).substring(0, 8).toUpperCase();
			u.credit(-fen, "微信提现");
			u.add("withdrawn", fen);
			u.draws.add(0, Main.o("stateInfo", "审核中", "count", fen, "code", code, "type", "微信", "name", u.nickname, "account", "微信零钱",
					"createTime", Store.date("yyyy-MM-dd HH:mm:ss", Store.now())));
			return Main.o("state", 1, "drawMoneyCode", code, "message", "提现申请已提交");
		});
		Main.on("DrawMoney?getWithdrawalRank", q -> {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> e : Store.ranking("withdrawn", 7, 20000, 100))
				if (l.size() < 20) l.add(Main.o("userID", e.get("userID"), "rank", e.get("rank"), "nickname", e.get("nickname"), "totalWithdrawl", e.get("score"), "headimgurl", e.get("headimgurl")));
			return Main.o("rankList", l);
		});
		Main.on("DrawMoney?getTotalWithdrawal", q -> {
			long sum = 0;
			for (Map<String, Object> e : Store.ranking("withdrawn", 7, 20000, 100)) sum += (Long) e.get("score");
			return Main.o("totalWithdrawl", sum);
		});
		Main.on("DrawMoney?getShareBonus", q -> {
			Store.User u = q.u();
			if (!u.once("share")) return Main.msg("今日分享奖励已领取");
			u.credit(20, "分享奖励");
			return Main.msg("分享奖励0.2元已存入余额");
		});

		Main.on("Pay?getGoodsVIPList", q -> new Main.Raw(Store.text("goods_vip.json")));
		Main.on("Pay?getGoodsMCardList", q -> new Main.Raw(Store.text("goods_mcard.json")));
		Main.on("Pay?getCouponList", q -> Main.o("couponList", q.u().g("couponPack") > 0 ? new Main.Raw(Store.text("coupons.json").replace("{uid}", q.u().id)) : List.of()));
		Main.on("Pay?getNewUserCouponPack", q -> q.u().add("couponPack", 1) == 1 ? Main.msg("新人优惠券已放入你的账户") : Main.msg("你已领取过新人优惠券"));
		Main.on("Pay?mcardExDoubleCard", q -> exchange(q.u(), "doubleCard", 2, "翻倍卡+2"));
		Main.on("Pay?mcardExContendCount", q -> exchange(q.u(), "contend", 200, "争霸赛次数+2"));
		// payment is never completed by the stand-in: every order stays unpaid
		Main.on("Pay?createOrder", q -> Main.o("state", 0, "message", "订单未支付"));

		Main.on("Vip?getDailyDoubleCard", q -> perk(q.u(), "vipDC", "doubleCard", 1, 1, "翻倍卡+%d"));
		Main.on("Vip?getDailyContendCount", q -> perk(q.u(), "vipCC", "contend", 100, 1, "争霸赛次数+%d"));
		Main.on("Vip?getDailySignInBonus", q -> perk(q.u(), "vipSB", "money", 20, 20, "签到奖励+%d分"));
		Main.on("Vip?getVIPStatus", q -> {
			Store.User u = q.u();
			int l = u.vip();
			return Main.o("contendCount", u.day("vipCC") == 0 ? l : 0, "doubleCard", u.day("vipDC") == 0 ? l : 0, "signInBonus", u.day("vipSB") == 0 ? 20 * l : 0,
					"level", l, "levelExpireTime", u.g("levelExpire"), "serverTime", Store.now(), "levelGrowth", u.g("growth"));
		});
		Main.on("Vip?getGrowth", q -> {
			if (!q.u().once("growth" + q.p("type"))) return Main.msg("今日已获得该项成长值");
			q.u().add("growth", 5);
			return Main.msg("成长值+5");
		});

		Main.on("Ad?getAdBonus", q -> {
			Store.User u = q.u();
			boolean dc = "doubleCard".equals(q.p("bonusType"));
			if (u.day("adBonus" + dc) >= 5) return Main.msg("今日看视频奖励次数已用完");
			u.count("adBonus" + dc);
			u.add(dc ? "doubleCard" : "contend", dc ? 1 : 100);
			return Main.msg(dc ? "获得翻倍卡+1" : "获得争霸赛次数+1");
		});

		Main.on("active/getActiveAwardInfo", q -> Main.o("totalRedpack", q.u().g("activeTotal"), "leftTime", q.u().g("activeNext") - Store.now(), "message", "ok"));
		Main.on("active/getRedpack", q -> {
			Store.User u = q.u();
			if (Store.now() < u.g("activeNext")) return Main.msg("还未到领取时间");
			if (u.g("activePending") == 0) u.s("activePending", 10 + rnd.nextInt(91));
			return Main.o("quantity", u.g("activePending"), "message", "获得一个活跃度红包");
		});
		Main.on("active/openRedpack", q -> {
			Store.User u = q.u();
			long fen = u.g("activePending");
			if (fen == 0) return Main.msg("没有可打开的红包");
			u.credit(fen, "活跃度红包");
			u.add("activeTotal", 1);
			u.s("activePending", 0);
			u.s("activeNext", Store.now() + 600);
			return Main.o("quantity", fen, "message", "红包已存入钱包余额");
		});
		Main.on("active/getGameItemAwardInfo", q -> {
			Store.User u = q.u();
			long t = Store.now();
			return Main.o("doubleCardLeftTime", Math.max(0, u.g("gi2Next") - t), "contendCountLeftTime", Math.max(0, u.g("gi3Next") - t),
					"doubleCardCount", 3 - u.day("gi2"), "contendCount", 3 - u.day("gi3"));
		});
		Main.on("active/getGameItemAward", q -> {
			Store.User u = q.u();
			String k = "gi" + ("3".equals(q.p("itemType")) ? 3 : 2);
			if (u.day(k) >= 3) return Main.msg("今日已领完");
			if (Store.now() < u.g(k + "Next")) return Main.msg("还未到领取时间");
			u.count(k);
			u.s(k + "Next", Store.now() + 600);
			boolean dc = k.equals("gi2");
			u.add(dc ? "doubleCard" : "contend", dc ? 1 : 100);
			return Main.msg(dc ? "领取成功，翻倍卡+1" : "领取成功，争霸赛次数+1");
		});
	}

	static Object exchange(Store.User u, String field, int amount, String what) {
		if (u.g("masterCard") < 1) return Main.msg("万能卡不足，无法兑换");
		u.add("masterCard", -1);
		u.add(field, amount);
		return Main.msg("兑换成功，" + what);
	}

	/** A VIP's daily perk: `per` x VIP level of `field`, once a day; `what` shows `shown` x level. */
	static Object perk(Store.User u, String claim, String field, int per, int shown, String what) {
		int l = u.vip();
		if (l == 0) return Main.msg("你还不是VIP会员，无法领取");
		if (!u.once(claim)) return Main.msg("今天已经领取过了");
		if (field.equals("money")) u.credit(per * l, "VIP签到奖励");
		else u.add(field, per * l);
		return Main.msg("领取成功，" + String.format(what, shown * l));
	}
}
