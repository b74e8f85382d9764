/*
 * Stand-in for the GK ad server, which cannot be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver: it reads the form field "data" (POST body or GET query) as the
 * request JSON (requestKind, appId, locale), looks the appId up in the ad table ads.tsv, and
 * answers {"response_kind":1,"ad_id":...,"img_url":...} for a known appId with requestKind 1,
 * else {"response_kind":0}. Start: mvn -q -pl stubs compile exec:java
 */
package com.gk.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;

public class GKAdServer {

	/** The port of connect_url in the app's strings. */
	public static final int PORT = 18080;

	private final HttpServer server;
	/** appId to {adId, imgUrl} */
	private final Map<String, String[]> ads = new HashMap<String, String[]>();

	public GKAdServer(int port) throws IOException {
		try (InputStream in = GKAdServer.class.getResourceAsStream("/ads.tsv");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cols = line.split("\t");
				if (!line.startsWith("#") && cols.length == 3) {
					ads.put(cols[0], new String[] { cols[1], cols[2] });
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("response_kind", 0);
		String data = field(form, "data");
		Object request = null;
		try {
			request = data == null ? null : JSON.decode(data);
		} catch (RuntimeException e) {
			// not JSON: answered as no ad
		}
		if (request instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) request;
			String[] ad = ads.get(String.valueOf(map.get("appId")));
			if (ad != null && "1".equals(String.valueOf(map.get("requestKind")))) {
				answer.put("response_kind", 1);
				answer.put("ad_id", ad[0]);
				answer.put("img_url", ad[1]);
			}
		}
		System.out.println(exchange.getRequestMethod() + " " + data + " -> " + JSON.encode(answer));
		byte[] body = JSON.encode(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String field(String form, String name) {
		if (form != null) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		new GKAdServer(PORT).start();
		System.out.println("GK ad server stand-in listening on http://localhost:" + PORT + "/");
	}
}
