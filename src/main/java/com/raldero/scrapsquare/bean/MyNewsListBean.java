/*
 * Serializable response for a message list: a ret status, the total record count and the messages.
 * The total is a String, so callers must parse it before doing arithmetic. The list starts empty.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyNewsListBean implements Serializable {

	private String ret = "";//(0:请求异常，1:请求正常，2:cookie过期，需重新登录)
	private String total = "";//所有记录数
	private List<MyNewsBean> messegeList = new ArrayList<MyNewsBean>();

	/**
	 * Prints ret, then total, then the message list as Gson JSON.
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\n ret" + ret)
				.concat("\n total" + total)
				.concat(g.toJson(messegeList));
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

	public List<MyNewsBean> getMessegeList() {
		return messegeList;
	}

	public void setMessegeList(List<MyNewsBean> messegeList) {
		this.messegeList = messegeList;
	}
}
