/*
 * Serializable response for the user's votes: a ret status, the total count as a String and the
 * vote list. The list starts empty rather than null.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyVoteListBean implements Serializable {

	private String ret = "";//0: 列表为空或异常，1:请求成功

	private String total = "";//我的投票总个数

	private List<MyVoteBean> voteList = new ArrayList<MyVoteBean>();

	/**
	 * Prints ret, then total, then the vote list as Gson JSON, with no separator before the JSON.
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\n ret" + ret)
				.concat("\n total" + total)
				.concat(g.toJson(voteList));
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

	public List<MyVoteBean> getVoteList() {
		return voteList;
	}

	public void setVoteList(List<MyVoteBean> voteList) {
		this.voteList = voteList;
	}
}
