/*
 * Serializable group of brands under a letters string. The brand list starts empty rather than
 * null.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataBrands implements Serializable {

	private List<BrandOfDataBrands> brands = new ArrayList<BrandOfDataBrands>();
	 
	private String letters = "";

	/**
	 * A new Gson is built on every call. The brand list's JSON follows the letters value directly,
	 * with no separator.
	 */
	@Override
	public String toString() {
		Gson g=new Gson();
		return "BrandsData"
				.concat("\nletters" + letters)
				.concat(g.toJson(brands));
	}

	public List<BrandOfDataBrands> getBrands() {
		return brands;
	}
	public void setBrands(List<BrandOfDataBrands> brands) {
		this.brands = brands;
	}
	public String getLetters() {
		return letters;
	}
	public void setLetters(String letters) {
		this.letters = letters;
	}
	 
	
}
