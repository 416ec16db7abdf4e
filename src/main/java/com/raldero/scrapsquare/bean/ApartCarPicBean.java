/*
 * Picture block of a single detail: an imgs string and an image-set list that reuses
 * DismantlePics.ImageSet for each id and name pair.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApartCarPicBean implements Serializable {

	private String imgs = "";
	private List<DismantlePics.ImageSet> imgSetList = new ArrayList<DismantlePics.ImageSet>();

	public String getImgs() {
		return imgs;
	}

	public List<DismantlePics.ImageSet> getImgSetList() {
		return imgSetList;
	}
}
