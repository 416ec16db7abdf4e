/*
 * Read-only record with a name, a modelName, an image address and a link, all text and empty by
 * default.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {

	private String name = "";
	private String modelName = "";
	private String imgUrl = "";
	private String url = "";

	public String getName() {
		return name;
	}

	public String getModelName() {
		return modelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}
}
