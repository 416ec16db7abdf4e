/*
 * Picture answer: a ret status, imgList of single image URLs, and two lists of ImageSet id and
 * name pairs, imgSetList and typeList, which share one type.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DismantlePics implements Serializable {

	private String ret = "";
	private List<Img> imgList = new ArrayList<Img>();
	private List<ImageSet> imgSetList = new ArrayList<ImageSet>();
	private List<ImageSet> typeList = new ArrayList<ImageSet>();

	public String getRet() {
		return ret;
	}

	public List<Img> getImgList() {
		return imgList;
	}

	public List<ImageSet> getImgSetList() {
		return imgSetList;
	}

	public List<ImageSet> getTypeList() {
		return typeList;
	}

	/**
	 * Holds just imgUrl; DismantlePicsAdapter shows one Img per grid cell.
	 */
	public static class Img implements Serializable {

		private String imgUrl = "";

		public String getImgUrl() {
			return imgUrl;
		}
	}

	public static class ImageSet implements Serializable {

		private String id = "";
		private String name = "";

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
