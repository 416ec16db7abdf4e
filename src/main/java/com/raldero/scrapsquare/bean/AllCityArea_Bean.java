/*
 * Middle level of a region tree: an area record with id, name, city, province and state, plus
 * areaList of AllCityDetail children. Every field starts as an empty string or an empty list, so
 * the getters return non-null values unless something assigns null.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllCityArea_Bean implements Serializable {

	private String areaId = "";
	private String areaName = "";
	private List<AllCityDetail> areaList = new ArrayList<AllCityDetail>();
	private String city = "";
	private String province = "";
	private String state = "";

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public List<AllCityDetail> getAreaList() {
		return areaList;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getState() {
		return state;
	}
}
