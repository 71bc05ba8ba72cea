// Stand-in for the Beldelin game server (a game's server, not rebuilt), on the JDK's HTTP server.
// POST login (channel, token): one user per channel and token. POST order (klsso, channel,
// serverId, gamecode, ext): refused for an unknown session, else a new order, signed with MD5 and
// kept in orders. Answers are {"retcode":..,"retmsg":..,"data":{..}}.
package com.beldelin.platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeldelinServer implements HttpHandler {
	public final List<Map<String, String>> orders = new CopyOnWriteArrayList<Map<String, String>>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final HttpServer http;

	/** Starts the server on the host and port of the Beldelin server URL setting. */
	public static BeldelinServer start(String url) throws IOException {
		return new BeldelinServer(URI.create(url));
	}

	private BeldelinServer(URI uri) throws IOException {
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext(uri.getPath(), this);
		http.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange);
		try {
			if (exchange.getRequestURI().getPath().endsWith("/login"))
				login(exchange, form);
			else
				order(exchange, form);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void login(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
		String token = form.get("token"), channel = form.get("channel");
		String key = channel + "/" + token;
		boolean isNew = !users.containsKey(key);
		if (isNew)
			users.put(key, String.valueOf(1000 + users.size()));
		String session = UUID.randomUUID().toString();
		sessions.put(session, users.get(key));
		JSONObject data = new JSONObject().put("uid", users.get(key)).put("uname", token + "@" + channel)
				.put("KLSSO", session).put("ipv4", exchange.getRemoteAddress().getAddress().getHostAddress())
				.put("isNewUser", isNew).put("thirdPartyData", new JSONObject().put("sid", token).toString());
		answer(exchange, 0, "ok", data);
	}

	private void order(HttpExchange exchange, Map<String, String> order) throws IOException, JSONException {
		String uid = sessions.get(order.get("klsso"));
		if (uid == null) {
			answer(exchange, -2, "Session expired, please log in again", new JSONObject());
			return;
		}
		order.put("uid", uid);
		order.put("order_id", "BD" + (100000 + orders.size()));
		order.put("sign", md5(order.get("order_id") + uid + order.get("channel") + order.get("serverId")
				+ order.get("gamecode") + order.get("ext")));
		orders.add(order);
		answer(exchange, 0, "ok", new JSONObject().put("order_id", order.get("order_id")).put("sign", order.get("sign")));
	}

	public void stop() {
		http.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException, JSONException {
		byte[] body = new JSONObject().put("retcode", code).put("retmsg", msg).put("data", data).toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
