/*
 * Item with id, image URL and a boxed Integer score starting at 0. num is the only mutable field;
 * it starts at 0 and changes through setNum.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class CommodityBean implements Serializable {

	private String id = "";
	private String imgUrl = "";
	private Integer score = 0;
	private int num;

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Integer getScore() {
		return score;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
