/*
 * Wraps commentList, which starts empty and is returned directly, so callers share the same list.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentListBean implements Serializable {

	private List<Comment> commentList = new ArrayList<Comment>();

	public List<Comment> getCommentList() {
		return commentList;
	}
}
