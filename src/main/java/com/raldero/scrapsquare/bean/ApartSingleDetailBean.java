/*
 * Detail of one dismantled car issue: term and termId, model name, cover image and share URL. It
 * also holds four lists that start empty: reports (ApartCarReportBean), pictures
 * (ApartCarPicBean), videos and comments. The getters return the lists themselves, so anything a
 * caller adds or removes changes this object.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApartSingleDetailBean implements Serializable {

	private String termId = "";
	private String term = "";
	private String modelName = "";
	private String imgUrl = "";
	private String shareUrl = "";
	private List<ApartCarReportBean> reportList = new ArrayList<ApartCarReportBean>();
	private List<ApartCarPicBean> strikeImage = new ArrayList<ApartCarPicBean>();
	private List<VideoBean> videoList = new ArrayList<VideoBean>();
	private List<Comment> commentList = new ArrayList<Comment>();

	public String getTermId() {
		return termId;
	}

	public String getTerm() {
		return term;
	}

	public String getModelName() {
		return modelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public List<ApartCarReportBean> getReportList() {
		return reportList;
	}

	public List<ApartCarPicBean> getStrikeImage() {
		return strikeImage;
	}

	public List<VideoBean> getVideoList() {
		return videoList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}
}
