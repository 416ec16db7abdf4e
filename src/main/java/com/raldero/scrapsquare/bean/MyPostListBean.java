/*
 * Serializable response for the user's posts: a ret status, the total count as a String and the
 * post list. The list starts empty rather than null.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPostListBean implements Serializable {

	private String ret = "";//0: 列表为空或异常，1:请求成功

	private String total = "";//所有帖子的条数

	private List<PostsBean> noteList = new ArrayList<PostsBean>();//我的帖子列表

	/**
	 * Prints ret, then total, then the post list as Gson JSON, with no separator before the JSON.
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\n ret" + ret)
				.concat("\n total" + total)
				.concat(g.toJson(noteList));
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<PostsBean> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<PostsBean> noteList) {
		this.noteList = noteList;
	}
}
