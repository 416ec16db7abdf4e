/*
 * One car brand: an int id, a name, a letter and an image path. The strings start empty and the id
 * starts at 0.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class BrandOfDataBrands implements Serializable {

	private int id;
	private String name = "";
	private String letter = "";
	private String imagePath = "";

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLetter() {
		return letter;
	}

	public String getImagePath() {
		return imagePath;
	}
}
