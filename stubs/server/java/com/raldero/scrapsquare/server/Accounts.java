// Part of the replacement backend (see ReplacementServer): the one set of accounts that every
// endpoint shares, seeded from seed.json's "users"; user/login, user/getInfo and user/edit (a new car
// is kept with its name from Cars).
package com.raldero.scrapsquare.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

	public final List<JsonObject> users = new ArrayList<JsonObject>();
	private final ReplacementServer server;

	public Accounts(ReplacementServer server) {
		this.server = server;
		for (JsonElement user : server.data.getAsJsonArray("users")) {
			users.add(user.getAsJsonObject().deepCopy());
		}
		server.on("user/login", this::login);
		server.on("user/getInfo", request -> answer(caller(request), request));
		server.on("user/edit", this::edit);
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

	/** Pictures that users uploaded as avatars, by the URL each user now shows. */
	public final Map<String, byte[]> avatars = new HashMap<String, byte[]>();

	/** user/edit: the profile that the "me" tab sends (nickname as userName; a city by name when cityType is 1). */
	private Object edit(ReplacementServer.Request request) {
		JsonObject user = caller(request);
		if (user == null) {
			return ret("-1");
		}
		String[][] fields = { { "userName", "nickName" }, { "modelId", "modelId" }, { "phoneNum", "phoneNum" },
				{ "provinceId", "1".equals(request.param("cityType")) ? "provinceName" : "provinceId" },
				{ "cityId", "1".equals(request.param("cityType")) ? "cityName" : "cityId" } };
		for (String[] field : fields) {
			if (request.param(field[0]) != null) {
				user.addProperty(field[1], request.param(field[0]));
			}
		}
		String modelId = request.param("modelId");
		if (modelId != null && !modelId.isEmpty()) {
			user.addProperty("modelName", server.part(Cars.class).ownCarName(modelId));
		}
		byte[] icon = request.files.get("userIcon");
		if (icon != null && icon.length > 0) {
			String url = "http://img.teardown.example/user/" + user.get("userId").getAsString() + "-" + (avatars.size() + 1) + ".png";
			avatars.put(url, icon);
			user.addProperty("userIcon", url);
		}
		return ret("1");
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
