// Part of the replacement backend (see ReplacementServer): the one set of accounts that every
// endpoint shares, seeded from seed.json's "users"; user/login and user/getInfo.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Accounts {

	public final List<JsonObject> users = new ArrayList<JsonObject>();

	public Accounts(ReplacementServer server) {
		for (JsonElement user : server.data.getAsJsonArray("users")) {
			users.add(user.getAsJsonObject().deepCopy());
		}
		server.on("user/login", this::login);
		server.on("user/getInfo", request -> answer(caller(request), request));
	}

	public JsonObject find(String key, String value) {
		for (JsonObject user : users) {
			if (user.has(key) && user.get(key).getAsString().equals(value)) {
				return user;
			}
		}
		return null;
	}

	/** The user whose userId and authcode the request gives, or null. */
	public JsonObject caller(ReplacementServer.Request request) {
		JsonObject user = find("userId", request.param("userId"));
		return user != null && user.get("authcode").getAsString().equals(request.param("authcode")) ? user : null;
	}

	private Object login(ReplacementServer.Request request) {
		String type = request.param("loginType");
		JsonObject user;
		if ("1".equals(type)) {
			user = find("phoneNum", request.param("loginName"));
			if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
				return ret("-3");
			}
		} else {
			String token = request.param("token");
			if (token == null || token.isEmpty()) {
				return ret("-2");
			}
			user = find("token" + type, token);
			if (user == null) {
				user = add(null, null, "用户" + (users.size() + 1));
				user.addProperty("token" + type, token);
			}
		}
		user.addProperty("authcode", UUID.randomUUID().toString());
		return answer(user, request);
	}

	/** A new account. */
	public JsonObject add(String phone, String password, String nickName) {
		JsonObject user = new JsonObject();
		int id = 1000;
		for (JsonObject each : users) {
			id = Math.max(id, each.get("userId").getAsInt());
		}
		user.addProperty("userId", String.valueOf(id + 1));
		user.addProperty("authcode", UUID.randomUUID().toString());
		user.addProperty("userName", phone == null ? nickName : phone);
		user.addProperty("nickName", nickName);
		user.addProperty("coinNum", "0");
		if (phone != null) {
			user.addProperty("phoneNum", phone);
			user.addProperty("password", password);
		}
		users.add(user);
		return user;
	}

	private static Object answer(JsonObject user, ReplacementServer.Request request) {
		if (user == null) {
			return ret("-1");
		}
		JsonObject answer = user.deepCopy();
		answer.remove("password");
		answer.addProperty("ret", "1");
		return answer;
	}

	public static JsonObject ret(String ret) {
		JsonObject answer = new JsonObject();
		answer.addProperty("ret", ret);
		return answer;
	}
}
