/*
 * Describes one post: its ids, category name, title and body, author id, name and icon, status,
 * click and comment counts, share link, time and attached images. All counts are text except
 * praiseNum. praiseNum is the only field with a setter, so it alone can change after the object is
 * built.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostsBean implements Serializable {

	private String id = "";
	/**
	 * collectId is kept beside id as a separate value; nothing in this class derives one from the
	 * other.
	 */
	private String collectId = "";
	private String typeName = "";
	private String title = "";
	private String content = "";
	private String userId = "";
	private String userName = "";
	private String userIcon = "";
	private String status = "";
	private String clickNum = "";
	private String commentNum = "";
	private Integer praiseNum = 0;// 点赞数，数字
	private String shareUrl = "";
	private String cTime = "";
	private List<Img> imglist = new ArrayList<Img>();

	public String getId() {
		return id;
	}

	public String getCollectId() {
		return collectId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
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

	public String getStatus() {
		return status;
	}

	public String getClickNum() {
		return clickNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public Integer getPraiseNum() {
		return praiseNum;
	}

	/**
	 * The value is a boxed Integer, so null can be stored here; callers doing arithmetic on
	 * getPraiseNum have to allow for that.
	 */
	public void setPraiseNum(Integer praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getcTime() {
		return cTime;
	}

	/**
	 * Returns the live list rather than a copy, so adding or removing entries changes this post's
	 * images.
	 */
	public List<Img> getImglist() {
		return imglist;
	}

	/**
	 * Static nested class, so an Img can be created without a PostsBean; each image carries an
	 * iconUrl and a url.
	 */
	public static class Img implements Serializable {

		private String iconUrl = "";
		private String url = "";

		public String getIconUrl() {
			return iconUrl;
		}

		public String getUrl() {
			return url;
		}
	}
}
