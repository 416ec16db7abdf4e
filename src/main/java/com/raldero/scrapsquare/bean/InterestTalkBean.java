/*
 * Holds one entry made of an id, type, title, image address, link, duration and creation time. All
 * of these are text and empty by default, and they have getters only, so instances are filled
 * elsewhere and then only read.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class InterestTalkBean implements Serializable {

	private String id = "";
	private String type = "";
	private String title = "";
	private String imgUrl = "";
	private String url = "";
	private String duration = "";
	private String cTime = "";

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getDuration() {
		return duration;
	}

	public String getcTime() {
		return cTime;
	}
}
