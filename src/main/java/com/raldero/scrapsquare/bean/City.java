/*
 * One city with id, name and letter, all strings that start empty and are exposed only through
 * getters.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class City implements Serializable {

	private String cityId = "";
	private String cityName = "";
	private String letter = "";

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getLetter() {
		return letter;
	}
}
