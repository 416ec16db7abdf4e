/*
 * Home recommendation model mapped by xUtils to the table RecommendHome. Only time and json are
 * annotated as columns, and time is the id column. The other fields hold the parsed response only
 * in memory. It extends BaseModel, so it is also Serializable.
 */
package com.raldero.scrapsquare.bean;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "RecommendHome")
public class RecommendHome extends BaseModel {
	/**
	 * time is the id column, so it is the value that identifies a stored row.
	 */
	@Column(isId = true, name = "time")
	private String time;

	@Column(name = "json")
	private String json;// 把该JsonBean全部转换成json字符串存如数据库
	
	private String ret;// 0:连接失败 1:连接成功
	private String noteTitle;// 推荐专辑头名称
	private String noteName;// 推荐专辑名称
	private String noteId;// 推荐专辑ID
	private List<StrikeCar> strikeCarList;// 撞款车型的品牌形象列表
	private List<HomeTag> tagList;// 所有标签列表 0个或者多个
	private List<PostsBean> hotNoteList;// 专辑热门帖子列表
	
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public String getRet() {
		return ret;
	}
	public void setRet(String ret) {
		this.ret = ret;
	}
	public String getNoteTitle() {
		return noteTitle;
	}
	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}
	public String getNoteName() {
		return noteName;
	}
	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}
	public String getNoteId() {
		return noteId;
	}
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}
	public List<StrikeCar> getStrikeCarList() {
		return strikeCarList;
	}
	public void setStrikeCarList(List<StrikeCar> strikeCarList) {
		this.strikeCarList = strikeCarList;
	}
	public List<HomeTag> getTagList() {
		return tagList;
	}
	public void setTagList(List<HomeTag> tagList) {
		this.tagList = tagList;
	}
	public List<PostsBean> getHotNoteList() {
		return hotNoteList;
	}
	public void setHotNoteList(List<PostsBean> hotNoteList) {
		this.hotNoteList = hotNoteList;
	}
	/**
	 * Leaves out time and json. The lists print through their own toString, and a list that was
	 * never set prints as "null".
	 */
	@Override
	public String toString() {
		return "RecommendHome ["
		 +"ret=" + ret + ", noteTitle=" + noteTitle + ", noteName="+ noteName + 
		 ", noteId=" + noteId	+ ", strikeCarList=" + strikeCarList
				+ ", tagList=" + tagList + ", hotNoteList=" + hotNoteList
				+ "]";
	}

}
