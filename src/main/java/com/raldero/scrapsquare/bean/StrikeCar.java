/*
 * Read-only triple of a name, a link and an image address, all text that defaults to empty
 * strings.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class StrikeCar implements Serializable {

	private String name = "";
	private String url = "";
	private String imgUrl = "";

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
