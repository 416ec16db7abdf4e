// Part of the replacement backend (see ReplacementServer): the user's own lists, computed from the
// state of the other parts: favourites (Interactions.favourites; cars are the objects of types 2 and 3
// that other parts register), messages (the comments on the user's posts and the replies to the
// user, from Interactions.comments; an article, a video or a service as a link to its page), the
// user's posts with their review state, the user's votes (Cars.ballots) and another user's page
// (user/get).
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


public class Mine {

	private final ReplacementServer server;
	private final Posts posts;

	public Mine(ReplacementServer server) {
		this.server = server;
		posts = server.part(Posts.class);
		server.on("user/collect/strike/list", request -> list(request, "strikeCarList", false));
		server.on("user/collect/note/list", request -> list(request, "noteList", true));
		server.on("user/collect/del", this::uncollect);
		server.on("user/message/list", this::messages);
		server.on("user/note/list", this::myPosts);
		server.on("note/del", this::delete);
		server.on("user/vote/list", request -> {
			JsonObject user = server.accounts.caller(request);
			if (user == null) {
				return Accounts.ret("-1");
			}
			Cars cars = server.part(Cars.class);
			JsonArray list = new JsonArray();
			for (int i = cars.ballots.size() - 1; i >= 0; i--) {
				JsonObject ballot = cars.ballots.get(i);
				if (ballot.get("userId").equals(user.get("userId"))) {
					String carId = ballot.get("carId").getAsString();
					JsonObject row = new JsonObject();
					row.addProperty("modelName", cars.modelName(carId));
					row.addProperty("imgUrl", "http://img.teardown.example/vote/" + carId + ".png");
					row.addProperty("score", cars.vote(carId).get("score").getAsString());
					list.add(row);
				}
			}
			return answer("voteList", list, request);
		});
		server.on("user/get", this::otherUser);
		server.addPart(this);
	}

	private static JsonObject answer(String name, JsonArray all, ReplacementServer.Request request) {
		JsonObject answer = Accounts.ret("1");
		answer.addProperty("total", String.valueOf(all.size()));
		answer.add(name, Topics.page(all, request));
		return answer;
	}

	private JsonObject post(String id) {
		for (JsonObject post : posts.posts) {
			if (post.get("id").getAsString().equals(id)) {
				return post;
			}
		}
		return null;
	}

