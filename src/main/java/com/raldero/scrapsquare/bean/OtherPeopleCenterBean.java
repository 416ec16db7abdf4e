/*
 * Profile data for one user: name, icon, city and score, plus a list of PostsBean entries that
 * starts empty. getNoteList returns the field itself, so changes callers make to that list change
 * this object.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OtherPeopleCenterBean implements Serializable {

	private String userName = "";
	private String userIcon = "";
	private String cityName = "";
	private String score = "";
	private List<PostsBean> noteList = new ArrayList<PostsBean>();

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getCityName() {
		return cityName;
	}

	public String getScore() {
		return score;
	}

	public List<PostsBean> getNoteList() {
		return noteList;
	}
}
