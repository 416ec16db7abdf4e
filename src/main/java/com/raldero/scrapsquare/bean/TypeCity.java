/*
 * Serializable grouping of cities under one letter, with a list of hot cities and a list of
 * general cities. Both lists and the letter are null until set.
 */
package com.raldero.scrapsquare.bean;

import java.util.List;

public class TypeCity extends BaseModel  {

	private List<City> hotcity;
	private List<City> general;
	private String Letter;
	public List<City> getHotcity() {
		return hotcity;
	}
	public void setHotcity(List<City> hotcity) {
		this.hotcity = hotcity;
	}
	public List<City> getGeneral() {
		return general;
	}
	public void setGeneral(List<City> general) {
		this.general = general;
	}
	public String getLetter() {
		return Letter;
	}
	/**
	 * Stores into the field Letter, which is capitalised. getLetter reads the same field.
	 */
	public void setLetter(String letter) {
		Letter = letter;
	}
}
