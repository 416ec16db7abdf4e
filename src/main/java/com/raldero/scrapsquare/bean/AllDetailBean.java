/*
 * Read-only detail record: a ret status string, id, type, title, time, detailUrl, a commentNum
 * kept as text and a list of Comment entries. Fields start as empty strings and an empty list.
 * There are no setters or constructors, so the fields can only be filled from outside by
 * reflection or deserialization.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllDetailBean implements Serializable {

	private String ret = "";
	private String id = "";
	private String type = "";
	private String title = "";
	private String time = "";
	private String detailUrl = "";
	private String commentNum = "";
	private List<Comment> commentList = new ArrayList<Comment>();

	public String getRet() {
		return ret;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}
}