	/** The caller's favourites, newest first: posts, or cars (issues and car models). */
	private Object list(ReplacementServer.Request request, String name, boolean notes) {
		JsonObject user = server.accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-1");
		}
		JsonArray list = new JsonArray();
		for (int i = server.interactions.favourites.size() - 1; i >= 0; i--) {
			JsonObject favourite = server.interactions.favourites.get(i);
			String type = favourite.get("type").getAsString();
			String objectId = favourite.get("objectId").getAsString();
			if (!favourite.get("userId").equals(user.get("userId"))) {
				continue;
			}
			if (notes && Posts.TYPE.equals(type) && post(objectId) != null) {
				JsonObject row = posts.view(post(objectId));
				row.add("collectId", favourite.get("id"));
				list.add(row);
			} else if (!notes && ("2".equals(type) || "3".equals(type)) && server.interactions.object(type, objectId) != null) {
				JsonObject car = server.interactions.object(type, objectId);
				JsonObject row = new JsonObject();
				row.add("id", favourite.get("id"));
				row.addProperty("type", type);
				row.addProperty("termId", text(car, "termId", "2".equals(type) ? objectId : text(car, "id", "")));
				row.addProperty("modelId", text(car, "modelId", "3".equals(type) ? objectId : ""));
				row.addProperty("term", text(car, "term", ""));
				row.addProperty("title", text(car, "title", text(car, "modelName", text(car, "name", ""))));
				row.addProperty("imgUrl", text(car, "imgUrl", ""));
				row.addProperty("score", text(car, "score", ""));
				list.add(row);
			}
		}
		return answer(name, list, request);
	}

	private static String text(JsonObject object, String field, String otherwise) {
		return object.has(field) && object.get(field).isJsonPrimitive() ? object.get(field).getAsString() : otherwise;
	}

	private Object uncollect(ReplacementServer.Request request) {
		JsonObject user = server.accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-1");
		}
		for (JsonObject favourite : server.interactions.favourites) {
			if (favourite.get("id").getAsString().equals(request.param("id"))) {
				if (!favourite.get("userId").equals(user.get("userId"))) {
					return Accounts.ret("-5");
				}
				server.interactions.favourites.remove(favourite);
				return Accounts.ret("1");
			}
		}
		return Accounts.ret("-4");
	}

	/**
	 * The caller's messages, newest first: others' comments on the caller's posts (type 1) and
	 * others' replies to the caller's comments (type 2).
	 */
	private Object messages(ReplacementServer.Request request) {
		JsonObject user = server.accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-1");
		}
		String userId = user.get("userId").getAsString();
		JsonArray list = new JsonArray();
		for (int i = server.interactions.comments.size() - 1; i >= 0; i--) {
			JsonObject comment = server.interactions.comments.get(i);
			JsonObject post = Posts.TYPE.equals(comment.get("objectType").getAsString())
					? post(comment.get("objectId").getAsString()) : null;
			boolean reply = userId.equals(comment.get("refUserId").getAsString());
			boolean onMyPost = comment.get("refUserId").getAsString().isEmpty() && post != null
					&& userId.equals(post.get("userId").getAsString());
			if (userId.equals(comment.get("userId").getAsString()) || !(reply || onMyPost)) {
				continue;
			}
			// an object with a detail page of its own (an article, a video, a service) is a link: "9" and its url
			JsonObject object = server.interactions.object(comment.get("objectType").getAsString(), comment.get("objectId").getAsString());
			boolean link = object != null && object.has("url");
			JsonObject message = new JsonObject();
			message.addProperty("type", reply ? "2" : "1");
			message.addProperty("objectType", link ? "9" : comment.get("objectType").getAsString());
			message.add("objectId", comment.get("objectId"));
			message.addProperty("url", link ? object.get("url").getAsString() : "");
			message.addProperty("title", reply ? comment.get("refContent").getAsString()
					: post.get("title").getAsString().isEmpty() ? post.get("content").getAsString() : post.get("title").getAsString());
			message.add("comment", comment.get("content"));
			message.addProperty("num", "");
			message.add("userName", comment.get("userName"));
			message.add("userIcon", comment.get("userIcon"));
			message.add("cTime", comment.get("cTime"));
			list.add(message);
		}
		return answer("messegeList", list, request);
	}

	/**
	 * The caller's posts, newest first. A post's status here ("1" published, "0" under review, "2"
	 * refused) goes out in the app's review codes: "0" passed, "1" under review, "3" refused.
	 */
	private Object myPosts(ReplacementServer.Request request) {
		JsonObject user = server.accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-1");
		}
		JsonArray list = new JsonArray();
		for (int i = posts.posts.size() - 1; i >= 0; i--) {
			JsonObject post = posts.posts.get(i);
			if (post.get("userId").equals(user.get("userId"))) {
				JsonObject row = posts.view(post);
				String status = post.get("status").getAsString();
				row.addProperty("status", "1".equals(status) ? "0" : "0".equals(status) ? "1" : "3");
				list.add(row);
			}
		}
		return answer("noteList", list, request);
	}

	private Object delete(ReplacementServer.Request request) {
		JsonObject user = server.accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-1");
		}
		JsonObject post = post(request.param("noteId"));
		if (post == null) {
			return Accounts.ret("-4");
		}
		if (!post.get("userId").equals(user.get("userId"))) {
			return Accounts.ret("-5");
		}
		posts.posts.remove(post);
		return Accounts.ret("1");
	}

	/** Another user's page: name, picture, city, coins and published posts, newest first. */
	private Object otherUser(ReplacementServer.Request request) {
		JsonObject user = server.accounts.find("userId", request.param("userId"));
		if (user == null) {
			return Accounts.ret("-4");
		}
		JsonArray list = new JsonArray();
		for (int i = posts.posts.size() - 1; i >= 0; i--) {
			JsonObject post = posts.posts.get(i);
			if (post.get("userId").equals(user.get("userId")) && "1".equals(post.get("status").getAsString())) {
				list.add(posts.view(post));
			}
		}
		JsonObject answer = answer("noteList", list, request);
		answer.add("userName", user.get("nickName"));
		answer.addProperty("userIcon", text(user, "userIcon", ""));
		answer.addProperty("cityName", text(user, "cityName", ""));
		answer.addProperty("score", text(user, "coinNum", "0"));
		return answer;
	}
}
