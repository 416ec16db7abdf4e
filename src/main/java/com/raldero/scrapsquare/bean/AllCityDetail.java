/*
 * Leaf level of the region tree under AllCityArea_Bean, with the same id, name, city, province and
 * state strings but no children; all of them start empty.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class AllCityDetail implements Serializable {

	private String areaId = "";
	private String areaName = "";
	private String city = "";
	private String province = "";
	private String state = "";

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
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
