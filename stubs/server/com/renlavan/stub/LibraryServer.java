package com.renlavan.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the library's server, which can't be had: a small HTTP server (JDK only) on
 * 127.0.0.1 that answers the app's /cloudils/api/... calls from an in-memory store seeded from
 * seed.json. LibraryServer.start() binds a free port; point the preference pref.siteurl at
 * baseUrl(). Requests are answered for the reader their jwt header names (see Store.login);
 * the routing table is Routes.
 */
public final class LibraryServer {

	/** Last SMS verification code sent per mobile number, for testers (see lastSmsCode). */
	static final Map<String, String> SMS_CODES = new ConcurrentHashMap<String, String>();

	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store;
	private final Routes routes;
	private final String baseUrl;
	private volatile boolean log = Boolean.getBoolean("stub.log");

	private LibraryServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		store = new Store(baseUrl);
		routes = Routes.table();
		executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "library-stub-" + http.getAddress().getPort());
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/** Starts a server on a free port of 127.0.0.1 with a fresh store. */
	public static LibraryServer start() {
		return start(0);
	}

	public static LibraryServer start(int port) {
		try {
			LibraryServer s = new LibraryServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("library stub server did not start", e);
		}
	}

	/** "http://127.0.0.1:port", the value for pref.siteurl. */
	public String baseUrl() {
		return baseUrl;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** Logs each request and its result code to stdout (also -Dstub.log=true). */
	public LibraryServer log(boolean on) {
		log = on;
		return this;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The library delivers every order on its way to its pick-up point (same as POST
	 * /stub/deliver); the reader can then take the books from the box. Returns how many.
	 */
	public int deliverOrders() {
		synchronized (store) {
			return BorrowApi.deliverOrders(store);
		}
	}

	/** The last verification code the server "sent" by SMS to this mobile, or null. */
	public static String lastSmsCode(String mobile) {
		return mobile == null ? null : SMS_CODES.get(mobile.trim());
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		String method = ex.getRequestMethod().toUpperCase();
		String rawPath = ex.getRequestURI().getRawPath();
		String path = rawPath.replaceAll("/{2,}", "/");
		try {
			String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			JsonObject body = J.parse(text);
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			// a posted HTML form (the SSO sign-in page's) is read as query fields
			if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
				query.putAll(query(text));
			String token = ex.getRequestHeaders().getFirst("jwt");
			Routes.Match m = routes.find(method, path);
			if (m == null) {
				reply = Reply.notFound(method + " " + path);
			} else {
				JsonObject reader = store.readerByToken(token);
				if (m.route.reader && reader == null) {
					reply = Reply.expired();
				} else {
					Req req = new Req(method, path, body, m.params, query, ex.getRequestHeaders(), token, reader,
							store, this);
					synchronized (store) {
						reply = m.route.handler.handle(req);
					}
					if (reply == null) reply = Reply.fail("no reply");
					// A reader's replies carry the token as a header too, which the app's
					// updateToken keeps when it is longer than 100 characters.
					if (reader != null && token != null && !reply.headers.containsKey("jwt"))
						reply.header("jwt", token);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Reply.fail("服务器错误: " + e);
		}
		if (log) {
			System.out.println("[library-stub] " + method + " " + path + " -> "
					+ (reply.body != null && reply.body.has("success") ? reply.body.get("success") : reply.http));
		}
		send(ex, reply);
	}

	private void send(HttpExchange ex, Reply reply) throws IOException {
		byte[] out;
		if (reply.raw != null) {
			out = reply.raw;
		} else {
			String json = J.GSON.toJson(reply.body).replace(Store.BASE, baseUrl);
			out = json.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> h : reply.headers.entrySet())
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		ex.sendResponseHeaders(reply.http, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Runs the stub on its own: java ... com.renlavan.stub.LibraryServer [port]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		LibraryServer s = start(port).log(true);
		System.out.println("library stub server at " + s.baseUrl());
		Thread.currentThread().join();
	}
}
