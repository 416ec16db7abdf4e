/*
 * Text-only record that names an object by objectId and objectType, together with a type, url,
 * title, comment, num, a user's name and icon, and cTime. Every field starts empty and has a
 * getter but no setter.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class MyNewsBean implements Serializable {

	private String type = "";
	private String objectId = "";
	private String objectType = "";
	private String url = "";
	private String title = "";
	private String comment = "";
	private String num = "";
	private String userName = "";
	private String userIcon = "";
	private String cTime = "";

	public String getType() {
		return type;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getNum() {
		return num;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getcTime() {
		return cTime;
	}
}
