/*
 * Serializable holder for a list of car models and a displacement string. The list starts empty
 * and the string starts as "".
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataBuyCarModelListBySeriesId1 implements Serializable {
	
	private List<CarModel> modelList = new ArrayList<CarModel>();
	private String displacement = "";
	
	/**
	 * Prints the displacement and then the model list as Gson JSON, with a new Gson built on each
	 * call.
	 */
	@Override
	public String toString() {
		Gson g=new Gson();
		return "DataBuyCarModelListBySeriesId"
				.concat("\n displacement:" + displacement)
				.concat("\n modelList:"+g.toJson(modelList));
	}
	public List<CarModel> getModelList() {
		return modelList;
	}
	public void setModelList(List<CarModel> modelList) {
		this.modelList = modelList;
	}
	public String getDisplacement() {
		return displacement;
	}
	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}
	
}
