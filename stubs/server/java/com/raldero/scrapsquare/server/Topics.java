// Part of the replacement backend (see ReplacementServer): the topics tab (topic/home), the post list
// of a topic (note/list), a post's detail (note/detail), writing a post (note/add2) and the city list
// (GetCityInfo.ashx), over seed.json's "topicList" (with each topic's types and tags), "posts" and the
// "topics" section (the focus carousel and the cities). A new post waits for review (status "0").
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Topics {

	public static final int PAGE = 10;

	private final ReplacementServer server;
	private final Posts posts;
	/** The pictures that note/add2 received, by the URL that the post names them with. */
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();

	public Topics(ReplacementServer server) {
		this.server = server;
		posts = server.part(Posts.class);
		JsonObject data = server.data.getAsJsonObject("topics");
		server.on("topic/home", request -> {
			JsonArray topics = new JsonArray();
			for (JsonElement element : server.data.getAsJsonArray("topicList")) {
				JsonObject topic = element.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.add("id", topic.get("id"));
				row.add("name", topic.get("name"));
				row.add("imgUrl", topic.get("imgUrl"));
				row.addProperty("noteNum", String.valueOf(list(topic.get("id").getAsString(), "", "").size()));
				topics.add(row);
			}
			JsonObject answer = Accounts.ret("1");
			answer.addProperty("total", topics.size());
			answer.add("focusImgList", request.intParam("pageNum", 1) == 1 ? data.get("focusImgList") : new JsonArray());
			answer.add("topicList", page(topics, request));
			return answer;
		});
		server.on("note/list", request -> {
			JsonObject topic = topic(request.param("topicId"));
			JsonArray notes = new JsonArray();
			for (JsonObject post : list(request.param("topicId"), request.param("noteType"), request.param("tagId"))) {
				notes.add(posts.view(post));
			}
			JsonObject answer = Accounts.ret("1");
			answer.addProperty("total", notes.size());
			answer.add("typeList", topic == null ? new JsonArray() : topic.get("typeList"));
			answer.add("tagList", topic == null ? new JsonArray() : topic.get("tagList"));
			answer.add("noteList", page(notes, request));
			return answer;
		});
		server.on("note/detail", this::detail);
		server.on("note/add2", this::add);
		server.on("GetCityInfo.ashx", request -> {
			JsonArray general = new JsonArray();
			JsonArray hot = new JsonArray();
			StringBuilder letters = new StringBuilder();
			List<JsonObject> cities = new ArrayList<JsonObject>();
			for (JsonElement city : data.getAsJsonArray("cities")) {
				cities.add(city.getAsJsonObject());
			}
			cities.sort((a, b) -> a.get("letter").getAsString().compareTo(b.get("letter").getAsString()));
			for (JsonObject city : cities) {
				JsonObject row = city.deepCopy();
				row.remove("hot");
				general.add(row);
				if (city.has("hot") && "1".equals(request.param("hot"))) {
					hot.add(row);
				}
				if (letters.indexOf(city.get("letter").getAsString()) < 0) {
					letters.append(city.get("letter").getAsString());
				}
			}
			JsonObject answer = new JsonObject();
			answer.add("hotcity", hot);
			answer.add("general", general);
			answer.addProperty("Letter", letters.toString());
			return answer;
		});
		server.addPart(this);
	}

	public JsonObject topic(String id) {
		for (JsonElement topic : server.data.getAsJsonArray("topicList")) {
			if (topic.getAsJsonObject().get("id").getAsString().equals(id)) {
				return topic.getAsJsonObject();
			}
		}
		return null;
	}

	/** The published posts of a topic, of a type and with a tag (each when given), newest first. */
	private List<JsonObject> list(String topicId, String typeId, String tagId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject post : posts.published()) {
			if ((empty(topicId) || topicId.equals(post.get("topicId").getAsString()))
					&& (empty(typeId) || typeId.equals(post.get("typeId").getAsString()))
					&& (empty(tagId) || Arrays.asList(post.get("tagIds").getAsString().split(",")).contains(tagId))) {
				list.add(post);
			}
		}
		list.sort((a, b) -> b.get("cTime").getAsString().compareTo(a.get("cTime").getAsString()));
		return list;
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	/** The page that pageNum and pageSize ask for (pages of 10 when not given). */
	public static JsonArray page(JsonArray all, ReplacementServer.Request request) {
		int size = request.intParam("pageSize", PAGE);
		int from = (request.intParam("pageNum", 1) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
			page.add(all.get(i));
		}
		return page;
	}

	private Object detail(ReplacementServer.Request request) {
		JsonObject post = null;
		for (JsonObject candidate : posts.posts) {
			if (candidate.get("id").getAsString().equals(request.param("noteId"))) {
				post = candidate;
			}
		}
		if (post == null) {
			return Accounts.ret("-4");
		}
		post.addProperty("clickNum", String.valueOf(post.get("clickNum").getAsInt() + 1));
		JsonObject view = posts.view(post);
		JsonObject answer = Accounts.ret("1");
		for (String field : new String[] { "topicId", "title", "content", "userId", "userIcon", "shareUrl", "cTime" }) {
			answer.add(field, view.get(field));
		}
		answer.add("noteId", view.get("id"));
		answer.add("nickName", view.get("userName"));
		JsonArray images = new JsonArray();
		for (JsonElement image : post.getAsJsonArray("imglist")) {
			JsonObject imgUrl = new JsonObject();
			imgUrl.add("imgUrl", image.getAsJsonObject().get("url"));
			images.add(imgUrl);
		}
		answer.add("imgList", images);
		JsonArray tags = new JsonArray();
		JsonObject topic = topic(post.get("topicId").getAsString());
		List<String> tagIds = Arrays.asList(post.get("tagIds").getAsString().split(","));
		for (JsonElement tag : topic == null ? new JsonArray() : topic.getAsJsonArray("tagList")) {
			if (tagIds.contains(tag.getAsJsonObject().get("id").getAsString())) {
				tags.add(tag);
			}
		}
		answer.add("tagList", tags);
		answer.add("commentList", server.interactions.page(Posts.TYPE, post.get("id").getAsString(), null));
		return answer;
	}

	private Object add(ReplacementServer.Request request) {
		JsonObject author = server.accounts.find("userId", request.param("userId"));
		if (author == null) {
			return Accounts.ret("-5");
		}
		int id = 0;
		for (JsonObject post : posts.posts) {
			id = Math.max(id, post.get("id").getAsInt());
		}
		String noteId = String.valueOf(id + 1);
		JsonObject post = new JsonObject();
		post.addProperty("id", noteId);
		post.addProperty("topicId", request.param("topicId"));
		post.addProperty("typeId", request.param("typeId"));
		String typeName = "";
		JsonObject topic = topic(request.param("topicId"));
		for (JsonElement type : topic == null ? new JsonArray() : topic.getAsJsonArray("typeList")) {
			if (type.getAsJsonObject().get("id").getAsString().equals(request.param("typeId"))) {
				typeName = type.getAsJsonObject().get("name").getAsString();
			}
		}
		post.addProperty("typeName", typeName);
		post.addProperty("tagIds", request.param("tagIds") == null ? "" : request.param("tagIds"));
		post.addProperty("title", "");
		post.addProperty("content", request.param("content") == null ? "" : request.param("content"));
		post.addProperty("userId", author.get("userId").getAsString());
		post.addProperty("status", "0");
		post.addProperty("cTime", Interactions.now());
		post.addProperty("praiseNum", 0);
		post.addProperty("commentNum", 0);
		post.addProperty("clickNum", "0");
		post.addProperty("shareUrl", "http://m.teardown.example/note/" + noteId + ".html");
		JsonArray images = new JsonArray();
		for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
			String url = "http://img.teardown.example/note/" + noteId + "-" + file.getKey() + ".jpg";
			pictures.put(url, file.getValue());
			JsonObject image = new JsonObject();
			image.addProperty("iconUrl", url);
			image.addProperty("url", url);
			images.add(image);
		}
		post.add("imglist", images);
		posts.add(post);
		return Accounts.ret("1");
	}
}
