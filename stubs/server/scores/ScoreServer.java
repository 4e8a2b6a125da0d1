// Stand-in for the app's server, www.scores.example, on 127.0.0.1 port 80 (root may bind it).
// GET /search?keyword=K&type=T&level=L answers from catalogue.tsv; any other path is a file
// under data/, else 404. By hand, from the project folder: java stubs/server/scores/ScoreServer.java
package scores;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScoreServer {

	// The catalogue's columns after its header line; the answer names all of them but the last.
	private static final String[] KEYS = { "name", "artist", "origin", "cityton", "date",
			"folder", "midi", "page", "type", "pdf", "level" };

	public static HttpServer start(File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> answer(exchange, dir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/server"));
	}

	private static void answer(HttpExchange exchange, File dir) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(dir, "data" + path);
		byte[] body;
		if (path.equals("/search")) {
			body = search(exchange.getRequestURI().getRawQuery(), new File(dir, "catalogue.tsv"));
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] search(String rawQuery, File catalogue) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
		String level = query.getOrDefault("level", "0");

		StringBuilder json = new StringBuilder("{\"sheetmusic\":[");
		List<String> lines = Files.readAllLines(catalogue.toPath(), UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			String[] entry = line.split("\t", -1);
			if (!entry[8].equals(query.get("type"))
					|| !(level.equals("0") || entry[10].equals(level))
					|| !(entry[0].toLowerCase(Locale.ROOT).contains(keyword)
							|| entry[1].toLowerCase(Locale.ROOT).contains(keyword))) {
				continue;
			}
			json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
			for (int i = 0; i < KEYS.length - 1; i++) {
				json.append(i == 0 ? "\"" : ",\"").append(KEYS[i]).append("\":\"")
						.append(entry[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			json.append('}');
		}
		return json.append("]}").toString().getBytes(UTF_8);
	}
}
