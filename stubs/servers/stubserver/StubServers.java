package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Stands in for the servers the launcher calls that can't be had here: the
 * recommendation server (recommend.example), the icon server (bcs.duapp.com), Google's reverse
 * geocoding (maps.google.com), the city-code lookup (geo-lookup.example), the weather server
 * (weather.example), and the update server and APK downloads (update.example). One HttpServer on
 * 127.0.0.1:80 dispatches by Host header and path; every answer is computed from the request and the
 * files in stubs/data. Anything unknown gets 404.
 */
public class StubServers {

	/** stubs/data, found beside the hosts file the JVM was given. */
	private static final File DATA = new File(new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"))
			.getAbsoluteFile().getParentFile(), "data");
	private static final String APK_URL = "http://update.example/apk/";

	/**
	 * Starts the servers once per JVM. A system property marks it, since each class loader (Robolectric
	 * has its own) gets its own statics. The server is created on a daemon thread, so its dispatcher
	 * thread is a daemon too.
	 */
	public static synchronized void start() {
		if (System.getProperty("stubserver.started") != null) {
			return;
		}
		IOException[] failure = new IOException[1];
		Thread starter = new Thread(() -> {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				server.createContext("/", StubServers::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			} catch (IOException e) {
				failure[0] = e;
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stub servers cannot listen on 127.0.0.1:80", failure[0]);
		}
		System.setProperty("stubserver.started", "true");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		// GET sends its fields in the query, POST in a form body; both are read alike.
		Map<String, String> form = split(query);
		form.putAll(split(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		String at = host + path;
		String type = "application/json; charset=UTF-8";
		byte[] out = null;
		try {
			if (at.equals("recommend.example/client/recapp_tv.html")) {
				out = recommend(form);
			} else if (at.startsWith("bcs.duapp.com/recicons/")) {
				out = file("icons", path.substring("/recicons/".length()));
				type = "image/png";
			} else if (at.equals("maps.google.com/maps/api/geocode/json")) {
				out = geocode(form);
			} else if (at.equals("geo-lookup.example/client/gps.html")) {
				out = cityCode(form);
			} else if (at.equals("weather.example/client/weather.html")) {
				out = weather(form.get("code"));
			} else if (at.equals("update.example/client/update.html")) {
				out = update(form);
			} else if (at.startsWith("update.example/apk/")) {
				out = file("apk", path.substring("/apk/".length()));
				type = "application/vnd.android.package-archive";
			}
		} catch (RuntimeException e) {
			// a missing or malformed field
			out = null;
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			// a fixed length: RecommendLoadTask divides by the content length
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	/** The catalogue, paged by startid: ids after it (direction "+") or before it ("-"); empty gives all. */
	private static byte[] recommend(Map<String, String> form) throws IOException {
		String start = form.getOrDefault("startid", "");
		boolean back = "-".equals(form.get("direction"));
		StringBuilder apps = new StringBuilder();
		for (String[] a : rows("recommend.csv", 7)) {
			int id = Integer.parseInt(a[0]);
			if (!start.isEmpty() && (back ? id >= Integer.parseInt(start) : id <= Integer.parseInt(start))) {
				continue;
			}
			apps.append(apps.length() == 0 ? "" : ",").append(json("id", id, "packageName", a[1], "className", a[2],
					"classify_index", Integer.parseInt(a[3]), "downloadURL", APK_URL + a[1] + ".apk", "title", a[4],
					"describe", a[6], "iconType", 0, "iconName", a[5]));
		}
		boolean any = apps.length() > 0;
		// updateStrInfo is a nested object; JsonUtils.getJsonString hands it on as its text
		return bytes(json("message", any ? json("hasNewVersion", true, "updateStrInfo",
				json("recAppsInfo", new StringBuilder("[").append(apps).append("]")))
				: json("hasNewVersion", false)));
	}

	/** Google's shape for the nearest city; zh_CN gives Chinese names and, for Chinese cities, a sublocality. */
	private static byte[] geocode(Map<String, String> form) throws IOException {
		String[] ll = form.get("latlng").split(",");
		double lat = Double.parseDouble(ll[0]);
		double lng = Double.parseDouble(ll[1]);
		String[] best = null;
		double bestDistance = 0;
		for (String[] c : rows("cities.csv", 9)) {
			double dy = Double.parseDouble(c[7]) - lat;
			double dx = (Double.parseDouble(c[8]) - lng) * Math.cos(Math.toRadians(lat));
			if (best == null || dx * dx + dy * dy < bestDistance) {
				best = c;
				bestDistance = dx * dx + dy * dy;
			}
		}
		if (best == null) {
			return bytes("{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
		}
		// columns: code,name,name_zh,province,province_zh,country,country_zh,lat,lng
		boolean zh = "zh_CN".equals(form.get("language"));
		int n = zh ? 1 : 0;
		StringBuilder parts = new StringBuilder("[");
		if (zh && "China".equals(best[5])) {
			parts.append(component(best[2], "sublocality")).append(",");
		}
		parts.append(component(best[1 + n], "locality")).append(",")
				.append(component(best[3 + n], "administrative_area_level_1")).append(",")
				.append(component(best[5 + n], "country")).append("]");
		return bytes("{\"status\":\"OK\",\"results\":[" + json("address_components", parts) + "]}");
	}

	private static StringBuilder component(String name, String type) {
		return json("long_name", name, "short_name", name, "types",
				new StringBuilder("[\"").append(type).append("\",\"political\"]"));
	}

	/** The code of each city named (English or Chinese), as the name was matched. */
	private static byte[] cityCode(Map<String, String> query) throws IOException {
		String city = query.get("city");
		StringBuilder found = new StringBuilder();
		for (String[] c : rows("cities.csv", 9)) {
			String name = c[1].equals(city) ? c[1] : c[2].equals(city) ? c[2] : null;
			if (name != null) {
				found.append(found.length() == 0 ? "" : ",").append(json("city", name, "cityId", c[0]));
			}
		}
		return bytes(found.length() == 0 ? "{\"head\":{\"result\":\"0\"}}"
				: "{\"head\":{\"result\":\"1\"},\"cities\":[" + found + "]}");
	}

	/** The weather row of the code, with the city's English name. */
	private static byte[] weather(String code) throws IOException {
		String[] w = row("weather.csv", 4, code);
		String[] c = row("cities.csv", 9, code);
		return w == null || c == null ? null
				: bytes(json("code", code, "city", c[1], "temp", w[1], "weather", w[2], "condition", w[3]));
	}

	/** Newer when the release is of the sent package and its versionCode is greater than the sent one. */
	private static byte[] update(Map<String, String> form) throws IOException {
		Properties release = new Properties();
		try (Reader r = Files.newBufferedReader(new File(DATA, "release.properties").toPath(), UTF_8)) {
			release.load(r);
		}
		int newest = Integer.parseInt(release.getProperty("versionCode"));
		String file = release.getProperty("file");
		if (!file.equals(form.get("packageName") + ".apk") || newest <= Integer.parseInt(form.get("versionCode"))) {
			return bytes(json("hasNewVersion", false));
		}
		return bytes(json("hasNewVersion", true, "versionCode", newest, "downloadUrl", APK_URL + file,
				"describe", release.getProperty("describe")));
	}

	/** A file of stubs/data/dir by its bare name, or null. */
	private static byte[] file(String dir, String name) throws IOException {
		File f = new File(new File(DATA, dir), name);
		return name.contains("/") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
	}

	/** The lines of a CSV data file, less comments (#) and blank lines, cut into at most n fields. */
	private static List<String[]> rows(String name, int n) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath(), UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split(",", n));
			}
		}
		return rows;
	}

	/** The row of a data file whose first field is code, or null. */
	private static String[] row(String name, int n, String code) throws IOException {
		for (String[] r : rows(name, n)) {
			if (r[0].equals(code)) {
				return r;
			}
		}
		return null;
	}

	private static Map<String, String> split(String s) {
		Map<String, String> m = new HashMap<>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				m.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
			}
		}
		return m;
	}

	/** A JSON object of key, value pairs: a String value is quoted, any other (number, boolean, StringBuilder of JSON) is put as it is. */
	private static StringBuilder json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(":")
					.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
		}
		return sb.append("}");
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append("\"").toString();
	}

	private static byte[] bytes(CharSequence s) {
		return s.toString().getBytes(UTF_8);
	}
}
