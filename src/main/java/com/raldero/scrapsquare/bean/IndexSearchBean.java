/*
 * Wraps a list of search results, each holding an id, type, title, content, comment count and url.
 * Of these, only the content can be changed after the object is built.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexSearchBean implements Serializable {

	private List<SearchResultIndexBean> resutlList = new ArrayList<SearchResultIndexBean>();

	public List<SearchResultIndexBean> getResutlList() {
		return resutlList;
	}

	/**
	 * Inner, non-static class, so every result instance belongs to an enclosing IndexSearchBean
	 * and needs one to be created.
	 */
	public class SearchResultIndexBean implements Serializable {

		private String id = "";
		private String type = "";
		/**
		 * title and commentNum have no initializer, so they stay null unless assigned, unlike the
		 * other fields that start as empty strings.
		 */
		private String title;
		private String content = "";
		private String commentNum;
		private String url = "";

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCommentNum() {
			return commentNum;
		}

		public String getUrl() {
			return url;
		}
	}
}
