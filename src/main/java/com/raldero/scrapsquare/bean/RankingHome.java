/*
 * Groups a ret status text with a list of CarType entries and a list of FocusImg images. Both
 * lists start empty and are returned without copying.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankingHome implements Serializable {

	private String ret = "";
	private List<CarType> carTypeList = new ArrayList<CarType>();
	private List<FocusImg> focusImgList = new ArrayList<FocusImg>();

	public String getRet() {
		return ret;
	}

	public List<CarType> getCarTypeList() {
		return carTypeList;
	}

	public List<FocusImg> getFocusImgList() {
		return focusImgList;
	}
}
