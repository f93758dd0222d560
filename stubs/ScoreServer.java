/*
 * Stand-in for the game's server, not part of the game: a small HTTP server on this machine that
 * answers ServerRequest's score upload (url) and friend invite (url2) as the game parses them.
 * main starts it, then MicroEmulator with the same arguments, so one command runs both.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	/** The port that the JAD's url and url2 name. */
	public static final int PORT = 8765;

	/** Best score per player id (vc). */
	static final Map<String, Integer> best = new HashMap<String, Integer>();
	/** Invites kept as (friend, message). */
	static final List<String[]> invites = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		start();
		org.microemu.app.Main.main(args);
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/score", exchange -> answer(exchange, score(form(exchange))));
		server.createContext("/invite", exchange -> answer(exchange, invite(form(exchange))));
		server.start();
		return server;
	}

	/** "1|score|rank" then total (id, score) pairs from the top, or "0|message". */
	static synchronized String score(Map<String, String> form) {
		int score;
		int total;
		try {
			score = Integer.parseInt(form.get("sc"));
			total = form.containsKey("total") ? Integer.parseInt(form.get("total")) : 0;
		} catch (NumberFormatException e) {
			return "0|Score not recognised.";
		}
		String id = String.valueOf(form.get("vc"));
		Integer old = best.get(id);
		if (old == null || score > old) {
			best.put(id, score);
		}
		List<Map.Entry<String, Integer>> table = new ArrayList<Map.Entry<String, Integer>>(best.entrySet());
		Collections.sort(table, (a, b) -> b.getValue() - a.getValue());
		int rank = 1;
		for (Map.Entry<String, Integer> e : table) {
			if (e.getValue() > best.get(id)) {
				rank++;
			}
		}
		StringBuilder out = new StringBuilder("1|" + score + "|" + rank);
		for (int i = 0; i < total; i++) {
			out.append(i < table.size() ? "|" + table.get(i).getKey() + "|" + table.get(i).getValue() : "|-|0");
		}
		return out.toString();
	}

	/** "1" when the friend is named, else "0". */
	static synchronized String invite(Map<String, String> form) {
		String friend = form.get("fhp");
		if (friend == null || friend.isEmpty()) {
			return "0";
		}
		invites.add(new String[] { friend, form.get("msg") });
		return "1";
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (IllegalArgumentException e) {
					// pm is sent unencoded; keep such a value as it came
				}
				form.put(pair.substring(0, eq), value);
			}
		}
		return form;
	}

	static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
