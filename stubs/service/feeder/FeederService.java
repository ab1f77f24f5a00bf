/*
 * Stand-in for the feeder vendor's HTTP service and for the feeder device (TCP 2003), for trying and
 * testing the app on loopback; not part of the app. Everything lives in memory and is lost on exit.
 *
 * Run: java stubs/service/feeder/FeederService.java [httpPort] [devicePort]   (defaults 8080 and 2003)
 *
 * HTTP: POST .../?act=<dir>/<name>.asp with a form (urlencoded or multipart) body; the reply is a JSON
 * object with "state" ("10001" = ok). GET /head/<member_id>.png, /ad/1.png, /ad/2.png, /ad/1, /ad/2,
 * /help.html, /news.html.
 * Device: each line read is echoed back; "::<email>::" also binds a new feeder to that account.
 */
package feeder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class FeederService {
	static final Charset UTF8 = StandardCharsets.UTF_8;
	static final String[][] ZONES = {{"1", "China", "GMT+08:00"}, {"2", "United Kingdom", "GMT+00:00"},
			{"3", "United States (New York)", "GMT-05:00"}, {"4", "Germany", "GMT+01:00"}};
	static final Set<String> AUTH = Set.of("get_user", "change_user_name", "change_gender", "change_head", "change_pwd",
			"get_timezone_list", "get_my_time_zone", "set_time_zone", "get_ad_list_partner", "device_list", "friend_list",
			"add_friend", "delete_friend", "share_friend_list", "share_device");
	static final Pattern BIND = Pattern.compile("::(.+)::");

	static class Account {
		String id, email, psw, name = "", gender = "", tz, code;
		byte[] head;
		int headVer;
		final Set<String> friends = new LinkedHashSet<>();

		// Shown to others: the name, or the email while no name is set
		String shown() { return name.isEmpty() ? email : name; }
	}

	static class Device {
		String id, sn, alias = "宠物宝";
		Account owner;
		Set<String> contrl = new LinkedHashSet<>(), ac = new LinkedHashSet<>();
	}

	final Map<String, Account> byId = new LinkedHashMap<>(), byEmail = new HashMap<>();
	final List<Device> devices = new ArrayList<>();
	final Random rnd = new Random();
	final Set<Socket> conns = ConcurrentHashMap.newKeySet();
	int nextMember = 10001, nextDevice = 1;
	byte[][] ads;
	PrintStream out;
	HttpServer http;
	ServerSocket dev;
	ExecutorService pool;

	public static void main(String[] args) throws IOException {
		int hp = args.length > 0 ? Integer.parseInt(args[0]) : 8080, dp = args.length > 1 ? Integer.parseInt(args[1]) : 2003;
		FeederService s = start(hp, dp, System.out);
		System.out.println("FeederService: HTTP on http://127.0.0.1:" + s.httpPort() + "/ServerApi/master_V1/, device on 127.0.0.1:" + s.devicePort());
	}

	public static FeederService start(int httpPort, int devicePort, PrintStream out) throws IOException {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		FeederService s = new FeederService();
		s.out = out;
		s.ads = new byte[][] {png(new Color(255, 140, 0)), png(new Color(30, 110, 220))};
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.dev = new ServerSocket();
		s.dev.setReuseAddress(true);
		s.dev.bind(new InetSocketAddress(lo, devicePort));
		try {
			s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		} catch (IOException e) {
			s.dev.close();
			throw e;
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "feeder-http");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		Thread t = new Thread(s::acceptLoop, "feeder-device-accept");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int httpPort() { return http.getAddress().getPort(); }

	public int devicePort() { return dev.getLocalPort(); }

	public void stop() {
		try { dev.close(); } catch (IOException ignored) {}
		for (Socket c : conns) try { c.close(); } catch (IOException ignored) {}
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- HTTP ----

	void handle(HttpExchange h) throws IOException {
		try {
			String host = h.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) host = "127.0.0.1:" + httpPort();
			Map<String, String> q = form(h.getRequestURI().getRawQuery());
			String act = q.get("act");
			if (act != null) {
				byte[] body = h.getRequestBody().readAllBytes();
				Map<String, String> p = new HashMap<>(q);
				Map<String, byte[]> files = new HashMap<>();
				String ct = h.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) multipart(body, boundary(ct), p, files);
				else p.putAll(form(new String(body, UTF8)));
				act = act.substring(act.lastIndexOf('/') + 1);
				if (act.endsWith(".asp")) act = act.substring(0, act.length() - 4);
				Object reply;
				try {
					reply = api(act, p, files, host);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = st("-10000");
				}
				StringBuilder sb = new StringBuilder();
				json(sb, reply);
				send(h, 200, "application/json; charset=utf-8", sb.toString().getBytes(UTF8));
				return;
			}
			String path = h.getRequestURI().getPath();
			Matcher m = Pattern.compile("/head/([^/]+)\\.png").matcher(path);
			if (m.matches()) {
				byte[] img;
				synchronized (this) {
					Account a = byId.get(m.group(1));
					img = a == null ? null : a.head;
				}
				if (img != null) send(h, 200, "image/png", img);
				else send(h, 404, "text/plain; charset=utf-8", "no head\n".getBytes(UTF8));
			} else if (path.equals("/ad/1.png") || path.equals("/ad/2.png")) {
				send(h, 200, "image/png", ads[path.charAt(4) - '1']);
			} else if (path.equals("/ad/1") || path.equals("/ad/2")) {
				send(h, 200, "text/html; charset=utf-8", ("<html><body><p>Feeder advert " + path.charAt(4) + "</p></body></html>\n").getBytes(UTF8));
			} else if (path.equals("/help.html") || path.equals("/news.html")) {
				String title = path.startsWith("/help") ? "Help" : "News";
				send(h, 200, "text/html; charset=utf-8", ("<html><body><h1>Feeder " + title + "</h1></body></html>\n").getBytes(UTF8));
			} else {
				send(h, 404, "text/plain; charset=utf-8", "not found\n".getBytes(UTF8));
			}
		} finally {
			h.close();
		}
	}

	static void send(HttpExchange h, int code, String type, byte[] b) throws IOException {
		h.getResponseHeaders().set("Content-Type", type);
		h.sendResponseHeaders(code, b.length);
		h.getResponseBody().write(b);
	}

	synchronized Object api(String act, Map<String, String> p, Map<String, byte[]> files, String host) {
		String email = p.getOrDefault("email", "").trim();
		switch (act) {
		case "user_login_chk": {
			Account a = byEmail.get(key(email));
			return a == null || !a.psw.equals(p.get("psw")) ? st("-10001") : m("state", "10001", "member_id", a.id);
		}
		case "user_reg_zhongxing": {
			String psw = p.getOrDefault("psw", "");
			if (email.isEmpty() || psw.isEmpty()) return st("-10002");
			if (byEmail.containsKey(key(email))) return st("-10001");
			Account a = new Account();
			a.id = String.valueOf(nextMember++);
			a.email = email;
			a.psw = psw;
			byId.put(a.id, a);
			byEmail.put(key(email), a);
			return st("10001");
		}
		case "find_pwd_auth_code_zhongxing": {
			Account a = byEmail.get(key(email));
			if (a == null) return st("-10001");
			a.code = String.format("%06d", rnd.nextInt(1000000));
			out.println("mail to " + a.email + ": auth code " + a.code);
			out.flush();
			return st("10001");
		}
		case "find_pwd": {
			Account a = byEmail.get(key(email));
			if (a == null) return st("-10002");
			if (a.code == null || !a.code.equals(p.getOrDefault("auth_code", "").trim())) return st("-10001");
			String np = p.getOrDefault("new_psw", "");
			if (np.isEmpty()) return st("-10003");
			a.psw = np;
			a.code = null;
			return st("10001");
		}
		case "user_login_out":
			return st("10001");
		}
		if (!AUTH.contains(act)) return st("-10009");
		Account me = byId.get(p.getOrDefault("member_id", "").trim());
		if (me == null || !me.psw.equals(p.get("psw"))) return st("-10001");
		switch (act) {
		case "get_user":
			return m("state", "10001", "user", m("email", me.email, "name", me.name, "gender", me.gender, "head", headUrl(me, host)));
		case "change_user_name":
			me.name = p.getOrDefault("new_name", "").trim();
			return st("10001");
		case "change_gender":
			me.gender = p.getOrDefault("gender", "").trim();
			return st("10001");
		case "change_head": {
			byte[] b = files.get("head");
			if (b == null || b.length == 0) return st("-10002");
			me.head = b;
			me.headVer++;
			return st("10001");
		}
		case "change_pwd": {
			String np = p.getOrDefault("new_psw", "");
			if (np.isEmpty()) return st("-10002");
			me.psw = np;
			return st("10001");
		}
		case "get_timezone_list": {
			List<Object> l = new ArrayList<>();
			for (String[] z : ZONES) l.add(m("Country", z[1], "timezone", z[2], "timezone_id", z[0]));
			return m("state", "10001", "timezone_list", l);
		}
		case "get_my_time_zone": {
			for (String[] z : ZONES) if (z[0].equals(me.tz)) return m("state", "10001", "my_timezone", m("Country", z[1], "timezone", z[2]));
			return st("10001");
		}
		case "set_time_zone": {
			String id = p.getOrDefault("timezone_id", "").trim();
			for (String[] z : ZONES) if (z[0].equals(id)) { me.tz = id; return st("10001"); }
			return st("-10002");
		}
		case "get_ad_list_partner": {
			String b = "http://" + host + "/ad/";
			return m("state", "10001", "pic_list", List.of(b + "1.png", b + "2.png"), "url_list", List.of(b + "1", b + "2"), "s_time", "3");
		}
		case "device_list": {
			List<Object> l = new ArrayList<>();
			for (Device d : devices) {
				if (d.owner != me && !d.contrl.contains(me.id) && !d.ac.contains(me.id)) continue;
				String from = d.owner == me ? "自己" : d.owner.shown();
				Map<String, Object> e = m("device_id", d.id, "device_sn", d.sn, "device_type", "3", "device_alias", uEscape(d.alias),
						"from_who", from, "online", "1", "todayweight", "0", "allweight", "0", "set_num", "4", "head", "");
				String[] times = {"07:00", "12:00", "18:00", "22:00"};
				for (int i = 1; i <= 4; i++) {
					e.put("time" + i, times[i - 1]);
					e.put("timemode" + i, "1");
					e.put("weight" + i, "10");
				}
				e.put("camid", "");
				l.add(e);
			}
			return l.isEmpty() ? st("-10002") : m("state", "10001", "dev_list", l);
		}
		case "friend_list": {
			List<Object> l = new ArrayList<>();
			for (String fid : me.friends) {
				Account f = byId.get(fid);
				l.add(m("uid", f.id, "name", f.shown(), "beizhu", "", "email", f.email, "head", headUrl(f, host), "gender", f.gender,
						"address", "", "gexing", "", "phone", ""));
			}
			return m("state", "10001", "friend_list", l);
		}
		case "add_friend": {
			Account f = byEmail.get(key(p.getOrDefault("friend_email", "")));
			if (f == null) return st("-10002");
			if (f == me) return st("-10004");
			if (me.friends.contains(f.id)) return st("-10003");
			me.friends.add(f.id);
			f.friends.add(me.id);
			return st("10001");
		}
		case "delete_friend": {
			Account f = byId.get(p.getOrDefault("friend_id", "").trim());
			if (f != null) {
				me.friends.remove(f.id);
				f.friends.remove(me.id);
				for (Device d : devices) {
					if (d.owner == me) { d.contrl.remove(f.id); d.ac.remove(f.id); }
					if (d.owner == f) { d.contrl.remove(me.id); d.ac.remove(me.id); }
				}
			}
			return st("10001");
		}
		case "share_friend_list": {
			Device d = own(me, p);
			if (d == null) return st("-10002");
			List<Object> l = new ArrayList<>();
			for (String fid : me.friends) {
				Account f = byId.get(fid);
				l.add(m("friend_id", f.id, "friend_name", f.shown(), "friend_beizhu", "", "friend_head", headUrl(f, host),
						"isshare_contrl", d.contrl.contains(fid) ? "1" : "0", "isshare_ac", d.ac.contains(fid) ? "1" : "0"));
			}
			return m("state", "10001", "friend_list", l);
		}
		case "share_device": {
			Device d = own(me, p);
			if (d == null) return st("-10002");
			d.contrl = ids(me, p.get("contrl_ids"));
			d.ac = ids(me, p.get("ac_ids"));
			return st("10001");
		}
		}
		return st("-10009");
	}

	Device own(Account me, Map<String, String> p) {
		String id = p.getOrDefault("device_id", "").trim();
		for (Device d : devices) if (d.id.equals(id) && d.owner == me) return d;
		return null;
	}

	static Set<String> ids(Account me, String list) {
		Set<String> s = new LinkedHashSet<>();
		if (list != null) for (String id : list.split(",")) if (me.friends.contains(id.trim())) s.add(id.trim());
		return s;
	}

	static String headUrl(Account a, String host) {
		return a.head == null ? "" : "http://" + host + "/head/" + a.id + ".png?v=" + a.headVer;
	}

	static String key(String email) { return email.trim().toLowerCase(Locale.ROOT); }

	// ---- device (TCP) ----

	void acceptLoop() {
		while (!dev.isClosed()) {
			try {
				Socket s = dev.accept();
				conns.add(s);
				Thread t = new Thread(() -> serve(s), "feeder-device");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (dev.isClosed()) return;
			}
		}
	}

	void serve(Socket s) {
		try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
				Writer w = new OutputStreamWriter(s.getOutputStream(), UTF8)) {
			boolean bound = false;
			for (String line; (line = in.readLine()) != null; ) {
				Matcher m = BIND.matcher(line.trim());
				if (!bound && m.matches()) bound = bind(m.group(1).trim());
				w.write(line + "\n");
				w.flush();
			}
		} catch (IOException ignored) {
		} finally {
			conns.remove(s);
		}
	}

	synchronized boolean bind(String email) {
		Account a = byEmail.get(key(email));
		if (a == null) return false;
		Device d = new Device();
		d.id = String.valueOf(nextDevice++);
		d.sn = String.format("FD%08d", Integer.parseInt(d.id));
		d.owner = a;
		devices.add(d);
		out.println("feeder " + d.sn + " (device_id " + d.id + ") bound to " + a.email);
		out.flush();
		return true;
	}

	// ---- helpers: forms, multipart, JSON, PNG ----

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			try {
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF8));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return m;
	}

	static String boundary(String ct) {
		Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)").matcher(ct);
		return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1);
	}

	static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		if (boundary.isEmpty()) return;
		byte[] delim = ("--" + boundary).getBytes(UTF8), next = ("\r\n--" + boundary).getBytes(UTF8), crlf2 = "\r\n\r\n".getBytes(UTF8);
		int i = indexOf(b, delim, 0);
		while (i >= 0) {
			int s = i + delim.length;
			if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
			int he = indexOf(b, crlf2, s), end = he < 0 ? -1 : indexOf(b, next, he + 4);
			if (end < 0) break;
			String headers = new String(b, s, he - s, UTF8);
			Matcher n = Pattern.compile("(?i)(?<![\\w])name=\"([^\"]*)\"").matcher(headers);
			if (n.find()) {
				byte[] body = Arrays.copyOfRange(b, he + 4, end);
				if (Pattern.compile("(?i)filename=").matcher(headers).find()) files.put(n.group(1), body);
				else p.put(n.group(1), new String(body, UTF8));
			}
			i = end + 2;
		}
	}

	static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Map<String, Object> st(String state) { return m("state", state); }

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static void json(StringBuilder sb, Object o) {
		if (o instanceof Map<?, ?> map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : map.entrySet()) {
				sb.append(sep);
				sep = ",";
				str(sb, String.valueOf(e.getKey()));
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List<?> list) {
			sb.append('[');
			String sep = "";
			for (Object e : list) {
				sb.append(sep);
				sep = ",";
				json(sb, e);
			}
			sb.append(']');
		} else {
			str(sb, String.valueOf(o));
		}
	}

	static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		sb.append('"');
	}

	/** The app expects device_alias as \\uXXXX text (decoded by the app itself), so non-ASCII becomes a literal backslash-u escape. */
	static String uEscape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	static byte[] png(Color c) throws IOException {
		BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 320, 120);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
