// Part of the replacement backend (see ReplacementServer): the home tab's recommend/home, from
// seed.json's "home" section (the strike cars and the recommended album), the topics' tags and the
// posts with the most likes and comments.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Home {

	public static final int HOT_POSTS = 5;

	public Home(ReplacementServer server) {
		JsonObject home = server.data.getAsJsonObject("home");
		Posts posts = server.part(Posts.class);
		server.on("recommend/home", request -> {
			JsonObject answer = Accounts.ret("1");
			answer.addProperty("noteTitle", home.get("noteTitle").getAsString());
			answer.addProperty("noteName", home.get("noteName").getAsString());
			answer.add("strikeCarList", home.get("strikeCarList"));
			JsonArray tags = new JsonArray();
			for (JsonElement topic : server.data.getAsJsonArray("topicList")) {
				for (JsonElement tag : topic.getAsJsonObject().getAsJsonArray("tagList")) {
					JsonObject homeTag = tag.getAsJsonObject().deepCopy();
					homeTag.add("topicId", topic.getAsJsonObject().get("id"));
					tags.add(homeTag);
				}
			}
			answer.add("tagList", tags);
			answer.add("hotNoteList", posts.hot(HOT_POSTS));
			return answer;
		});
	}
}
