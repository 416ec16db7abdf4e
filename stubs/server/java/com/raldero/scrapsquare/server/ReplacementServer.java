// Replacement for the app's backend (api., tool., weather. and reg.teardown.example and the few
// literal hosts), which doesn't exist here. It listens on 127.0.0.1 and acts as an HTTP proxy: the
// app's JVM gets http.proxyHost/http.proxyPort, so every plain-http URL of the app reaches it, and it
// dispatches on the request's path; a picture is the one a user uploaded under that URL, else one
// made from its name. Its state lives in memory, seeded from data/seed.json; the
// endpoints, registered by the classes beside this one, compute each answer from that state and the
// request.
package com.raldero.scrapsquare.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ReplacementServer {

	/** One endpoint: answers a request with an object that is sent as JSON, or a String sent as is. */
	public interface Endpoint {
		Object answer(Request request) throws Exception;
	}

	/** A request: its host, path, and its parameters from the query, a form body or a multipart body. */
	public static class Request {
		public String host;
		public String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int defaultValue) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value.trim());
		}
	}

	public static final Gson GSON = new Gson();
	private static ReplacementServer running;

	public final JsonObject data;
	/** The path of each request answered, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** The query of each request answered, in order (null for none). */
	public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
	public Accounts accounts;
	public Interactions interactions;
	/** The parts of the backend by class, so that one can read another's state. */
	private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private HttpServer server;

	public ReplacementServer(File seed) throws IOException {
		try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
			data = new JsonParser().parse(reader).getAsJsonObject();
		}
	}

	/**
	 * Starts a server with the state of the data file, in place of the one before, and points the
	 * JVM's plain-http connections at it.
	 */
	public static synchronized ReplacementServer start() throws IOException {
		if (running != null) {
			running.server.stop(0);
		}
		ReplacementServer s = new ReplacementServer(new File("stubs/server/data/seed.json"));
		s.accounts = new Accounts(s);
		s.interactions = new Interactions(s);
		new Posts(s);
		// the endpoints of each part of the app
		new Home(s);
		new Dismantling(s);
		new Topics(s);
		new Interest(s);
		new Account(s);
		new Mine(s);
		new Cars(s);
		new Points(s);
		new Search(s);
		s.listen();
		running = s;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		System.setProperty("http.nonProxyHosts", "");
		return running;
	}

	public <T> T part(Class<T> type) {
		return type.cast(parts.get(type));
	}

	public void addPart(Object part) {
		parts.put(part.getClass(), part);
	}

	/** Registers an endpoint under the end of its path, e.g. "recommend/home" or "GetValidCode1.ashx". */
	public void on(String pathEnd, Endpoint endpoint) {
		endpoints.put(pathEnd, endpoint);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void listen() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			Request request = read(exchange);
			Endpoint endpoint = find(request.path);
			if (request.path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				body = uploaded("http://" + request.host + request.path);
				body = body != null ? body : picture(request.path);
				type = "image/png";
			} else if (endpoint == null) {
				status = 404;
				body = "{}".getBytes(StandardCharsets.UTF_8);
			} else {
				Object answer;
				synchronized (this) {
					answer = endpoint.answer(request);
				}
				if (answer instanceof String && !((String) answer).startsWith("{") && !((String) answer).startsWith("[")) {
					type = "text/html; charset=utf-8";
				}
				body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		queries.add(exchange.getRequestURI().getRawQuery());
		log.add(path);
	}

	/** The endpoint registered under the longest end of the path. */
	private Endpoint find(String path) {
		String best = null;
		for (String key : endpoints.keySet()) {
			if ((path.endsWith("/" + key) || path.equals(key)) && (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best == null ? null : endpoints.get(best);
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
				: exchange.getRequestHeaders().getFirst("Host");
		request.path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headersEnd);
			String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = between(headers, "name=\"", "\"");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				request.files.put(name, bytes);
			} else if (name != null) {
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String between(String text, String start, String end) {
		int from = text.indexOf(start);
		return from < 0 ? null : text.substring(from + start.length(), text.indexOf(end, from + start.length()));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A picture that a user uploaded (an avatar, a post's photo), by its URL, or null. */
	private synchronized byte[] uploaded(String url) {
		byte[] avatar = accounts.avatars.get(url);
		return avatar != null ? avatar : part(Topics.class).pictures.get(url);
	}

	/** A picture that the data names: a small image in a colour that the name picks. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
