// Part of the replacement backend (see ReplacementServer): what users do to any object (a post,
// an issue, a car model, an article...), which the other parts register by type and id: likes
// (praise/add), favourites (collect/add), shares (share/commit), comments and replies
// (comment/add, reply/add, comment/list).
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interactions {

	public static final int PAGE = 10;

	private final Accounts accounts;
	private final Map<String, JsonObject> objects = new HashMap<String, JsonObject>();
	/** Every comment and reply, oldest first; each knows its object (objectType, objectId). */
	public final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** Favourites: userId, type, objectId. */
	public final List<JsonObject> favourites = new ArrayList<JsonObject>();

	public Interactions(ReplacementServer server) {
		accounts = server.accounts;
		server.on("praise/add", request -> count(request, "praiseNum"));
		server.on("share/commit", request -> count(request, "shareNum"));
		server.on("collect/add", this::collect);
		server.on("comment/add", this::comment);
		server.on("reply/add", this::reply);
		server.on("comment/list", request -> {
			JsonObject answer = Accounts.ret("1");
			answer.add("commentList", page(request.param("type"), request.param("objectId"), request.param("sortId")));
			return answer;
		});
	}

	/** Makes an object known, so that users can like, collect, share and comment it. */
	public void register(String type, String id, JsonObject object) {
		objects.put(type + ":" + id, object);
	}

	public JsonObject object(String type, String id) {
		return objects.get(type + ":" + id);
	}

	/** The object's comments, newest first, older than the comment sortId (all when null), one page. */
	public JsonArray page(String type, String objectId, String sortId) {
		JsonArray page = new JsonArray();
		for (int i = comments.size() - 1; i >= 0 && page.size() < PAGE; i--) {
			JsonObject comment = comments.get(i);
			if (comment.get("objectType").getAsString().equals(type) && comment.get("objectId").getAsString().equals(objectId)
					&& (sortId == null || sortId.isEmpty() || comment.get("id").getAsInt() < Integer.parseInt(sortId))) {
				page.add(comment);
			}
		}
		return page;
	}

	private Object count(ReplacementServer.Request request, String field) {
		JsonObject object = object(request.param("type"), request.param("objectId"));
		if (object == null) {
			return Accounts.ret("-4");
		}
		object.addProperty(field, (object.has(field) ? object.get(field).getAsInt() : 0) + 1);
		return Accounts.ret("1");
	}

	private Object collect(ReplacementServer.Request request) {
		JsonObject user = accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-2");
		}
		if (object(request.param("type"), request.param("objectId")) == null) {
			return Accounts.ret("-4");
		}
		for (JsonObject favourite : favourites) {
			if (favourite.get("userId").getAsString().equals(request.param("userId"))
					&& favourite.get("type").getAsString().equals(request.param("type"))
					&& favourite.get("objectId").getAsString().equals(request.param("objectId"))) {
				return Accounts.ret("-3");
			}
		}
		JsonObject favourite = new JsonObject();
		favourite.addProperty("id", String.valueOf(favourites.isEmpty() ? 1 : favourites.get(favourites.size() - 1).get("id").getAsInt() + 1));
		favourite.addProperty("userId", request.param("userId"));
		favourite.addProperty("type", request.param("type"));
		favourite.addProperty("objectId", request.param("objectId"));
		favourites.add(favourite);
		return Accounts.ret("1");
	}

	private Object comment(ReplacementServer.Request request) {
		return add(request, request.param("type"), request.param("objectId"), null);
	}

	private Object reply(ReplacementServer.Request request) {
		for (JsonObject comment : comments) {
			if (comment.get("id").getAsString().equals(request.param("commentId"))) {
				return add(request, comment.get("objectType").getAsString(), comment.get("objectId").getAsString(), comment);
			}
		}
		return Accounts.ret("-4");
	}

	private Object add(ReplacementServer.Request request, String type, String objectId, JsonObject repliedTo) {
		JsonObject user = accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-2");
		}
		JsonObject object = object(type, objectId);
		if (object == null) {
			return Accounts.ret("-4");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", String.valueOf(comments.size() + 1));
		comment.addProperty("objectType", type);
		comment.addProperty("objectId", objectId);
		comment.addProperty("userId", user.get("userId").getAsString());
		comment.addProperty("userName", user.get("nickName").getAsString());
		comment.addProperty("userIcon", user.has("userIcon") ? user.get("userIcon").getAsString() : "");
		comment.addProperty("content", request.param("content"));
		comment.addProperty("refContent", repliedTo == null ? "" : repliedTo.get("content").getAsString());
		comment.addProperty("refUserId", repliedTo == null ? "" : repliedTo.get("userId").getAsString());
		comment.addProperty("cTime", now());
		comments.add(comment);
		object.addProperty("commentNum", (object.has("commentNum") ? object.get("commentNum").getAsInt() : 0) + 1);
		return Accounts.ret("1");
	}

	/** The server's time format: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
