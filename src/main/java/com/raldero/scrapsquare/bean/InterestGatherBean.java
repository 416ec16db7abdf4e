/*
 * Serializable response holding a ret string and three lists: service entries, articles and hot
 * posts. Each list starts empty, so callers can iterate without null checks unless a setter passes
 * null.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterestGatherBean implements Serializable {

	private String ret = "";//是否连接成功

	/**
	 * The element type is the class nested in ApartCarServiceBean, so this list shares its shape
	 * with that bean's list.
	 */
	private List<ApartCarServiceBean.ApartCarServiceListBean> serviceList = new ArrayList<ApartCarServiceBean.ApartCarServiceListBean>();//卡友卡事列表
	
	private List<InterestTalkBean> articleList = new ArrayList<InterestTalkBean>();//卡友谈文章列表
	
	private List<PostsBean> hotNoteList = new ArrayList<PostsBean>();//热门帖子

	/**
	 * The three lists are written as JSON arrays back to back with no separators. For example,
	 * with ret "1" and nothing else set, the output is "Data\nret1[][][]".
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\nret" + ret)
				.concat(g.toJson(serviceList))
				.concat(g.toJson(articleList))
				.concat(g.toJson(hotNoteList));
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public List<ApartCarServiceBean.ApartCarServiceListBean> getServiceList() {
		return serviceList;
	}

	public void setServiceList(List<ApartCarServiceBean.ApartCarServiceListBean> serviceList) {
		this.serviceList = serviceList;
	}

	public List<InterestTalkBean> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<InterestTalkBean> articleList) {
		this.articleList = articleList;
	}

	public List<PostsBean> getHotNoteList() {
		return hotNoteList;
	}

	public void setHotNoteList(List<PostsBean> hotNoteList) {
		this.hotNoteList = hotNoteList;
	}
}
