// Part of the replacement backend (see ReplacementServer): the daily sign-in (signin/get,
// signin/save) and the points shop (product/list, score/exchange), from seed.json's "points"
// section. The coins are the accounts' coinNum, so user/getInfo shows what signing and exchanging do.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class Points {

	private final Accounts accounts;
	private final int signinCoins;
	/** Per user: userId, dayNum (days signed) and lastDate (yyyy-MM-dd). */
	public final List<JsonObject> signins = new ArrayList<JsonObject>();
	/** id, imgUrl, score (coins for one) and stock. */
	public final List<JsonObject> products = new ArrayList<JsonObject>();
	/** Each exchange: userId, productId, num, name, phone, address, cTime. */
	public final List<JsonObject> orders = new ArrayList<JsonObject>();

	public Points(ReplacementServer server) {
		accounts = server.accounts;
		JsonObject points = server.data.getAsJsonObject("points");
		signinCoins = points.get("signinCoins").getAsInt();
		for (JsonElement signin : points.getAsJsonArray("signins")) {
			signins.add(signin.getAsJsonObject().deepCopy());
		}
		for (JsonElement product : points.getAsJsonArray("products")) {
			products.add(product.getAsJsonObject().deepCopy());
		}
		server.on("signin/get", request -> signin(request, false));
		server.on("signin/save", request -> signin(request, true));
		server.on("product/list", this::productList);
		server.on("score/exchange", this::exchange);
		server.addPart(this);
	}

	private Object signin(ReplacementServer.Request request, boolean save) {
		JsonObject user = accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-2");
		}
		JsonObject signin = null;
		for (JsonObject each : signins) {
			if (each.get("userId").getAsString().equals(user.get("userId").getAsString())) {
				signin = each;
			}
		}
		if (signin == null) {
			signin = new JsonObject();
			signin.addProperty("userId", user.get("userId").getAsString());
			signin.addProperty("dayNum", 0);
			signin.addProperty("lastDate", "");
			signins.add(signin);
		}
		String today = LocalDate.now().toString();
		boolean signed = today.equals(signin.get("lastDate").getAsString());
		String ret = "1";
		if (save && signed) {
			ret = "-3";
		} else if (save) {
			signin.addProperty("dayNum", signin.get("dayNum").getAsInt() + 1);
			signin.addProperty("lastDate", today);
			user.addProperty("coinNum", String.valueOf(coins(user) + signinCoins));
			signed = true;
		}
		JsonObject answer = Accounts.ret(ret);
		answer.addProperty("coinNum", coins(user));
		answer.addProperty("dayNum", signin.get("dayNum").getAsInt());
		answer.addProperty("todayCoinNum", signinCoins);
		answer.addProperty("ifSign", signed);
		return answer;
	}

	private Object productList(ReplacementServer.Request request) {
		int pageNum = request.intParam("pageNum", 1);
		int pageSize = request.intParam("pageSize", 10);
		JsonArray page = new JsonArray();
		for (int i = (pageNum - 1) * pageSize; i < products.size() && page.size() < pageSize; i++) {
			JsonObject product = products.get(i).deepCopy();
			product.remove("stock");
			page.add(product);
		}
		JsonObject answer = Accounts.ret("1");
		answer.addProperty("total", products.size());
		answer.add("productList", page);
		return answer;
	}

	private Object exchange(ReplacementServer.Request request) {
		JsonObject user = accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-2");
		}
		JsonObject product = null;
		for (JsonObject each : products) {
			if (each.get("id").getAsString().equals(request.param("productId"))) {
				product = each;
			}
		}
		int num = request.intParam("num", 0);
		if (product == null || num <= 0) {
			return Accounts.ret("-5");
		}
		int cost = product.get("score").getAsInt() * num;
		if (product.get("stock").getAsInt() < num) {
			return Accounts.ret("-4");
		}
		if (coins(user) < cost) {
			return Accounts.ret("-3");
		}
		product.addProperty("stock", product.get("stock").getAsInt() - num);
		user.addProperty("coinNum", String.valueOf(coins(user) - cost));
		JsonObject order = new JsonObject();
		order.addProperty("userId", user.get("userId").getAsString());
		order.addProperty("productId", product.get("id").getAsString());
		order.addProperty("num", num);
		for (String field : new String[] { "name", "phone", "address" }) {
			order.addProperty(field, request.param(field));
		}
		order.addProperty("cTime", Interactions.now());
		orders.add(order);
		return Accounts.ret("1");
	}

	private static int coins(JsonObject user) {
		String coins = user.has("coinNum") ? user.get("coinNum").getAsString() : "";
		return coins.isEmpty() ? 0 : Integer.parseInt(coins);
	}
}
