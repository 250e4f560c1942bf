/*
 * Stand-in for the wallpaper server, a small working replacement serving a folder of images:
 *   POST or GET :8282/wallpaper/recommend/{offset}/{limit}  a JSON array of that page of the file
 *     names in name order, or the plain body "empty" when offset is at or past the end;
 *   GET :8383/image/{name}  that file's bytes, 404 when there is none.
 * stubs/hosts points wallpaper-host.example, the host the app calls, at this machine.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

public class WallpaperServer {
	private final HttpServer api;
	private final HttpServer images;

	public WallpaperServer(final File folder) throws IOException {
		api = HttpServer.create(new InetSocketAddress("127.0.0.1", 8282), 0);
		api.createContext("/wallpaper/recommend/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String[] parts = exchange.getRequestURI().getPath().split("/");
				int offset = Integer.parseInt(parts[3]);
				int limit = Integer.parseInt(parts[4]);
				String[] names = folder.list();
				Arrays.sort(names);
				String body = "empty";
				if (offset < names.length) {
					body = new JSONArray(Arrays.asList(names).subList(offset,
							Math.min(offset + limit, names.length))).toString();
				}
				send(exchange, 200, "application/json", body.getBytes("UTF-8"));
			}
		});
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 8383), 0);
		images.createContext("/image/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/image/".length());
				File file = new File(folder, name);
				if (!file.isFile()) {
					send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
					return;
				}
				String type = URLConnection.guessContentTypeFromName(name);
				send(exchange, 200, type == null ? "application/octet-stream" : type,
						Files.readAllBytes(file.toPath()));
			}
		});
		api.start();
		images.start();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		api.stop(0);
		images.stop(0);
	}
}
