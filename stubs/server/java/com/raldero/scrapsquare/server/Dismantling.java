// Part of the replacement backend (see ReplacementServer): the dismantled cars, from seed.json's
// "dismantling" section. Each dismantled model (an object of type 3, by modelId) and each issue
// (type 2, by its id) is registered with Interactions, so their likes, favourites, shares and
// comments are counted there. Endpoints: strike/model/list, strike/term/list, strike/model/detail,
// strike/term/detail, strike/image/list, ranking/home, ranking/list.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Dismantling {

	public static final String MODEL = "3";
	public static final String TERM = "2";

	private final ReplacementServer server;
	private final JsonObject data;
	/** The dismantled models (rows: id = the id, modelId, modelName, term, score, carType...). */
	public final List<JsonObject> models = new ArrayList<JsonObject>();
	/** The issues (id, term, title, modelId, imgUrl, reportList, videoList...). */
	public final List<JsonObject> terms = new ArrayList<JsonObject>();

	public Dismantling(ReplacementServer server) {
		this.server = server;
		data = server.data.getAsJsonObject("dismantling");
		for (JsonElement model : data.getAsJsonArray("models")) {
			models.add(model.getAsJsonObject().deepCopy());
			server.interactions.register(MODEL, model.getAsJsonObject().get("modelId").getAsString(), models.get(models.size() - 1));
		}
		for (JsonElement term : data.getAsJsonArray("terms")) {
			terms.add(term.getAsJsonObject().deepCopy());
			if (!term.getAsJsonObject().has("commentNum")) {
				terms.get(terms.size() - 1).addProperty("commentNum", 0);
			}
			server.interactions.register(TERM, term.getAsJsonObject().get("id").getAsString(), terms.get(terms.size() - 1));
		}
		server.on("strike/model/list", request -> page(request, "modelList", models));
		server.on("strike/term/list", request -> page(request, "contentList", terms));
		server.on("strike/model/detail", this::modelDetail);
		server.on("strike/term/detail", this::termDetail);
		server.on("strike/image/list", this::images);
		server.on("ranking/home", request -> {
			JsonObject answer = Accounts.ret("1");
			JsonArray carTypes = new JsonArray();
			for (JsonElement name : data.getAsJsonArray("carTypes")) {
				JsonObject carType = new JsonObject();
				carType.add("name", name);
				carTypes.add(carType);
			}
			answer.add("carTypeList", carTypes);
			answer.add("focusImgList", data.get("focusImgList"));
			return answer;
		});
		server.on("ranking/list", request -> {
			List<JsonObject> ranked = new ArrayList<JsonObject>();
			for (JsonObject model : models) {
				if (model.get("carType").getAsString().equals(request.param("typeName"))) {
					ranked.add(model);
				}
			}
			ranked.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
			JsonObject answer = Accounts.ret("1");
			answer.add("modelList", ReplacementServer.GSON.toJsonTree(ranked));
			return answer;
		});
		server.addPart(this);
	}

	public JsonObject model(String modelId) {
		return find(models, "modelId", modelId);
	}

	public JsonObject term(String id) {
		return find(terms, "id", id);
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject item : list) {
			if (item.get(key).getAsString().equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** One page (pageNum from 1, pageSize rows) of a list, with the total count. */
	private static Object page(ReplacementServer.Request request, String name, List<JsonObject> list) {
		int size = request.intParam("pageSize", 50);
		int from = Math.min(list.size(), (request.intParam("pageNum", 1) - 1) * size);
		JsonObject answer = Accounts.ret("1");
		answer.addProperty("total", String.valueOf(list.size()));
		answer.add(name, ReplacementServer.GSON.toJsonTree(list.subList(from, Math.min(list.size(), from + size))));
		return answer;
	}

	private Object modelDetail(ReplacementServer.Request request) {
		JsonObject model = model(request.param("modelId"));
		if (model == null) {
			return Accounts.ret("-4");
		}
		JsonObject answer = model.deepCopy();
		answer.addProperty("ret", "1");
		answer.add("id", model.get("modelId"));
		boolean voted = false;
		for (JsonObject favourite : server.interactions.favourites) {
			voted |= favourite.get("userId").getAsString().equals(request.param("userId"))
					&& favourite.get("type").getAsString().equals(MODEL)
					&& favourite.get("objectId").getAsString().equals(model.get("modelId").getAsString());
		}
		answer.addProperty("voted", voted);
		answer.addProperty("commentNum", model.has("commentNum") ? model.get("commentNum").getAsInt() : 0);
		answer.add("commentList", server.interactions.page(MODEL, model.get("modelId").getAsString(), null));
		return answer;
	}

	private Object termDetail(ReplacementServer.Request request) {
		JsonObject term = term(request.param("termId"));
		if (term == null) {
			return "";
		}
		JsonObject answer = term.deepCopy();
		answer.add("termId", term.get("id"));
		answer.add("modelName", model(term.get("modelId").getAsString()).get("modelName"));
		JsonArray sets = sets(term.get("id").getAsString());
		List<String> imgs = new ArrayList<String>();
		for (JsonElement image : data.getAsJsonArray("images")) {
			if (contains(sets, image.getAsJsonObject().get("imgSetId").getAsString())) {
				imgs.add(image.getAsJsonObject().get("imgUrl").getAsString());
			}
		}
		JsonObject strikeImage = new JsonObject();
		strikeImage.addProperty("imgs", String.join(",", imgs));
		strikeImage.add("imgSetList", sets);
		JsonArray strikeImages = new JsonArray();
		strikeImages.add(strikeImage);
		answer.add("strikeImage", strikeImages);
		answer.add("commentList", server.interactions.page(TERM, term.get("id").getAsString(), null));
		return answer;
	}

	/** The pictures of one image set, of one type when typeId is given. */
	private Object images(ReplacementServer.Request request) {
		JsonArray imgList = new JsonArray();
		for (JsonElement image : data.getAsJsonArray("images")) {
			JsonObject img = image.getAsJsonObject();
			String typeId = request.param("typeId");
			if (img.get("imgSetId").getAsString().equals(request.param("imgSetId"))
					&& (typeId == null || typeId.isEmpty() || img.get("typeId").getAsString().equals(typeId))) {
				JsonObject item = new JsonObject();
				item.add("imgUrl", img.get("imgUrl"));
				imgList.add(item);
			}
		}
		JsonObject answer = Accounts.ret("1");
		answer.add("imgList", imgList);
		answer.add("imgSetList", sets(request.param("termId")));
		answer.add("typeList", data.get("imageTypes"));
		return answer;
	}

	private JsonArray sets(String termId) {
		JsonArray sets = new JsonArray();
		for (JsonElement set : data.getAsJsonArray("imageSets")) {
			if (set.getAsJsonObject().get("termId").getAsString().equals(termId)) {
				JsonObject item = new JsonObject();
				item.add("id", set.getAsJsonObject().get("id"));
				item.add("name", set.getAsJsonObject().get("name"));
				sets.add(item);
			}
		}
		return sets;
	}

	private static boolean contains(JsonArray sets, String id) {
		for (JsonElement set : sets) {
			if (set.getAsJsonObject().get("id").getAsString().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
