package stub;

import cn.brivalio.middleware.util.PropUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's server, which can't be had here (JDK HttpServer).
 * It serves the .apk files of one folder: /list gives each one's id (from its name), name,
 * version (its last-modified time) and download URL; /files/NAME gives the file;
 * /heartbeat?ticket=T holds T alive; /logout?ticket=T drops it.
 * It listens on the port of SERVER_URL in brivalio.properties.
 */
public class StubServer {
	public static final Set<String> alive = ConcurrentHashMap.newKeySet();

	public static HttpServer start(File dir) throws IOException {
		String base = PropUtil.getStringValue("SERVER_URL");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", URI.create(base).getPort()), 0);
		server.createContext("/list", ex -> {
			List<String> items = new ArrayList<>();
			for (File f : dir.listFiles((d, name) -> name.endsWith(".apk"))) {
				items.add(String.format("{\"id\":%d,\"name\":\"%s\",\"version\":%d,\"filePath\":\"%s/files/%2$s\"}",
						f.getName().hashCode() & 0xffffffL, f.getName(), f.lastModified(), base));
			}
			send(ex, ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/files/", ex -> send(ex, Files.readAllBytes(new File(dir, ex.getRequestURI().getPath().substring(7)).toPath())));
		server.createContext("/heartbeat", ex -> send(ex, ("" + alive.add(ticket(ex))).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/logout", ex -> send(ex, ("" + alive.remove(ticket(ex))).getBytes(StandardCharsets.UTF_8)));
		server.start();
		return server;
	}

	private static String ticket(HttpExchange ex) {
		return URLDecoder.decode(ex.getRequestURI().getRawQuery().substring(7), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "target/apk"));
		System.out.println("serving " + PropUtil.getStringValue("SERVER_URL"));
	}
}
