/*
 * Serializable response holding a ret string and one list of articles. The list starts empty
 * rather than null.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterestTallArticleListBean implements Serializable {

	private String ret = "";//0: 列表为空或异常，1:请求成功

	private List<InterestTalkBean> articleList = new ArrayList<InterestTalkBean>();//卡友谈文章列表

	/**
	 * Prints ret and then the article list as Gson JSON, with no separator between them.
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\n ret" + ret)
				.concat(g.toJson(articleList));
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public List<InterestTalkBean> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<InterestTalkBean> articleList) {
		this.articleList = articleList;
	}
}
