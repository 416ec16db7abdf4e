/*
 * Holds one entry of a mixed list with text fields for title, body, media, owner and time, and
 * maps every field to a column of its own table through xUtils annotations. Every string starts
 * empty, so a value read through a getter is null only if a setter was given null. The row key _id
 * is separate from every value field, so the item id stays an ordinary column.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A row of the interest list, cached in the database: every field is a column.
 */
@Table(name = "InterestGatherSourceBean")
public class InterestGatherSourceBean implements Serializable {

	/**
	 * Has no getter or setter in this class, so code outside never reads or writes it directly.
	 */
	@Column(name = "_id", isId = true)
	private int _id;// 行号：id 可能是帖子、服务或文章的ID，会重复
	@Column(name = "itemTitleName")
	private String itemTitleName = "";
	/**
	 * Stored as a plain non-key text column, so the database accepts several rows with the same
	 * value here.
	 */
	@Column(name = "id")
	private String id = "";
	@Column(name = "type")
	private String type = "";
	/**
	 * typeName, term and duration have setters but no getters in this class, so outside code can
	 * write them but cannot read them back through this object.
	 */
	@Column(name = "typeName")
	private String typeName = "";
	@Column(name = "title")
	private String title = "";
	@Column(name = "content")
	private String content = "";
	@Column(name = "name")
	private String name = "";
	@Column(name = "term")
	private String term = "";
	@Column(name = "imgUrl")
	private String imgUrl = "";
	@Column(name = "url")
	private String url = "";
	@Column(name = "duration")
	private String duration = "";
	@Column(name = "commentNum")
	private String commentNum = "";
	@Column(name = "userId")
	private String userId = "";
	@Column(name = "userName")
	private String userName = "";
	@Column(name = "userIcon")
	private String userIcon = "";
	/**
	 * The accessors are named getcTime and setcTime, matching the field cTime with its lowercase
	 * first letter.
	 */
	@Column(name = "cTime")
	private String cTime = "";

	public String getItemTitleName() {
		return itemTitleName;
	}

	public void setItemTitleName(String itemTitleName) {
		this.itemTitleName = itemTitleName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	/**
	 * Returns the creation time as text, exactly as it was stored; no date parsing happens here.
	 */
	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}
}
