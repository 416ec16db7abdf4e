/*
 * Full view of a single post: noteId and topicId, title and body, the author's id, nickname and
 * icon, the share link and time. It also holds three lists for images, tags and comments, which
 * all start empty and are returned without copying.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostsDetailsBean implements Serializable {

	private String noteId = "";
	private String topicId = "";
	private String title = "";
	private String content = "";
	private String userId = "";
	private String nickName = "";
	private String userIcon = "";
	private String shareUrl = "";
	private String cTime = "";
	private List<Img> imgList = new ArrayList<Img>();
	/**
	 * Tags are typed as PostsClassition.PostsTag rather than a type of their own.
	 */
	private List<PostsClassition.PostsTag> tagList = new ArrayList<PostsClassition.PostsTag>();
	/**
	 * Comment is not nested here and not imported, so it names a top-level Comment class in this
	 * package.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();

	public String getNoteId() {
		return noteId;
	}

	public String getTopicId() {
		return topicId;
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

	public String getNickName() {
		return nickName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getcTime() {
		return cTime;
	}

	public List<Img> getImgList() {
		return imgList;
	}

	public List<PostsClassition.PostsTag> getTagList() {
		return tagList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * Its own static Img holding only imgUrl, distinct from PostsBean.Img, which has iconUrl and
	 * url.
	 */
	public static class Img implements Serializable {

		private String imgUrl = "";

		public String getImgUrl() {
			return imgUrl;
		}
	}
}
