/*
 * Read-only record pairing a modelName and an image address with a score, which is kept as text
 * rather than as a number.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class MyVoteBean implements Serializable {

	private String modelName = "";
	private String imgUrl = "";
	private String score = "";

	public String getModelName() {
		return modelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getScore() {
		return score;
	}
}
