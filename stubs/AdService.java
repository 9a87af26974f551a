/*
 * The ad service's stand-in, not the real service: a small HTTP server on this machine that
 * answers the three addresses the launcher calls, so that the app's code can run here.
 *   readAdApp!ReadAdAppList.do        the ad-app list, read from stubs/adapps.json
 *   adConfAjax!FindShowad.do          "open": 1, or 0 when started with the argument "off"
 *   adConfAjax!SaveAppInstallNum.do   counts an install for the appId sent; "flag": 1
 * Start it from the project's root with: java stubs/AdService.java [off]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdService {

	/** The port that DataStore's host names. */
	public static final int PORT = 8089;

	/** Installs counted for each appId. */
	public final Map<String, Integer> installs = new ConcurrentHashMap<>();

	/** The addresses asked for, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	private final HttpServer server;

	public AdService(boolean open, Path adApps) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/readAdApp!ReadAdAppList.do", exchange -> answer(exchange, Files.readString(adApps)));
		server.createContext("/adConfAjax!FindShowad.do", exchange -> answer(exchange, "{\"open\":" + (open ? 1 : 0) + "}"));
		server.createContext("/adConfAjax!SaveAppInstallNum.do", exchange -> {
			installs.merge(parameter(exchange, "appId"), 1, Integer::sum);
			answer(exchange, "{\"flag\":1}");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static String parameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue[0].equals(name) && nameValue.length == 2)
				return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
		}
		return "";
	}

	private void answer(HttpExchange exchange, String json) throws IOException {
		requests.add(exchange.getRequestURI().getPath());
		System.out.println(exchange.getRequestURI() + " -> " + json);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new AdService(!(args.length > 0 && "off".equals(args[0])), Path.of("stubs/adapps.json"));
		System.out.println("Ad service stand-in on localhost:" + PORT);
	}
}
