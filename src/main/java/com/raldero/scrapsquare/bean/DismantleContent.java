/*
 * Dismantling content row stored through xUtils in the DismantleContent table, with id, term,
 * title, score, commentNum and imgUrl columns, all kept as strings.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DismantleContent")
public class DismantleContent implements Serializable {

	/**
	 * The string id is the primary key and is not generated, so each row needs its own id before
	 * saving.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private String id = "";
	@Column(name = "term")
	private String term = "";
	@Column(name = "title")
	private String title = "";
	@Column(name = "score")
	private String score = "";
	@Column(name = "commentNum")
	private String commentNum = "";
	@Column(name = "imgUrl")
	private String imgUrl = "";

	public String getId() {
		return id;
	}

	public String getTerm() {
		return term;
	}

	public String getTitle() {
		return title;
	}

	public String getScore() {
		return score;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
