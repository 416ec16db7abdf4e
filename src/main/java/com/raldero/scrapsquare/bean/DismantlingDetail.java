/*
 * Detail of one dismantled model, used both as a parsed answer and as a cached row. Besides the
 * model's name, image, share URL, comment count and voted flag, it carries scoreList groups and a
 * list of comments. Each score group has sub-scores that DismantlingDetailAdapter shows as child
 * rows.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Cached by modelId: only id and jsonData (the whole answer) are columns; the other fields are
 * filled by Gson.
 */
@Table(name = "DismantlingDetail")
public class DismantlingDetail implements Serializable {

	/**
	 * Key of the cached row; it must be set through setId before saving because autoGen = false
	 * stops the database from generating it.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private String id = "";
	@Column(name = "jsonData")
	private String jsonData = "";
	private String ret = "";
	private String modelId = "";
	private String modelName = "";
	private String imgUrl = "";
	private String shareUrl = "";
	private String commentNum = "";
	/**
	 * Stays false unless it is filled in.
	 */
	private boolean voted;
	/**
	 * Starts empty, so DismantlingDetailAdapter given this list sees zero groups until scores are
	 * filled in.
	 */
	private List<Score> scoreList = new ArrayList<Score>();
	private List<Comment> commentList = new ArrayList<Comment>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getRet() {
		return ret;
	}

	public String getModelId() {
		return modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public boolean isVoted() {
		return voted;
	}

	public List<Score> getScoreList() {
		return scoreList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * A score group of the detail's expandable list, with its sub-scores.
	 */
	public static class Score implements Serializable {

		private String itemName = "";
		private String score = "";
		private List<DismantleChildItemScore> subScoreList = new ArrayList<DismantleChildItemScore>();

		public String getItemName() {
			return itemName;
		}

		public String getScore() {
			return score;
		}

		public List<DismantleChildItemScore> getSubScoreList() {
			return subScoreList;
		}
	}
}
