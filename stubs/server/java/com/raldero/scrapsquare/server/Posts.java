// Part of the replacement backend (see ReplacementServer): the posts (notes) that users write,
// seeded from seed.json's "posts"; the topic screens, the home tab, search and "my posts" read them.
// Each post is an object of type 1 for likes and comments.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Posts {

	public static final String TYPE = "1";

	private final ReplacementServer server;
	public final List<JsonObject> posts = new ArrayList<JsonObject>();

	public Posts(ReplacementServer server) {
		this.server = server;
		for (JsonElement post : server.data.getAsJsonArray("posts")) {
			add(post.getAsJsonObject().deepCopy());
		}
		server.addPart(this);
	}

	public void add(JsonObject post) {
		posts.add(post);
		server.interactions.register(TYPE, post.get("id").getAsString(), post);
	}

	/** A post as the lists show it: with its author's current name and picture. */
	public JsonObject view(JsonObject post) {
		JsonObject view = post.deepCopy();
		JsonObject author = server.accounts.find("userId", post.get("userId").getAsString());
		view.addProperty("userName", author.get("nickName").getAsString());
		view.addProperty("userIcon", author.has("userIcon") ? author.get("userIcon").getAsString() : "");
		return view;
	}

	/** The n published posts with the most likes and comments, as the lists show them. */
	public JsonArray hot(int n) {
		List<JsonObject> hot = published();
		hot.sort((a, b) -> heat(b) - heat(a));
		JsonArray views = new JsonArray();
		for (JsonObject post : hot.subList(0, Math.min(n, hot.size()))) {
			views.add(view(post));
		}
		return views;
	}

	private static int heat(JsonObject post) {
		return post.get("praiseNum").getAsInt() + (post.has("commentNum") ? post.get("commentNum").getAsInt() : 0);
	}

	/** The posts that passed review. */
	public List<JsonObject> published() {
		List<JsonObject> published = new ArrayList<JsonObject>();
		for (JsonObject post : posts) {
			if ("1".equals(post.get("status").getAsString())) {
				published.add(post);
			}
		}
		return published;
	}
}
