/*
 * Holds a topic-list response: an int status, a total, focus images and topics, all preset to zero
 * or empty lists. toString prints the two numbers and then both lists as Gson JSON.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WonderfulTopicFragmentBean implements Serializable {

	private int ret = 0;

	private Integer total = 0;
	
	private List<FocusImg> focusImgList = new ArrayList<FocusImg>();
	
	private List<WonderfulTopicBean> topicList = new ArrayList<WonderfulTopicBean>();

	@Override
	public String toString() {
		Gson g = new Gson();
		
		// Unlike ret, total is an Integer, so a setter can store null, which prints as
		// "totalnull".
		return "Data".concat("\n" + "ret" + ret)
				.concat("\n" + "total" + total)
				.concat(g.toJson(focusImgList))
				.concat(g.toJson(topicList));
	}

	public int getRet() {
		return ret;
	}


	public void setRet(int ret) {
		this.ret = ret;
	}


	public Integer getTotal() {
		return total;
	}


	public void setTotal(Integer total) {
		this.total = total;
	}


	public List<FocusImg> getFocusImgList() {
		return focusImgList;
	}


	public void setFocusImgList(List<FocusImg> focusImgList) {
		this.focusImgList = focusImgList;
	}


	public List<WonderfulTopicBean> getTopicList() {
		return topicList;
	}


	public void setTopicList(List<WonderfulTopicBean> topicList) {
		this.topicList = topicList;
	}

	
}
