// Part of the replacement backend (see ReplacementServer): the car catalogue (brands, series,
// models), the vote for the next car to take apart, and the provinces, cities and districts, from
// seed.json's "cars" section. Endpoints: brand/list and buyCarBrands.do, series/list and
// buyCarBrandDetail.do, model/list and modelList (the first of each pair lists only what has been
// dismantled), buyCarIntelSearch.do, vote/home, vote/save, areaListByLevel.
package com.raldero.scrapsquare.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Predicate;

public class Cars {

	private final ReplacementServer server;
	private final JsonObject data;
	/** The cars up for vote: id (a model's id), type, score. */
	public final List<JsonObject> votes = new ArrayList<JsonObject>();
	/** What users did: userId, carId, type ("3" = added a model to the vote, else a vote), month. */
	public final List<JsonObject> ballots = new ArrayList<JsonObject>();

	public Cars(ReplacementServer server) {
		this.server = server;
		data = server.data.getAsJsonObject("cars");
		for (JsonElement vote : data.getAsJsonArray("votes")) {
			votes.add(vote.getAsJsonObject().deepCopy());
		}
		for (JsonElement ballot : data.getAsJsonArray("ballots")) {
			ballots.add(ballot.getAsJsonObject().deepCopy());
		}
		server.on("brand/list", request -> brands(this::dismantled));
		server.on("buyCarBrands.do", request -> brands(model -> true));
		server.on("series/list", request -> series(request.intParam("brandId", 0), this::dismantled));
		server.on("buyCarBrandDetail.do", request -> series(request.intParam("brandId", 0), model -> true));
		server.on("model/list", request -> models(request.intParam("seriesId", 0), this::dismantled));
		server.on("modelList", request -> models(request.intParam("seriesId", 0), model -> true));
		server.on("buyCarIntelSearch.do", this::search);
		server.on("vote/home", this::voteHome);
		server.on("vote/save", this::voteSave);
		server.on("areaListByLevel", request -> areas());
		server.addPart(this);
	}

	private boolean dismantled(JsonObject model) {
		Dismantling dismantling = server.part(Dismantling.class);
		return dismantling != null && dismantling.model(model.get("id").getAsString()) != null;
	}

