// Part of the replacement backend (see ReplacementServer): search over the published posts (type 1)
// and the interest tab's articles (type 2) whose title or text holds the keyword;
// type 0 searches both. One page (pageNum, pageSize) of "resutlList", as the app spells it.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Search {

	public Search(ReplacementServer server) {
		Posts posts = server.part(Posts.class);
		Interest interest = server.part(Interest.class);
		server.on("search", request -> {
			String keyword = request.param("keyword") == null ? "" : request.param("keyword");
			String type = request.param("type") == null ? "0" : request.param("type");
			List<JsonObject> found = new ArrayList<JsonObject>();
			if (!"2".equals(type)) {
				for (JsonObject post : posts.published()) {
					if (post.get("title").getAsString().contains(keyword) || post.get("content").getAsString().contains(keyword)) {
						found.add(result("1", post, post.get("content").getAsString(), post.get("shareUrl").getAsString()));
					}
				}
			}
			if (!"1".equals(type)) {
				for (JsonObject article : interest.articles) {
					if (article.get("title").getAsString().contains(keyword) || article.get("text").getAsString().contains(keyword)) {
						found.add(result("2", article, article.get("text").getAsString(), article.get("url").getAsString()));
					}
				}
			}
			int pageNum = request.intParam("pageNum", 1);
			int pageSize = request.intParam("pageSize", 10);
			JsonArray page = new JsonArray();
			for (int i = (pageNum - 1) * pageSize; i < found.size() && page.size() < pageSize; i++) {
				page.add(found.get(i));
			}
			JsonObject answer = Accounts.ret("1");
			answer.add("resutlList", page);
			return answer;
		});
		server.addPart(this);
	}

	private static JsonObject result(String type, JsonObject item, String content, String url) {
		JsonObject result = new JsonObject();
		result.addProperty("id", item.get("id").getAsString());
		result.addProperty("type", type);
		result.addProperty("title", item.get("title").getAsString());
		result.addProperty("content", content);
		result.addProperty("commentNum", item.has("commentNum") ? item.get("commentNum").getAsString() : "0");
		result.addProperty("url", url);
		return result;
	}
}
