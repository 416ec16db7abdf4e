/*
 * Response model holding a ret status, a total count kept as a String, and two lists. Every field
 * stays null until it is set.
 */
package com.raldero.scrapsquare.bean;

import java.util.List;

public class Ret extends BaseModel {
	private String ret;
	private String total;
	private List<DismantleCarType> modelList;
	private List<DismantleContent> contentList;

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	/**
	 * Reads the total field. The getter and the setter below are named Totle, while the field is
	 * named total.
	 */
	public String getTotle() {
		return total;
	}

	public void setTotle(String totle) {
		this.total = totle;
	}

	public List<DismantleCarType> getModelList() {
		return modelList;
	}

	public void setModelList(List<DismantleCarType> modelList) {
		this.modelList = modelList;
	}

	public List<DismantleContent> getContentList() {
		return contentList;
	}

	public void setContentList(List<DismantleContent> contentList) {
		this.contentList = contentList;
	}

}
