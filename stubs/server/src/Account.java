// Stand-in backend: login, profile, config, invites, marquee, pages and media (images, sounds, the APK).
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.*;
import java.util.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

public class Account {
	static void register() {
		Main.on("SignIn?WXLogin", q -> {
			Store.User u = Store.byCode(q.p("code", "none"), q.p("inviterID"));
			return Main.o("userID", u.id, "token", u.token, "message", "登录成功");
		});
		Main.on("SignIn?registDevice", q -> Main.msg("ok"));
		Main.on("SignIn?signIn", q -> {
			Store.User u = q.u();
			return Main.o("userID", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl, "level", u.vip(),
					"masterCard", u.g("masterCard"), "doubleCard", u.g("doubleCard"), "contendProgress", u.g("contend"), "totalMoney", u.g("money"));
		});
		Main.on("SignIn?getADList", q -> new Main.Raw(Store.text("adlist.json")));
		Main.on("SignIn?getInviteInfo", q -> {
			Store.User u = q.u();
			return Main.o("inviteCount", u.g("inviteCount"), "inviteBonus", u.g("inviteBonus"), "inviteBonusExtra", u.g("inviteBonusExtra"),
					"inviteURL", Store.MEDIA + "invite.html?inviterID=" + u.id);
		});
		Main.on("SignIn?getInviteList", q -> Main.o("inviteList", Store.page(q.u().invites, q)));
		// bonuses from invitees' VIP purchases (type 1) and their extra (type 2): payment never completes here
		Main.on("SignIn?getInviteBonusRecord", q -> Main.o("bonusRecordList", List.of()));
		Main.on("SignIn?update", q -> Main.o("versionCode", Store.base.get("versionCode"), "message", Store.base.get("updateMessage"), "url", Store.base.get("downloadURL")));
		Main.on("user/getCommnetBonusStatus", q -> Main.o("status", q.user() == null ? 0 : q.user().g("commentStatus")));
		Main.on("user/getInviteWxMpInfo", q -> Main.o("bonusLeft", 50000, "userAward", q.u().g("inviteBonus")));
		Main.on("GetConfig", q -> "base".equals(q.p("configName")) ? new TreeMap<>(Store.base) : Main.msg("无此配置"));
		Main.on("core/ad/getAdConfig", q -> new Main.Raw(Store.text("adconfig.json")));
		// counts each user's ad contributions by type (3/4 own ad shown/clicked, 5/6 video shown/rewarded), for /stub/state
		Main.on("ad/contribute", q -> {
			if (q.user() != null) q.user().add("contribute" + q.p("type"), 1);
			return Main.msg("ok");
		});
		Main.on("main/getMarquee", q -> {
			List<Object> l = new ArrayList<>();
			for (Store.User u : Store.users())
				for (Map<String, Object> m : u.moneyLog)
					if ((Long) m.get("count") > 0 && l.size() < 10) l.add(Main.o("nickname", u.nickname, "module", m.get("info"), "quantity", m.get("count"), "headimgurl", u.headimgurl));
			for (int i = 0; i < 3; i++) l.add(Main.o("nickname", Store.BOTS[i], "module", "每日答题", "quantity", 88 * (i + 1), "headimgurl", Store.MEDIA + "res/bot_" + i + ".png"));
			return Main.o("awardList", l);
		});
		// The download is a zip holding only a plain-text AndroidManifest.xml entry, so it cannot
		// be installed, unlike a real APK, which needs a compiled manifest and code.
		Main.on("download/KnowledgeKing.apk", q -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				z.write("stand-in APK".getBytes());
			}
			return new Main.Body("application/vnd.android.package-archive", b.toByteArray());
		});
		Main.on("res/*", Account::media);
		// test hook of the stand-in: /stub/state?userID=X&money=0&beans=0 sets numbers of a user and shows them all
		Main.on("stub/state", q -> {
			Store.User u = q.u();
			for (Map.Entry<String, String> e : q.params.entrySet())
				if (!e.getKey().matches("userI[Dd]|token")) u.s(e.getKey(), Long.parseLong(e.getValue()));
			Map<String, Object> m = Main.o("userID", u.id, "token", u.token);
			m.putAll(u.n);
			return m;
		});
	}

	/** res/color_RRGGBB.png (that colour), res/beepN.wav (N beeps), any other res/NAME.png (a colour from the name). */
	static Object media(Main.Req q) throws Exception {
		String n = q.path.substring(q.path.lastIndexOf('/') + 1);
		if (n.matches("beep\\d\\.wav")) {
			int beeps = n.charAt(4) - '0', rate = 8000, len = rate * (beeps * 3 + 1) / 10;
			ByteBuffer b = ByteBuffer.allocate(44 + len).order(ByteOrder.LITTLE_ENDIAN);
			b.put("RIFF".getBytes()).putInt(36 + len).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
					.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(len);
			for (int i = 0; i < len; i++) // 0.15 s of 880 Hz every 0.3 s, 8-bit unsigned
				b.put((byte) (i % (rate * 3 / 10) < rate * 15 / 100 && i < rate * beeps * 3 / 10 ? 128 + (int) (100 * Math.sin(i * 2 * Math.PI * 880 / rate)) : 128));
			return new Main.Body("audio/wav", b.array());
		}
		if (!n.endsWith(".png")) return null;
		int rgb = n.matches("color_[0-9a-f]{6}\\.png") ? Integer.parseInt(n.substring(6, 12), 16) : n.hashCode() & 0x7f7f7f | 0x404040;
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return new Main.Body("image/png", b.toByteArray());
	}
}
