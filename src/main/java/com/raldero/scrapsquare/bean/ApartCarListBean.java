/*
 * List answer for dismantled cars: a ret status string plus strikeCarList of ApartCarBean items,
 * which starts empty.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApartCarListBean implements Serializable {

	private String ret = "";
	private List<ApartCarBean> strikeCarList = new ArrayList<ApartCarBean>();

	public String getRet() {
		return ret;
	}

	public List<ApartCarBean> getStrikeCarList() {
		return strikeCarList;
	}

	/**
	 * One dismantled car entry with id, type, term and its termId, modelId, title, image URL and a
	 * score kept as a string. All fields start empty, so the getters return "" rather than null
	 * unless a field is overwritten with null.
	 */
	public static class ApartCarBean implements Serializable {

		private String id = "";
		private String type = "";
		private String termId = "";
		private String term = "";
		private String modelId = "";
		private String title = "";
		private String imgUrl = "";
		private String score = "";

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getTermId() {
			return termId;
		}

		public String getTerm() {
			return term;
		}

		public String getModelId() {
			return modelId;
		}

		public String getTitle() {
			return title;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getScore() {
			return score;
		}
	}
}
