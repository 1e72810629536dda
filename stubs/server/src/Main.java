// Stand-in for the app's backend (all "KnowledgeKing" hosts of the code): a plain game server on the
// JDK's com.sun.net.httpserver, answering the requests listed in shared/endpoints.md. Not the real server.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class Main {
	/** A handler returns a Map/List (sent as JSON), a Raw (JSON text as is) or a Body (any bytes). */
	public interface H { Object handle(Req q) throws Exception; }
	public record Raw(String json) {}
	public record Body(String type, byte[] data) {}
	static class NoUser extends RuntimeException {}

	static final Map<String, H> routes = new HashMap<>();

	/** key: the path after "/KnowledgeKing/" (else after "/"), plus "?" + requestType for requestType-routed ones;
	 *  "dir/*" takes every file under dir. */
	public static void on(String key, H h) { routes.put(key, h); }

	public static void main(String[] a) throws Exception {
		Store.load(Paths.get(a[0]));
		// one line per handler file; a new file adds its register() call here
		Account.register();
		Money.register();
		Quiz.register();
		Adventure.register();
		NewUser.register();
		AdBroker.register();

		HttpHandler d = Main::dispatch;
		for (int port : new int[] { 80, 8090 }) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.createContext("/", d);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(a[1])) { ks.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", d);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		System.out.println("stub server up");
	}

	static void dispatch(HttpExchange ex) throws IOException {
		Object out;
		int code = 200;
		String path = ex.getRequestURI().getPath(), params = "";
		try {
			Req q = new Req(ex);
			params = q.params.toString();
			String p = path.startsWith("/KnowledgeKing/") ? path.substring(15) : path.substring(1);
			String rt = q.p("requestType");
			H h = rt == null ? null : routes.get(p + "?" + rt);
			if (h == null) h = routes.get(p);
			if (h == null) h = routes.get(p.substring(0, p.lastIndexOf('/') + 1) + "*");
			if (h == null && p.endsWith(".html")) h = Main::page;
			if (h == null) out = null;
			else synchronized (Main.class) {
				// test hook: after /stub/state?userID=X&down=1 each request of that user fails as a server fault (down=0 ends it)
				Store.User u = p.equals("stub/state") ? null : q.user();
				if (u != null && u.g("down") > 0) throw new IllegalStateException("requests of this user are down");
				out = h.handle(q);
			}
			if (out == null) { code = 404; out = msg("no such request: " + p + (rt == null ? "" : "?requestType=" + rt)); }
		} catch (NoUser e) {
			out = msg("请先登录");
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = msg("stub error: " + e);
		}
		System.out.println(code + " " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + params);
		Body b = out instanceof Body ? (Body) out : new Body("application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", b.type());
		ex.sendResponseHeaders(code, b.data().length);
		ex.getResponseBody().write(b.data());
		ex.close();
	}

	/** Plain HTML pages the app opens (privacy, help, offers): data/html/NAME.html by file name. */
	static Object page(Req q) throws IOException {
		Path f = Store.dir.resolve("html").resolve(q.path.substring(q.path.lastIndexOf('/') + 1));
		return Files.exists(f) ? new Body("text/html; charset=utf-8", Files.readAllBytes(f)) : null;
	}

	/** A request: its path and its parameters from the query string and a form body. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!body.startsWith("{")) form(body);
		}

		void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}

		public String p(String k) { return params.get(k); }
		public String p(String k, String def) { String v = params.get(k); return v == null || v.isEmpty() ? def : v; }
		public int i(String k, int def) { try { return Integer.parseInt(params.get(k)); } catch (Exception e) { return def; } }
		/** The caller's user, by userID (or userId, or token); one not seen yet (e.g. after a restart) is made. */
		public Store.User user() { return Store.user(p("userID", p("userId")), p("token")); }
		/** The same, where one is needed: without it the answer is "请先登录". */
		public Store.User u() {
			Store.User u = user();
			if (u == null) throw new NoUser();
			return u;
		}
	}

	/** {k1, v1, k2, v2, ...} as an ordered map. */
	public static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public static Map<String, Object> msg(String message) { return o("message", message); }

	/** The JSON writer: maps, lists, strings, numbers, booleans, null, Raw. */
	public static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object v) {
		if (v == null) sb.append("null");
		else if (v instanceof Raw) sb.append(((Raw) v).json());
		else if (v instanceof Number || v instanceof Boolean) sb.append(v);
		else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object x : (Collection<?>) v) { sb.append(sep); write(sb, x); sep = ","; }
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}
}
