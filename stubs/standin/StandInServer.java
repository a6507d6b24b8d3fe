/*
 * Stand-in for the SDK's servers (account, platform, pay, billing and store hosts). It is not the
 * product's server: a small loopback server, started by the tests and by the example game, that
 * keeps accounts, sessions and orders in memory and computes each answer from the request.
 * stubs/hosts points every server name at the address this server binds (port 80, and 443 over TLS
 * with the key that the build makes; 8888 for the crash server, which the code names by address).
 * Each part of the SDK adds its routes in its own *Routes class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	/** One answer of a route. */
	public interface Route {
		Reply handle(Request request) throws Exception;
	}

	public static final class Request {
		public String method, host, path, query;
		public Map<String, String> headers = new HashMap<String, String>();
		/** query and form parameters together */
		public Map<String, String> params = new HashMap<String, String>();
		public byte[] body;

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public static final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(Object json) {
			return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private static boolean started;
	/** host + path of each request that came in plain http, not over TLS */
	public static final Set<String> cleartext = ConcurrentHashMap.newKeySet();

	/** A route for a path on every host, or for "host/path" on one host. */
	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Starts the server once per process, on the address that the hosts file gives the server names. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		InetAddress address = InetAddress.getByName("api.app1.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		// the crash server, which the code calls at a fixed address and port (crashreporter.server)
		HttpServer crash = HttpServer.create(new InetSocketAddress(address, 8888), 50);
		for (HttpServer server : new HttpServer[] { http, https, crash }) {
			server.createContext("/", StandInServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		// inside a Robolectric process only Conscrypt's TLS talks to the clients
		Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
		SSLContext context = SSLContext.getInstance("TLS", conscrypt);
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange exchange) {
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			String host = exchange.getRequestHeaders().getFirst("Host");
			request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			request.path = exchange.getRequestURI().getPath();
			if (!(exchange instanceof HttpsExchange)) {
				cleartext.add(request.host + request.path);
			}
			request.query = exchange.getRequestURI().getRawQuery();
			for (String name : exchange.getRequestHeaders().keySet()) {
				request.headers.put(name.toLowerCase(Locale.ROOT), exchange.getRequestHeaders().getFirst(name));
			}
			request.body = readAll(exchange.getRequestBody());
			parse(request.query, request.params);
			String type = request.headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(request.bodyText(), request.params);
			}
			Route route = routes.get(request.host + request.path);
			if (route == null) {
				route = routes.get(request.path);
			}
			Reply reply = route == null ? new Reply(404, "text/plain", new byte[0]) : route.handle(request);
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static void parse(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				// not form text (a crash report's raw JSON may hold a "%"): its route reads the body as sent
			}
		}
	}

	public static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
