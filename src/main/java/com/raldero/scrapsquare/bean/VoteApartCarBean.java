/*
 * Holds one parsed vote response: a status string, a month-vote flag, a list of focus images and a
 * list of per-model vote entries. Every field starts as an empty string, false or an empty list,
 * so a getter returns null only after a setter has passed one in. toString renders the scalar
 * fields as text and both lists as Gson JSON for logging.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteApartCarBean implements Serializable {

	private String ret = "";

	private boolean ifMonthVote = false;

	public List<FocusImg> getFocusImgList() {
		return focusImgList;
	}

	public void setFocusImgList(List<FocusImg> focusImgList) {
		this.focusImgList = focusImgList;
	}

	public List<VoteCarBean> getVoteList() {
		return voteList;
	}

	public void setVoteList(List<VoteCarBean> voteList) {
		this.voteList = voteList;
	}

	private List<FocusImg> focusImgList = new ArrayList<FocusImg>();

	private List<VoteCarBean> voteList = new ArrayList<VoteApartCarBean.VoteCarBean>();

	@Override
	public String toString() {
		Gson g = new Gson();

		// Labels and values are joined with no separator, so a ret of "1" prints as "ret1". The
		// two JSON arrays are appended straight after the flag with no newline between them.
		return "Data".concat("\n" + "ret" + ret)
				.concat("\n" + " ifMonthVote" + ifMonthVote)
				.concat(g.toJson(focusImgList)).concat(g.toJson(voteList));
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public boolean isIfMonthVote() {
		return ifMonthVote;
	}

	public void setIfMonthVote(boolean ifMonthVote) {
		this.ifMonthVote = ifMonthVote;
	}

	/**
	 * VoteCarBean is a non-static inner class, so each instance holds a reference to an enclosing
	 * VoteApartCarBean. Building one outside the parent therefore needs a parent instance.
	 */
	public class VoteCarBean implements Serializable {
		private String id = "";
		private String modelId = "";
		private String modelName = "";
		private String ranking = "";
		private String score = "";
		private boolean ifVote = false;
		private String type = "";

		@Override
		public String toString() {
			// Each field sits on its own line after its label, with no separator; a ranking of "3"
			// prints as "ranking3".
			return "Data".concat("\n id" + id)
					.concat("\n modelId" + modelId)
					.concat("\n modelName" + modelName)
					.concat("\n ranking" + ranking)
					.concat("\n score" + score)
					.concat("\n ifVote" + ifVote).concat("\n type" + type);

		}

		public String getType() {
			return type;
		}


		public void setType(String type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getModelId() {
			return modelId;
		}

		public void setModelId(String modelId) {
			this.modelId = modelId;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public String getRanking() {
			return ranking;
		}

		public void setRanking(String ranking) {
			this.ranking = ranking;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public boolean isIfVote() {
			return ifVote;
		}

		public void setIfVote(boolean ifVote) {
			this.ifVote = ifVote;
		}

	}

}