	private List<JsonObject> list(String name, String key, int value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement item : data.getAsJsonArray(name)) {
			if (key == null || item.getAsJsonObject().get(key).getAsInt() == value) {
				list.add(item.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject one(String name, String key, String value) {
		for (JsonElement item : data.getAsJsonArray(name)) {
			if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	private boolean hasModel(JsonObject series, Predicate<JsonObject> filter) {
		return list("models", "seriesId", series.get("id").getAsInt()).stream().anyMatch(filter);
	}

	/** A one-element array: the brands that have such models, sorted by letter, and their letters. */
	private Object brands(Predicate<JsonObject> filter) {
		JsonArray brands = new JsonArray();
		StringBuilder letters = new StringBuilder();
		List<JsonObject> all = list("brands", null, 0);
		all.sort((a, b) -> a.get("letter").getAsString().compareTo(b.get("letter").getAsString()));
		for (JsonObject brand : all) {
			if (list("series", "brandId", brand.get("id").getAsInt()).stream().anyMatch(series -> hasModel(series, filter))) {
				brands.add(brand);
				if (letters.indexOf(brand.get("letter").getAsString()) < 0) {
					letters.append(brand.get("letter").getAsString());
				}
			}
		}
		JsonObject group = new JsonObject();
		group.addProperty("letters", letters.toString());
		group.add("brands", brands);
		JsonArray answer = new JsonArray();
		answer.add(group);
		return answer;
	}

	/** The brand's series that have such models, by maker. */
	private Object series(int brandId, Predicate<JsonObject> filter) {
		JsonObject brand = one("brands", "id", String.valueOf(brandId));
		JsonArray companies = new JsonArray();
		for (JsonObject series : list("series", "brandId", brandId)) {
			if (!hasModel(series, filter)) {
				continue;
			}
			JsonObject company = null;
			for (JsonElement c : companies) {
				if (c.getAsJsonObject().get("companyId").equals(series.get("companyId"))) {
					company = c.getAsJsonObject();
				}
			}
			if (company == null) {
				company = new JsonObject();
				company.add("companyId", series.get("companyId"));
				company.add("companyName", series.get("companyName"));
				company.add("seriesList", new JsonArray());
				companies.add(company);
			}
			JsonObject item = new JsonObject();
			item.add("id", series.get("id"));
			item.add("name", series.get("name"));
			item.add("brandName", brand.get("name"));
			item.add("brandLogo", brand.get("imagePath"));
			company.getAsJsonArray("seriesList").add(item);
		}
		JsonObject answer = new JsonObject();
		answer.add("companyList", companies);
		return answer;
	}

	/** The series' models that pass the filter, grouped by engine size. */
	private Object models(int seriesId, Predicate<JsonObject> filter) {
		TreeMap<String, JsonArray> groups = new TreeMap<String, JsonArray>();
		for (JsonObject model : list("models", "seriesId", seriesId)) {
			if (filter.test(model)) {
				groups.computeIfAbsent(model.get("displacement").getAsString(), d -> new JsonArray()).add(view(model));
			}
		}
		JsonArray answer = new JsonArray();
		groups.forEach((displacement, models) -> {
			JsonObject group = new JsonObject();
			group.addProperty("displacement", displacement);
			group.add("modelList", models);
			answer.add(group);
		});
		return answer;
	}

	/** A model with its series', maker's and brand's names. */
	private JsonObject view(JsonObject model) {
		JsonObject series = one("series", "id", model.get("seriesId").getAsString());
		JsonObject view = model.deepCopy();
		view.add("seriesName", series.get("name"));
		view.add("companyName", series.get("companyName"));
		view.add("brandName", one("brands", "id", series.get("brandId").getAsString()).get("name"));
		return view;
	}

	/** "本田 雅阁 2016款 舒适版" */
	public String modelName(String modelId) {
		JsonObject model = view(one("models", "id", modelId));
		return model.get("brandName").getAsString() + " " + model.get("seriesName").getAsString() + " "
				+ model.get("yearName").getAsString() + "款 " + model.get("name").getAsString();
	}

	/** The name that ChooseCarModel gives the user's own car: "本田 雅阁 2.0 2016 舒适版" */
	public String ownCarName(String modelId) {
		JsonObject model = view(one("models", "id", modelId));
		return model.get("brandName").getAsString() + " " + model.get("seriesName").getAsString() + " "
				+ model.get("displacement").getAsString() + " " + model.get("yearName").getAsString() + " "
				+ model.get("name").getAsString();
	}

	/** The series whose name or brand holds the word, which arrives URL-encoded more than once. */
	private Object search(ReplacementServer.Request request) throws Exception {
		String word = request.param("wd");
		for (String decoded = URLDecoder.decode(word, "UTF-8"); !decoded.equals(word); decoded = URLDecoder.decode(word, "UTF-8")) {
			word = decoded;
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject series : list("series", null, 0)) {
			JsonObject brand = one("brands", "id", series.get("brandId").getAsString());
			if (series.get("name").getAsString().contains(word) || brand.get("name").getAsString().contains(word)) {
				JsonObject item = new JsonObject();
				item.add("id", series.get("id"));
				item.add("name", series.get("name"));
				item.add("brandId", brand.get("id"));
				item.add("brandName", brand.get("name"));
				item.add("brandImagePath", brand.get("imagePath"));
				found.add(item);
			}
		}
		int size = request.intParam("pageSzie", 20);
		int from = Math.min(found.size(), (request.intParam("pageNo", 1) - 1) * size);
		return found.subList(from, Math.min(found.size(), from + size));
	}

	private static String month() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	/** Whether the user put a model up (define) or voted for the car, this month. */
	private boolean did(String userId, String carId, boolean define) {
		for (JsonObject ballot : ballots) {
			if (ballot.get("userId").getAsString().equals(userId) && "3".equals(ballot.get("type").getAsString()) == define
					&& ballot.get("month").getAsString().equals(month()) && (define || ballot.get("carId").getAsString().equals(carId))) {
				return true;
			}
		}
		return false;
	}

	private Object voteHome(ReplacementServer.Request request) {
		JsonObject user = server.accounts.caller(request);
		String userId = user == null ? "" : user.get("userId").getAsString();
		List<JsonObject> ranked = new ArrayList<JsonObject>(votes);
		ranked.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
		JsonArray voteList = new JsonArray();
		for (JsonObject vote : ranked) {
			JsonObject item = vote.deepCopy();
			item.add("modelId", vote.get("id"));
			item.addProperty("modelName", modelName(vote.get("id").getAsString()));
			item.addProperty("ranking", String.valueOf(voteList.size() + 1));
			item.addProperty("score", vote.get("score").getAsString());
			item.addProperty("ifVote", did(userId, vote.get("id").getAsString(), false));
			voteList.add(item);
		}
		JsonObject answer = Accounts.ret("1");
		answer.addProperty("ifMonthVote", did(userId, null, true));
		answer.add("focusImgList", data.get("focusImgList"));
		answer.add("voteList", voteList);
		return answer;
	}

	/** type 3 puts a model up for vote; any other type votes for a car. A user does each once a month (a vote: per car). */
	private Object voteSave(ReplacementServer.Request request) {
		JsonObject user = server.accounts.caller(request);
		if (user == null) {
			return Accounts.ret("-2");
		}
		String carId = request.param("carId");
		boolean define = "3".equals(request.param("type"));
		JsonObject vote = vote(carId);
		if (define ? one("models", "id", carId) == null : vote == null) {
			return Accounts.ret("-4");
		}
		if (define ? vote != null || did(user.get("userId").getAsString(), null, true) : did(user.get("userId").getAsString(), carId, false)) {
			return Accounts.ret("-3");
		}
		if (define) {
			vote = new JsonObject();
			vote.addProperty("id", carId);
			vote.addProperty("type", "1");
			vote.addProperty("score", 0);
			votes.add(vote);
		} else {
			vote.addProperty("score", vote.get("score").getAsInt() + 1);
		}
		JsonObject ballot = new JsonObject();
		ballot.add("userId", user.get("userId"));
		ballot.addProperty("carId", carId);
		ballot.addProperty("type", define ? "3" : "1");
		ballot.addProperty("month", month());
		ballots.add(ballot);
		return Accounts.ret("1");
	}

	/** The car up for vote with that id, or null. */
	public JsonObject vote(String carId) {
		JsonObject vote = null;
		for (JsonObject v : votes) {
			vote = v.get("id").getAsString().equals(carId) ? v : vote;
		}
		return vote;
	}

	/** The provinces, each with its cities and their districts, every level naming its province and city. */
	private Object areas() {
		JsonArray provinces = new JsonArray();
		for (JsonElement p : data.getAsJsonArray("provinces")) {
			JsonObject province = area(p.getAsJsonObject(), p.getAsJsonObject(), "");
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
				String cityName = c.getAsJsonObject().get("areaName").getAsString();
				JsonObject city = area(c.getAsJsonObject(), p.getAsJsonObject(), cityName);
				for (JsonElement d : c.getAsJsonObject().getAsJsonArray("districts")) {
					city.getAsJsonArray("areaList").add(area(d.getAsJsonObject(), p.getAsJsonObject(), cityName));
				}
				province.getAsJsonArray("areaList").add(city);
			}
			provinces.add(province);
		}
		return provinces;
	}

	private static JsonObject area(JsonObject area, JsonObject province, String city) {
		JsonObject item = new JsonObject();
		item.add("areaId", area.get("areaId"));
		item.add("areaName", area.get("areaName"));
		item.add("province", province.get("areaName"));
		item.addProperty("city", city);
		item.addProperty("state", "1");
		item.add("areaList", new JsonArray());
		return item;
	}
}
