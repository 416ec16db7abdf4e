/*
 * Serializable response holding a ret string and one list of videos. The videos use the same
 * InterestTalkBean type as the article list.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterestTallVideoListBean implements Serializable {

	private String ret = "";//0: 列表为空或异常，1:请求成功

	private List<InterestTalkBean> videoList = new ArrayList<InterestTalkBean>();//卡友谈视频列表

	/**
	 * Prints ret and then the video list as Gson JSON, with a new Gson built on each call.
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\n ret" + ret)
				.concat(g.toJson(videoList));
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public List<InterestTalkBean> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<InterestTalkBean> videoList) {
		this.videoList = videoList;
	}

}
