// Stand-in for the FM ad broker (host ad.broker.example) that com.callarex.ad.util.ADtools asks: the networks'
// app ids, the rewarded-video positions in the broker's order (its own "fm" video first), and reports. Not the real service.
import java.util.List;

public class AdBroker {
	public static void register() {
		Main.on("fm/appConfig", q -> Main.o("code", 0, "data",
			Main.o("gdt_appid", "stub-gdt-app", "ks_appid", "stub-ks-app", "ks_name", "KnowledKing")));
		Main.on("fm/adConfig", q -> Main.o("code", 0, "data", List.of(
			Main.o("type", "fm", "ad_posid", q.p("tid", "3827")),
			Main.o("type", "ks", "ad_posid", "6893000001"),
			Main.o("type", "gdt", "ad_posid", "3080992974910226"))));
		Main.on("fm/report", q -> Main.o("code", 0));
	}
}
