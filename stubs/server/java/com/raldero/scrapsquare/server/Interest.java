// Part of the replacement backend (see ReplacementServer): the interest tab, from seed.json's
// "interest" section: articles, videos and services (interest/home with the hottest posts,
// interest/article, interest/video, interest/service/list). Each item's url is its detail
// (interest/detail?id=..., the answer ArticleDetail reads) and the detail's detailUrl its HTML page
// (interest/page?id=...). Articles, videos and services are objects of types 4, 5 and 6 for likes,
// favourites, shares and comments, which show in later answers.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Interest {

	public static final String ARTICLE = "4", VIDEO = "5", SERVICE = "6";
	public static final int HOT_POSTS = 3, HOME_ARTICLES = 4;
	private static final String DETAIL = "http://api.teardown.example/chaiche/api/interest/detail?id=";
	private static final String PAGE = "http://m.teardown.example/interest/page?id=";

	private final ReplacementServer server;
	/** Articles and videos (list type 2 and 1), newest first, and the services. */
	public final List<JsonObject> articles = new ArrayList<JsonObject>(), videos = new ArrayList<JsonObject>(),
			services = new ArrayList<JsonObject>();

	public Interest(ReplacementServer server) {
		this.server = server;
		JsonObject data = server.data.getAsJsonObject("interest");
		load(data, "articles", articles, ARTICLE);
		load(data, "videos", videos, VIDEO);
		load(data, "services", services, SERVICE);
		server.on("interest/home", request -> {
			JsonObject answer = Accounts.ret("1");
			answer.add("hotNoteList", server.part(Posts.class).hot(HOT_POSTS));
			answer.add("serviceList", page(services, 1, services.size()));
			List<JsonObject> latest = new ArrayList<JsonObject>(articles);
			latest.addAll(videos);
			latest.sort((a, b) -> b.get("cTime").getAsString().compareTo(a.get("cTime").getAsString()));
			answer.add("articleList", page(latest, 1, HOME_ARTICLES));
			return answer;
		});
		server.on("interest/article", request -> list("articleList", articles, request));
		server.on("interest/video", request -> list("videoList", videos, request));
		server.on("interest/service/list", request -> {
			JsonObject answer = Accounts.ret("1");
			answer.add("serviceList", page(services, 1, services.size()));
			return answer;
		});
		server.on("interest/detail", request -> {
			JsonObject item = find(request.param("id"));
			if (item == null) {
				return Accounts.ret("-4");
			}
			JsonObject answer = Accounts.ret("1");
			answer.add("id", item.get("id"));
			answer.add("type", item.get("objectType"));
			answer.addProperty("title", item.has("title") ? item.get("title").getAsString() : item.get("name").getAsString());
			answer.add("time", item.get("cTime"));
			answer.addProperty("commentNum", item.has("commentNum") ? item.get("commentNum").getAsString() : "0");
			answer.add("commentList", server.interactions.page(item.get("objectType").getAsString(), item.get("id").getAsString(), null));
			answer.addProperty("shareUrl", PAGE + item.get("id").getAsString());
			answer.addProperty("detailUrl", PAGE + item.get("id").getAsString());
			return answer;
		});
		server.on("interest/page", request -> {
			JsonObject item = find(request.param("id"));
			if (item == null) {
				return "<html><body>404</body></html>";
			}
			String title = item.has("title") ? item.get("title").getAsString() : item.get("name").getAsString();
			return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
					+ "</h3><img src=\"" + item.get("imgUrl").getAsString() + "\"><p>" + item.get("text").getAsString()
					+ "</p></body></html>";
		});
		server.addPart(this);
	}

	private void load(JsonObject data, String name, List<JsonObject> into, String objectType) {
		for (JsonElement element : data.getAsJsonArray(name)) {
			JsonObject item = element.getAsJsonObject().deepCopy();
			item.addProperty("objectType", objectType);
			item.addProperty("url", DETAIL + item.get("id").getAsString());
			into.add(item);
			server.interactions.register(objectType, item.get("id").getAsString(), item);
		}
	}

	/** The article, video or service with that id, or null. */
	public JsonObject find(String id) {
		for (List<JsonObject> list : new List[] { articles, videos, services }) {
			for (JsonObject item : list) {
				if (item.get("id").getAsString().equals(id)) {
					return item;
				}
			}
		}
		return null;
	}

	private static Object list(String name, List<JsonObject> items, ReplacementServer.Request request) {
		JsonObject answer = Accounts.ret("1");
		answer.add(name, page(items, request.intParam("pageNum", 1), request.intParam("pageSize", 10)));
		return answer;
	}

	private static JsonArray page(List<JsonObject> items, int pageNum, int pageSize) {
		JsonArray page = new JsonArray();
		for (int i = (pageNum - 1) * pageSize; i < Math.min(items.size(), pageNum * pageSize); i++) {
			JsonObject item = items.get(i).deepCopy();
			item.remove("text");
			item.remove("objectType");
			page.add(item);
		}
		return page;
	}
}
