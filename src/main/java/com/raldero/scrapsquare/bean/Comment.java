/*
 * One comment entry: its id, the author's id, name and icon, the content text, a refContent string
 * and cTime. Every field is a string that starts empty.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class Comment implements Serializable {

	private String id = "";
	private String userId = "";
	private String userName = "";
	private String userIcon = "";
	private String content = "";
	private String refContent = "";
	private String cTime = "";

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getContent() {
		return content;
	}

	public String getRefContent() {
		return refContent;
	}

	public String getcTime() {
		return cTime;
	}
}
